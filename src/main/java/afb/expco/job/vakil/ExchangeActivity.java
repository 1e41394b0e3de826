/*
 * Shows live rates for currency, gold or the stock exchange in a WebView, chosen by the "type"
 * extra (1, 2 or 3), which sets both the title and the URL posted to. If the "disallow" extra is
 * true, only a guest dialog appears, offering the login screen or closing, and the web view is
 * never set up. Otherwise loadData shows a loading layout, posts expert_id equal to the type
 * through TaskRunner and renders the returned HTML. When the page finishes, the loading layout
 * hides and a search for a marker word decides whether to show a retry hint. The refresh menu item
 * runs loadData again.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.singin.Login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ExchangeActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout loadinglayout;
    WebView wv;
    /**
     * These are the values of the "type" extra; each selects a title and a URL in onCreate and is
     * also sent to the server as expert_id.
     */
    public static final int E_CURRENCY = 1;
    public static final int E_GOLD = 2;
    public static final int E_BOURSE = 3;
    int type = E_CURRENCY;
    String url=URLs.tool_currency;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchange);
        type = getIntent().getIntExtra("type", E_CURRENCY);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        switch (type) {
            case E_CURRENCY:
                this.setTitle("نرخ لحظه ای ارز");
                url=URLs.tool_currency;
                break;
            case E_GOLD:
                this.setTitle("نرخ لحظه ای طلا");
                url=URLs.tool_gold;
                break;
            case E_BOURSE:
                this.setTitle("نرخ لحظه ای بورس");
                url=URLs.tool_bource;
                break;
            // An unknown type keeps the currency URL set above and the activity's default title.
            default:
                break;
        }
        // Window.setStatusBarColor exists only from API 21, and the status bar takes the color
        // only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(102,0,102));
        }
        if(getIntent().getBooleanExtra("disallow",false))
        {
            new MaterialDialog.Builder(ExchangeActivity.this)
                    .title("کاربر مهمان")
                    .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
                    .positiveText("ورود")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent login=new Intent(ExchangeActivity.this,Login.class);
                            startActivity(login);
                            // Finishing after starting Login keeps this screen out of the back
                            // stack.
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
            // Ends onCreate here, so wv and loadinglayout stay unset and no data is requested.
            return;
        }else {

            loadinglayout = (LinearLayout) findViewById(R.id.loadingLayout);
            wv = (WebView) findViewById(R.id.wv_rule);
            wv.getSettings().setBuiltInZoomControls(false);
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            wv.getSettings().setSupportZoom(false);
            // Receives the result of the findAllAsync call made in onPageFinished; zero matches
            // shows a toast asking the user to reload with the refresh button.
            wv.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    if (numberOfMatches < 1) {
                        Toast.makeText(ExchangeActivity.this, "سرور بسیار شلوغ و یا درحال بروزرسانی قیمت هاست لطفا با زدن کلید رفرش مجددا بارگذاری نمایید", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            wv.getSettings().setUseWideViewPort(false);

            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new WebViewClient() {

                ProgressDialog prDialog;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // no match for this word means the loaded page carries no live prices
                    wv.findAllAsync("زنده");
                    // The loading layout shown by loadData is hidden when any page finishes,
                    // including one with no prices.
                    loadinglayout.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

            });
            loadData();
        }
    }

    private void loadData() {
        // The loading layout shows again on every load, including refreshes, until onPageFinished
        // hides it.
        loadinglayout.setVisibility(View.VISIBLE);
        List params= new ArrayList(1);
        // The type number goes out as text, for example "2" for gold.
        params.add(new BasicNameValuePair("expert_id",""+type));
        new TaskRunner(url, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String s) {
                // Renders the response as an HTML string rather than navigating to a URL; with a
                // base URL the WebView takes the text as it is, not URL-encoded, so % and # stay.
                wv.loadDataWithBaseURL(null, s, "text/html" , "UTF-8", null);
            }
        }).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh posts the same request again and renders the new response.
            case R.id.action_refresh:
                loadData();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bGuide1:
                try {
                    // Building a URL checks only that the string has a known protocol; if it
                    // throws, nothing loads and the stack trace is printed.
                    wv.loadUrl(new URL(URLs.rules).toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bGuide2:
                try {
                    wv.loadUrl(new URL(URLs.guide_usage).toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exchange_menu, menu);
        // Returning true makes the inflated refresh menu visible.
        return true;
    }
}
