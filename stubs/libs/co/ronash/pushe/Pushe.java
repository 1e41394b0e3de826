// Stand-in for the Pushe push-notification library (co.ronash.pushe.Pushe), which no registry serves.
// The push service is not rebuilt: initialize registers nothing with a push server. Messages reach
// the app through PusheListenerService, started with the message in its intent.
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public class Pushe {

    /**
     * Stands for registering the device with the push server; it only logs that nothing is
     * registered. showDialog is not used.
     */
    public static void initialize(Context context, boolean showDialog) {
        Log.i("Pushe", "stand-in: no push server registration for " + context.getPackageName());
    }
}
