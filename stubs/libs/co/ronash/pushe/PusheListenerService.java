// Stand-in for the Pushe push-notification library's listener service
// (co.ronash.pushe.PusheListenerService), which no registry serves.
// A push is delivered by starting the app's subclass with the message in the intent:
// extra "content" = the custom JSON message as a string, optional extra "pushData" = JSON string.
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PUSH_DATA = "pushData";

    /**
     * Called with the custom JSON of each push; pushData is an empty object when none was sent.
     */
    public abstract void onMessageReceived(JSONObject content, JSONObject pushData);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            try {
                String pushData = intent.getStringExtra(EXTRA_PUSH_DATA);
                onMessageReceived(new JSONObject(intent.getStringExtra(EXTRA_CONTENT)),
                        new JSONObject(pushData != null ? pushData : "{}"));
            } catch (JSONException e) {
                Log.e("Pushe", "push message is not JSON", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
