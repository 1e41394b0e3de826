package afb.expco.job.vakil;

import afb.expco.job.vakil.singin.SplashActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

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

/** The start (issue 2): splash, version gate and session check through the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the splash, continues past the what's-new dialog and waits until it starts a screen or shows another dialog. */
    static SplashActivity splash() {
        TestServer.get();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final Dialog whatsNew = ShadowDialog.getLatestDialog();
        ((MaterialDialog) whatsNew).getActionButton(DialogAction.NEGATIVE).performClick();
        final SplashActivity f = s;
        TestServer.waitFor(() -> f.isFinishing() || ShadowDialog.getLatestDialog() != whatsNew);
        return s;
    }

    @Test
    public void guestReachesMainScreen() {
        Intent next = shadowOf(splash()).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("guest", false));
        TabbedActivity main = Robolectric.buildActivity(TabbedActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void versionBelowLowestBlocks() {
        Data d = TestServer.get().data;
        String lowest = d.lowest;
        d.lowest = "9.9";
        try {
            SplashActivity s = splash();
            MaterialDialog gate = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(gate.isShowing());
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
        d.current = "9.9";
        try {
            SplashActivity s = splash();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            TestServer.waitFor(s::isFinishing);
            long end = System.currentTimeMillis() + 2000;
            TestServer.waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(TabbedActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(s).getNextStartedActivity());
        } finally {
            d.current = current;
        }
    }

    @Test
    public void refusedSessionGivesGuest() {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginData", 0).edit()
                .putString("session_mobile", "9121111111").putString("session_key", "stale")
                .putInt("session_expert_id", 21).commit();
        Intent next = shadowOf(splash()).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("guest", false));
    }
}
