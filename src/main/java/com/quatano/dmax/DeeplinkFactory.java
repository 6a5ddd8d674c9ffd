/*
 * Builds and broadcasts an intent to the TV launcher's capabilities action that declares how the
 * launcher should open this app for deep links: the VIEW action, this package and MainActivity,
 * and flags to bring a running task to the front. Partner id and display name come from string
 * resources chosen by whether the lower-cased package name contains "dmax"; any other package uses
 * the tlc resources. MainActivity.onCreate and DeeplinkReceiver both call
 * registerDeeplinkPossibilities, so the declaration is sent again on each start and each received
 * broadcast.
 */
package com.quatano.dmax;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

public class DeeplinkFactory {
    private static final String TAG = DeeplinkFactory.class.getSimpleName();

    /**
     * Supplies the package name, the string resources and sendBroadcast; MainActivity passes its
     * application context, DeeplinkReceiver the context it received.
     */
    private Context context;

    DeeplinkFactory(Context context)
    {
        this.context = context;
    }

    void registerDeeplinkPossibilities() {
        Intent declareDeepLinkingIntent = new Intent();

        // Target the Amazon TV launcher's capabilities action
        declareDeepLinkingIntent.setPackage("com.amazon.tv.launcher");
        declareDeepLinkingIntent.setAction("com.amazon.device.CAPABILITIES");

        // The action used when deep linking to the app
        declareDeepLinkingIntent.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", Intent.ACTION_VIEW);

        // The package name and activity class for the app
        declareDeepLinkingIntent.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", context.getPackageName());
        // The fully qualified class name, here "com.quatano.dmax.MainActivity", is what the
        // launcher uses to start the activity.
        declareDeepLinkingIntent.putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", MainActivity.class.getName());

        // Flags to bring the application to the front if it was already running
        declareDeepLinkingIntent.putExtra("amazon.intent.extra.PLAY_INTENT_FLAGS",
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Catalog partner id and display name depending on the brand
        if (context.getPackageName().toLowerCase(Locale.GERMAN).contains("dmax"))
        {
            // For "com.quatano.dmax.prod" the lower-cased name contains "dmax", so the dmax
            // resources are used.
            declareDeepLinkingIntent.putExtra("amazon.intent.extra.PARTNER_ID",
                    context.getString(R.string.dmax_catalogPartnerId));
            declareDeepLinkingIntent.putExtra("amazon.intent.extra.DISPLAY_NAME",
                    context.getString(R.string.dmax_catalogDisplayName));
        }
        else
        {
            // Every package whose name lacks "dmax", not only tlc builds, gets the tlc values.
            declareDeepLinkingIntent.putExtra("amazon.intent.extra.PARTNER_ID",
                    context.getString(R.string.tlc_catalogPartnerId));
            declareDeepLinkingIntent.putExtra("amazon.intent.extra.DISPLAY_NAME",
                    context.getString(R.string.tlc_catalogDisplayName));
        }

        // These log lines repeat the values as fixed text instead of reading them from the intent,
        // so they must be edited whenever an extra above changes.
        Log.d(TAG, "Intent package name: com.amazon.tv.launcher");
        Log.d(TAG, "Intent action: com.amazon.device.CAPABILITIES");
        Log.d(TAG, "amazon.intent.extra.PLAY_INTENT_ACTION: android.intent.action.VIEW");
        Log.d(TAG, String.format("amazon.intent.extra.PLAY_INTENT_PACKAGE: %s", context.getPackageName()));
        Log.d(TAG, String.format("amazon.intent.extra.PLAY_INTENT_CLASS: %s", MainActivity.class.getName()));
        Log.d(TAG, "amazon.intent.extra.PLAY_INTENT_FLAGS: Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT");
        // Must use the same brand test as above so the logged partner values match the ones sent.
        if (context.getPackageName().toLowerCase(Locale.GERMAN).contains("dmax"))
        {
            Log.d(TAG, String.format("amazon.intent.extra.PARTNER_ID: %s", context.getString(R.string.dmax_catalogPartnerId)));
            Log.d(TAG, String.format("amazon.intent.extra.DISPLAY_NAME: %s", context.getString(R.string.dmax_catalogDisplayName)));
        }
        else
        {
            Log.d(TAG, String.format("amazon.intent.extra.PARTNER_ID: %s", context.getString(R.string.tlc_catalogPartnerId)));
            Log.d(TAG, String.format("amazon.intent.extra.DISPLAY_NAME: %s", context.getString(R.string.tlc_catalogDisplayName)));
        }

        // setPackage limits delivery of this broadcast to the launcher package.
        context.sendBroadcast(declareDeepLinkingIntent);

        Log.i(TAG, "Registration of broadcast receiver complete.");
    }
}
