package com.quatano.common.android;

import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Hands remote keys to the page's key handler.
 */
public class MekBaseKeyEvents {

    /**
     * The page's key handler; %s is the Android key code.
     */
    public static final String KEYFUNCTION = "javascript:Platform.onKeyDown(%s)";

    private static long lastKeyPressTime;

    public static void setLastKeyPressTime(long lastKeyPressTime) {
        MekBaseKeyEvents.lastKeyPressTime = lastKeyPressTime;
    }

    /**
     * Sends the key to the page and answers whether it did. Back is sent on key up by the
     * activity, so it is left to the system here.
     */
    public static boolean onKeyDown(WebView webView, int keyCode, KeyEvent event) {
        if (webView == null || keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        setLastKeyPressTime(System.currentTimeMillis());
        webView.loadUrl(String.format(KEYFUNCTION, keyCode));
        return true;
    }
}
