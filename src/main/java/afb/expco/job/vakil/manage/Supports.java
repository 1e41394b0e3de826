/*
 * Lists the support messages for the signed-in session as rows inflated by hand into a
 * LinearLayout. onCreateView builds a loading layer, a loading dialog and a fade animation, then
 * posts loadSupports so it runs after the view is returned. loadSupports sends the session
 * credentials to the support endpoint, parses the JSON array into supports, and adds one row per
 * entry to both ll_supports and supports_view. Tapping a row opens ViewSupport with that message's
 * fields; tapping its image opens the sender's profile through a view link. The nested adapter
 * binds the same supports list to recycler rows.
 */
package afb.expco.job.vakil.manage;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.Support;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.profile.ViewSupport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Supports extends Fragment implements Animation.AnimationListener, View.OnClickListener {

    Expert expert = null;

    /**
     * Parsed messages in reply order; each row's root carries its index into this list as a tag,
     * so the list and the rows must stay aligned.
     */
    public ArrayList<Support> supports = null;

    /**
     * Inflated rows, parallel to supports by index.
     */
    public ArrayList<View> supports_view = null;

    View root;

    View ll_loading;

    /**
     * Loading dialog from Utils, built once per created view.
     */
    Dialog ld;

    LinearLayout ll_supports;

    /**
     * Fade-in animation whose listener is this fragment; when it ends, insertingView is made
     * visible.
     */
    Animation anim;

    int removingViewId = -1;

    String removingResult = "0";

    /**
     * Row to reveal when the animation ends; null means there is nothing to show.
     */
    View insertingView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = inflater.inflate(R.layout.manage_supports, container, false);

        // The loading layer is stacked inside R.id.root, which the cast requires to be a
        // RelativeLayout; it stays until the reply is handled.
        ll_loading = Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout) root.findViewById(R.id.root)).addView(ll_loading);

        ld = Utils.prepareLoadingDialog(getActivity(), true);

        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_simple);
        // 350 ms replaces the duration given in the animation resource.
        anim.setDuration(350);
        anim.setAnimationListener(this);


        ll_supports = (LinearLayout) root.findViewById(R.id.ll_supports);

        // Posting places the load on the main message queue, so it runs after onCreateView has
        // returned root.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadSupports();
            }
        });

        return root;
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Guards the case where no row is waiting to be revealed.
        if (insertingView != null)
            insertingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public static Supports newInstance() {
        Bundle args = new Bundle();
        Supports fragment = new Supports();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets both lists, requests the messages, and builds one row per message once the reply
     * arrives.
     */
    public void loadSupports() {
        supports = new ArrayList<>();
        supports_view = new ArrayList<>();

        SharedPreferences loginData = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = loginData.getString("session_mobile", null);
        String session_key = loginData.getString("session_key", null);
        // A missing id falls back to 0 and is still sent, as are null session strings.
        int session_expert_id = loginData.getInt("session_expert_id", 0);


        List<NameValuePair> getsupports_param = new ArrayList<>(5);

        getsupports_param.add(new BasicNameValuePair("expert_id", "" + session_expert_id));
        getsupports_param.add(new BasicNameValuePair("device_id", android_id));
        getsupports_param.add(new BasicNameValuePair("session_mobile", session_mobile));
        getsupports_param.add(new BasicNameValuePair("session_key", session_key));


        // The listener receives the raw response text.
        TaskRunner manage_supports_runner = new TaskRunner(URLs.manage_supports, 2,getsupports_param, new TaskRunner.onTaskCompleteListener() {

            @Override
            public void onTaskComplete(String result) {

                try {
                    // The reply must be a JSON array of objects with the support_ fields and
                    // image; any missing field jumps to the catch.
                    JSONArray retjson = new JSONArray(result);

                    for (int i = 0; i < retjson.length(); i++) {
                        JSONObject jsupport = retjson.getJSONObject(i);

                        Support support = new Support();

                        support.id   = jsupport.getInt("support_id");
                        support.expert_id   = jsupport.getInt("support_expert_id");
                        support.parent_id   = jsupport.getInt("support_parent_id");
                        support.subject   = jsupport.getString("support_subject");
                        support.image   = jsupport.getString("image");
                        support.message   = jsupport.getString("support_message");
                        support.date   = jsupport.getString("support_date");
                        support.checked = jsupport.getInt("support_checked");

                        supports.add(support);
                    }

                    // With an empty array no rows are added and only the loading layer is hidden.
                    if (supports.size() > 0) {

                        for (int i = 0; i < supports.size(); i++) {

                            // Inflated with no parent, so layout params are set explicitly on the
                            // next line to fill the width and wrap the height.
                            View support_row = LayoutInflater.from(getActivity()).inflate(R.layout.support_row, null);
                            support_row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            // The row's view id is the message's support id.
                            support_row.setId(supports.get(i).id);
                            ((TextView) support_row.findViewById(R.id.tvName)).setText(supports.get(i).subject);
                            ((TextView) support_row.findViewById(R.id.tvValue)).setText(supports.get(i).date);

                            // A checked value of 0 shows the pending label; any other value shows
                            // the answered label.
                            String checked = supports.get(i).checked == 0 ? "در انتظار" : "پاسخ داده شده";
                            ((TextView) support_row.findViewById(R.id.tvChecked)).setText(checked);

                            // The thumbnail is imagesUrl plus the image name, scaled to 128 by
                            // 128.
                            if( supports.get(i).image != null )
                                Picasso.with(getActivity())
                                        .load(URLs.imagesUrl + supports.get(i).image)
                                        .resize(128, 128)
                                        .into((ImageView) support_row.findViewById(R.id.imageView));

                            // Unanswered messages get a light grey background behind the image.
                            if( supports.get(i).checked == 0 )
                                ((ImageView) support_row.findViewById(R.id.imageView)).setBackgroundColor(Color.rgb(0xDC, 0xDC, 0xDC));

                            // A final copy of the index, so the image listener can read supports
                            // at this position.
                            final int position = i;

                            ((ImageView) support_row.findViewById(R.id.imageView)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent viewProfile = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("jobvakil://www.vendor.example/view/?id=" + Utils.encryptKey("" + supports.get(position).expert_id)));

                                    startActivity(viewProfile);

                                }
                            });


                            // The index stored as a tag lets the single shared click logic find
                            // its Support.
                            support_row.findViewById(R.id.root).setTag(i);
                            support_row.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Support S = supports.get((Integer) view.getTag());

                                    // ViewSupport gets the message as separate extras, not as the
                                    // Support object, so it must read these same keys.
                                    Bundle data = new Bundle();

                                    data.putString("message", S.message);
                                    data.putString("subject", S.subject);
                                    data.putString("date", S.date);
                                    data.putInt("id", S.id);
                                    data.putInt("admin", 1);
                                    data.putInt("checked", S.checked);
                                    data.putInt("parent_expert_id", S.expert_id);


                                    Intent ViewIntent = new Intent(getActivity(), ViewSupport.class);
                                    ViewIntent.putExtras(data);

                                    startActivity(ViewIntent);
                                }
                            });

                            // The row goes both into supports_view and onto the screen.
                            supports_view.add(support_row);
                            ll_supports.addView(support_row);
                        }
                    }

                    // Reached only after every row parsed. On a JSONException the catch below
                    // hides the loading layer.
                    ll_loading.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ll_loading.setVisibility(View.GONE);
                }
            }
        });

        manage_supports_runner.execute();
    }

    /**
     * No item is handled here, so every selection falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds supports to manage_item_row rows, reading the fragment's field directly, so it shows
     * whatever loadSupports last assigned.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.manage_item_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final Support S = supports.get(position);

            holder.tvName.setText(S.subject);
            holder.tvValue.setText(S.date);

            // Same pending and answered labels as the hand-built rows.
            String checked = S.checked  == 0 ? "در انتظار" : "پاسخ داده شده";
            holder.tvChecked.setText(checked);

            // Loads imagesUrl plus the image name, scaled to 128 by 128.
            Picasso.with(getActivity())
                    .load(URLs.imagesUrl + S.image)
                    .resize(128,128)
                    .into(holder.image);

        }

        @Override
        public int getItemCount() {
            // Gives zero rows while supports is still null, that is, before loadSupports has run.
            return (null == supports ? 0 : supports.size());
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private View view;

            private TextView tvName;
            private TextView tvValue;
            private TextView tvChecked;
            private ImageView image;

            private MyViewHolder(View view) {
                super(view);
                this.view = view;
                tvName = (TextView) view.findViewById(R.id.tvName);
                tvValue = (TextView) view.findViewById(R.id.tvValue);
                tvChecked = (TextView) view.findViewById(R.id.tvChecked);
                // The image view here has the id imageView1, while the hand-built rows use
                // imageView.
                image = (ImageView) view.findViewById(R.id.imageView1);
            }
        }
    }

}
