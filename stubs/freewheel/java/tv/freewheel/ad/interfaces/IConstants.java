/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see tv.freewheel.ad.AdManager.
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum ParameterLevel { GLOBAL, OVERRIDE }

    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }

    /**
     * Only two classes here, where the FreeWheel SDK also has postroll, overlay and others.
     */
    enum TimePositionClass { PREROLL, MIDROLL }

    enum VideoState { PLAYING, PAUSED, COMPLETED }

    default String PARAMETER_CLICK_DETECTION() {
        return "clickDetection";
    }

    default String ADUNIT_PREROLL() {
        return "_PREROLL";
    }

    default String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }

    default String EVENT_REQUEST_CONTENT_VIDEO_PAUSE() {
        return "requestContentVideoPause";
    }

    default String EVENT_REQUEST_CONTENT_VIDEO_RESUME() {
        return "requestContentVideoResume";
    }

    default String EVENT_SLOT_STARTED() {
        return "slotStarted";
    }

    default String EVENT_SLOT_ENDED() {
        return "slotEnded";
    }

    default String INFO_KEY_SUCCESS() {
        return "success";
    }

    default String INFO_KEY_SLOT_CUSTOM_ID() {
        return "customId";
    }
}
