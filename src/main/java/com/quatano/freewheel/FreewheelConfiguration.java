/*
 * Picks one of four fixed ad setups from two facts: the device-type check in ClientManager, and
 * whether the package name contains "tlc". The setup is exposed through getters. The values are
 * fixed at construction and logged once, and Freewheel builds a new instance for each ad request.
 */
package com.quatano.freewheel;

import android.util.Log;

import com.quatano.common.android.managers.ClientManager;

public class FreewheelConfiguration {

    private static final String TAG = FreewheelConfiguration.class.getSimpleName();

    /**
     * Each field is set by exactly one of the four initialisers; no setters exist, so the values
     * cannot change after construction.
     */
    private int networkId;
    private String adsUrl;
    private String profile;
    private String siteSectionId;
    private String appName;
    private String fallbackId;
    private String storeUrl;

    public int getNetworkId() {
        return networkId;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public String getProfile() {
        return profile;
    }

    public String getSiteSectionId() {
        return siteSectionId;
    }

    public String getAppName() {
        return appName;
    }

    public String getFallbackId() {
        return fallbackId;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * The package check is a substring test, so any package name containing "tlc" anywhere selects
     * a tlc variant; all other names fall through to the Dmax variants.
     */
    public FreewheelConfiguration() {

        if (ClientManager.isAmazonDevice()) {
            if (ClientManager.getPackageName().contains("tlc")) initializeFireTVTlc();
            else initializeFireTVDmax();

        } else {
            if (ClientManager.getPackageName().contains("tlc")) initializeAndroidTVTlc();
            else initializeAndroidTVDmax();
        }

        // Logged at info level every time an instance is built, which happens once per ad request.
        Log.i(TAG, String.format("NetworkId: %s", getNetworkId()));
        Log.i(TAG, String.format("AdsUrl: %s", getAdsUrl()));
        Log.i(TAG, String.format("Profile: %s", getProfile()));
        Log.i(TAG, String.format("SiteSectionId: %s", getSiteSectionId()));
        Log.i(TAG, String.format("FreewheelAppName: %s", getAppName()));
        Log.i(TAG, String.format("FallbackId: %s", getFallbackId()));
        Log.i(TAG, String.format("StoreUrl: %s", getStoreUrl()));
    }

    /**
     * All four variants share the same network id and ads URL and differ in profile, site section,
     * app name, fallback id and store URL; the network id also begins the profile string.
     */
    private void initializeFireTVDmax() {
        networkId = 386345;
        adsUrl = "http://5e529.v.fwmrm.net/";
        profile = "386345:Discovery_DE_FireTV";
        siteSectionId = "DMAX_DE_FIRETV_DEFAULT";
        appName = "DMAX_DE_FIRETV";
        fallbackId = "16371791";
        storeUrl = "https://www.amazon.de/dp/B016IRX2VW";
    }

    private void initializeAndroidTVDmax() {
        networkId = 386345;
        adsUrl = "http://5e529.v.fwmrm.net/";
        profile = "386345:DNI_Android_SDK_Live";
        siteSectionId = "DMAX_DE_ANDROID_TV_DEFAULT";
        appName = "DMAX_DE_ANDROIDTV";
        fallbackId = "16443709";
        // storeUrl is empty in both initializeAndroidTV variants, so the app[storeurl] key-value
        // is sent empty on those devices.
        storeUrl = "";
    }

    private void initializeFireTVTlc() {
        networkId = 386345;
        adsUrl = "http://5e529.v.fwmrm.net/";
        profile = "386345:Discovery_DE_FireTV";
        siteSectionId = "TLC_DE_FIRETV_DEFAULT";
        appName = "TLC_DE_FIRETV";
        fallbackId = "16371793";
        storeUrl = "https://www.amazon.de/dp/B016ISRTMY";
    }

    private void initializeAndroidTVTlc() {
        networkId = 386345;
        adsUrl = "http://5e529.v.fwmrm.net/";
        profile = "386345:DNI_Android_SDK_Live";
        siteSectionId = "TLC_DE_ANDROID_TV_DEFAULT";
        appName = "TLC_DE_ANDROIDTV";
        fallbackId = "16443708";
        storeUrl = "";
    }
}
