/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry, and its ad server can't be had).
 * No network and no ad rendering: a request answers EVENT_REQUEST_COMPLETE on the main looper with
 * INFO_KEY_SUCCESS true and one slot for each TemporalSlotConfiguration; a slot plays for
 * AD_DURATION_MS between EVENT_SLOT_STARTED and EVENT_SLOT_ENDED. Each request's key-values are
 * logged under the tag "FreeWheelStandIn".
 */
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    static final String TAG = "FreeWheelStandIn";
    static final long AD_DURATION_MS = 3000;

    private static AdManager instance;
    private int networkId;

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(networkId);
    }
}
