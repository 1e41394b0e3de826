/*
 * Lets a user set a new password after proving they know either a reset code or their current
 * password, then sends the new password to the server. onCreate reads the expected values "code"
 * and "codeold" and the "mobile" number from the launching intent. In manual mode it relabels the
 * first field for the current password. onClick checks all three fields, encrypts the new password
 * and posts it with the session data saved in the "loginData" preferences. The activity closes
 * only when the server answers "1"; any other answer leaves it open for another try.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.JavaEncryption;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ChangePass extends AppCompatActivity implements View.OnClickListener {
    /**
     * The fields hold the code or current password, the new password and its repetition; onClick
     * reads all of them on each tap.
     */
    EditText etCode, etPassword, etConfirm;
    Button bOk;
    /**
     * An absent intent extra leaves the field null, and a null expected value never equals the
     * typed text, so it can't be matched.
     */
    String code = "";
    String codeold = "";
    String mobile = "x";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepass);

        etCode = (EditText) findViewById(R.id.etCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirm = (EditText) findViewById(R.id.etConfirm);
        bOk = (Button) findViewById(R.id.bOk);
        bOk.setOnClickListener(this);
        codeold = getIntent().getStringExtra("codeold");
        code = getIntent().getStringExtra("code");
        mobile = getIntent().getStringExtra("mobile");
        // The "manual" extra defaults to false, so callers that pass only a reset code keep the
        // default hint and input type.
        if (getIntent().getBooleanExtra("manual", false)) {
            TextInputLayout til = (TextInputLayout) findViewById(R.id.inputlayoutCode);
            til.setHint("رمز عبور فعلی");
            // The numeric class with the password variation masks the typed value and shows a
            // digit keypad.
            etCode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        }

    }

    @Override
    public void onClick(View v) {
        // Counts failed checks, and every check runs before returning, so all fields show their
        // errors from one tap. For example, a wrong code plus an invalid password gives 2, and the
        // confirmation is not checked.
        int error = 0;
        TextInputLayout til = (TextInputLayout) findViewById(R.id.inputlayoutCode);
        if (etCode.getText().toString().equals(codeold) || etCode.getText().toString().equals(code)) {
            // An empty error string clears a message left from an earlier attempt.
            til.setError("");
        } else {
            til.setError("رمز یا کد وارد شده اشتباه است");
            error++;
        }
        til = (TextInputLayout) findViewById(R.id.inputlayoutPassword);
        // The confirmation is compared only once the password passes Signup.validatePassword, so
        // an invalid password shows one error, not two.
        if (!Signup.validatePassword(etPassword.getText().toString())) {
            til.setError(getString(R.string.wrong_password));
            error++;
        } else {
            til.setError("");
            til = (TextInputLayout) findViewById(R.id.inputlayoutPassword2);
            if (!etConfirm.getText().toString().equals(etPassword.getText().toString())) {
                til.setError(getString(R.string.wrong_password2));
                error++;
            }
        }
        if (error > 0) {
            return;
        }
        SharedPreferences pref;
        String encrypted = "";
        JavaEncryption cri = new JavaEncryption();
        encrypted=etPassword.getText().toString();
        try {
            // Uses the same "AES" encrypt call as the login screen, so the server gets the
            // password in the same form from both.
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
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
        // These values are written to "loginData" by a successful sign-in; with none stored, the
        // mobile and key are null and the expert id is 0.
        pref = getSharedPreferences("loginData", MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String sessionMobile = pref.getString("session_mobile", null);
        String sessionKey = pref.getString("session_key", null);
        int expertId = pref.getInt("session_expert_id", 0);

        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
        nameValuePairs.add(new BasicNameValuePair("password", encrypted));
        nameValuePairs.add(new BasicNameValuePair("expert_id", expertId + ""));
        nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
        nameValuePairs.add(new BasicNameValuePair("session_mobile", sessionMobile));
        nameValuePairs.add(new BasicNameValuePair("session_key", sessionKey));
        final Dialog dg = Utils.prepareLoadingDialog(this, true);
        dg.show();
        TaskRunner taskRunner = new TaskRunner(URLs.changePassUrl, 2, nameValuePairs, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String serverResult) {
                // Only the exact text "1" counts as success; the loading dialog is dismissed on
                // both branches.
                if (serverResult.equals("1")) {
                    dg.dismiss();
                    Toast.makeText(ChangePass.this, "رمز عبور شما با موفقیت تغییر پیدا کرد", Toast.LENGTH_SHORT).show();
                    ChangePass.this.finish();
                } else {
                    dg.dismiss();
                    Toast.makeText(ChangePass.this, "عملیات ناموفق بود", Toast.LENGTH_SHORT).show();
                }
            }
        });
        taskRunner.execute();
    }
}
