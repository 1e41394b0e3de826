/*
 * Tests the app's start against the stub server: the splash screen, a version check that can block
 * or offer an update, and a stored session that either signs an expert in or falls back to guest.
 * Each test passes through splash, which dismisses the first dialog and pumps the main looper
 * until the splash is finishing or shows another dialog. The test then checks the next started
 * intent or the latest dialog. Tests that change the server's shared data or a static URL put the
 * old value back in finally, because one server serves the whole JVM.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.singin.SplashActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, version gate and session check through the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the splash, continues past the what's-new dialog and waits until it starts a screen or shows another dialog. */
    static SplashActivity splash() {
        // The server has to exist before the activity is built, since its address is set on the
        // first get.
        TestServer.get();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the looper's clock 600 ms ahead, so steps the splash delays up to then run
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The dialog is kept by reference so the wait below can tell any later dialog apart from
        // it.
        final Dialog whatsNew = ShadowDialog.getLatestDialog();
        ((MaterialDialog) whatsNew).getActionButton(DialogAction.NEGATIVE).performClick();
        // The wait ends when the splash is finishing or the latest dialog is no longer the one
        // just dismissed, such as a version gate or a retry offer. It fails after 30 s.
        TestServer.waitFor(() -> s.isFinishing() || ShadowDialog.getLatestDialog() != whatsNew);
        return s;
    }

    @Test
    public void guestReachesMainScreen() {
        // Robolectric gives each test fresh preferences, so no session is stored here and the main
        // screen must be started as a guest. The extra defaults to false, so only an explicit true
        // passes.
        Intent next = shadowOf(splash()).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("guest", false));
        TabbedActivity main = Robolectric.buildActivity(TabbedActivity.class, next).setup().get();
        // Building the main screen from the splash's own intent shows that it comes up with its
        // toolbar visible.
        assertTrue(main.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void versionBelowLowestBlocks() {
        Data d = TestServer.get().data;
        String lowest = d.lowest;
        // A lowest allowed version of 9.9 is expected to stop the app at a gate dialog instead of
        // moving on.
        d.lowest = "9.9";
        try {
            SplashActivity s = splash();
            MaterialDialog gate = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(gate.isShowing());
            // The positive button's text identifies the gate. No screen is started and the splash
            // stays open, so the user cannot get past it.
            assertEquals("دانلود", gate.getActionButton(DialogAction.POSITIVE).getText().toString());
            assertNull(shadowOf(s).getNextStartedActivity());
            assertFalse(s.isFinishing());
        } finally {
            d.lowest = lowest;
        }
    }

    @Test
    public void skippingTheOptionalUpdateOpensTheMainScreenOnce() {
        Data d = TestServer.get().data;
        String current = d.current;
        // A current version of 9.9, with the lowest left as it was, leads to an optional update
        // dialog whose negative button skips the update.
        d.current = "9.9";
        try {
            SplashActivity s = splash();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            // After the splash finishes, the looper keeps running for two more seconds, so a late
            // second start of the main screen would still be recorded.
            TestServer.waitFor(s::isFinishing);
            long end = System.currentTimeMillis() + 2000;
            TestServer.waitFor(() -> System.currentTimeMillis() > end);
            // The first get takes the main screen's intent and the second must find nothing, so
            // the main screen is started exactly once.
            assertEquals(TabbedActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(s).getNextStartedActivity());
        } finally {
            d.current = current;
        }
    }

    @Test
    public void versionsCompareByTheirNumbers() {
        Data d = TestServer.get().data;
        String lowest = d.lowest, current = d.current;
        // Compared as numbers, 1.5.10 is above 1.5.9. Compared as text it would sort below,
        // because '1' comes before '9'. The splash must still go straight to the main screen.
        d.lowest = "1.5.9";
        d.current = "1.5.10";
        try {
            Intent next = shadowOf(splash()).getNextStartedActivity();
            assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            d.lowest = lowest;
            d.current = current;
        }
    }

    @Test
    public void aVersionReplyThatIsNotJsonOffersARetry() {
        TestServer.get();
        String url = URLs.check_app_version;
        // The version check is pointed at another endpoint to get a reply that is not JSON. The
        // field is static and shared, so finally restores it.
        URLs.check_app_version = URLs.forgotUrl; // answers "0" here
        try {
            SplashActivity s = splash();
            MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            // The splash must offer a retry button and stay open rather than crash or move on.
            assertEquals("سعی مجدد", error.getActionButton(DialogAction.POSITIVE).getText().toString());
            assertFalse(s.isFinishing());
        } finally {
            URLs.check_app_version = url;
        }
    }

    @Test
    public void expertsWithIds100AndMinus100AreSignedIn() throws Exception {
        Data d = TestServer.get().data;
        // The device id the app reads is set to match the device_id given to each session below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-start");
        // A positive id and a negative id are both tried, each with its own expert and session
        // rows.
        for (int id : new int[] {100, -100}) {
            Data.Expert e = new Data.Expert();
            Data.Session x = new Data.Session();
            synchronized (d) {
                // Reflection copies every public field of expert 21 into the new expert, and id
                // and mobile are then overwritten. The lock on d is the same one every edit of the
                // shared data in these tests takes.
                for (java.lang.reflect.Field f : Data.Expert.class.getFields()) f.set(e, f.get(d.expert(21)));
                e.id = x.expert_id = id;
                // The mobile depends on the sign of the id, so the two experts never share a
                // number.
                e.mobile = x.mobile = id > 0 ? "9127110100" : "9127119900";
                x.device_id = "dev-start";
                x.key = "key" + id;
                d.experts.add(e);
                d.sessions.add(x);
            }
            try {
                // The stored login is replaced with this session's mobile, key and expert id.
                // commit writes it synchronously, before the splash reads it.
                RuntimeEnvironment.getApplication().getSharedPreferences("loginData", 0).edit().clear()
                        .putString("session_mobile", x.mobile).putString("session_key", x.key)
                        .putInt("session_expert_id", id).commit();
                Intent next = shadowOf(splash()).getNextStartedActivity();
                assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
                // Here the extra defaults to true, so the assertion passes only when the splash
                // explicitly sends false.
                assertFalse(next.getBooleanExtra("guest", true));
            } finally {
                synchronized (d) {
                    // Removing the rows by reference in finally restores the server data even when
                    // an assertion failed, before the next id runs.
                    d.experts.remove(e);
                    d.sessions.remove(x);
                }
            }
        }
    }

    @Test
    public void refusedSessionGivesGuest() {
        // A stored session whose key is "stale". The test expects it to be refused and the app to
        // continue as a guest rather than fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginData", 0).edit()
                .putString("session_mobile", "9121111111").putString("session_key", "stale")
                .putInt("session_expert_id", 21).commit();
        Intent next = shadowOf(splash()).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("guest", false));
    }
}
