/*
 * Shows help pages from remote addresses in a WebView under an action bar with an up arrow.
 * onCreate sets up the toolbar and WebView, attaches a client that shows the loading overlay while
 * a page loads and hides it when loading finishes, then loads the first help page. onClick loads
 * one of two pages depending on the id of the view it receives, and onOptionsItemSelected closes
 * the activity on the home item. loadinglayout is assigned before the first loadUrl, so the
 * client's callbacks can reach it.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.URLs;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;

public class GuideActivity extends AppCompatActivity  implements View.OnClickListener{
    WebView wv;
    LinearLayout loadinglayout;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.rules);
      
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.guide));
        
		loadinglayout=(LinearLayout) findViewById(R.id.loadingLayout);
		
        LinearLayout buttons=(LinearLayout)findViewById(R.id.ll_buttons);
        buttons.setVisibility(View.VISIBLE);

        wv = (WebView) findViewById(R.id.wv_rule);
        wv.getSettings().setBuiltInZoomControls(false);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setSupportZoom(false);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		wv.getSettings().setUseWideViewPort(false);
		
        // Every page load goes through this client's start and finish callbacks, including loads
        // started from onClick, so the overlay is visible from the start of each load until that
        // page finishes.
        wv.setWebViewClient(new WebViewClient (){
            ProgressDialog prDialog;
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadinglayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override public void onPageFinished(WebView view, String url) {
                loadinglayout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }});
        try   
        {  
            // Wrapping the address in URL only checks its syntax. If the address is malformed, the
            // error is logged, nothing is loaded and the WebView stays blank.
            wv.loadUrl(new URL(URLs.guide_base).toString());

        }  
        catch (MalformedURLException e)  
        {  
            e.printStackTrace();  
        }  


    }
    /**
     * The home item is the up arrow enabled in onCreate. The call still falls through to the
     * superclass, and its result is returned for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        // Only the two guide button ids load a page; any other view id is ignored.
        switch (view.getId())
        {
            case R.id.bGuide1:
                try   
                {  
                    wv.loadUrl(new URL(URLs.guide_base).toString());

                }  
                catch (MalformedURLException e)  
                {  
                    e.printStackTrace();  
                }  
                break;
            case R.id.bGuide2:
                try   
                {  
                    wv.loadUrl(new URL(URLs.guide_usage).toString());

                }  
                catch (MalformedURLException e)  
                {  
                    e.printStackTrace();  
                }  
                break;
        }
    }
}
