/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see AdManager.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;

class AdContext implements IAdContext {
    private final IConstants constants = new IConstants() { };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final List<ISlot> slots = new ArrayList<>();
    private final int networkId;

    AdContext(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public void setActivity(Activity activity) {
        // Ads are not rendered, so the activity is not needed.
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout displayBase) {
        // Ads are not rendered, so nothing is drawn into the display base.
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public void setParameter(String name, String value, IConstants.ParameterLevel level) {
        // Logged only, so a parameter such as click detection changes nothing here, unlike in the
        // FreeWheel SDK.
        Log.i(AdManager.TAG, String.format("parameter %s=%s (%s)", name, value, level));
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        listeners.computeIfAbsent(eventType, type -> new ArrayList<>()).add(listener);
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeout) {
        // The timeout is ignored and no ad server is asked, so every request succeeds on the next
        // turn of the main looper, whereas a request in the FreeWheel SDK can time out or fail.
        handler.post(() -> {
            Log.i(AdManager.TAG, String.format("request network %s, %s", networkId, configuration));
            for (KeyValueConfiguration keyValue : configuration.getKeyValues()) {
                Log.i(AdManager.TAG, String.format("key-value %s=%s", keyValue.getKey(), keyValue.getValue()));
            }
            slots.clear();
            for (TemporalSlotConfiguration slot : configuration.getSlots()) {
                slots.add(new Slot(this, slot, constants));
            }
            Map<String, Object> data = new HashMap<>();
            data.put(constants.INFO_KEY_SUCCESS(), Boolean.TRUE);
            fire(constants.EVENT_REQUEST_COMPLETE(), data);
        });
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
        List<ISlot> result = new ArrayList<>();
        for (ISlot slot : slots) {
            if (slot.getSlotTimePositionClass() == timePositionClass) {
                result.add(slot);
            }
        }
        return result;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (ISlot slot : slots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void setVideoState(IConstants.VideoState videoState) {
        Log.i(AdManager.TAG, "video state " + videoState);
    }

    Handler getHandler() {
        return handler;
    }

    void fire(String eventType, Map<String, Object> data) {
        IEvent event = new IEvent() {
            @Override
            public String getType() {
                return eventType;
            }

            @Override
            public Map<String, Object> getData() {
                return data;
            }
        };
        for (IEventListener listener : new ArrayList<>(listeners.getOrDefault(eventType, new ArrayList<>()))) {
            listener.run(event);
        }
    }
}
