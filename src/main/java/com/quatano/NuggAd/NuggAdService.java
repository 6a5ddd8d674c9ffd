/*
 * Starts nugg.ad prediction requests for an activity and stores their results in the NuggAdManager
 * singleton. The constructor builds the SDK config from four string resources and sets the
 * personal-ads flag from whether ClientManager returns a non-empty ad ID. Both callService
 * overloads return without a request unless NuggAdManager allows both nugg.ad and personal ads.
 * Otherwise each creates a fresh prediction whose listener saves the response variables, clears
 * the stored advertising ID on permission denial, and flags the activity when a survey is offered.
 */
package com.quatano.NuggAd;

import ad.nugg.android.Config.PredictionConfig;
import ad.nugg.android.NuggAdPrediction;

import android.text.TextUtils;
import android.util.Log;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.dmax.R;

import org.json.JSONObject;

public class NuggAdService {

    private MekBaseActivity activity;
    private static final String TAG = NuggAdService.class.getSimpleName();
    private PredictionConfig config;

    public NuggAdService(MekBaseActivity activity) {
        this.activity = activity;

        this.config = new PredictionConfig(
                activity.getString(R.string.nugg_app_id),
                activity.getString(R.string.nugg_domain),
                activity.getString(R.string.nugg_data_provider_id),
                activity.getString(R.string.nugg_networkid)
        );

        String adid = ClientManager.getAdId();
        // Recomputed on each construction, so building a new service refreshes the flag that
        // callService checks.
        NuggAdManager.getInstance().setPersonalAdsAllowed(!TextUtils.isEmpty(adid));
    }


    public void callService() {
        if (!NuggAdManager.getInstance().isNuggAdAllowed() || !NuggAdManager.getInstance().arePersonalAdsAllowed()) {
            Log.i(TAG, "Predication call or Advertisement ID is disabled. No nugg.ad call will be made.");
            return;
        }
        NuggAdPrediction nuggAdPrediction = createPrediction();
        nuggAdPrediction.retrievePrediction(config, activity);
    }

    public void callService(final NuggAdPrediction.Content contentListForPrediction, final NuggAdPrediction.Style styleListForPrediction) {
        if (!NuggAdManager.getInstance().isNuggAdAllowed() || !NuggAdManager.getInstance().arePersonalAdsAllowed()) {
            Log.i(TAG, "Predication call or Advertisement ID is disabled. No nugg.ad call will be made.");
            return;
        }
        NuggAdPrediction nuggAdPrediction = createPrediction();
        nuggAdPrediction.retrievePrediction(config, activity, contentListForPrediction, styleListForPrediction);

    }

    /**
     * Every call builds a new prediction and listener; no prediction object is kept between
     * requests.
     */
    private NuggAdPrediction createPrediction() {
        return new NuggAdPrediction(new NuggAdPrediction.Listener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Replaces the whole variable set that getSom_tag later encodes; variables from an
                // earlier response are not merged in.
                NuggAdManager.getInstance().setNuggVariables(jsonObject);
                Log.d(TAG, String.format("Response from nugg.ad: %s", jsonObject.toString()));
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, String.format("Internal nugg.ad error: %s", Log.getStackTraceString(e)));
            }

            @Override
            public void onPermissionDenied() {
                // A null ID makes getSom_ppid and getSom_uuid return an empty string; the
                // personal-ads flag keeps its value.
                NuggAdManager.getInstance().setAdvertisementId(null);
                Log.e(TAG, "Permission denied. Advertising ID is disabled.");
            }

            @Override
            public boolean onShowSurvey(String url) {
                activity.setSurvey(true);
                Log.e(TAG, String.format("Survey URL = %s", url));
                return false;
            }

            @Override
            public boolean onShowDisclaimerDialog() {
                return true;
            }

        });
    }
}
