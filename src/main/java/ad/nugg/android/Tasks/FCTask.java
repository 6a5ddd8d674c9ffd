/*
 * Background task that reports a completion state as a single fc request. It reads the config from
 * resources, builds the URL with a counter and the advertising ID, and fires the request with no
 * listener, so the response is discarded. ID failures are only logged.
 */
package ad.nugg.android.Tasks;

import ad.nugg.android.Config.AdvertisingIdConfig;
import ad.nugg.android.Config.NuggAdConfig;
import ad.nugg.android.Config.PredictionConfig;
import ad.nugg.android.Network.ApiClient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.lang.ref.WeakReference;

public class FCTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Unboxed when the counter is chosen, so it must be non-null.
	 */
	private Boolean mDidComplete;
	private WeakReference<Context> mWeakContext;

	public FCTask(Context context, Boolean didComplete) {
		mDidComplete = didComplete;
		mWeakContext = new WeakReference<Context>(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		Context context = mWeakContext.get();
		if (context == null) {
			return null;
		}

		Log.d("Nugg.ad", "Do FC request with completion = " + mDidComplete);

		// true sends counter=99, false sends counter=1.
		Integer counter = mDidComplete ? 99 : 1;

		String config = "counter=" + counter;

		// The referrer is null because the two-argument getUrlString does not use it.
		NuggAdConfig nuggAdConfig = new NuggAdConfig(context, null, new PredictionConfig(context));

		try {
			String url = nuggAdConfig.getUrlString("fc", config);
			Log.d("Nugg.ad", "FC Url = " + url);

			// A null listener makes ApiClient close the response body itself.
			ApiClient client = new ApiClient(null);
			client.execute(url);

		} catch (AdvertisingIdConfig.InterestBasedAdsDisabledException e) {
			Log.e("Nugg.ad", "Interest based ads are not enabled");
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("Nugg.ad", "Play services are not available");
		}

		return null;
	}

}
