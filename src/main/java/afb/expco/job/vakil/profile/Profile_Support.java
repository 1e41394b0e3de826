/*
 * Shows the expert's support tickets and lets them add new ones. onCreate sets up the toolbar, the
 * loading overlay, a fade-in animation and the fab, then posts loadSupports to run after onCreate
 * returns. loadSupports fetches the ticket list, builds one row per entry and assigns
 * support_listener. The fab passes that listener to Add_Support_Dialog. On submit, the listener
 * posts the ticket, and AddSupport inserts the returned entry as a hidden row that fades in. Rows
 * find their ticket through a root tag that indexes into supports, so rows and that list must stay
 * in step.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.Support;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Support extends AppCompatActivity implements Animation.AnimationListener, View.OnClickListener {

    Expert expert = null;
    /**
     * Holds tickets in load order, followed by any added later. Each row's root tag is an index
     * into this list.
     */
    public ArrayList<Support> supports = null;
    /**
     * Loaded rows are appended here, while rows from AddSupport are put at the front.
     */
    public ArrayList<View> supports_view = null;

    LinearLayout ll_supports;
    Vibrator vibrate;
    int removingViewIndex = -1;

    String removingResult = "0";
    /**
     * Assigned in loadSupports and read by the fab at click time. The fab is made visible only in
     * the load callback, after this is set.
     */
    Contact_Add_Phone.onButtonClickListener support_listener = null;

    Dialog ld;

    FloatingActionButton fab;
    /**
     * One fade-in shared by every added row. When it ends, onAnimationEnd makes insertingView
     * visible.
     */
    Animation anim;

    /**
     * insertingView is the row AddSupport made most recently; ll_loading is the overlay hidden by
     * the load callback.
     */
    View ll_loading,insertingView ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_support);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        setTitle("ارتباط با پشتیبانی");

        // The overlay stays up until the load callback hides it on success or failure.
        ll_loading=Utils.prepareLoadingLayout(this);
        ((RelativeLayout)findViewById(R.id.root)).addView(ll_loading);


        ld = Utils.prepareLoadingDialog(this , true);

        anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_simple);
        // The 350 ms duration replaces whatever the animation resource sets.
        anim.setDuration(350);
        anim.setAnimationListener(this);

        ll_supports = (LinearLayout) findViewById(R.id.ll_supports);
        vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        fab = (FloatingActionButton ) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Vibrates for 75 ms, then opens the add dialog with support_listener as it is at
                // click time.
                vibrate.vibrate(75);
                Add_Support_Dialog cdd = new Add_Support_Dialog(Profile_Support.this,R.style.AppTheme_Dialog_Contact ,support_listener);
                cdd.show();
            }
        });



        // Runs loadSupports after onCreate has returned, as a later message on the main thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadSupports();
            }
        });
    }

    public void loadSupports() {

        // Both lists are replaced on each call, so row tags from this load index into the new
        // list. Children already in ll_supports are not removed here.
        supports = new ArrayList<>();
        supports_view = new ArrayList<>();

        SharedPreferences pref = getSharedPreferences("loginData", MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String session_mobile = pref.getString("session_mobile", null);
        String session_key = pref.getString("session_key", null);
        int session_expert_id = pref.getInt("session_expert_id", 0);

        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
        params.add(new BasicNameValuePair("device_id", android_id));
        params.add(new BasicNameValuePair("session_mobile", session_mobile));
        params.add(new BasicNameValuePair("session_key", session_key));
        new TaskRunner(URLs.expert_supports, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {

                // A JSONException anywhere skips the lines below; the catch then hides the
                // loading overlay, shows the fab and the failure toast. Entries parsed before the
                // error remain in supports but get no row.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Each getInt and getString throws JSONException when its key is missing or
                    // has the wrong type, which ends the whole parse.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                        Support support = new Support();

                        support.id = jsonObject.getInt("support_id");
                        support.expert_id = jsonObject.getInt("support_expert_id");
                        support.parent_id = jsonObject.getInt("support_parent_id");
                        support.subject = jsonObject.getString("support_subject");
                        support.message = jsonObject.getString("support_message");
                        support.date = jsonObject.getString("support_date");
                        support.checked = jsonObject.getInt("support_checked");

                        supports.add(support);

                    }
                    // An empty array adds no rows but still hides the overlay and shows the fab
                    // below.
                    if (supports.size() > 0) {
                        for (int i = 0; i < supports.size(); i++) {
                            View view = LayoutInflater.from(Profile_Support.this).inflate(R.layout.support_row, null);
                            view.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            ));
                            // The row's view id is the server's ticket id.
                            view.setId(supports.get(i).id);

                            ((TextView) view.findViewById(R.id.tvName)).setText(supports.get(i).subject);
                            ((TextView) view.findViewById(R.id.tvValue)).setText(supports.get(i).date);

                            // A checked value of 0 gives the pending label; any other value gives
                            // the answered label.
                            String checked = (supports.get(i).checked == 0) ? "در انتظار" : "پاسخ داده شده";
                            ((TextView) view.findViewById(R.id.tvChecked)).setText(checked);


                            // A value of 0 paints grey and values above 1 paint green_lite.
                            // Exactly 1 keeps the layout's own background, though its label reads
                            // as answered.
                            if (supports.get(i).checked == 0) {
                                ((ImageView) view.findViewById(R.id.imageView)).setBackgroundColor(Color.rgb(220, 220, 220));
                            } else if (supports.get(i).checked > 1) {
                                ((ImageView) view.findViewById(R.id.imageView)).setBackgroundColor(getResources().getColor(R.color.green_lite));
                            }

                            // The tag is the index i into supports, and the click listener reads
                            // it back. For example, the third row has tag 2 and opens
                            // supports.get(2).
                            view.findViewById(R.id.root).setTag(i);
                            view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Support support = supports.get((Integer) view.getTag());

                                    Bundle bundle = new Bundle();
                                    bundle.putString("message", support.message);
                                    bundle.putString("subject", support.subject);
                                    bundle.putString("date", support.date);
                                    bundle.putInt("id", support.id);
                                    // ViewSupport receives message, subject, date, id and checked.
                                    bundle.putInt("checked", support.checked);

                                    Intent intent = new Intent(Profile_Support.this, ViewSupport.class);
                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                }
                            });

                            supports_view.add(view);

                            ll_supports.addView(view);
                        }
                    }
                    ll_loading.setVisibility(View.GONE);
                    fab.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ll_loading.setVisibility(View.GONE);
                    fab.setVisibility(View.VISIBLE);
                    Toast.makeText(Profile_Support.this, "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();


        support_listener = new Contact_Add_Phone.onButtonClickListener() {
            @Override
            public void onClick(String subject, String message, int type) {


                // This dialog is dismissed in the callback whether or not parsing succeeded.
                final Dialog dg = Utils.prepareLoadingDialog(Profile_Support.this, true);
                dg.show();

                SharedPreferences pref = getSharedPreferences("loginData", MODE_PRIVATE);
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);


                String session_mobile = pref.getString("session_mobile", null);
                String session_key = pref.getString("session_key", null);
                final int session_expert_id = pref.getInt("session_expert_id", 0);

                List<NameValuePair> params = new ArrayList<>(7);
                params.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
                params.add(new BasicNameValuePair("subject", subject));
                // Concatenating "" turns a null message into the text null.
                params.add(new BasicNameValuePair("message", message + ""));
                params.add(new BasicNameValuePair("device_id", android_id));
                params.add(new BasicNameValuePair("session_mobile", session_mobile));
                params.add(new BasicNameValuePair("session_key", session_key));
                new TaskRunner(URLs.support_add, 2, params, new TaskRunner.onTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(String result) {

                        Support support = null;
                        try {
                            // Only the first object of the returned array is used; an empty array
                            // makes getJSONObject(0) throw JSONException.
                            JSONArray jsonArray = new JSONArray(result);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            support = new Support();

                            support.id = jsonObject.getInt("support_id");
                            // expert_id, parent_id and checked are set locally rather than read
                            // from the response. checked 0 gives the new row the pending label.
                            support.expert_id = session_expert_id;
                            support.parent_id = 0;
                            support.subject = jsonObject.getString("support_subject");
                            support.message = jsonObject.getString("support_message");
                            support.date = jsonObject.getString("support_date");
                            support.checked = 0;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Profile_Support.this, "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                        }

                        // support is still null when parsing failed, so no row is added and only
                        // the toast shows.
                        if (support != null)
                            AddSupport(support);

                        dg.dismiss();
                    }
                }).execute();

            }
        };

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        int id = mi.getItemId();
        // Home finishes the activity; super is still called with the item.
        if (id == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(mi);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reveals the row that AddSupport inserted invisible, once its fade has run.
        if(insertingView!=null)
        insertingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View view) {

    }

    public void AddSupport(final Support support)
    {
        // The row starts invisible, and onAnimationEnd reveals it after the fade.
        insertingView = LayoutInflater.from(this).inflate(R.layout.support_row, null);
        insertingView.setVisibility(View.INVISIBLE);
        insertingView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        insertingView.setId(support.id);

        ((TextView) insertingView.findViewById(R.id.tvName)).setText(support.subject);
        ((TextView) insertingView.findViewById(R.id.tvValue)).setText(support.date);
        ((ImageView)insertingView.findViewById(R.id.imageView)).setBackgroundColor(Color.rgb(220, 220, 220));
        String checked = (support.checked == 0) ? "در انتظار" : "پاسخ داده شده";
        ((TextView)insertingView.findViewById(R.id.tvChecked)).setText(checked);


        // The tag is taken before supports.add, so it equals the new entry's index. With 4 entries
        // already it is 4, and supports.get(4) finds the new ticket once it is added.
        insertingView.findViewById(R.id.root).setTag(supports.size());
        insertingView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Support support = supports.get((Integer) view.getTag());

                Bundle bundle = new Bundle();
                bundle.putString("message" ,support.message  );
                bundle.putString("subject" ,support.subject  );
                bundle.putString("date" ,support.date  );
                // Unlike loaded rows, no checked extra is passed to ViewSupport.
                bundle.putInt("id" , support.id);

                Intent intent = new Intent(Profile_Support.this , ViewSupport.class);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        supports.add(support);
        // The new row goes at the front of supports_view but at the end of supports, so the two
        // lists end up in different orders.
        supports_view.add(0, insertingView);

        // Inserted at child index 2 of ll_supports, which needs at least two children there
        // already or addView throws.
        ll_supports.addView(insertingView , 2);

        ((NestedScrollView)findViewById(R.id.nestedScrollView)).smoothScrollTo(0,0);
        insertingView.startAnimation(anim);

        ll_supports.invalidate();
    }

}
