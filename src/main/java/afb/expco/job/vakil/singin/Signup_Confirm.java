/*
 * Confirms a sign-up by checking the code the user types against the one passed in the starting
 * intent, then registering the device with the server. onCreate reads the code and mobile extras
 * and makes the keyboard's send action act like the OK button. onClick does the comparison and, on
 * a match, sends the mobile and device ID through TaskRunner, then saves the returned token in the
 * loginData preferences.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup_Confirm extends Activity implements View.OnClickListener {

    EditText etCode;
    Button bOk;
    /**
     * Expected code, taken from the code int extra; it stays 0 when the extra is absent, and then
     * typing 0 passes the check.
     */
    int token = 0;
    String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_confirm);
        etCode = (EditText) findViewById(R.id.editText1);
        etCode.setImeActionLabel("Send", EditorInfo.IME_ACTION_SEND);
        bOk = (Button) findViewById(R.id.bOk);
        bOk.setOnClickListener(this);
        token = getIntent().getIntExtra("code", 0);
        mobile = getIntent().getStringExtra("mobile");
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send on the keyboard hides it and goes through performClick, so both ways in
                // share onClick's check; other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideKeyboard(etCode);
                    bOk.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) view.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bOk:
                // Compares against the decimal string of token, so for 4821 only the exact text
                // 4821 matches, while 04821 or a trailing space fails.
                if (etCode.getText().toString().equals(token+"")) {
                    etCode.setError(null);
                    // ANDROID_ID identifies this device to the server alongside the mobile number.
                    String deviceId = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    new ServiceHandler();
                    List<NameValuePair> params = new ArrayList<>(3);
                    params.add(new BasicNameValuePair("mobile", mobile));
                    params.add(new BasicNameValuePair("device_id", deviceId));

                    final Dialog dg = Utils.prepareLoadingDialog(Signup_Confirm.this, true);
                    dg.show();
                    TaskRunner t = new TaskRunner(URLs.signUp_Confirm, 2, params, new TaskRunner.onTaskCompleteListener() {
                        @Override
                        public void onTaskComplete(String json_result) {
                            try {
                                SharedPreferences prefs1 = Signup_Confirm.this.getSharedPreferences("loginData", MODE_PRIVATE);
                                JSONObject jo = new JSONObject(json_result);
                                // This local token shadows the int field; commit writes
                                // synchronously before the Snackbar displays the value.
                                String token = jo.getString("token");
                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.putString("token", token);
                                editor.commit();
                                Snackbar.make(etCode, token, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that lacks a token, leaves the
                                // stored preference unchanged, and the dialog is still dismissed
                                // after the catch.
                                e.printStackTrace();
                            }
                            dg.dismiss();
                        }
                    });
                    t.execute();
                } else {
                    etCode.setError("Wrong Code");
                    etCode.requestFocus();
                }
                break;
        }
    }
}
