/*
 * Shows one bundled HTML page from the app's assets in a zoomable WebView, chosen by the integer
 * "page" extra of the starting intent. onCreate sets up the WebView, hooks a WebViewClient that
 * shows a progress dialog during each load, maps the page number to an asset URL and loads it.
 * onDestroy closes a dialog left open, and finish drops the closing animation. The dialog field is
 * the state shared between the client callbacks and the activity's lifecycle methods.
 */
package afb.expco.mohandes;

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

	ProgressDialog progressDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules_mohandes);

		WebView webView = (WebView) this.findViewById(R.id.webView1);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		// FAR default zoom, overview mode and a wide viewport together make a page wider than the
		// screen open zoomed out to fit its width, and the built-in controls let the user zoom
		// back in.
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		
		// Each page load opens a new progress dialog, closing one still open; the matching finish
		// or leaving the screen closes it.
		webView.setWebViewClient(new WebViewClient() {
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    	if (progressDialog != null) progressDialog.dismiss();
			    	progressDialog = ProgressDialog.show(Rules.this, null, "Loading...");
			      super.onPageStarted(view, url, favicon);
			    }
			    public void onPageFinished(WebView view, String url) {
			    	progressDialog.dismiss();
			      super.onPageFinished(view, url);
			    }
			  });

		URL url = null;

		int bundlePage;

		try {

			// getExtras() returns null when the intent carries no extras, and the resulting
			// NullPointerException lands in the catch below, so the screen shows only the toast.
			bundlePage = getIntent().getExtras().getInt("page");

			// The hundreds digit picks the page family and the last two digits the variant: 193
			// gives percent93.htm and 290 gives stages90.htm, while 96 and 97 in each family load
			// one shared file.
			switch (bundlePage) {
			case 90:
				url = new URL("file:///android_asset/mohandes/tarefe90.htm");
				break;
			case 91:
				url = new URL("file:///android_asset/mohandes/tarefe91.htm");
				break;
			case 92:
				url = new URL("file:///android_asset/mohandes/tarefe92.htm");
				break;
			case 93:
				url = new URL("file:///android_asset/mohandes/tarefe93.htm");
				break;
			case 94:
				url = new URL("file:///android_asset/mohandes/tarefe94.htm");
				break;
			case 95:
				url = new URL("file:///android_asset/mohandes/tarefe95.htm");
				break;
			case 96:
				url = new URL("file:///android_asset/mohandes/tarefe96v97.htm");
				break;
			case 97:
				url = new URL("file:///android_asset/mohandes/tarefe96v97.htm");
				break;
			case 190:
				url = new URL("file:///android_asset/mohandes/percent90.htm");
				break;
			case 191:
				url = new URL("file:///android_asset/mohandes/percent91.htm");
				break;
			case 192:
				url = new URL("file:///android_asset/mohandes/percent92.htm");
				break;
			case 193:
				url = new URL("file:///android_asset/mohandes/percent93.htm");
				break;
			case 194:
				url = new URL("file:///android_asset/mohandes/percent94.htm");
				break;
			case 195:
				url = new URL("file:///android_asset/mohandes/percent95.htm");
				break;
			case 196:
				url = new URL("file:///android_asset/mohandes/percent96v97.htm");
				break;
			case 197:
				url = new URL("file:///android_asset/mohandes/percent96v97.htm");
				break;
			case 290:
				url = new URL("file:///android_asset/mohandes/stages90.htm");
				break;
			case 291:
				url = new URL("file:///android_asset/mohandes/stages91.htm");
				break;
			case 292:
				url = new URL("file:///android_asset/mohandes/stages92.htm");
				break;
			case 293:
				url = new URL("file:///android_asset/mohandes/stages93.htm");
				break;
			case 294:
				url = new URL("file:///android_asset/mohandes/stages94.htm");
				break;
			case 295:
				url = new URL("file:///android_asset/mohandes/stages95.htm");
				break;
			case 296:
				url = new URL("file:///android_asset/mohandes/stages96v97.htm");
				break;
			case 297:
				url = new URL("file:///android_asset/mohandes/stages96v97.htm");
				break;
			}
			// A page number with no case leaves url null, so toString() throws and the catch
			// reports it with a toast instead of loading anything.
			webView.loadUrl(url.toString());

		}

		catch (java.lang.NullPointerException e) {
			Toast toast = Toast.makeText(this, "can not load", Toast.LENGTH_SHORT);
			toast.show();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		// A load still running when the activity goes away leaves its dialog on screen; dismissing
		// it here keeps the dialog from outliving the activity window.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animation resources passed right after finish() make the screen close with no
		// transition.
		overridePendingTransition(0, 0);
	}
}
