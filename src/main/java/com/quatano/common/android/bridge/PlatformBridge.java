package com.quatano.common.android.bridge;

/**
 * Platform switches shared by the activity and the page bridges.
 */
public class PlatformBridge {

    /**
     * When set, MekBaseActivity.writeLog sends its messages to the page's Log.write.
     */
    public static boolean onScreenLog = false;
}
