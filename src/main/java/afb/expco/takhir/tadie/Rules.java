/*
 * Shows one of two bundled HTML pages in a zoomable WebView, picked by the "page" intent extra,
 * with a progress dialog while a page loads. Page 1 loads the monthly index page and page 2 the
 * annual one.
 */
package afb.expco.takhir.tadie;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

public class Rules extends Activity {

	/**
	 * Shared by the page callbacks and onDestroy so the dialog can be closed from either.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);
		WebView wvRule = (WebView) findViewById(R.id.wv_rule);

		wvRule.getSettings().setBuiltInZoomControls(true);
		wvRule.getSettings().setSupportZoom(true);

		wvRule.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wvRule.getSettings().setLoadWithOverviewMode(true);
		wvRule.getSettings().setUseWideViewPort(true);

		wvRule.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new progress dialog opens at each page start, closing one still open, and is
				// closed when that page finishes or the screen goes.
				if (progressDialog != null) progressDialog.dismiss();
				progressDialog = ProgressDialog.show(Rules.this, null, "Loading...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}

		});

		URL mUrl = null;
		Bundle bundle = this.getIntent().getExtras();
		try {

			// Missing extras leave bundle null, and a page other than 1 or 2 leaves mUrl null;
			// both raise NullPointerException and end in the "can not load" toast.
			switch (bundle.getInt("page")) {
			case 1:
				mUrl = new URL("file:///android_asset/monthly_index.htm");
				break;
			case 2:
				mUrl = new URL("file:///android_asset/annual_index.htm");
				break;
			}
			wvRule.loadUrl(mUrl.toString());

		} catch (NullPointerException ex) {
			Toast.makeText(this, "can not load", Toast.LENGTH_SHORT).show();
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// A page still loading when the activity ends would otherwise leave its dialog open.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
	}
}
