// Test helper around the local stand-in for the app's web server (stubs/server, for tests and runs):
// one stub server per JVM, and a wait that keeps the main looper running.
package afb.expco.job.vakil;

import afb.expco.job.vakil.singin.SplashActivity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class TestServer {
    private static StubServer server;

    /** The stub server of this JVM, started on the first call; points the app at it (jobvakil.server). */
    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("jobvakil.server", "https://localhost:" + server.port());
        }
        return server;
    }

    /** Runs the main looper until cond holds; fails after 30 s (CI machines may be slow). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 30 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app at its launcher screen (SplashActivity) and opens the main screen it starts, once. */
    public static TabbedActivity startApp() {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing())
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent i = shadowOf(s).getNextStartedActivity();
        if (!TabbedActivity.class.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("splash started " + i.getComponent());
        TabbedActivity t = Robolectric.buildActivity(TabbedActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (shadowOf(t).peekNextStartedActivity() != null)
            throw new AssertionError("the main screen started " + shadowOf(t).peekNextStartedActivity());
        return t;
    }
}
