package host;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Host side: the WebView engine runs no script here, so every URL the app loads, javascript:
 * calls to the page included, is kept in order. As on a device, a WebView refuses calls from any
 * thread but the main one.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }
        synchronized (loadedUrls) {
            loadedUrls.add(url);
        }
        super.loadUrl(url);
    }

    public List<String> getLoadedUrls() {
        synchronized (loadedUrls) {
            return new ArrayList<>(loadedUrls);
        }
    }
}
