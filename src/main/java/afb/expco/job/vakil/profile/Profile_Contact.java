/*
 * Lists an expert's contacts as rows and lets the user delete them or append new ones. setExpert
 * must run first: it stores the Expert, creates the contacts view list and inflates one row per
 * contact, tagging each delete icon with its index so that contacts and expert.contacts stay
 * aligned by index. A deletion asks for confirmation and posts the contact and session data to
 * URLs.contact_delete through TaskRunner. On a "1" answer the row fades out, and onAnimationEnd
 * hides it with GONE rather than removing it, so later indices stay valid. AddContact inflates a
 * hidden row, appends it to both lists, scrolls to it and fades it in.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Contact;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A fragment to handle user contacts
 */

public class Profile_Contact extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    View rootView;
    View ll_loading;
    Vibrator vibrate;
    Animation deleting_anim, inserting_anim;
    Dialog ld;
    LinearLayout ll_contacts;
    /**
     * Set by setExpert; AddContact and the delete handlers read it and append to its contacts
     * list.
     */
    Expert expert = null;
    /**
     * Row views in the same order as expert.contacts; an index taken from a delete tag selects the
     * same contact in both lists.
     */
    public ArrayList<View> contacts = null;
    /**
     * Last row added by AddContact; the fade-in listener makes it visible when the animation ends.
     */
    View insertingView = null;
    /**
     * Index of the row being deleted; it stays -1 until a deletion succeeds and is read by
     * onAnimationEnd.
     */
    int removingViewIndex = -1;
    String removingResult = "0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_contact, container, false);
        ll_loading = Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout) rootView.findViewById(R.id.root)).addView(ll_loading);

        ld = Utils.prepareLoadingDialog(getActivity(), true);
        // One fade-out animation is shared by all rows, with this fragment as its listener, so
        // onAnimationEnd learns which row to hide from removingViewIndex.
        deleting_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_simple);
        deleting_anim.setDuration(350);
        deleting_anim.setAnimationListener(this);

        // New rows start INVISIBLE, so they appear only once this fade-in ends.
        inserting_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_simple);
        inserting_anim.setDuration(350);
        inserting_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (insertingView != null)
                    insertingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_contacts = ((LinearLayout) rootView.findViewById(R.id.ll_contacts));
        vibrate = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        return rootView;
    }

    /**
     * Empty arguments bundle; data comes later through setExpert.
     */
    public static Profile_Contact newInstance() {
        Bundle args = new Bundle();
        Profile_Contact fragment = new Profile_Contact();
        fragment.setArguments(args);
        return fragment;
    }

    public void setExpert(Expert expert) {
        this.expert = expert;
        contacts = new ArrayList<View>();
        // Rows are created only when the expert has at least one contact; the loading layout is
        // hidden either way.
        if (this.expert.contacts.size() > 0) {
            for (int i = 0; i < this.expert.contacts.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_row, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The row's view id is the contact's id.
                view.setId(this.expert.contacts.get(i).id);
                ((TextView) view.findViewById(R.id.tvName)).setText(this.expert.contacts.get(i).name);
                ((TextView) view.findViewById(R.id.tvValue)).setText(this.expert.contacts.get(i).value);
                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(this.expert.contacts.get(i).getContactResourceImage());
                ((ImageView) view.findViewById(R.id.delete)).setTag(i);
                ((ImageView) view.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index was stored as the delete icon's tag when the row was built, so
                        // it points into both contacts and expert.contacts.
                        final int tag = (int) view.getTag();
                        new MaterialDialog.Builder(getActivity())
                                .title("حذف اطلاعات")
                                .content("از حذف این رکورد اطمینان دارید")
                                .positiveText("بله")
                                .negativeText("خیر")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // A separate loading dialog covers the network request and
                                        // is dismissed in the completion callback.
                                        final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
                                        dg.show();

                                        // Session values come from the "loginData" preferences;
                                        // missing keys give null strings and expert id 0, and
                                        // these are sent as they are.
                                        SharedPreferences sharedPref = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
                                        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                                        String session_mobile = sharedPref.getString("session_mobile", null);
                                        String session_key = sharedPref.getString("session_key", null);
                                        int expert_id = sharedPref.getInt("session_expert_id", 0);

                                        // Five form fields for the delete request: the contact id,
                                        // the expert id, the device's ANDROID_ID and the two
                                        // session values.
                                        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
                                        params.add(new BasicNameValuePair("contact_id", "" + expert.contacts.get(tag).id));
                                        params.add(new BasicNameValuePair("expert_id", "" + expert_id));
                                        params.add(new BasicNameValuePair("device_id", android_id));
                                        params.add(new BasicNameValuePair("session_mobile", session_mobile));
                                        params.add(new BasicNameValuePair("session_key", session_key));
                                        TaskRunner.onTaskCompleteListener completeListener = new TaskRunner.onTaskCompleteListener() {
                                            @Override
                                            public void onTaskComplete(String result) {
                                                // Only the body "1" means the server deleted the
                                                // contact; any other answer keeps the row and shows
                                                // the failure toast. The task callback may arrive
                                                // off the UI thread, so the animation is started via
                                                // runOnUiThread.
                                                if (!"1".equals(result))
                                                    Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                                                else
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Recorded before the animation starts, so the
                                                        // shared listener hides this row when the fade ends.
                                                        removingViewIndex = tag;
                                                        contacts.get(tag).startAnimation(deleting_anim);
                                                    }
                                                });
                                                dg.dismiss();
                                            }
                                        };
                                        // Runs asynchronously; the loading dialog stays open until
                                        // onTaskComplete is called.
                                        TaskRunner runner=new TaskRunner(URLs.contact_delete,2,params,completeListener);
                                        runner.execute();

                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        }).show();
                    }
                });
                contacts.add(view);
                ((LinearLayout) rootView.findViewById(R.id.ll_contacts)).addView(view);
            }
            rootView.invalidate();
        }
        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only vibrates for 75 ms; it does not act on the clicked view.
        vibrate.vibrate(75);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the row instead of removing it, so the row keeps its place in contacts and the
        // stored tags of later rows stay correct.
        if (removingViewIndex > -1) {
            contacts.get(removingViewIndex).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Must be called after setExpert, since it appends to contacts and expert.contacts.
     */
    public void AddContact(Contact contact) {
        insertingView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_row, null);
        // Kept invisible until inserting_anim ends.
        insertingView.setVisibility(View.INVISIBLE);
        insertingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The delete tag set below is expert.contacts.size() read before the contact is appended,
        // which is the index this row gets: with three contacts the tag is 3, and contacts.get(3)
        // is this row.
        insertingView.setId(contact.id);
        ((TextView) insertingView.findViewById(R.id.tvName)).setText(contact.name);
        ((TextView) insertingView.findViewById(R.id.tvValue)).setText(contact.value);
        ((ImageView) insertingView.findViewById(R.id.imageView)).setImageResource(contact.getContactResourceImage());
        ((ImageView) insertingView.findViewById(R.id.delete)).setTag(expert.contacts.size());
        ((ImageView) insertingView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same flow as rows built in setExpert: confirm, send the delete
                // request, and on "1" fade out the row at this index.
                final int tag = (int) view.getTag();
                new MaterialDialog.Builder(getActivity())
                        .title("حذف اطلاعات")
                        .content("از حذف این رکورد اطمینان دارید")
                        .positiveText("بله")
                        .negativeText("خیر")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
                                dg.show();

                                SharedPreferences sharedPref = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
                                String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                                String session_mobile = sharedPref.getString("session_mobile", null);
                                String session_key = sharedPref.getString("session_key", null);
                                int expert_id = sharedPref.getInt("session_expert_id", 0);

                                List<NameValuePair> params = new ArrayList<NameValuePair>(5);
                                params.add(new BasicNameValuePair("contact_id", "" + expert.contacts.get(tag).id));
                                params.add(new BasicNameValuePair("expert_id", "" + expert_id));
                                params.add(new BasicNameValuePair("device_id", android_id));
                                params.add(new BasicNameValuePair("session_mobile", session_mobile));
                                params.add(new BasicNameValuePair("session_key", session_key));
                                TaskRunner.onTaskCompleteListener completeListener = new TaskRunner.onTaskCompleteListener() {
                                    @Override
                                    public void onTaskComplete(String result) {
                                        if (!"1".equals(result))
                                            Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                                        else
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                removingViewIndex = tag;
                                                contacts.get(tag).startAnimation(deleting_anim);
                                            }
                                        });
                                        dg.dismiss();
                                    }
                                };
                                // Uses the same endpoint and arguments as the delete in setExpert.
                                TaskRunner runner=new TaskRunner(URLs.contact_delete,2,params,completeListener);
                                    runner.execute();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                }).show();
            }
        });
        contacts.add(insertingView);
        ((LinearLayout) rootView.findViewById(R.id.ll_contacts)).addView(insertingView);
        // Appended after the row's tag was computed, which keeps both lists the same length.
        expert.contacts.add(contact);
        final NestedScrollView nsv = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        // Height of the action bar from the theme, or 0 when the attribute does not resolve; it is
        // added to the list's bottom to form the scroll target.
        final int actionBarSize;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            actionBarSize = 0;
        }
        // Posted so the scroll runs after the new row is laid out and ll_contacts reports its new
        // bottom.
        nsv.post(new Runnable() {
            @Override
            public void run() {
                nsv.smoothScrollTo(0, ll_contacts.getBottom() + actionBarSize);
            }
        });
        // Starts the fade-in; its listener then sets the row VISIBLE.
        insertingView.startAnimation(inserting_anim);
        ll_contacts.invalidate();
    }
}
