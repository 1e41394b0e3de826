/*
 * Receives custom push payloads from the Pushe service and stores the positive integer values of
 * fields_group, fields and qualifications in the loginData preferences under the same keys. An
 * absent key counts as 0. A value of zero or less leaves the stored value unchanged, and an empty
 * payload returns at once. A key whose value is not an integer throws JSONException, which is
 * logged. In that case none of the three values changes, because all keys are read before any is
 * written.
 */
package afb.expco.job.vakil;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    @Override
    public void onMessageReceived(JSONObject content, JSONObject pushData) {
        Log.e("Pushe","Custom json Message: " + content.toString());
        if(content.length()==0)
            return;


        try {
            int fields_group=0,fields=0,qualifications=0;
            if(content.has("fields_group"))
            fields_group = content.getInt("fields_group");
            if(content.has("fields"))
            fields = content.getInt("fields");
            if(content.has("qualifications"))
            qualifications = content.getInt("qualifications");
            if(fields_group>0) {
                SharedPreferences sp = getSharedPreferences("loginData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("fields_group", fields_group);
                // commit writes to storage synchronously, once for each key saved.
                editor.commit();
            }
            if(fields>0){
                SharedPreferences sp = getSharedPreferences("loginData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("fields",fields);
                editor.commit();
            }
            if(qualifications>0) {
                SharedPreferences sp = getSharedPreferences("loginData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("qualifications",qualifications);
                editor.commit();
            }
        } catch (JSONException e) {
            Log.e("","Exception in parsing json",e);
        }
    }
}
