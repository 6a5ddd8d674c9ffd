package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.dmax.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part in the tests: starts the app as the launcher does, runs the main looper while
 * the app's background threads work, and reads what the app asked the page to run.
 */
public final class AppHost {

    private AppHost() {
    }

    public static ActivityController<MainActivity> launch(Intent intent) throws IOException {
        StubServer.start();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not get there in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Every URL the activity's WebView was asked to load, javascript: calls included.
     */
    public static List<String> pageCalls(MekBaseActivity activity) {
        return ((HostWebView) Shadow.extract(activity.getWebView())).getLoadedUrls();
    }

    /**
     * Undoes what a launch leaves in this JVM for the next test.
     */
    public static void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StubServer.reset();
    }
}
