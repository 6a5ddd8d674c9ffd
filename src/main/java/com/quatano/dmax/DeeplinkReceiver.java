/*
 * Re-sends the launcher deep-link declaration through DeeplinkFactory whenever this receiver gets
 * a broadcast, whatever its action; the action is only logged.
 */
package com.quatano.dmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeeplinkReceiver extends BroadcastReceiver
{
    private static final String TAG = DeeplinkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "onReceive called in BroadcastReceiver");

        if (intent != null && intent.getAction() != null) {
            Log.i(TAG, intent.getAction());
        }
        DeeplinkFactory deeplinkFactory = new DeeplinkFactory(context);
        deeplinkFactory.registerDeeplinkPossibilities();
    }
}
