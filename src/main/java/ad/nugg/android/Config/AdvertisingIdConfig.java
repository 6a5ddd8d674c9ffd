/*
 * Resolves the device's advertising identifier, first through Google Play services and then from
 * the legacy secure-settings keys. The public entry point tries the Play path first. It reads the
 * settings only when that path returns null, and when both return null it throws
 * GooglePlayServicesNotAvailableException. Either path throws InterestBasedAdsDisabledException
 * when the user has limited ad tracking, so callers must treat "tracking limited" apart from "no
 * ID available".
 */
package ad.nugg.android.Config;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdConfig {
    /**
     * Checked signal that the user has limited ad tracking; it carries no message or cause.
     */
    public static class InterestBasedAdsDisabledException extends Exception { }

    public static String getAdvertisingId(Context context)
            throws InterestBasedAdsDisabledException, GooglePlayServicesNotAvailableException {
        // The Play path returns null when the service is unavailable or the lookup failed, which
        // hands control to the settings fallback.
        String result = getPlayTrackingId(context);
        if (result != null) {
            return result;
        }

        result = getLegacyTrackingId(context);
        if (result == null) {
            // Reached only when neither source produced an ID.
            throw new GooglePlayServicesNotAvailableException(0);
        }
        return result;
    }

    private static String getLegacyTrackingId(Context context) throws InterestBasedAdsDisabledException {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // A missing key throws SettingNotFoundException, caught below so the method returns
            // null; any nonzero value counts as limited.
            boolean limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0;
            if (limitAdTracking) {
                throw new InterestBasedAdsDisabledException();
            }

            // Settings.Secure.getString returns null for an absent key, which makes
            // getAdvertisingId throw.
            return Settings.Secure.getString(contentResolver, "advertising_id");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getPlayTrackingId(Context context) throws GooglePlayServicesNotAvailableException, InterestBasedAdsDisabledException {
        boolean hasService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        if (!hasService) {
            return null;
        }
        AdvertisingIdClient.Info idInfo = null;
        if (context != null) {
            try {
                // Blocking call; a GooglePlayServicesNotAvailableException thrown here is not
                // caught, so it propagates to the caller and skips the legacy fallback.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                Log.d("Nugg.ad", "Got ID Client");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Nugg.ad", "IOException with Advertising ID");
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                Log.d("Nugg.ad", "Play not available");
            }
        }
        if (idInfo == null) {
            return null;
        }
        // Limited tracking throws even though an ID was obtained, so the ID is never returned in
        // that case.
        if (idInfo.isLimitAdTrackingEnabled()) {
            throw new InterestBasedAdsDisabledException();
        }
        return idInfo.getId();
    }
}
