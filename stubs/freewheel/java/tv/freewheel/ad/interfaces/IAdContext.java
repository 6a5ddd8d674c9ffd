/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see tv.freewheel.ad.AdManager.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout displayBase);

    IConstants getConstants();

    void setParameter(String name, String value, IConstants.ParameterLevel level);

    void addEventListener(String eventType, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeout);

    List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void setVideoState(IConstants.VideoState videoState);
}
