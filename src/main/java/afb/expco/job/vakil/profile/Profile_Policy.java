/*
 * Runs the expert's policy screen as a fragment with a change-password button, a support button
 * and a publishing switch. The host must call setExpert after onCreateView to set the switch
 * state, attach its listener and hide the loading overlay. Turning the switch off posts value 0 to
 * the publishing URL at once. Turning it on opens PayActivity, and onActivityResult posts value 1
 * when the result code is 1000. Both paths send the session read from the loginData preferences
 * and broadcast UPDATE_NAVIGATION with a publishing extra of 0 or 1. The masterchange flag lets
 * the code flip the switch itself without running onCheckedChanged's request or payment logic.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.AesCipher;
import afb.expco.job.vakil.classes.JavaEncryption;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.pay.PayActivity;
import afb.expco.job.vakil.singin.ChangePass;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Profile_Policy extends Fragment  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * view keeps the inflated layout so setExpert can look up tv_publish later; ll_loading is the
     * overlay added over root, and it stays shown until setExpert hides it.
     */
    View view  , ll_loading;
    Button bChangePass , bSupport ;

    SwitchCompat switchPublishing;
    CircleImageView civ;
    private  final  int GALLERY_ACTIVITY_CODE=200;
    private  final  int RESULT_CROP = 400;
