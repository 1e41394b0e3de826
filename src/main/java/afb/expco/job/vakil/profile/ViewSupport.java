/*
 * Shows one support conversation as chat bubbles and lets the user reply or, with admin set to 1,
 * close it. onCreate reads the opening message, subject, flags and ids from the intent extras and
 * draws the first bubble. It then asks the server for the thread's replies and adds one bubble per
 * reply, own messages on the right and others on the left. post and sendFinalSupport both send to
 * the same add endpoint, using the session values from the loginData preferences and the thread id
 * from the extras. post appends the returned message as a right bubble, while sendFinalSupport
 * hides the input bar and the finish button.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Support;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSupport extends AppCompatActivity implements View.OnClickListener {

    EditText etValue;
    LinearLayout chat_layout, loadingLayout;
    TextView msgl, msgr;
    /**
     * Compared with each fetched reply's support_expert_id to choose the bubble side.
     */
    int ownId = 0;
    Bundle b = null;
    RelativeLayout root;
    /**
     * Both come from the extras. admin 1 shows the finish button and puts the opening message on
     * the left. parent_expert_id is sent with every reply and becomes 0 after the first successful
     * post.
     */
    int admin = 0, parent_expert_id = 0;

    // Closes the screen on any message
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_layout);
        root = (RelativeLayout) findViewById(R.id.root);
        chat_layout = (LinearLayout) findViewById(R.id.chat_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        // getExtras returns null when the intent carries no extras; every read below and in both
        // send methods assumes the bundle is present.
        b = getIntent().getExtras();
        ownId = Utils.getOwnId(this);
        admin = b.getInt("admin", 0);
        parent_expert_id = b.getInt("parent_expert_id", 0);

        View cRow = null;
        // With admin 1 the opening message is treated as another person's and goes in a left
        // bubble with the finish button shown; otherwise it is the user's own and goes in a right
        // bubble.
        if (admin == 1) {
            AppCompatButton bFinish = (AppCompatButton) findViewById(R.id.bFinish);
            bFinish.setVisibility(View.VISIBLE);
            bFinish.setOnClickListener(this);

            cRow = LayoutInflater.from(this).inflate(R.layout.chat_row_left, null);
            ((TextView) cRow.findViewById(R.id.msgl)).setText(b.getString("message"));
            ((TextView) cRow.findViewById(R.id.date)).setText(b.getString("date"));

        } else {
            cRow = LayoutInflater.from(this).inflate(R.layout.chat_row_right, null);
            ((TextView) cRow.findViewById(R.id.msgr)).setText(b.getString("message"));
            ((TextView) cRow.findViewById(R.id.date)).setText(b.getString("date"));
        }

        // A checked value of 2 marks a closed thread, so the input bar and finish button are
        // hidden. sendFinalSupport hides the same two views after it sends final=2.
        int checked = b.getInt("checked", 0);
        if (checked == 2) {
            ((RelativeLayout) findViewById(R.id.relativeLayout1)).setVisibility(View.GONE);
            ((AppCompatButton) findViewById(R.id.bFinish)).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.subject)).setText(b.getString("subject"));
        // The opening bubble is added before the fetch starts, so fetched replies always appear
        // below it.
        chat_layout.addView(cRow);

        etValue = (EditText) findViewById(R.id.etValue);
        etValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is consumed. The keyboard hides either way, but blank or
                // whitespace-only text is not posted. Other actions return false so their default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideKeyboard(etValue);
                    if (!etValue.getText().toString().trim().isEmpty()) {
                        ViewSupport.this.post();
                    }
                    return true;
                }
                return false;
            }
        });

        // The loading layout stays visible until the reply list is parsed or parsing fails.
        loadingLayout.setVisibility(View.VISIBLE);
        List<NameValuePair> listData = new ArrayList(10);


        ((AppCompatButton) findViewById(R.id.bSave)).setOnClickListener(this);

        // Missing keys give null session strings and an expert id of 0, and these are sent as they
        // are.
        SharedPreferences sp = getSharedPreferences("loginData", MODE_PRIVATE);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = sp.getString("session_mobile", null);
        String session_key = sp.getString("session_key", null);
        int session_expert_id = sp.getInt("session_expert_id", 0);

        listData.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
        listData.add(new BasicNameValuePair("device_id", deviceId));
        listData.add(new BasicNameValuePair("session_mobile", session_mobile));
        listData.add(new BasicNameValuePair("session_key", session_key));
        // The thread id comes from the extras; getInt gives 0 when the key is absent.
        listData.add(new BasicNameValuePair("support_id", b.getInt("id") + ""));
        new TaskRunner(URLs.support_view, 2, listData, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Support suppo = new Support();

                        suppo.id = jsonObject.getInt("support_id");
                        suppo.expert_id = jsonObject.getInt("support_expert_id");
                        suppo.parent_id = jsonObject.getInt("support_parent_id");
                        suppo.subject = jsonObject.getString("support_subject");
                        suppo.message = jsonObject.getString("support_message");
                        suppo.date = jsonObject.getString("support_date");
                        suppo.checked = jsonObject.getInt("support_checked");

                        // Chooses the side per reply: with ownId 12, a reply whose
                        // support_expert_id is 12 goes in a right bubble, and one with 7 goes in a
                        // left bubble.
                        if (suppo.expert_id == ownId) {
                            View cRow = LayoutInflater.from(ViewSupport.this).inflate(R.layout.chat_row_right, null);
                            ((TextView) cRow.findViewById(R.id.msgr)).setText(suppo.message);
                            ((TextView) cRow.findViewById(R.id.date)).setText(suppo.date);
                            chat_layout.addView(cRow);
                        } else {

                            View cRow = LayoutInflater.from(ViewSupport.this).inflate(R.layout.chat_row_left, null);
                            ((TextView) cRow.findViewById(R.id.msgl)).setText(suppo.message);
                            ((TextView) cRow.findViewById(R.id.date)).setText(suppo.date);
                            chat_layout.addView(cRow);

                        }

                    }

                    // The overlay is hidden on success and also in the catch block; on a parse
                    // error, the bubbles already added stay and no toast is shown.
                    loadingLayout.setVisibility(View.GONE);

                } catch (JSONException e) {
                    loadingLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }).execute();

    }

    /**
     * Uses the given view's window token, so the view must be attached to a window for the
     * keyboard to close.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends the input text as a reply in this thread with an empty subject and the admin flag. A
     * dialog shows while the request runs, and the reply is shown as a right bubble once the
     * server echoes it back.
     */
    public void post() {

        final Dialog dg = Utils.prepareLoadingDialog(ViewSupport.this, true);
        dg.show();

        SharedPreferences sp = getSharedPreferences("loginData", MODE_PRIVATE);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = sp.getString("session_mobile", null);
        String session_key = sp.getString("session_key", null);
        final int session_expert_id = sp.getInt("session_expert_id", 0);

        List<NameValuePair> listData = new ArrayList(10);
        listData.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
        listData.add(new BasicNameValuePair("subject", ""));
        listData.add(new BasicNameValuePair("message", etValue.getText().toString() + ""));
        listData.add(new BasicNameValuePair("device_id", deviceId));
        listData.add(new BasicNameValuePair("session_mobile", session_mobile));
        listData.add(new BasicNameValuePair("session_key", session_key));
        listData.add(new BasicNameValuePair("parent", b.getInt("id") + ""));
        listData.add(new BasicNameValuePair("parent_expert_id", parent_expert_id + ""));
        listData.add(new BasicNameValuePair("admin", admin + ""));

        new TaskRunner(URLs.support_add, 2, listData, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                JSONObject jsonObject;
                Support s = null;
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the first array element is read. expert_id is taken from the session,
                    // and parent_id and checked are set locally rather than from the reply.
                    jsonObject = jsonArray.getJSONObject(0);
                    s = new Support();
                    s.id = jsonObject.getInt("support_id");
                    s.expert_id = session_expert_id;
                    s.parent_id = 0;
                    s.subject = jsonObject.getString("support_subject");
                    s.message = jsonObject.getString("support_message");
                    s.date = jsonObject.getString("support_date");
                    s.checked = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ViewSupport.this, "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                }
                // s stays null when parsing fails, so the input text is kept and no bubble is
                // added. On success, the text is cleared and parent_expert_id is set to 0 for
                // every later post.
                if (s != null) {
                    etValue.setText("");
                    parent_expert_id = 0;
                    View cRow = LayoutInflater.from(ViewSupport.this).inflate(R.layout.chat_row_right, null);
                    ((TextView) cRow.findViewById(R.id.msgr)).setText(s.message);
                    ((TextView) cRow.findViewById(R.id.date)).setText(s.date);
                    chat_layout.addView(cRow);


                }

                // Dismissed in both outcomes, after the toast on failure.
                dg.dismiss();

            }
        }).execute();


    }


    /**
     * Sends the closing message: the input text after a fixed prefix, with final=2 in place of the
     * admin flag. The input text may be empty.
     */
    public void sendFinalSupport() {
        final Dialog dg = Utils.prepareLoadingDialog(ViewSupport.this, true);
        dg.show();

        SharedPreferences sp = getSharedPreferences("loginData", MODE_PRIVATE);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = sp.getString("session_mobile", null);
        String session_key = sp.getString("session_key", null);
        final int session_expert_id = sp.getInt("session_expert_id", 0);

        List<NameValuePair> listData = new ArrayList(10);
        listData.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
        listData.add(new BasicNameValuePair("subject", ""));
        listData.add(new BasicNameValuePair("message", "نهایی شد" + etValue.getText().toString() + ""));
        listData.add(new BasicNameValuePair("device_id", deviceId));
        listData.add(new BasicNameValuePair("session_mobile", session_mobile));
        listData.add(new BasicNameValuePair("session_key", session_key));
        listData.add(new BasicNameValuePair("parent", b.getInt("id") + ""));
        listData.add(new BasicNameValuePair("parent_expert_id", parent_expert_id + ""));
        listData.add(new BasicNameValuePair("final", 2 + ""));

        new TaskRunner(URLs.support_add, 2, listData, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {

                // Logs the raw server reply before it is parsed.
                Log.e("finishin", result);
                JSONObject jsonObject;
                Support s = null;
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    jsonObject = jsonArray.getJSONObject(0);
                    s = new Support();
                    s.id = jsonObject.getInt("support_id");
                    s.expert_id = session_expert_id;
                    s.parent_id = 0;
                    s.subject = jsonObject.getString("support_subject");
                    s.message = jsonObject.getString("support_message");
                    s.date = jsonObject.getString("support_date");
                    s.checked = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ViewSupport.this, "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                }
                // Both branches dismiss the dialog. Only a parsed reply hides the input bar and
                // finish button, matching the closed state that onCreate shows when checked is 2.
                if (s != null) {

                    Log.e("finishing", "yes");
                    dg.dismiss();
                    ((RelativeLayout) findViewById(R.id.relativeLayout1)).setVisibility(View.GONE);
                    ((AppCompatButton) findViewById(R.id.bFinish)).setVisibility(View.GONE);


                } else {


                    dg.dismiss();

                }


            }
        }).execute();

    }

    /**
     * bFinish only has this listener when admin is 1. bSave is ignored when the text is blank.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.bSave) {
            if (!etValue.getText().toString().trim().isEmpty()) {
                post();
            }
        } else if (v.getId() == R.id.bFinish) {

            sendFinalSupport();
        }
    }
}
