package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.quatano.dmax.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The app's start here, with Robolectric as the host: starts the stub server, launches
 * MainActivity, and prints what the app did. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Long enough for the server check to answer.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView webView = activity.getWebView();
        System.out.println("Page loaded: " + AppHost.pageCalls(activity));
        System.out.println("JavaScript interfaces: Android = "
                + shadowOf(webView).getJavascriptInterface("Android").getClass().getName()
                + ", AndroidFreewheel = "
                + shadowOf(webView).getJavascriptInterface("AndroidFreewheel").getClass().getName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog shown: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
        StubServer.stop();
    }
}
