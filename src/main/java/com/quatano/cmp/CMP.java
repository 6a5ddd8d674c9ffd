/*
 * Connects the OneTrust headless consent SDK to the app's web view and its ad and analytics SDKs
 * through static state. init stores the activity and SDK, starts the SDK with a domain ID chosen
 * by device type and package name, and on success either shows the banner or reapplies saved
 * choices. It also registers five broadcast receivers, one per consent category, that turn the
 * status extra into a boolean. Two categories forward it to JavaScript in the web view, and three
 * persist it to SharedPreferences and switch their SDK on or off. Every other method reads the
 * activity field, so init must run first.
 */
package com.quatano.cmp;

import ad.nugg.android.NuggAdPrediction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.quatano.NuggAd.NuggAdManager;
import com.quatano.NuggAd.NuggAdService;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.dmax.MainActivity;
import com.quatano.dmax.R;
import com.quatano.freewheel.Freewheel;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.Locale;

public class CMP {
    private static final String TAG = "CMP Class";

    /**
     * Set by init and read by every other method, including the receivers and the delayed
     * runnable.
     */
    static MainActivity activity;
    static OTPublishersHeadlessSDK otPublishersHeadlessSDK;
    static Handler openHomeHandler;
    private static BroadcastReceiver receiverQuataNo;
    private static BroadcastReceiver receiverNuggAd;
    private static BroadcastReceiver receiverGoogleAnalytics;
    private static BroadcastReceiver receiverFreeWheel;
    private static BroadcastReceiver receiverAppCenter;

    /**
     * Overwritten with the SDK's answer each time startSDK succeeds.
     */
    static boolean shouldShowBanner = true;
    /**
     * False while the banner or preference center is showing and true after all SDK views are
     * dismissed; receivers ignore broadcasts while it is false.
     */
    static boolean bannerHiden = false;
    static boolean wasAppCenterEnabled = false;
    /**
     * Set only by openCmp; once true, dismissing the SDK views no longer schedules openHome.
     */
    static boolean openFromApp = false;
    static Runnable openHomeRunnable = new Runnable() {
        @Override
        public void run() {
            activity.getWebView().loadUrl("javascript:cmpObj.openHome()");
        }
    };

