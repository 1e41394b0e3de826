/*
 * Shows a screen that loads a bundled HTML file from the app's assets into the WebView of the
 * rules layout.
 */
package afb.expco.bongah;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Rules_Bongah extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);
		final WebView wv_rule = (WebView) findViewById(R.id.wv_rule);
		wv_rule.loadUrl("file:///android_asset/price_bongah.htm");
	}
}
