/*
 * Runs the app from its launcher to the first screen that waits for the user, then records that
 * screen. run gets a splash activity from StartTest.splash, then repeatedly takes the next
 * activity the current one started, builds it with Robolectric, and lets settle pump the main
 * looper until the screen's visible texts stop changing. The last activity, or a dialog still
 * showing over it, is then printed as text lines collected by texts and drawn into a PNG file.
 */
package afb.expco.job.vakil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): starts the stub server and the launcher activity, follows the
 * started activities to the first screen that waits for the user, prints its visible texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        // TestServer.get starts the server and sets the address the app reads, so it has to run
        // before any activity is built.
        System.out.println("stub server: " + "https://localhost:" + TestServer.get().port());
        Activity a = StartTest.splash();
        Intent next;
        // Each pass takes one started intent off the queue. The loop ends when the newest activity
        // started nothing while it settled, so that activity is the waiting screen.
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            // The class is loaded by the name in the intent and built with that same intent, so
            // its extras reach onCreate. setup runs create, start and resume.
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle(a);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog covers the activity, so its window is listed and drawn instead. A
        // latest dialog that is no longer showing falls back to the activity's window.
        View top = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        System.out.println("screen: " + a.getClass().getName() + (top == a.getWindow().getDecorView() ? "" : " (dialog)"));
        for (String s : texts(top, new ArrayList<String>())) System.out.println("  " + s);
        // The bitmap takes the laid-out size of the chosen view. The qualifiers give a 360 by 640
        // dp screen at xhdpi, which is twice as many pixels each way, and NATIVE graphics mode
        // lets draw produce real pixels.
        Bitmap b = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote target/screen.png");
    }

    /** Runs the looper until the visible texts stop changing for a second (network replies arrive), at most 15 s. */
    private static void settle(Activity a) throws InterruptedException {
        String last = "";
        // still holds the last time the texts changed. The loop stops once they have stayed the
        // same for 1000 ms, or once 15000 ms have passed since the start, whichever comes first.
        long still = System.currentTimeMillis(), end = still + 15000;
        while (System.currentTimeMillis() - still < 1000 && System.currentTimeMillis() < end) {
            // idle runs only the tasks already due on the main looper. The 50 ms sleep gives
            // network replies from other threads time to be posted before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            String now = texts(a.getWindow().getDecorView(), new ArrayList<String>()).toString();
            if (!now.equals(last)) {
                last = now;
                still = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private static List<String> texts(View v, List<String> out) {
        // A view that is not shown, or whose visible rectangle is empty, is skipped together with
        // its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return out;
        // Only non-empty TextView texts are kept, in depth-first order. Buttons extend TextView,
        // so their labels are listed too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