    static OTEventListener otEventListener = new OTEventListener() {
        @Override
        public void onShowBanner() {
            Log.i(TAG, "onShowBanner");
            bannerHiden = false;
        }

        @Override
        public void onHideBanner() {
            Log.i(TAG, "onHideBanner");
        }

        @Override
        public void onBannerClickedAcceptAll() {
            Log.i(TAG, "onBannerClickedAcceptAll");
        }

        @Override
        public void onBannerClickedRejectAll() {
            Log.i(TAG, "onBannerClickedRejectAll");
        }

        @Override
        public void onShowPreferenceCenter() {
            Log.i(TAG, "onShowPreferenceCenter");
            bannerHiden = false;
        }

        @Override
        public void onHidePreferenceCenter() {
            Log.i(TAG, "onHidePreferenceCenter");
        }

        @Override
        public void onPreferenceCenterAcceptAll() {
            Log.i(TAG, "onPreferenceCenterAcceptAll");
        }

        @Override
        public void onPreferenceCenterRejectAll() {
            Log.i(TAG, "onPreferenceCenterRejectAll");
        }

        @Override
        public void onPreferenceCenterConfirmChoices() {
            Log.i(TAG, "onPreferenceCenterConfirmChoices");
        }

        @Override
        public void onShowVendorList() {
            Log.i(TAG, "onShowVendorList");
        }

        @Override
        public void onHideVendorList() {
            Log.i(TAG, "onHideVendorList");
        }

        @Override
        public void onVendorConfirmChoices() {
            Log.i(TAG, "onVendorConfirmChoices");
        }

        @Override
        public void allSDKViewsDismissed(String interactionType) {
            Log.i(TAG, "allSDKViewsDismissed interactionType: " + interactionType);
            // Dismissal enables the receivers and, unless the UI was opened through openCmp,
            // schedules the home page in the web view.
            bannerHiden = true;
            if (!openFromApp)
                openHome();
        }

        @Override
        public void onVendorListVendorConsentChanged(String vendorId, int consentStatus) {
            Log.i(TAG, "onVendorListVendorConsentChanged purposeId: " + vendorId + ", legitInterest: " + consentStatus);
        }

        @Override
        public void onVendorListVendorLegitimateInterestChanged(String purposeId, int legitInterest) {
            Log.i(TAG, "onVendorListVendorLegitimateInterestChanged purposeId: " + purposeId + ", legitInterest: " + legitInterest);
        }

        @Override
        public void onPreferenceCenterPurposeConsentChanged(String purposeId, int legitInterest) {
            Log.i(TAG, "onPreferenceCenterPurposeConsentChanged purposeId: " + purposeId + ", legitInterest: " + legitInterest);
        }

        @Override
        public void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeId, int legitInterest) {
            Log.i(TAG, "onPreferenceCenterPurposeLegitimateInterestChanged purposeId: " + purposeId + ", legitInterest: " + legitInterest);
        }
    };

    public static void init(MainActivity mainActivity, OTPublishersHeadlessSDK otPublishersHeadlessSDK) {
        // Init again on the same activity replaces its receivers, so the earlier ones go first.
        if (activity == mainActivity && receiverQuataNo != null) {
            for (BroadcastReceiver receiver : new BroadcastReceiver[]{receiverQuataNo, receiverFreeWheel, receiverNuggAd, receiverAppCenter, receiverGoogleAnalytics}) {
                activity.unregisterReceiver(receiver);
            }
        }
        // Assigned before the resource and domain lookups below, since getDomainId reads it.
        activity = mainActivity;
        CMP.otPublishersHeadlessSDK = otPublishersHeadlessSDK;

        String domainURL = activity.getResources().getString(R.string.domainURL);
        String domainId = getDomainId();

        CMP.otPublishersHeadlessSDK.addEventListener(otEventListener);

        OTSdkParams params = OTSdkParams.SdkParamsBuilder.newInstance()
                .setOTCountryCode("DE")
                .build();

        // The callback reads these locals, so it uses the activity and SDK of this call even if a
        // later init replaces the static fields.
        MainActivity finalActivity = activity;
        OTPublishersHeadlessSDK finalOtPublishersHeadlessSDK = CMP.otPublishersHeadlessSDK;
        otPublishersHeadlessSDK.startSDK(domainURL, domainId, "de", params, new OTCallback() {
            @Override
            public void onSuccess(OTResponse otResponse) {
                // When the banner is shown, choices arrive later through the receivers; otherwise
                // the stored choices are applied at once.
                shouldShowBanner = finalOtPublishersHeadlessSDK.shouldShowBanner();
                if (shouldShowBanner) {
                    finalOtPublishersHeadlessSDK.showBannerUI(finalActivity);
                } else {
                    loadSavedSetting();
                }
            }

            @Override
            public void onFailure(OTResponse otResponse) {
                // On failure nothing else happens: no banner is shown and no saved settings are
                // applied.
                Log.i(TAG, "Error: " + otResponse.toString());
            }
        });

        receiverQuataNo = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("#receiverQuataNo", "Intent name: " + intent.getAction() + " status = " + intent.getIntExtra("OTT_EVENT_STATUS", -1));

                // Broadcasts that arrive while SDK views are open are dropped, not deferred.
                if (bannerHiden) {
                    int consent = intent.getIntExtra("OTT_EVENT_STATUS", -1);
                    boolean status = convertToBool(consent);
                    onQuataNoRecieve(status);
                }
            }
        };

        receiverGoogleAnalytics = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("#receiverGAnalytics", "Intent name: " + intent.getAction() + " status = " + intent.getIntExtra("OTT_EVENT_STATUS", -1));

                if (bannerHiden) {
                    int consent = intent.getIntExtra("OTT_EVENT_STATUS", -1);
                    boolean status = convertToBool(consent);
                    onGAnalyticsRecieve(status);
                }
            }
        };


        receiverFreeWheel = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("#receiverFreeWheel", "Intent name: " + intent.getAction() + " status = " + intent.getIntExtra("OTT_EVENT_STATUS", -1));

                if (bannerHiden) {
                    int consent = intent.getIntExtra("OTT_EVENT_STATUS", -1);
                    boolean status = convertToBool(consent);
                    onFreeWheelRecieve(status);
                }
            }
        };


        receiverNuggAd = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("#receiverNuggAd", "Intent name: " + intent.getAction() + " status = " + intent.getIntExtra("OTT_EVENT_STATUS", -1));

                if (bannerHiden) {
                    int consent = intent.getIntExtra("OTT_EVENT_STATUS", -1);
                    boolean status = convertToBool(consent);
                    onNuggAdRecieve(status);
                }
            }
        };


        receiverAppCenter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("#receiverAppCenter", "Intent name: " + intent.getAction() + " status = " + intent.getIntExtra("OTT_EVENT_STATUS", -1));

                if (bannerHiden) {
                    int consent = intent.getIntExtra("OTT_EVENT_STATUS", -1);
                    boolean status = convertToBool(consent);
                    onAppCenterRecieve(status);
                }
            }
        };

        // Each receiver listens for its own action string and reads the OTT_EVENT_STATUS extra,
        // defaulting to -1 when it is absent.
        registerAppReceiver(receiverQuataNo, new IntentFilter("fe1696cd-1c1e-48af-8ff8-4a212be77270"));
        registerAppReceiver(receiverFreeWheel, new IntentFilter("b0af7527-e496-409d-bd45-8a799a269f6b"));
        registerAppReceiver(receiverNuggAd, new IntentFilter("308a2e89-27f4-49f0-b604-e436cc9afd61"));
        registerAppReceiver(receiverAppCenter, new IntentFilter("b2b3e1b3-496c-45a9-804a-911a5a8232f5"));
        registerAppReceiver(receiverGoogleAnalytics, new IntentFilter("06045202-6489-420f-9a08-aa6aad70766d"));
    }

    private static void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 an export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private static boolean convertToBool(int consentStatus) {
        boolean consent = false;
        switch (consentStatus) {
            // No break here, so -1 is logged and then falls through to the 0 case and yields
            // false.
            case -1:
                Log.e(TAG, "!!!!! SDK NOT collected");
            case 0:
                consent = false;
                break;
            case 1:
                consent = true;
                break;
            // Any other status, for example 2, leaves consent at false.
            default:
                // Unexpected value
        }
        return consent;
    }

    private static void onQuataNoRecieve(boolean enabled) {
        Log.d(TAG, "onQuataNoRecieve enabled: " + enabled);
        // Formatting the boolean with %s passes 'true' or 'false' as a JavaScript string argument.
        activity.getWebView().loadUrl(String.format("javascript:cmpObj.onQuataNoRecieve('%s')", enabled));
    }

    private static void onGAnalyticsRecieve(boolean enabled) {
        Log.d(TAG, "onGAnalyticsRecieve enabled: " + enabled);
        activity.getWebView().loadUrl(String.format("javascript:cmpObj.onGAnalyticsRecieve('%s')", enabled));
    }

    private static void onFreeWheelRecieve(boolean enabled) {
        Log.d(TAG, "onFreeWheelRecieve enabled: " + enabled);
        // Saved before applying, so loadSavedSetting can reapply the choice on a later start when
        // no banner is shown.
        saveSdkValue("AllowFreeWheel", enabled);
        initFreeWheel(enabled);
    }

    private static void onNuggAdRecieve(boolean enabled) {
        Log.d(TAG, "onNuggAdRecieve enabled: " + enabled);
        saveSdkValue("AllowNuggAd", enabled);
        initNuggAd(enabled);
    }

    private static void onAppCenterRecieve(boolean enabled) {
        Log.d(TAG, "onAppCenterRecieve enabled: " + enabled);
        saveSdkValue("AllowAppCenter", enabled);
        initAppCenter(enabled);
    }

    private static void saveSdkValue(String name, boolean enabled) {
        // Each category has its own preferences file, named like its key; clearing first removes
        // any other keys in that file before the new value is written.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, enabled);
        editor.apply();
    }

    private static void openHome() {
        Log.d(TAG, "openHome");
        // A new Handler is bound to the calling thread's looper, and the runnable calls openHome
        // in the web view 1500 ms later.
        openHomeHandler = new Handler();
        openHomeHandler.postDelayed(openHomeRunnable, 1500);
    }

    /**
     * A category with nothing stored is treated as not allowed, since every lookup defaults to
     * false.
     */
    public static void loadSavedSetting() {
        SharedPreferences preferences = activity.getSharedPreferences("AllowNuggAd", Context.MODE_PRIVATE);
        boolean allowNuggAd = preferences.getBoolean("AllowNuggAd", false);
        initNuggAd(allowNuggAd);

        preferences = activity.getSharedPreferences("AllowAppCenter", Context.MODE_PRIVATE);
        boolean allowAppCenter = preferences.getBoolean("AllowAppCenter", false);
        initAppCenter(allowAppCenter);

        preferences = activity.getSharedPreferences("AllowFreeWheel", Context.MODE_PRIVATE);
        boolean allowFreeWheel = preferences.getBoolean("AllowFreeWheel", false);
        initFreeWheel(allowFreeWheel);

        // The web view reads the analytics values itself, which is why QuataNo and Google
        // Analytics are not read here.
        activity.getWebView().loadUrl("javascript:cmpObj.loadSavedValuesAnalytics()");
    }

    public static void initNuggAd(boolean allowNuggAd) {
        Log.d(TAG, "initNuggAd allowNuggAd: " + allowNuggAd);
        NuggAdManager.getInstance().setAllowNuggAd(allowNuggAd);
        // Constructing the service refreshes the personal-ads flag; the request is then made only
        // if both that flag and allowNuggAd are true.
        NuggAdService service = new NuggAdService(activity);
        service.callService(NuggAdPrediction.Content.NUGG_AD_TG_CONTENT_TV_SHOW, NuggAdPrediction.Style.NUGG_AD_TG_STYLE_EDITORIAL_CONT_VIDEO);
    }

    public static void initAppCenter(boolean allowAppCenter) {
        Log.d(TAG, "initAppCenter allowAppCenter: " + allowAppCenter);
        if (allowAppCenter) {
            // AppCenter is started at most once per process; after that, re-enabling only toggles
            // it.
            if (wasAppCenterEnabled) {
                AppCenter.setEnabled(true);
            } else {
                initialiseAppcenter();
            }
        } else {
            // isEnabled returns a future, and get blocks until its value is known.
            if (AppCenter.isEnabled().get()) {
                AppCenter.setEnabled(false);
            }
        }
    }

    private static void initialiseAppcenter() {
        // A package name containing "dmax" selects the DMAX key; every other package uses the TLC
        // key.
        if (activity.getPackageName().toLowerCase(Locale.GERMAN).contains("dmax")) {
            AppCenter.start(activity.getApplication(), activity.getString(R.string.appcenter_dmax), Analytics.class, Crashes.class);
        } else {
            AppCenter.start(activity.getApplication(), activity.getString(R.string.appcenter_tlc), Analytics.class, Crashes.class);
        }
        wasAppCenterEnabled = true;
    }

    public static void initFreeWheel(boolean allowFreeWheel) {
        Freewheel.setAllowFreeWheel(allowFreeWheel);
    }

    /**
     * Picks the consent domain ID by device type and package name; the "tlc" check runs last, so a
     * name containing both words gets the TLC ID, and a name with neither returns "".
     */
    private static String getDomainId() {
        String packageName = activity.getPackageName();
        String domainId = "";

        if (ClientManager.isAmazonDevice()) {
            if (packageName.toLowerCase(Locale.GERMAN).contains("dmax")) {
                domainId = activity.getResources().getString(R.string.cmp_domainId_FireTV_Dmax);
            }
            if (packageName.toLowerCase(Locale.GERMAN).contains("tlc")) {
                domainId = activity.getResources().getString(R.string.cmp_domainId_FireTV_TLC);
            }
        } else {
            if (packageName.toLowerCase(Locale.GERMAN).contains("dmax")) {
                domainId = activity.getResources().getString(R.string.cmp_domainId_AndroidTV_Dmax);
            }
            if (packageName.toLowerCase(Locale.GERMAN).contains("tlc")) {
                domainId = activity.getResources().getString(R.string.cmp_domainId_AndroidTV_TLC);
            }
        }

        return domainId;
    }

    public static void openCmp() {
        // Set before the preference center opens, so its later dismissal does not schedule
        // openHome.
        openFromApp = true;
        otPublishersHeadlessSDK.showPreferenceCenterUI(activity);
    }
}
