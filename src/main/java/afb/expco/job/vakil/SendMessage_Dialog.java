/*
 * Dialog that lets the logged-in expert send a text message to the expert given as receaver_id.
 * Pressing save shows a loading dialog and posts the message through TaskRunner, together with the
 * session fields stored in the "loginData" preferences and the device's ANDROID_ID. When the
 * response arrives, the loading dialog closes and the handler closes this dialog 100 ms later.
 * Cancel, the back key or a touch outside simply dismisses it.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendMessage_Dialog extends Dialog implements View.OnClickListener {
	View v;
	AppCompatButton bSave, bCancel;
	Context context;
	int receaver_id = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the dialog, so
	 * dismiss() runs on that thread whichever thread delivers the server response.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("msg", "handler");
			dismiss();
		}
	};

	public SendMessage_Dialog(Context context, int theme, final int receaver_id) {
		super(context, theme);
		this.context = context;
		this.receaver_id = receaver_id;
		// Inflated with no parent and then given an explicit MATCH_PARENT width and WRAP_CONTENT
		// height; the buttons can only be found after setContentView has run.
		v = LayoutInflater.from(context).inflate(R.layout.add_message, null);
		this.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bSave = (AppCompatButton) findViewById(R.id.bSave);
		bCancel = (AppCompatButton) findViewById(R.id.bCancel);
		bCancel.setOnClickListener(this);
		bSave.setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bSave:
			final Dialog dg = Utils.prepareLoadingDialog(context, true);
			dg.show();
			SharedPreferences sp = context.getSharedPreferences("loginData",
					Context.MODE_PRIVATE);
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Missing session values are sent as null parameters, and a missing expert id is sent
			// as "0".
			String session_mobile = sp.getString("session_mobile", null);
			String session_key = sp.getString("session_key", null);
			int expert_id = sp.getInt("session_expert_id", 0);

			List<NameValuePair> p = new ArrayList<NameValuePair>(7);
			p.add(new BasicNameValuePair("expert_id", expert_id + ""));
			p.add(new BasicNameValuePair("receaver_id", receaver_id + ""));
			// Reads the text at send time from the inflated content view; an empty field still
			// sends an empty message.
			p.add(new BasicNameValuePair("message", ((EditText) this.v
					.findViewById(R.id.etValue)).getText().toString() + ""));
			p.add(new BasicNameValuePair("device_id", android_id));
			p.add(new BasicNameValuePair("session_mobile", session_mobile));
			p.add(new BasicNameValuePair("session_key", session_key));
			new TaskRunner(URLs.send_message, 2, p,
					new TaskRunner.onTaskCompleteListener() {

						@Override
						public void onTaskComplete(String res) {
							Log.e("msg", res);
							int result = Integer.getInteger(
									res.trim().toString(), 0);
							dg.dismiss();
							// Dismisses the dialog whatever the response contains; the user is
							// shown no success or failure message.
							handler.sendEmptyMessageDelayed(1, 100);
						}
					}).execute();

			break;
		case R.id.bCancel:
			dismiss();
			break;
		}

	}
}
