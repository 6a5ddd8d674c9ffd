package com.quatano.common.android.managers;

import android.os.Build;

/**
 * Device and app facts shared by the platform layer, the ad request and the consent handling.
 */
public class ClientManager {

    /**
     * OpenRTB device type of a connected TV, sent as device[devicetype].
     */
    private static final String DEVICE_TYPE_CONNECTED_TV = "3";

    private static String adId = "";
    private static String applicationName = "";
    private static String packageName = "";

    /**
     * The advertising ID read on resume, or "" when none may be used.
     */
    public static String getAdId() {
        return adId;
    }

    public static void setAdId(String adId) {
        ClientManager.adId = adId;
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAndroidDevice() {
        return !isAmazonDevice();
    }

    public static void setApplicationName(String applicationName) {
        ClientManager.applicationName = applicationName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        ClientManager.packageName = packageName;
    }

    public static String getManufacter() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getType() {
        return DEVICE_TYPE_CONNECTED_TV;
    }
}
