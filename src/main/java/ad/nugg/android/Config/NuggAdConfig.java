/*
 * Builds request URLs for the server endpoints from PredictionConfig values, an optional referrer
 * and the device's advertising ID. The one-argument getUrlString assembles the network, app-id and
 * referrer parameters and passes them to the two-argument form. That form prefixes the domain and
 * path and appends tok. The Context is held weakly, so URLs come back null once it has been
 * collected.
 */
package ad.nugg.android.Config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class NuggAdConfig {
	/**
	 * Weak so that a pending request does not keep an Activity alive.
	 */
	public WeakReference<Context> mWeakContext;
	public String mReferrer;
	private PredictionConfig mConfig;

	public NuggAdConfig(Context context, String referrer, PredictionConfig config)
	{
		mWeakContext = new WeakReference<Context>(context);
		mReferrer = referrer;
		mConfig = config;
	}

	public String getAppId() {
		return mConfig.getAppId();
	}

	public String getDomain() {
		return mConfig.getDomain();
	}

	public String getDataProviderId() {
		return mConfig.getDataProviderId();
	}

	public String getNetworkId() {
		return mConfig.getNetworkId();
	}

	/**
	 * Example: domain "D", suffix "fc" and params "counter=1" give "D/fc?counter=1&tok=ID". params
	 * must be non-empty and must not start with '&'. The ID is appended without encoding.
	 */
	public String getUrlString(String urlSuffix, String params) throws AdvertisingIdConfig.InterestBasedAdsDisabledException, GooglePlayServicesNotAvailableException {
		Context context = mWeakContext.get();
		if (context == null) {
			return null;
		}

		// May throw either exception, which propagates unchanged to the caller.
		String tok = AdvertisingIdConfig.getAdvertisingId(context);

		String url = getDomain() + "/" + urlSuffix + "?";
		url += params;
		url += "&tok=" + tok;

		return url;

	}

	/**
	 * The referrer is appended only when non-empty, URL-encoded so that its '&' and '=' stay in
	 * the one parameter.
	 */
	public String getUrlString(String path) throws AdvertisingIdConfig.InterestBasedAdsDisabledException, GooglePlayServicesNotAvailableException {
		String params = "nuggn=" + getNetworkId();
		params += "&nuggsid=" + getAppId();
		// If encoding fails, the nuggtg parameter is dropped and the rest of the URL is still
		// built.
		if (!TextUtils.isEmpty(mReferrer)) {
			try {
				params += "&nuggtg=" + URLEncoder.encode(mReferrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d("nugg.ad", "Error encoding referrer: " + e);
			}
		}

		Log.d("nugg.ad", "params are " + params);

		// Example: network "N", app "A" and referrer "x&y" give params
		// "nuggn=N&nuggsid=A&nuggtg=x%26y".
		return getUrlString(path, params);
	}
}
