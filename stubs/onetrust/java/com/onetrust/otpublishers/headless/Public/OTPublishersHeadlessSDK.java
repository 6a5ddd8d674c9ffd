/*
 * Stand-in for the OneTrust headless SDK and its server (neither can be had here). The domain's
 * consent categories come from onetrust-categories.json on the class path, the user's choice is
 * stored on the device, and the banner and the preference centre are plain dialogs. Each choice is
 * broadcast per category (action = category ID, int extra OTT_EVENT_STATUS: 1 given, 0 refused).
 */
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OTPublishersHeadlessSDK {
    private static final String CATEGORIES_FILE = "onetrust-categories.json";
    private static final String PREFERENCES = "OTStandInConsent";
    private static final String KEY_CHOICE_MADE = "choice_made";
    private static final String STATUS_EXTRA = "OTT_EVENT_STATUS";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OTEventListener> listeners = new ArrayList<>();
    private final Map<String, String> categories = new LinkedHashMap<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Answers on the main looper: onSuccess with the domain's categories, onFailure when the
     * domain URL or ID is missing.
     */
    public void startSDK(String domainURL, String domainId, String language, OTSdkParams params, OTCallback callback) {
        // The language and params are ignored and nothing is fetched from a OneTrust server; the
        // same class-path file serves every domain.
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(domainURL) || TextUtils.isEmpty(domainId)) {
                callback.onFailure(new OTResponse("OT_ERROR", 400, "Domain URL and domain ID are required", null));
                return;
            }
            try (InputStream in = OTPublishersHeadlessSDK.class.getClassLoader().getResourceAsStream(CATEGORIES_FILE)) {
                if (in == null) {
                    throw new IOException(CATEGORIES_FILE + " is missing");
                }
                JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("categories");
                categories.clear();
                for (int i = 0; i < list.length(); i++) {
                    categories.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i).getString("name"));
                }
                callback.onSuccess(new OTResponse("OT_SUCCESS", 200, "Domain " + domainId + " loaded", list.toString()));
            } catch (IOException | JSONException e) {
                callback.onFailure(new OTResponse("OT_ERROR", 500, e.toString(), null));
            }
        });
    }

    /**
     * True until the user has made a choice on this device.
     */
    public boolean shouldShowBanner() {
        // Only this stored flag decides here, whereas the OneTrust SDK also goes by the domain's
        // settings from its server.
        return !preferences().getBoolean(KEY_CHOICE_MADE, false);
    }

    public void showBannerUI(Activity activity) {
        mainHandler.post(() -> {
            for (OTEventListener listener : listeners) {
                listener.onShowBanner();
            }
            new AlertDialog.Builder(activity)
                    .setMessage("We and our partners use your data for measurement and advertising. You can change your choice at any time in the settings.")
                    .setCancelable(false)
                    .setPositiveButton("Accept all", (dialog, which) -> {
                        for (OTEventListener listener : listeners) {
                            listener.onBannerClickedAcceptAll();
                            listener.onHideBanner();
                        }
                        storeAndBroadcast(allCategories(1), "bannerAllowAll");
                    })
                    .setNegativeButton("Reject all", (dialog, which) -> {
                        for (OTEventListener listener : listeners) {
                            listener.onBannerClickedRejectAll();
                            listener.onHideBanner();
                        }
                        storeAndBroadcast(allCategories(0), "bannerRejectAll");
                    })
                    .show();
        });
    }

    /**
     * One switch per category, set to the stored choice, and a button that confirms them.
     */
    public void showPreferenceCenterUI(Activity activity) {
        mainHandler.post(() -> {
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            Map<String, Switch> switches = new LinkedHashMap<>();
            for (Map.Entry<String, String> category : categories.entrySet()) {
                Switch categorySwitch = new Switch(activity);
                categorySwitch.setText(category.getValue());
                categorySwitch.setChecked(preferences().getInt(category.getKey(), 0) == 1);
                switches.put(category.getKey(), categorySwitch);
                list.addView(categorySwitch);
            }
            for (OTEventListener listener : listeners) {
                listener.onShowPreferenceCenter();
            }
            // Only a confirm button, unlike OneTrust's preference centre, so
            // onPreferenceCenterAcceptAll, onPreferenceCenterRejectAll and the vendor-list and
            // per-purpose change events never reach a listener.
            new AlertDialog.Builder(activity)
                    .setView(list)
                    .setCancelable(false)
                    .setPositiveButton("Confirm my choices", (dialog, which) -> {
                        for (OTEventListener listener : listeners) {
                            listener.onPreferenceCenterConfirmChoices();
                            listener.onHidePreferenceCenter();
                        }
                        Map<String, Integer> choice = new LinkedHashMap<>();
                        for (Map.Entry<String, Switch> entry : switches.entrySet()) {
                            choice.put(entry.getKey(), entry.getValue().isChecked() ? 1 : 0);
                        }
                        storeAndBroadcast(choice, "preferenceCenterConfirmChoices");
                    })
                    .show();
        });
    }

    /**
     * Every category gets the same status, so reject all refuses any always-active category as
     * well, unlike in OneTrust, where such a category stays given.
     */
    private Map<String, Integer> allCategories(int status) {
        Map<String, Integer> choice = new LinkedHashMap<>();
        for (String id : categories.keySet()) {
            choice.put(id, status);
        }
        return choice;
    }

    private void storeAndBroadcast(Map<String, Integer> choice, String interactionType) {
        SharedPreferences.Editor editor = preferences().edit().putBoolean(KEY_CHOICE_MADE, true);
        for (Map.Entry<String, Integer> entry : choice.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }
        editor.commit();
        for (Map.Entry<String, Integer> entry : choice.entrySet()) {
            context.sendBroadcast(new Intent(entry.getKey())
                    .setPackage(context.getPackageName())
                    .putExtra(STATUS_EXTRA, entry.getValue()));
        }
        for (OTEventListener listener : listeners) {
            listener.allSDKViewsDismissed(interactionType);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
