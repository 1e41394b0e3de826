/*
 * Screen that shows one web page in a WebView under a toolbar with an up arrow, with a loading
 * panel showing while the page loads. Subclasses change only the address and the title, by
 * overriding getPageUrl and getPageTitle. onCreate calls each of them once.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.URLs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Shows the rules page (URLs.rules) in the rules layout's WebView, as GuideActivity shows the
 * guide; its button row stays hidden.
 */
public class RulesActivity extends AppCompatActivity {
    WebView wv;
    LinearLayout loadinglayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // getPageTitle may be overridden, so a subclass's version runs while onCreate is still in
        // progress. An override must not rely on state set later in onCreate.
        setTitle(getPageTitle());

        loadinglayout = (LinearLayout) findViewById(R.id.loadingLayout);

        wv = (WebView) findViewById(R.id.wv_rule);
        // Zoom is off and wide viewport is off, so the page is laid out at the screen's width.
        // utf-8 is the fallback for pages that declare no charset.
        wv.getSettings().setBuiltInZoomControls(false);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setSupportZoom(false);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.getSettings().setUseWideViewPort(false);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The panel is shown on every page start, including links followed inside the
                // view, and hidden again when the page finishes.
                loadinglayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadinglayout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // Loading starts last, after the client is set, so the first page's start and finish
        // events reach the loading panel.
        wv.loadUrl(getPageUrl());
    }

    /**
     * Override point for the address; PriceActivity overrides both this method and getPageTitle.
     */
    protected String getPageUrl() {
        return URLs.rules;
    }

    protected String getPageTitle() {
        return "قوانین و مقررات";
    }

    /**
     * The up arrow closes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
