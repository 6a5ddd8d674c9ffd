/*
 * Holds nugg.ad state in one lazily created, process-wide instance: the advertising ID, the JSON
 * variables from the last prediction response, and two permission flags. NuggAdService and CMP
 * write these values, and the som getters derive request parameters from them on every call. An
 * empty or null advertising ID makes the ID getters return an empty string. The tag getter
 * rebuilds its string from whatever variables are stored at that moment.
 */
package com.quatano.NuggAd;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NuggAdManager {

    private static volatile NuggAdManager instance = null;
    private static final String TAG = NuggAdManager.class.getSimpleName();

    private JSONObject nuggVariables;
    private String advertisementId;
    private boolean personalAdsAllowed;
    private boolean allowNuggAd;

    public String getSom_ppid() {
        if (TextUtils.isEmpty(advertisementId))
            return "";

        // Strips every hyphen, so "ab-12-cd" becomes "ab12cd".
        return advertisementId.replace("-", "");
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getSom_uuid() {
        if (TextUtils.isEmpty(advertisementId))
            return "";

        return advertisementId;
    }

    public String getSom_zone() {
        return "other";
    }

    public String getSom_random() {
        Random rand = new Random();
        // nextInt(89999999) yields 0 to 89999998, so adding 10000000 gives 10000000 to 99999998,
        // always eight digits.
        return String.format("%s", rand.nextInt(89999999) + 10000000);
    }

    public String getSom_tag() {
        return createSomTag();
    }

    private String createSomTag() {
        String tmp = "";
        try {
            if (nuggVariables != null) {

                for (Iterator<String> iter = nuggVariables.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    tmp += "&" + key + "=" + nuggVariables.get(key).toString();
                }
            }
            // Drops the leading separator, then encodes the whole string: {"a":1,"b":"x"} gives
            // "&a=1&b=x", then "a=1&b=x", then "a%3D1%26b%3Dx".
            if (tmp.startsWith("&")) {
                tmp = tmp.substring(1, tmp.length());
            }
            tmp = URLEncoder.encode(tmp, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            // On failure the method still returns tmp as built so far, which has not been
            // URL-encoded.
            Log.e(TAG, String.format("Error by converting nugg.ad parameters. %s", Log.getStackTraceString(e)));
        }
        return tmp;
    }

    public void setNuggVariables(JSONObject nuggVariables) {
        this.nuggVariables = nuggVariables;
    }

    public void setPersonalAdsAllowed(boolean personalAdsAllowed) {
        this.personalAdsAllowed = personalAdsAllowed;
    }

    public boolean arePersonalAdsAllowed() {
        return personalAdsAllowed;
    }

    public boolean isNuggAdAllowed() {
        return allowNuggAd;
    }

    public void setAllowNuggAd(boolean allowNuggAd) {
        this.allowNuggAd = allowNuggAd;
    }

    private NuggAdManager() {
        //guard against reflection
        if (instance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * threads that skip the lock.
     */
    public static NuggAdManager getInstance() {
        if (instance == null) {
            synchronized (NuggAdManager.class) {
                if (instance == null)
                    instance = new NuggAdManager();
            }
        }
        return instance;
    }
}
