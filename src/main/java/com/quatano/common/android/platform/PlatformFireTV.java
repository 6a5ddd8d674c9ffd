package com.quatano.common.android.platform;

import ad.nugg.android.Config.AdvertisingIdConfig;

import android.media.session.MediaSession;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.managers.ClientManager;

/**
 * Fire TV platform layer: the lifecycle of the Android TV layer, with the advertising ID taken
 * from the secure settings, since Amazon devices have no Google Play services.
 */
public class PlatformFireTV extends PlatformAndroidTV {
    private final static String TAG = PlatformFireTV.class.getSimpleName();
    private final MekBaseActivity activity;

    public PlatformFireTV(MekBaseActivity context, MediaSession mediaSession) {
        super(context, mediaSession);
        activity = context;
    }

    /**
     * "advertising_id" from the secure settings; "" when "limit_ad_tracking" is set or no ID is
     * stored.
     */
    @Override
    protected void readAdvertisementId() {
        new Thread(() -> {
            String advertisementId = "";
            try {
                advertisementId = AdvertisingIdConfig.getAdvertisingId(activity.getApplicationContext());
            } catch (AdvertisingIdConfig.InterestBasedAdsDisabledException | GooglePlayServicesNotAvailableException e) {
                Log.i(TAG, "No advertising ID may be used");
            }
            ClientManager.setAdId(advertisementId);
        }).start();
    }
}
