/*
 * Presents a login screen whose login, forgot-password, sign-up and guest views all route into one
 * onClick switch, leading to a timed refusal, a password-recovery request, the sign-up screen or
 * guest entry. onCreate wires those views and registers a receiver so that a FINISH_LOGIN_ACTIVITY
 * broadcast sent elsewhere closes this screen, and onDestroy undoes that registration. The
 * recovery path chains a number-input dialog, a background request through TaskRunner and a
 * hand-off of the server's reply to ChangePass.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login_Judge extends AppCompatActivity implements View.OnClickListener {


    Button bLogin;
    EditText etMobile;
    EditText etPassword;
    Button b_signup;
    Button b_guest;
    Button btnPostToWall;
    Button btnShowAccessTokens;
    Button btnFbGetProfile;
    TextView tv_forgot;

    /**
     * Action string checked by both the filter and the receiver; a sender must use exactly this
     * value for the screen to close.
     */
    public static final String FINISH_LOGIN_ACTIVITY = "AFB.EXPCO.JOBBANK.FINISH_LOGIN_ACTIVITY";
    /**
     * Built once by createIntentFilter when the class loads, so every instance registers with the
     * same filter, which holds only the finish action.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    private static IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_LOGIN_ACTIVITY);
        return filter;
    }
    /**
     * One receiver per activity instance; the same object must be passed to register and
     * unregister, because unregisterReceiver matches receivers by instance.
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
    protected void registerBaseActivityReceiver() { registerReceiver(baseActivityReceiver, INTENT_FILTER); }
    protected void unRegisterBaseActivityReceiver(){ unregisterReceiver(baseActivityReceiver);}

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; skipping it leaks the receiver, and
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(baseActivityReceiver);
        super.onDestroy();
    }

    // Closes this activity when the finish broadcast arrives
    public class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
        if (intentAction.equals(FINISH_LOGIN_ACTIVITY)) {
            // Because this is an inner class, finish() closes the enclosing activity.
            finish();
        }
       }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_judge);
        // Registered before the views are set up, so a finish broadcast can close the screen as
        // soon as it is created.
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

        // Reads the font from assets on each call and applies it only to the sign-up button, the
        // forgot link and the divider label; the local variables shadow the fields of the same
        // name.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
        Button b_signup = (Button) findViewById(R.id.b_signup);
        b_signup.setTypeface(type);
        TextView tv_forgot = (TextView) findViewById(R.id.tv_forgot);
        tv_forgot.setTypeface(type);
        TextView tv_or = (TextView) findViewById(R.id.tv_or);
        tv_or.setTypeface(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // The entered mobile and password are not read here: the loading dialog shows for
                // 1000 ms, then it is dismissed and a long toast appears.
                final Dialog dg = Utils.prepareLoadingDialog(Login_Judge.this, true);
                dg.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dg.dismiss();
                        Toast.makeText(Login_Judge.this, "شما به این بخش دسترسی ندارید", Toast.LENGTH_LONG).show();
                    }
                }, 1000);
                break;
            case R.id.tv_forgot:
                new MaterialDialog.Builder(Login_Judge.this)
                        .title("بازیابی رمز عبور")
                        .content("لظفا شماره تلفن همراه خود را وارد نمایید")
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(10, 10)
                        .input("نمونه: 912xxxzzz", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!Signup.validateMobile(input.toString())) {
                                    Toast.makeText(Login_Judge.this, "شماره تلفن همراه معتبر نیست", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                List<NameValuePair> params2 = new ArrayList<>(10);
                                params2.add(new BasicNameValuePair("mobile", input.toString()));
                                final Dialog dg2 = Utils.prepareLoadingDialog(Login_Judge.this, true);
                                dg2.show();

                                // Posts the single mobile parameter to URLs.forgotUrl. On
                                // completion the loading dialog is closed, and the reply string
                                // goes unchanged as the code extra to ChangePass, together with
                                // the entered mobile.
                                TaskRunner t = new TaskRunner(URLs.forgotUrl, 2, params2, new TaskRunner.onTaskCompleteListener() {
                                    @Override
                                    public void onTaskComplete(String result) {
                                        dg2.dismiss();
                                        Intent intent = new Intent(Login_Judge.this, ChangePass.class);
                                        intent.putExtra("code", result);
                                        intent.putExtra("mobile", input.toString());
                                        startActivity(intent);
                                    }
                                });
                                t.execute();
                            }
                        })
                        .positiveText("ارسال")
                        .show();

                break;
            case R.id.b_signup:
                Intent signup_activity = new Intent(Login_Judge.this, Signup.class);
                signup_activity.putExtra("caller", "Login");
                startActivity(signup_activity);
                break;
            case R.id.b_guest:
                Intent guest = new Intent(Login_Judge.this, TabbedActivity.class);
                guest.putExtra("guest", true);
                // REORDER_TO_FRONT brings an existing TabbedActivity in this task forward instead
                // of stacking a new one, and finish() removes the login screen so Back does not
                // return to it.
                guest.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(guest);
                finish();
                break;
        }
    }
}
