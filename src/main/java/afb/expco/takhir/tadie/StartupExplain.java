/*
 * Shows an explanation screen with a checkbox that mirrors the "showdialog" flag in the private
 * "firstTime" preferences, checked by default when the flag was never saved. The button closes the
 * screen, and the overridden finish writes the checkbox state back, so the flag changes only when
 * the activity finishes.
 */
package afb.expco.takhir.tadie;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class StartupExplain extends Activity {
	
	/**
	 * Kept as a field because finish reads it after onCreate has set it.
	 */
	CheckBox checkBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.startup_explain);
		
		TextView textView = (TextView) findViewById(R.id.textView1);
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		SharedPreferences preferences = getSharedPreferences("firstTime",0);
		boolean showDialog = preferences.getBoolean("showdialog", true);
		checkBox.setChecked(showDialog);
	}

	@Override
	public void finish() {
		super.finish();
		SharedPreferences preferences = getSharedPreferences("firstTime",0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showdialog", checkBox.isChecked());
		editor.commit();
		
	}
	

}
