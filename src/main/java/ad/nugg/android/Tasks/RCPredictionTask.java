/*
 * Fetches a prediction from the rc endpoint and delivers it through the listener, possibly with a
 * survey URL. doInBackground builds the URL from the referrer, the config and the advertising ID.
 * The ApiClient callback runs synchronously on the same worker thread and parses the body as JSON.
 * A non-empty "url" gets tok appended and is passed to onShowSurvey before onResponse receives the
 * JSON without "url". Every listener callback therefore runs on the worker thread, not the UI
 * thread.
 */
package ad.nugg.android.Tasks;

import ad.nugg.android.Config.AdvertisingIdConfig;
import ad.nugg.android.Config.NuggAdConfig;
import ad.nugg.android.Config.PredictionConfig;
import ad.nugg.android.Network.ApiClient;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RCPredictionTask extends AsyncTask<Void, Void, Void> {
    public interface RCPredictionTaskListener {
        void onResponse(JSONObject response);
        void onFailure(Exception error);
        void onShowSurvey(String surveyUrl);
    }

    private RCPredictionTaskListener mListener;
    private String mReferrer;
    private WeakReference<Context> mWeakContext;
    private PredictionConfig mConfig;

    /**
     * The listener is invoked without null checks, so it must be non-null.
     */
    public RCPredictionTask(Context context, String referrer, PredictionConfig config, RCPredictionTaskListener listener) {
        mWeakContext = new WeakReference<Context>(context);
        mListener = listener;
        mConfig = config;
        mReferrer = referrer;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = mWeakContext.get();
        if (context == null) {
            return null;
        }

        final NuggAdConfig nuggAdConfig = new NuggAdConfig(context, mReferrer, mConfig);

        String apiURL;
        try {
            // Uses the referrer form, so the URL carries nuggn, nuggsid, an optional nuggtg and
            // tok.
            apiURL = nuggAdConfig.getUrlString("rc");

        } catch (AdvertisingIdConfig.InterestBasedAdsDisabledException e) {
            // An ID failure is reported and no request is sent.
            mListener.onFailure(e);
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            mListener.onFailure(e);
            return null;
        }

        ApiClient client = new ApiClient(new ApiClient.ApiClientListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    // string() reads the whole body; a non-JSON body raises JSONException, which
                    // goes to onFailure.
                    JSONObject json = new JSONObject(response.body().string());
                    Log.d("Nugg.ad", "API request was successful");
                    if (json.has("url")) {
                        String surveyURL = json.optString("url");
                        if (!TextUtils.isEmpty(surveyURL)) {
                            Context context = mWeakContext.get();
                            // If the Context has been collected, the survey is skipped silently
                            // while onResponse still follows.
                            if (context != null) {
                                try {
                                    // tok is appended with no separator, so the server's URL must
                                    // end in '?' or '&'. Example: "S?a=1&" becomes "S?a=1&tok=ID".
                                    surveyURL += "tok=" + AdvertisingIdConfig.getAdvertisingId(context);
                                    mListener.onShowSurvey(surveyURL);
                                } catch (AdvertisingIdConfig.InterestBasedAdsDisabledException e) {
                                    mListener.onFailure(e);
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    mListener.onFailure(e);
                                }
                            }
                        }
                    }
                    // Runs whether or not a survey was shown; removing an absent key does nothing.
                    json.remove("url");
                    mListener.onResponse(json);
                } catch (JSONException | IOException e) {
                    Log.d("Nugg.ad", "Prediction request failed");
                    mListener.onFailure(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                Log.d("Nugg.ad", "API request failed");
                // Reached only for the IOException that ApiClient reports.
                mListener.onFailure(error);
            }
        });

        Log.d("Nugg.ad", "API request = " + apiURL);
        client.execute(apiURL);

        return null;
    }
}
