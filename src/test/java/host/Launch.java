package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatano.dmax.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app's start here: Robolectric is the host. Starts the stub server, launches MainActivity,
 * and prints what the app did. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Page loaded: " + shadowOf(activity.getWebView()).getLastLoadedUrl());
        System.out.println("JavaScript interfaces: Android = "
                + shadowOf(activity.getWebView()).getJavascriptInterface("Android").getClass().getName()
                + ", AndroidFreewheel = "
                + shadowOf(activity.getWebView()).getJavascriptInterface("AndroidFreewheel").getClass().getName());
        System.out.println("Dialog shown: " + (ShadowDialog.getLatestDialog() == null ? "none" : ShadowDialog.getLatestDialog()));
        StubServer.stop();
    }
}
