package com.quatano.common.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Waits for the web interface: once the page has loaded, a second-screen session that arrived
 * before it is joined.
 */
public class MekBaseWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof MekBaseActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof MekBaseActivity) {
            ((MekBaseActivity) context).joinSignalR();
        }
    }
}
