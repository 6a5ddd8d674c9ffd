/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see AdManager.
 */
package tv.freewheel.ad;

import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;

class Slot implements ISlot {
    private final AdContext context;
    private final TemporalSlotConfiguration configuration;
    private final IConstants constants;
    private final Runnable end = this::end;
    private boolean playing;

    Slot(AdContext context, TemporalSlotConfiguration configuration, IConstants constants) {
        this.context = context;
        this.configuration = configuration;
        this.constants = constants;
    }

    @Override
    public void play() {
        playing = true;
        context.fire(constants.EVENT_SLOT_STARTED(), data());
        context.getHandler().postDelayed(end, AdManager.AD_DURATION_MS);
    }

    /**
     * Ends a playing slot at once (on the main looper), without waiting for the ad's end.
     */
    @Override
    public void stop() {
        context.getHandler().removeCallbacks(end);
        context.getHandler().post(end);
    }

    @Override
    public String getCustomId() {
        return configuration.getCustomId();
    }

    @Override
    public double getTimePosition() {
        return configuration.getTimePosition();
    }

    @Override
    public IConstants.TimePositionClass getSlotTimePositionClass() {
        // Any ad unit other than the preroll one counts as midroll here, since this class knows no
        // postroll or overlay position as the FreeWheel SDK does.
        return constants.ADUNIT_PREROLL().equals(configuration.getAdUnit())
                ? IConstants.TimePositionClass.PREROLL : IConstants.TimePositionClass.MIDROLL;
    }

    private void end() {
        if (playing) {
            playing = false;
            context.fire(constants.EVENT_SLOT_ENDED(), data());
        }
    }

    private Map<String, Object> data() {
        Map<String, Object> data = new HashMap<>();
        data.put(constants.INFO_KEY_SLOT_CUSTOM_ID(), getCustomId());
        return data;
    }
}
