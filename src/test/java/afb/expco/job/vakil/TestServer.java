// Test helper around the local stand-in for the app's web server (stubs/server, for tests and runs):
// one stub server per JVM, and a wait that keeps the main looper running.
package afb.expco.job.vakil;

import android.os.Looper;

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
}