Bitmap selectedBitmap=null;
    String selectedBitmapString = "none";
    /**
     * Set just before the code calls setChecked itself. onCheckedChanged then sees it, clears it
     * and returns, so a flip made by the code sends no request and opens no payment.
     */
    private boolean masterchange=false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_policy, container, false);
        // The overlay covers the screen until setExpert receives the expert's state.
        ll_loading=Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout)view.findViewById(R.id.root)).addView(ll_loading);

        // Its listener is not attached here; setExpert attaches it after setting the initial
        // state.
        switchPublishing = (SwitchCompat) view.findViewById(R.id.switchPublishing);


        bChangePass = (Button) view.findViewById(R.id.bChagePass);
        bChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(),ChangePass.class);
                new JavaEncryption();
                String s = "";
                try {
                    // Decrypts the value stored by Utils.getOwnLastErrorCode. On any exception s
                    // stays empty, and ChangePass is still started with an empty code.
                    s = new AesCipher().decrypt(Utils.getOwnLastErrorCode(getActivity()));


                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ChangePass receives manual set to true, the stored mobile and the decrypted
                // value from s as code.
                intent.putExtra("manual",true);
                intent.putExtra("mobile", Utils.getOwnMobile(getActivity()));
                intent.putExtra("code", s);
                startActivity(intent);
            }
        });
        bSupport = (Button) view.findViewById(R.id.bSupport);
        bSupport.setOnClickListener(this);

        return  view;
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static Profile_Policy newInstance(  ) {
        Bundle args = new Bundle();
        Profile_Policy fragment = new Profile_Policy();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {

        // Only bSupport is routed here; bChangePass has its own anonymous listener.
        int id = view.getId();

        if(id == R.id.bSupport)
        {
            startActivity(new Intent(getActivity(),Profile_Support.class));
        }
    }

    /**
     * Unchecking turns publishing off on the server at once; the switch goes back on if the server
     * refuses. Checking only opens PayActivity, and publishing is turned on in onActivityResult
     * once payment succeeds.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if(masterchange)
        {
            masterchange = false;
            return;
        }
        if(!isChecked)
        {
            final Dialog dg = Utils.prepareLoadingDialog(getActivity() , getString(R.string.updating), true);
            dg.show();

            // Session values come from loginData. Missing strings become null and a missing expert
            // id becomes 0, and they are sent as they are.
            SharedPreferences pref = getActivity().getSharedPreferences("loginData", 0);
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String session_mobile = pref.getString("session_mobile" , null );
            String session_key = pref.getString("session_key" , null );
            int session_expert_id = pref.getInt("session_expert_id" , 0 );

            List<NameValuePair> params = new ArrayList<>(6);
            params.add(new BasicNameValuePair("expert_id", session_expert_id+""));
            params.add(new BasicNameValuePair("device_id", android_id ));
            params.add(new BasicNameValuePair("session_mobile", session_mobile));
            params.add(new BasicNameValuePair("session_key", session_key));
            // isChecked is always false in this branch, so value is always 0.
            params.add(new BasicNameValuePair("value", isChecked?"1":"0"));
            new TaskRunner(URLs.expert_publishing, 2, params, new TaskRunner.onTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {

                    // Only the body "1" means publishing stopped. Any other answer turns the switch
                    // back on (masterchange: no payment is asked) and shows the failure toast.
                    if (!"1".equals(result)) {
                        masterchange = true;
                        switchPublishing.setChecked(true);
                        Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent("AFB.EXPCO.JOBBANK.UPDATE_NAVIGATION");
                        intent.putExtra("publishing",0);
                        getActivity().sendBroadcast(intent);
                    }

                    dg.dismiss();
                }
            }).execute();

        }
        else {



            // Nothing is sent to the server here. The switch shows on while payment runs, and
            // onActivityResult either posts value 1 or turns the switch back off.
            Intent intent = new Intent(getActivity() , PayActivity.class);
            intent.putExtra("type" , "publish");
            intent.putExtra("tran_discp" , "publish");
            // onActivityResult looks only at resultCode, not at this request code.
            startActivityForResult(intent, 5353);

        }
    }

    /**
     * Must be called after onCreateView, because it uses switchPublishing, view and ll_loading.
     */
    public void setExpert(boolean isPublish , boolean permission)
    {
        // The state is set before the listener is attached, so this initial value sends no request
        // and opens no PayActivity.
        switchPublishing.setChecked(isPublish);
        switchPublishing.setOnCheckedChangeListener(this);

        // Without permission the switch is disabled and tv_publish is shown; the current state is
        // still displayed.
        if(!permission)
        {
            switchPublishing.setEnabled(false);
            ((TextView)view.findViewById(R.id.tv_publish)).setVisibility(View.VISIBLE);
        }

        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than 1000, a cancelled payment included, turns the switch back off
        // through masterchange, so no request is sent.
        if(resultCode!=1000)
        {
            masterchange = true;
            switchPublishing.setChecked(false);
            return;
        }

        // With result 1000, data must be non-null, since its extras are read here.
        Log.e("activityresult" , data.getStringExtra("tran_discp"));
        Log.e("activityresult" , data.getIntExtra("tran_price" , 0) + "");

        SharedPreferences pref = getActivity().getSharedPreferences("loginData", 0);
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        final String session_mobile = pref.getString("session_mobile" , null );
        final String session_key = pref.getString("session_key" , null );
        final int session_expert_id = pref.getInt("session_expert_id" , 0 );
        final Dialog dg = Utils.prepareLoadingDialog(getActivity() , getString(R.string.updating), true);
        dg.show();
        // Sends the same session fields as the off path, with value fixed at 1.
        List<NameValuePair> params = new ArrayList<>(10);
        params.add(new BasicNameValuePair("expert_id", session_expert_id+""));
        params.add(new BasicNameValuePair("device_id", android_id ));
        params.add(new BasicNameValuePair("session_mobile", session_mobile));
        params.add(new BasicNameValuePair("session_key", session_key));
        params.add(new BasicNameValuePair("value", "1"));
        new TaskRunner(URLs.expert_publishing, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                // The result is not inspected; publishing 1 is broadcast whatever the server
                // returns.
                Intent intent = new Intent("AFB.EXPCO.JOBBANK.UPDATE_NAVIGATION");
                intent.putExtra("publishing",1);
                getActivity().sendBroadcast(intent);
                dg.dismiss();
            }
        }).execute();
    }

}
