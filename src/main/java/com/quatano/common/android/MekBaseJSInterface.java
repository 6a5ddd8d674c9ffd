package com.quatano.common.android;

import android.webkit.JavascriptInterface;

import com.quatano.common.android.bridge.VideoBridge;

/**
 * The page's "Android" object. Script calls arrive on the WebView's bridge thread.
 */
public class MekBaseJSInterface {

    private final MekBaseActivity activity;
    private String launchParameter;

    public MekBaseJSInterface(MekBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Actions the base does not know go on to the video bridge.
     */
    @JavascriptInterface
    public String doAction(String method, String[] parameter) {
        switch (method) {
            case "onAppReady":
                activity.runOnUiThread(activity::hideLoadingImage);
                return "";
            case "getLaunchParameter":
                // Handed over once; a later call gets "" until a new parameter is set.
                String result = launchParameter == null ? "" : launchParameter;
                launchParameter = null;
                return result;
            default:
                return VideoBridge.getInstance().doAction(method, parameter);
        }
    }

    public void setLaunchParameter(String launchParameter) {
        this.launchParameter = launchParameter;
    }

    public void sendMessageToApplicationManager(String message) {
        String call = String.format("javascript:ApplicationManager.onMessage('%s')", MekBaseActivity.escapeJavaScript(message));
        activity.getWebView().post(() -> activity.getWebView().loadUrl(call));
    }
}
