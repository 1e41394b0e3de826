/*
 * Takes a user through paying for a request and records the payment on the server. The price comes
 * from the "price" extra or, when that is missing, from the server's price list keyed by the
 * "type" extra. A price of 1000 or more opens the bank gateway page in a WebView; any lower price
 * is recorded at once with the bank slip "0". After every page load, injected JavaScript passes
 * the page's HTML to JsBridge.print. That method parses an "ok-<slip>" or "er" reply and either
 * records the transaction through addTransaction or cancels.
 */
package afb.expco.job.vakil.pay;

import afb.expco.job.vakil.LoadingDialog;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends Activity {

    private WebView webView;

    /**
     * Returned with the extras tran_bank_slip, tran_discp and tran_price once addTransaction's
     * request completes; PayActivity also returns it for free requests.
     */
    public static final int PAY_WAS_SUCCESS = 1000;
    public static final int PAY_FAILED = 2000;

    LinearLayout load;
    /**
     * -1 means no price was passed in, which makes onCreate fetch the price list before doing
     * anything else.
     */
    int pricestr = -1;
    /**
     * Description stored with the transaction; the "tran_discp" extra sets it, and a
     * "<type>_discp" key in the fetched price list replaces it.
     */
    String tran_discp = "";

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        load = (LinearLayout) findViewById(R.id.ll_loading);
        webView = (WebView) findViewById(R.id.web1);

        if (getIntent().hasExtra("tran_discp"))
            tran_discp = getIntent().getStringExtra("tran_discp");

        pricestr = getIntent().getIntExtra("price", -1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The name "droid" must match the window.droid object used by the script injected in
        // onPageFinished.
        webView.addJavascriptInterface(new JsBridge(), "droid");
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (load.getVisibility() == View.VISIBLE)
                    load.setVisibility(View.GONE);

                // Runs after each finished load, so every gateway redirect is checked, and the
                // whole html innerHTML goes to JsBridge.print.
                webView.loadUrl("javascript:window.droid.print(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page whose certificate fails validation instead
                // of showing it.
                handler.cancel();
            }
        });

        Log.e("price", pricestr + "");
        if (pricestr == -1) {
            TaskRunner priceget = new TaskRunner(URLs.prices_url, 1, null, new TaskRunner.onTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject JsonResponse = new JSONObject(result);
                        String type = getIntent().getStringExtra("type");
                        // getInt throws JSONException when the type key is absent, which sends the
                        // flow to the catch block and ends the screen with RESULT_CANCELED.
                        pricestr = JsonResponse.getInt(type);
                        if (JsonResponse.has(type + "_discp"))
                            tran_discp = JsonResponse.getString(type + "_discp");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same threshold as the else-branch below: with price 1000 the
                                // WebView opens payUrl + "?price=1000", while price 500 skips the
                                // bank and records slip "0" with price 500.
                                if (pricestr >= 1000)
                                    webView.loadUrl(URLs.payUrl + "?price=" + pricestr);
                                else
                                    addTransaction("0", tran_discp, pricestr);
                            }
                        });

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(Pay.this, "عملیات ناموفق بود", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
            priceget.execute();
        } else if (pricestr >= 1000)
            webView.loadUrl(URLs.payUrl + "?price=" + pricestr);
        else
            addTransaction("0", tran_discp, pricestr);

    }

    // on failure the result code must be 0 (no return data)
    class JsBridge {
        // Called on the WebView's bridge thread; the toasts and the loading dialog need the UI thread.
        @JavascriptInterface
        public void print(final String page) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("javascript", "running");
                    // fromHtml drops the tags, so a reply page containing "ok-12345" becomes the
                    // plain text "ok-12345".
                    String text = Html.fromHtml(page).toString();
                    // Fewer than 4 characters means the page held no usable reply, for example a
                    // blank page.
                    if (text.length() < 4) {
                        Toast.makeText(Pay.this, "ارتباط با درگاه بانک برقرار نشد. لطفا مجددا اقدام نمایید", Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        // "ok-12345" splits into ["ok", "12345"], and "12345" is passed on as the
                        // bank slip. Text beginning with anything other than "ok" or "er" changes
                        // nothing, and the screen waits for the next page load.
                        String[] splitted = text.split("-");
                        if (splitted[0].equals("ok")) {
                            addTransaction(splitted[1], tran_discp, pricestr);
                        } else if (splitted[0].equals("er")) {
                            Toast.makeText(Pay.this, "تراکنش موفقیت امیز نبود", Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the transaction with the stored session data to transcation_add, showing a loading
     * dialog the whole time, and then ends the screen with PAY_WAS_SUCCESS.
     */
    public void addTransaction(final String tran_bank_slip, final String tran_discp, final int tran_price) {
        final Dialog dg = Utils.prepareLoadingDialog(Pay.this, getString(R.string.updating), true);
        ((LoadingDialog) dg).setText("تراکنش شما با موفقیت انجام شد. لطفا منتظر بمانید");
        dg.show();

        final String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = getSharedPreferences("loginData", MODE_PRIVATE);
        String session_mobile = prefs.getString("session_mobile", null);
        String session_key = prefs.getString("session_key", null);
        // Defaults to 0, and the session strings to null, when no login data has been saved.
        int expert_id = prefs.getInt("session_expert_id", 0);
        Log.e("tran", "inserting tran");
        List<BasicNameValuePair> dataToSend = new ArrayList<>(10);
        String type = getIntent().getStringExtra("type");
        Log.e("inserting", type);
        // Any type beginning with "signup" adds signup=1 to the request.
        if (type.startsWith("signup"))
            dataToSend.add(new BasicNameValuePair("signup", "1"));
        dataToSend.add(new BasicNameValuePair("device_id", device_id));
        dataToSend.add(new BasicNameValuePair("session_mobile", session_mobile));
        dataToSend.add(new BasicNameValuePair("session_key", session_key));
        dataToSend.add(new BasicNameValuePair("expert_id", expert_id + ""));
        dataToSend.add(new BasicNameValuePair("tran_bank_slip", tran_bank_slip));
        dataToSend.add(new BasicNameValuePair("tran_price", tran_price + ""));
        dataToSend.add(new BasicNameValuePair("tran_discp", tran_discp));

        // The callback ignores the response body, so any completed request returns
        // PAY_WAS_SUCCESS.
        TaskRunner priceget = new TaskRunner(URLs.transcation_add, 2, dataToSend, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                Intent data = new Intent();
                data.putExtra("tran_bank_slip", tran_bank_slip);
                data.putExtra("tran_discp", tran_discp);
                // Uses the field pricestr, which every caller also passes as tran_price.
                data.putExtra("tran_price", pricestr);
                setResult(PAY_WAS_SUCCESS, data);
                dg.dismiss();
                finish();
            }
        });
        priceget.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
