/*
 * Sign-in screen with four entry points: signing in with mobile and password, recovering a
 * forgotten password, opening sign-up and continuing as a guest. A sign-in sends the encrypted
 * password with the device id. It stores the session returned by the server in the "loginData"
 * preferences and opens TabbedActivity with the account state as extras. Recovery asks for a
 * mobile number, requests a code and opens ChangePass with it. A receiver registered for the
 * activity's lifetime lets other screens close this one by broadcasting FINISH_LOGIN_ACTIVITY.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.classes.JavaEncryption;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Action of the broadcast that closes this screen; INTENT_FILTER is built from it once, when
	 * the class loads.
	 */
	public static final String FINISH_LOGIN_ACTIVITY = "AFB.EXPCO.JOBBANK.FINISH_LOGIN_ACTIVITY";
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	Button btnShowAccessTokens;
	Button btnPostToWall;
	Button btnFbGetProfile;
	EditText etMobile, etPassword;
	Button bLogin;
	Button b_signup;
	Button b_guest;
	TextView tv_forgot;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while the activity
	 * exists.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	private static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_LOGIN_ACTIVITY);
		return filter;
	}

	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; Android reports a leaked receiver if one is still
		// registered when the activity is destroyed.
		unregisterReceiver(baseActivityReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);
		// Registered before the views are set up, so a finish broadcast sent at any point after
		// creation is caught.
		registerBaseActivityReceiver();
		bLogin = (Button) findViewById(R.id.bt_login);
		bLogin.setOnClickListener(this);
		tv_forgot = (TextView) findViewById(R.id.tv_forgot);
		b_signup = (Button) findViewById(R.id.b_signup);
		b_guest = (Button) findViewById(R.id.b_guest);
		tv_forgot.setOnClickListener(this);
		b_signup.setOnClickListener(this);
		b_guest.setOnClickListener(this);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etMobile = (EditText) findViewById(R.id.etMobile);
		setFonts();
	}

	private void setFonts() {
		// Loads the bundled font from assets on each creation and applies it to the
		// forgot-password link and the separator text.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
		TextView tv = (TextView) findViewById(R.id.tv_forgot);
		tv.setTypeface(tf);
		tv = (TextView) findViewById(R.id.tv_or);
		tv.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.bt_login:
				// ANDROID_ID identifies the device to the server together with the mobile number
				// and password.
				final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				ServiceHandler sh = new ServiceHandler();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
				String encrypted="";
				JavaEncryption cri = new JavaEncryption();
				encrypted= etPassword.getText().toString();
				try {
					encrypted = cri.encrypt(etPassword.getText().toString(), "AES");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e1) {
					e1.printStackTrace();
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
				nameValuePairs.add(new BasicNameValuePair("mobile", etMobile.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password", encrypted));
				final Dialog dg = Utils.prepareLoadingDialog(this, true);
				dg.show();
				// The answer is handled in the listener, and the loading dialog is dismissed on
				// every path, including a JSON error.
				TaskRunner taskRunner = new TaskRunner(URLs.signInUrl, 2, nameValuePairs, new TaskRunner.onTaskCompleteListener() {
					@Override
					public void onTaskComplete(String serverResult) {
						// "0" means the mobile number and password didn't match; the user stays on
						// this screen.
						if (serverResult.equals("0")) {
							dg.dismiss();
							Toast.makeText(Login.this, "شماره همراه یا رمز عبور اشتباه است", Toast.LENGTH_SHORT).show();
						} else {
							try {
								SharedPreferences pref = getSharedPreferences("loginData", MODE_PRIVATE);
								// Any other answer is parsed as a JSON array whose first object
								// holds the session fields and a nested "expert" object with the
								// account state.
								JSONArray jsonArray = new JSONArray(serverResult);
								JSONObject result = jsonArray.getJSONObject(0);
								// The mobile is read as a number and stored as its decimal text,
								// e.g. 9121234567 becomes "9121234567".
								String mobile = result.getLong("session_mobile") + "";
								Log.e("session_mobile", mobile);
								int id = result.getInt("session_expert_id");
								String key = result.getString("session_key");
								Editor editor = pref.edit();
								editor.putString("session_mobile", mobile);
								editor.putString("session_key", key);
								editor.putInt("session_expert_id", id);
								editor.putString("expert_image", result.getString("expert_image"));
								JSONObject expert = result.getJSONObject("expert");
								editor.putString("last_error_codes", expert.getString("password" + "") + "lec");
								editor.putString("expert_name", result.getString("expert_name"));
								// commit writes the values before it returns, so they are in place
								// before the next screen starts.
								editor.commit();
								// Broadcasts the finish action for the tabbed screen before a
								// fresh one is started with the new account's extras.
								sendBroadcast(new Intent("AFB.EXPCO.JOBBANK.FINISH_TABBEDACTIVITY"));
								Intent i = new Intent(Login.this, TabbedActivity.class);
								i.putExtra("guest", false);
								i.putExtra("expert_confirmed", expert.getInt("expert_confirmed"));
								i.putExtra("expert_publishing_status", expert.getInt("expert_publishing_status"));
								i.putExtra("newlogin", true);
								i.putExtra("expert_type", expert.getInt("expert_type"));
								// "messages" is optional: the count extra is added only when it is
								// present, and the badge is set only for a positive count.
								if (result.has("messages")) {
									i.putExtra("messages_count", result.getInt("messages"));
									if (result.getInt("messages") > 0)
										TabbedActivity.setBadgeCount(Login.this, null, result.getInt("messages") + "");
								}
								startActivity(i);
								dg.dismiss();
								// Finishing removes the login screen from the back stack, so going
								// back from the tabbed screen won't return here.
								Login.this.finish();
							} catch (JSONException e) {
								e.printStackTrace();
								// A field missing before commit leaves the preferences unchanged,
								// while one missing after it leaves the session saved without
								// opening the tabbed screen; no message is shown either way.
								dg.dismiss();
							}

						}
					}
				});
				taskRunner.execute();

				break;
			case R.id.tv_forgot:
				// The dialog only accepts exactly ten digits and no empty input; the network
				// request starts in the callback after a further validity check.
				new MaterialDialog.Builder(this)
						.title("بازیابی رمز عبور")
						.content("لطفا شماره تلفن همراه خود را وارد نمایید")
						.inputType(InputType.TYPE_CLASS_NUMBER)
						.inputRange(10, 10)
						.input("نمونه: 912xxxzzz", "", false, new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, final CharSequence input) {
								// An invalid number shows a toast, and no request is sent.
								if (!Signup.validateMobile(input.toString())) {
									Toast.makeText(Login.this, "شماره تلفن همراه معتبر نیست", Toast.LENGTH_SHORT).show();
									return;
								}
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
								nameValuePairs.add(new BasicNameValuePair("mobile", input.toString()));
								final Dialog dg = Utils.prepareLoadingDialog(Login.this, true);
								dg.show();
								TaskRunner taskRunner = new TaskRunner(URLs.forgotUrl, 2, nameValuePairs, new TaskRunner.onTaskCompleteListener() {
									@Override
									public void onTaskComplete(String serverResult) {
										// The server's reply becomes the expected "code" in
										// ChangePass without inspection; no "codeold" or "manual"
										// extra is set, so only that code is accepted there.
										dg.dismiss();
										Intent i = new Intent(Login.this, ChangePass.class);
										i.putExtra("code", serverResult);
										i.putExtra("mobile", input.toString());
										startActivity(i);
									}
								});
								taskRunner.execute();
							}
						}).positiveText("ارسال")
						.show();
				break;
			case R.id.b_signup:
				i = new Intent(this, Signup.class);
				i.putExtra("caller", "Login");
				startActivity(i);
				break;
			case R.id.b_guest:
				i = new Intent(this, TabbedActivity.class);
				i.putExtra("guest", true);
				// REORDER_TO_FRONT brings an existing TabbedActivity in this task to the front
				// instead of creating a second one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				// Finishing removes the login screen, so going back from guest mode doesn't lead
				// here.
				finish();
				break;
		}
	}

	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the finish action is handled; any other action delivered here is ignored.
			if (action.equals(FINISH_LOGIN_ACTIVITY)) {
				finish();
			}

		}

	}


}
