/*
 * Shows an expert's two balance figures and a list of transaction rows fetched from the server,
 * inside a fragment. onCreateView must run first: it inflates the layout, lays a loading overlay
 * over it, loads the two fade animations and finds the row container, and setExpert later uses all
 * of these. setExpert writes the expert's weight and credit into text views, then posts the own id
 * and device id through TaskRunner. When the reply arrives, it inflates one row per JSON element
 * into ll_transactions and hides the overlay. The deletion fade reports back through this class's
 * own listener methods, while the insertion fade has a separate listener.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

@SuppressWarnings("ForLoopReplaceableByForEach")
public class Profile_Transactions extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    Expert expert = null;
    public ArrayList<View> transactions = null;
    /**
     * The loading overlay is added on top of the layout in onCreateView and stays visible until
     * the transaction reply is handled; insertingView is the row the insertion fade reveals when
     * it ends.
     */
    View ll_loading, rootView, insertingView = null;
    Dialog ld;
    /**
     * Index into transactions of the row whose deletion fade is running; -1 means no row, and
     * onAnimationEnd then does nothing.
     */
    int removingViewIndex = -1;
    String removingResult = "0";
    Vibrator vibrate;
    Animation deleting_anim, inserting_anim;
    LinearLayout ll_transactions;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.profile_transactions, container, false);
        ll_loading = Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout) rootView.findViewById(R.id.root)).addView(ll_loading);
        ld = Utils.prepareLoadingDialog(getActivity(), true);

        // Both fades are set to 350 ms; the deletion fade reports to this fragment, so a row is
        // hidden only after its fade has finished.
        deleting_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_simple);
        deleting_anim.setDuration(350);
        deleting_anim.setAnimationListener(this);

        inserting_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_simple);
        inserting_anim.setDuration(350);
        inserting_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Guards the case where the fade ends with no row marked as the one being
                // inserted.
                if (insertingView != null) {
                    insertingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_transactions = (LinearLayout) rootView.findViewById(R.id.ll_contacts);
        vibrate = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        return rootView;
    }

    /**
     * Builds the fragment with an empty arguments bundle, so no expert data is passed in;
     * setExpert supplies it after the view exists.
     */
    public static Profile_Transactions newInstance() {
        Bundle args = new Bundle();
        Profile_Transactions fragment = new Profile_Transactions();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView and ll_loading, which are null until onCreateView has run, so this must be
     * called after the view is created.
     */
    public void setExpert(Expert expert) {
        ((TextView) rootView.findViewById(R.id.tv_vip_view_val)).setText(Functions.myDecimalFormat(expert.weight + ""));
        ((TextView) rootView.findViewById(R.id.tv_vip_search_val)).setText(Functions.myDecimalFormat(expert.credit + ""));

        // The device's ANDROID_ID is sent as device_id together with the own expert id read
        // through Utils.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        List<NameValuePair> p = new ArrayList(3);
        p.add(new BasicNameValuePair("expert_id", "" + Utils.getOwnId(getActivity())));
        p.add(new BasicNameValuePair("device_id", deviceId));

        // Each element of the returned JSON array becomes one row. Rows are appended without
        // clearing ll_transactions, so a second call adds the full list again.
        new TaskRunner(URLs.show_transcations, 2, p,
                new TaskRunner.onTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(String result) {
                        JSONObject jsonObject;
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getString throws JSONException when any of the four keys is
                                // missing, which stops the loop at that element and goes to the
                                // catch block.
                                jsonObject = jsonArray.getJSONObject(i);

                                // The row is inflated with no parent, so layout params are set
                                // explicitly below to fill the width and wrap the height.
                                View row = LayoutInflater.from(getActivity()).inflate(R
                                        .layout.transaction_row, null);

                                row.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));

                                ((TextView) row.findViewById(R.id.tv_tran_explan)).setText(

                                        jsonObject.getString("tran_discp"));

                                ((TextView) row.findViewById(R.id.tv_tran_price)).setText(
                                        Functions.myDecimalFormat(jsonObject.getString("tran_price"))
                                                +
                                                " \u0631\u06cc\u0627\u0644");

                                ((TextView) row.findViewById(R.id.tv_tran_date)).setText(

                                        jsonObject.getString("tran_date"));

                                ((TextView) row.findViewById(R.id.tv_tran_bankslip)).setText(

                                        jsonObject.getString("tran_bank_slip"));

                                ll_transactions.addView(row);
                            }
                            // Requests a redraw of the whole layout once all rows have been added.
                            rootView.invalidate();
                            // The loading overlay is hidden after every row parses. A
                            // JSONException hides it too, keeps any rows already added and shows
                            // the failure toast.
                            ll_loading.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ll_loading.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();

    }

    @Override
    public void onClick(View v) {
        // Each click handled here only gives a 75 ms vibration.
        vibrate.vibrate(75);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A negative index means no deletion is pending, so the row list is not read.
        if (removingViewIndex > -1)
            transactions.get(removingViewIndex).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
