/*
 * Blocking helpers that talk to the server through ServiceHandler and keep the session in the
 * "loginData" preferences shared with the Login and ChangePass screens. checkIfLoggined sends the
 * stored session and device id and returns the user's LoginInfo, signIn stores a new session, and
 * forgotPassword requests recovery by SMS or email. Each of these waits for the server's answer
 * before returning. checkPassword is a local test on the password's length and mix of characters.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.classes.LoginInfo;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.URLs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    /**
     * Codes returned by signIn; of these, signIn returns only LOGIN_TO_MAIN and LOGIN_FAILED.
     */
    public static final int LOGIN_TO_MAIN = 2;
    public static final int LOGIN_TO_COMPLETE_INFO = 1;
    public static final int LOGIN_FAILED = -1;

    /**
     * Values sent as the "recoverby" parameter of forgotPassword.
     */
    public static final int RECOVER_BY_SMS = 2;
    public static final int RECOVER_BY_EMAIL = 1;

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * An empty stored key gives a LoginInfo with id 0, and so does the reply "[null]". A null
     * reply or one that isn't valid JSON gives null. Otherwise the reply's first object becomes
     * the LoginInfo. So id 0 means not signed in, while null means the state couldn't be
     * determined.
     */
    public static LoginInfo checkIfLoggined(Context context) {
        SharedPreferences pref = context.getSharedPreferences("loginData", 0);
        String android_id= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sessionMobile= pref.getString("session_mobile", "");
        String sessionKey=pref.getString("session_key", "");
        int sessionExpertId=pref.getInt("session_expert_id", 0);
        LoginInfo result=new LoginInfo();
        // Id 0 is the value returned for every signed-out case.
        result.id=0;
        ServiceHandler sh=new ServiceHandler();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("session_mobile", sessionMobile));
        nameValuePairs.add(new BasicNameValuePair("session_key", sessionKey));
        nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
        nameValuePairs.add(new BasicNameValuePair("expert_id", sessionExpertId+""));
        String serverResult= sh.makeServiceCallTimeout(URLs.checkLoginUrl, 2, nameValuePairs, 0);
        if (sessionKey.isEmpty())
        {
            return result;
        }
        else if (serverResult==null) {
            return null;
        } else if (serverResult.equals("[null]")) {
            return result;
        } else {
            try {
                JSONArray jsonArray=new JSONArray(serverResult);
                JSONObject obj=jsonArray.getJSONObject(0);
                result=new LoginInfo(obj);
                SharedPreferences.Editor Editor= pref.edit();
                Editor.putString("expert_image", obj.getString("image"));
                // The cached full name is name, a space and family, e.g. "N" and "F" give "N F".
                Editor.putString("expert_name", obj.getString("name")+" "+obj.getString("family"));
                Editor.commit();
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the password exactly as given. Returns LOGIN_TO_MAIN once the reply parses and the
     * session is saved; a null reply, the text "0" or a JSON error each give LOGIN_FAILED.
     */
    public static int signIn(Context context, String mobile, String password) {
        SharedPreferences pref = context.getSharedPreferences("loginData", 0);
        final String android_id= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ServiceHandler sh=new ServiceHandler();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
        String serverResult=sh.makeServiceCall(URLs.signInUrl, 2, nameValuePairs);
        Log.e("login", mobile);
        if (serverResult==null)
        {
            return LOGIN_FAILED;
        }
        else if (!serverResult.equals("0")) {
            // Saves the session and user data as the Login screen does, for the session check.
            try {
                JSONObject obj = new JSONArray(serverResult).getJSONObject(0);
                SharedPreferences.Editor Editor = pref.edit();
                // The mobile is read as a number and stored as its decimal text, as on the login
                // screen.
                Editor.putString("session_mobile", obj.getLong("session_mobile") + "");
                Editor.putString("session_key", obj.getString("session_key"));
                Editor.putInt("session_expert_id", obj.getInt("session_expert_id"));
                Editor.putString("expert_image", obj.getString("expert_image"));
                Editor.putString("last_error_codes", obj.getJSONObject("expert").getString("password") + "lec");
                Editor.putString("expert_name", obj.getString("expert_name"));
                Editor.commit();
                return LOGIN_TO_MAIN;
            } catch (JSONException e) {
                e.printStackTrace();
                return LOGIN_FAILED;
            }
        }
        else
        {
            return LOGIN_FAILED;
        }
    }

    /**
     * Returns true for any non-null reply other than "0"; the reply itself is not kept.
     */
    public static boolean forgotPassword(Context context, String emailMobile, int recoverBy) {
        SharedPreferences pref = context.getSharedPreferences("loginData", 0);
        final String android_id= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ServiceHandler sh=new ServiceHandler();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("loginemail", emailMobile));
        nameValuePairs.add(new BasicNameValuePair("recoverby", recoverBy+""));
        String serverResult=sh.makeServiceCall(URLs.forgotUrl, 2, nameValuePairs);
        if (serverResult==null)
        {
            return false;
        }
        else if (!serverResult.equals("0")) {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Needs at least six characters with both a digit and a non-digit. The loop returns as soon as
     * a character of one kind follows one of the other kind: "abc123" returns true at '1', while
     * "123456" and "abcdef" fall through to false. "ab1" fails the length test first, and a null
     * password throws from length().
     */
    public static boolean checkPassword(String password) {
        if (password.length() < 6) {
            return false;
        }
        boolean check_num = false;
        boolean check_char = false;
        for (int i = 0; i < password.length(); i++) {
            if (password.charAt(i) >= '0' && password.charAt(i) <= '9') {
                if (check_char) {
                    return true;
                }
                check_num = true;
            } else {
                if (check_num) {
                    return true;
                }
                check_char = true;
            }
        }
        return false;
    }


}
