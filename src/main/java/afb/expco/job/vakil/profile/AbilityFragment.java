/*
 * Shows an expert's ability profile as a scrolling form built in code around the inflated
 * profile_ability layout, with a full-screen loading overlay on top. Data arrives later through
 * setExpert, which fills the read-only fields, adds one switch per ability and hides the overlay.
 * Toggling a switch posts the new value together with the session values stored in the "loginData"
 * preferences. The change-field view opens ChangeFieldActivity; when it returns RESULT_OK, the
 * fragment fetches the user's own expert record again and rebuilds the switches through setExpert.
 * onCreateView must run before setExpert, and setExpert must run before any click on the
 * change-field view.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AbilityFragment extends Fragment implements View.OnClickListener {

    LinearLayout rootView = null;
    int expert_id = 0;
    Expert expert = null;
    View loading = null;
    SwitchCompat[] switches;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be present, or this call fails; getInt gives 0 when "id" is missing.
        expert_id = getArguments().getInt("id");
        NestedScrollView sv = new NestedScrollView(getActivity());
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(llp);
        sv.setPadding(0,0,0,0);

        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setBackgroundColor(getResources().getColor(R.color.cream_main));
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rl.addView(sv);

        rootView = new LinearLayout(getActivity());
        rootView.setBackgroundColor(getResources().getColor(R.color.cream_main));
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        sv.addView(rootView);

        View upper_layout = LayoutInflater.from(getActivity()).inflate(R.layout.profile_ability, null);
        View changes = upper_layout.findViewById(R.id.changefield);
        changes.setOnClickListener(this);

        EditText etFileno = (EditText) upper_layout.findViewById(R.id.etFileno);
        EditText etExpertGroup = (EditText) upper_layout.findViewById(R.id.etExpertGroup);
        EditText etField = (EditText) upper_layout.findViewById(R.id.etField);


        etFileno.setEnabled(false);
        etExpertGroup.setEnabled(false);
        etField.setEnabled(false);


        rootView.addView(upper_layout);
        // Inflating with a null parent leaves the view without layout params, and addView then
        // gives it LinearLayout params. Reading and casting them is only valid after that call.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) upper_layout.getLayoutParams();
        lp.setMargins(10,10,10,10);
        upper_layout.setLayoutParams(lp);


        loading = Utils.prepareLoadingLayout(getActivity());

        // The overlay is added after the scroll view, so it sits on top and covers the form until
        // setExpert hides it.
        rl.addView(loading);
        loading.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        return rl;
    }

    /**
     * Needs rootView from onCreateView and a non-null expert with an abilities list. expert_group
     * is used as an index into the user_group string array, so it must lie within that array. This
     * method is also called again after a field change, once the old switches have been removed.
     */
    public void setExpert(Expert expert) {
        this.expert = expert;
        ((EditText)rootView.findViewById(R.id.etFileno)).setText(this.expert.file_no + "");
        ((EditText)rootView.findViewById(R.id.etField)).setText(this.expert.field_name);
        String[] arr =  getActivity().getResources().getStringArray(R.array.user_group);
        ((EditText)rootView.findViewById(R.id.etExpertGroup)).setText(arr[this.expert.expert_group]);
        if(this.expert.abilities.size() > 0) {

            CompoundButton.OnCheckedChangeListener cl = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                    // The tag set on each switch is the ability id, unboxed here from an Integer.
                    int ability_id = (int)compoundButton.getTag();

                    // This local dialog blocks the screen during the request and shadows the
                    // overlay field of the same name.
                    final Dialog loading = Utils.prepareLoadingDialog(getActivity(), true);
                    loading.show();

                    // Missing preference entries give null strings and an expert id of 0, and
                    // these are sent as they are.
                    SharedPreferences loginData = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
                    String androidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    String session_mobile = loginData.getString("session_mobile", null);
                    String session_key = loginData.getString("session_key", null);
                    int session_expert_id = loginData.getInt("session_expert_id", 0);

                    List<NameValuePair> valuePairs = new ArrayList<>(6);
                    valuePairs.add(new BasicNameValuePair("ability_id", ability_id + ""));
                    valuePairs.add(new BasicNameValuePair("value", b ? "1" : "0"));
                    valuePairs.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
                    valuePairs.add(new BasicNameValuePair("device_id", androidId));
                    valuePairs.add(new BasicNameValuePair("session_mobile", session_mobile));
                    valuePairs.add(new BasicNameValuePair("session_key", session_key));

                    // Whatever the response, it is logged and the dialog is closed; the switch
                    // keeps the state the user set.
                    TaskRunner tr = new TaskRunner(URLs.ability_update, 2, valuePairs, new TaskRunner.onTaskCompleteListener() {
                        @Override
                        public void onTaskComplete(String result) {
                            Log.e("ability result", result);
                            loading.dismiss();
                        }
                    });
                    tr.execute();

                }
            };

            // The array length records how many switches sit in ll_abilities, so a refresh can
            // remove exactly that many views.
            switches = new SwitchCompat[this.expert.abilities.size()];
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.ll_abilities);
            for (int i = 0; i < this.expert.abilities.size(); i++) {
                switches[i] = new SwitchCompat(getActivity());
                switches[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                switches[i].setPadding(10, 10, 10, 10);
                switches[i].setHeight(120);
                // Even rows (0, 2, 4 and so on) get a light tint, which gives alternating stripes.
                if (i % 2 == 0)
                    switches[i].setBackgroundColor(Color.rgb(240, 240, 210));
                switches[i].setText(this.expert.abilities.get(i).name);
                switches[i].setTag(this.expert.abilities.get(i).id);
                // Only a value of 1 checks the switch. This happens before the listener is
                // attached, so the initial state sends no request.
                if (this.expert.abilities.get(i).value == 1)
                    switches[i].setChecked(true);
                switches[i].setOnCheckedChangeListener(cl);
                container.addView(switches[i]);
            }
            rootView.invalidate();
        }
        // This line runs whether or not there are abilities, so the overlay clears once the data
        // is shown.
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Needs expert to have been set by setExpert. The request code 12321 is matched in
        // onActivityResult.
        Intent ii = new Intent(getActivity(), ChangeFieldActivity.class);
        ii.putExtra("expert_id",this.expert.id);
        ii.putExtra("field_code",this.expert.field_code);
        startActivityForResult(ii, 12321);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 12321 && resultCode == Activity.RESULT_OK)
        {
            // The overlay stays up until setExpert hides it on success, or until the catch block
            // hides it on a parse error.
            loading.setVisibility(View.VISIBLE);

            String androidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            List<NameValuePair> valuePairs = new ArrayList<>(3);
            // Source and destination are both the user's own id, so the reply is the user's own
            // expert record.
            valuePairs.add(new BasicNameValuePair("src_id", Utils.getOwnId(getActivity()) + ""));
            valuePairs.add(new BasicNameValuePair("dest_id", Utils.getOwnId(getActivity())+ ""));
            valuePairs.add(new BasicNameValuePair("device_id", androidId));

            TaskRunner tr = new TaskRunner(URLs.view_expert, 2, valuePairs, new TaskRunner.onTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        // The response must contain an "expert" object. On a JSONException the
                        // overlay is hidden and the failure toast shows.
                        JSONObject object = new JSONObject(result).getJSONObject("expert");
                        Log.e("updating field", result);
                        // Remove the old ability switches before rebuilding them
                        if (switches != null)
                            ((LinearLayout)rootView.findViewById(R.id.ll_abilities)).removeViews(1,switches.length);
                        // Views are removed from index 1 onward, so the first child of
                        // ll_abilities stays in place; with 3 switches, views 1 to 3 go. If the
                        // new expert has no abilities, the array stays null and the next refresh
                        // removes nothing.
                        switches = null;
                        setExpert(new Expert(object));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            tr.execute();
        }
    }

}
