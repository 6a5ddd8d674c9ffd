/*
 * Plays ads around a main video using the FreeWheel SDK. playContent either starts the main video
 * directly or builds an SDK context, submits a request with targeting key-values and, on success,
 * plays preroll slots one after another before the main video. Midroll slots from the response are
 * played from onVideoTimeChanged once playback reaches their time position: content is stopped
 * through VideoBridge and restarted from the saved position when the SDK asks. adStoped,
 * midrollActive and the slot lists are shared between SDK event listeners, posted main-thread
 * tasks and the public callbacks. setFreewheelMetadata and setEpisodeTitle only reach the request
 * if they are called before playContent.
 */
package com.quatano.freewheel;

import ad.nugg.android.NuggAdPrediction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.quatano.NuggAd.NuggAdManager;
import com.quatano.NuggAd.NuggAdService;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.dmax.MainActivity;

import java.util.List;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.ad.request.config.utils.Size;

public class Freewheel {

    private final static String TAG = "MekFreewheel";
    /**
     * Static, so it is shared by every instance; it decides whether the advertising id is sent and
     * whether uncertified_vendors is 0.
     */
    private static boolean allowFreeWheel;

    /**
     * Content position in milliseconds (seconds from VideoBridge times 1000), saved just before a
     * midroll plays and passed to videoPlay when the SDK asks for content to resume.
     */
    private int videoTimePositionOnPause;
    private FreewheelConfiguration config;
    private String channelId;
    private String showTitle;
    private String episodeTitle;
    private String assetId;

    private String fwSiteSectionId;
    private String fwAdsURL;
    private String fwProfile;
    private int fwNetworkId;
    private IAdManager fwAdm = null;
    private IAdContext fwContext = null;
    /**
     * Filled from the last successful response; each slot is removed from its list as it is
     * played, so no slot is played twice.
     */
    private List<ISlot> fwPrerollSlots;
    private List<ISlot> fwMidrollSlots;
    private IConstants fwConstants = null;
    private FrameLayout frameLayout;
    private SurfaceView holderView;

    /**
     * Public flag set from outside this class; while it is true, a content-resume event or a
     * preroll slot end only clears it instead of restarting content or moving to the next preroll.
     */
    public boolean adStoped;
    /**
     * Set when a midroll is scheduled and cleared at any slot end, so a second midroll cannot be
     * scheduled while one is pending or playing.
     */
    private boolean midrollActive;

    private final MainActivity activity;
    private FreewheelJSInterface freewheelJSInterface;
    /**
     * Slot most recently started here; cleared when a slot ends, unless adStoped is set.
     */
    public ISlot currentPlayingSlot;


    public static boolean isFreeWheelAllowed() {
        return allowFreeWheel;
    }

    public static void setAllowFreeWheel(boolean allowFreeWheel) {
        Freewheel.allowFreeWheel = allowFreeWheel;
    }

    /**
     * The ad frame and the video surface are looked up by resource name, so the activity's layout
     * must already be set; episodeTitle stays null until setEpisodeTitle is called.
     */
    public Freewheel(MainActivity mainActivity, FreewheelJSInterface freewheelJSInterface) {

        this.midrollActive = false;
        this.adStoped = false;
        this.assetId = "";
        this.channelId = "";
        this.showTitle = "";
        this.fwSiteSectionId = "";
        this.fwNetworkId = 0;
        this.fwAdsURL = "";
        this.fwProfile = "";
        this.activity = mainActivity;
        this.freewheelJSInterface = freewheelJSInterface;

        this.frameLayout = activity.findViewById(activity.getResources().getIdentifier("@id/frameLayoutSurface", null, activity.getPackageName()));
        this.holderView = activity.findViewById(activity.getResources().getIdentifier("@id/surface_view", null, activity.getPackageName()));
    }


    public void setEpisodeTitle(String episodeTitle){
        this.episodeTitle = episodeTitle;
    }

    /**
     * Builds a new FreewheelConfiguration on each ad start; config is kept because
     * configureAdRequest later reads the app name and store URL from it.
     */
    private void setFreewheelValues() {
        this.config = new FreewheelConfiguration();

        this.fwNetworkId     = config.getNetworkId();
        this.fwAdsURL        = config.getAdsUrl();
        this.fwProfile       = config.getProfile();
        this.fwSiteSectionId = config.getSiteSectionId();
    }

    /**
     * The static playAd flag on FreewheelJSInterface chooses between the ad path and starting the
     * main video straight away.
     */
    public void playContent() {
        if (FreewheelJSInterface.playAd) {
            initAdManager();
        } else {
            playMainVideo();
        }
    }

    /**
     * The frame is registered as the display base for ads, and fwConstants must be fetched before
     * submitAdRequest, which uses it for event names and the preroll slot configuration.
     */
    private void initAdManager() {
        Log.d(TAG, "Loading AdManager");

        Context oContext = activity.getApplicationContext();

        setFreewheelValues();

        fwAdm = AdManager.getInstance(oContext);

        fwAdm.setNetwork(fwNetworkId);
        fwContext = fwAdm.newContext();
        fwContext.setActivity(activity);
        fwContext.registerVideoDisplayBase(frameLayout);
        fwConstants = fwContext.getConstants();

        fwContext.setParameter(fwConstants.PARAMETER_CLICK_DETECTION(), "false", IConstants.ParameterLevel.GLOBAL);

        submitAdRequest();
    }

    /**
     * A null or empty argument keeps the earlier value, so the fields never go back to empty once
     * set; they start as empty strings from the constructor.
     */
    public void setFreewheelMetadata(String channelId, String show, String asset) {

        if (channelId != null && !channelId.equals("")) {
            this.channelId = channelId;
        }

        if (show != null && !show.equals("")) {
            this.showTitle = show;
        }

        if (asset != null && !asset.equals("")) {
            this.assetId = asset;
        }
    }

    /**
     * Personal ads are allowed only if ClientManager has an ad id, and that id is sent only if the
     * static allow flag is also true; otherwise an empty string is sent. Example: with an ad id
     * present but allowFreeWheel false, device[id] is empty.
     */
    private AdRequestConfiguration configureAdRequest() {

        AdRequestConfiguration oConfig = new AdRequestConfiguration(fwAdsURL, fwProfile, new Size(1920, 720));

        NuggAdManager.getInstance().setPersonalAdsAllowed(!TextUtils.isEmpty(ClientManager.getAdId()));

        String advertisementId = (NuggAdManager.getInstance().arePersonalAdsAllowed() && isFreeWheelAllowed()) ? ClientManager.getAdId() : "";
        NuggAdManager.getInstance().setAdvertisementId(advertisementId);

        // The channel, show, episode, device and app key-values are added only when a channel id
        // is known; the consent, som_*, som_tag and uncertified_vendors values below are added in
        // every case.
        if (channelId != null && !channelId.equals("")) {
            Log.i(TAG, "channelId: " + channelId);
            Log.i(TAG, "Show: " + showTitle);
            Log.i(TAG, "Episode: " + episodeTitle);
            Log.i(TAG, "device[make]: " + ClientManager.getManufacter());
            Log.i(TAG, "device[model]: " + ClientManager.getModel());
            Log.i(TAG, "device[devicetype]: " + ClientManager.getType());
            Log.i(TAG, "app[bundle]: " + activity.getApplicationContext().getPackageName());
            Log.i(TAG, "app[name]: " + config.getAppName());
            Log.i(TAG, "app[storeurl]: " + config.getStoreUrl());

            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("pagetype", "video"));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("channel", channelId));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("episode", episodeTitle));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("show", showTitle));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("device[make]", ClientManager.getManufacter()));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("device[model]", ClientManager.getModel()));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("device[devicetype]", ClientManager.getType()));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("app[bundle]", activity.getApplicationContext().getPackageName()));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("app[name]", config.getAppName()));
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("app[storeurl]", config.getStoreUrl()));
            Log.i(TAG, "device[id]: " + advertisementId);
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("device[id]", advertisementId));
        }

        String gdprString = activity.getGDPRString();

        // _fw_gdpr is always 1, and the consent string comes from the activity.
        oConfig.addKeyValueConfiguration(new KeyValueConfiguration("_fw_gdpr", "1"));
        oConfig.addKeyValueConfiguration(new KeyValueConfiguration("_fw_gdpr_consent", gdprString));

        oConfig.addKeyValueConfiguration(new KeyValueConfiguration("som_ppid", NuggAdManager.getInstance().getSom_ppid()));
        oConfig.addKeyValueConfiguration(new KeyValueConfiguration("som_uuid", NuggAdManager.getInstance().getSom_uuid()));
        oConfig.addKeyValueConfiguration(new KeyValueConfiguration("som_random", NuggAdManager.getInstance().getSom_random()));
        oConfig.addKeyValueConfiguration(new KeyValueConfiguration("som_zone", NuggAdManager.getInstance().getSom_zone()));

        // som_tag carries the NuggAd tag only when personal ads and NuggAd are both allowed;
        // otherwise a fixed value is sent.
        if (NuggAdManager.getInstance().arePersonalAdsAllowed() && NuggAdManager.getInstance().isNuggAdAllowed()) {
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("som_tag", NuggAdManager.getInstance().getSom_tag()));
        } else {
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("som_tag", "bt%3D0"));
        }

        //uncertified_vendors is 0 only when both FreeWheel and NuggAd are allowed, otherwise 1.
        if (isFreeWheelAllowed() && NuggAdManager.getInstance().isNuggAdAllowed()) {
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("uncertified_vendors", "0"));

        } else {
            oConfig.addKeyValueConfiguration(new KeyValueConfiguration("uncertified_vendors", "1"));
        }

        oConfig.setSiteSectionConfiguration(new SiteSectionConfiguration(fwSiteSectionId, IConstants.IdType.CUSTOM));
        // Site section and asset ids are sent as custom ids, and the duration is read from the
        // static videoPlayerDuration at request time.
        oConfig.setVideoAssetConfiguration(new VideoAssetConfiguration(assetId, IConstants.IdType.CUSTOM, FreewheelJSInterface.videoPlayerDuration, IConstants.VideoAssetDurationType.EXACT, IConstants.VideoAssetAutoPlayType.ATTENDED));

        // Only one preroll slot is requested, at position 0; the midroll slots used later are
        // whatever the response contains.
        oConfig.addSlotConfiguration(new TemporalSlotConfiguration("pre_slot", fwConstants.ADUNIT_PREROLL(), 0));

        return oConfig;
    }

    /**
     * Starts a NuggAd service call, hides the video surface on the UI thread and registers the
     * completion listener before submitting the request. A failed request falls back to the main
     * video.
     */
    private void submitAdRequest() {

        final NuggAdService nuggadService = new NuggAdService(this.activity);
        nuggadService.callService(NuggAdPrediction.Content.NUGG_AD_TG_CONTENT_TV_SHOW, NuggAdPrediction.Style.NUGG_AD_TG_STYLE_EDITORIAL_CONT_VIDEO);

        // Cleared for each new request, so a stop flag left over from an earlier ad does not block
        // this request's resume or preroll chain.
        adStoped = false;

        fwContext.setActivity(activity);

        // The surface stays hidden while ads load; it is shown again when a slot starts or when
        // the main video plays.
        activity.runOnUiThread(() -> holderView.setVisibility(View.GONE));

        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), iEvent -> {
            String eventType = iEvent.getType();
            // The success value is parsed with Boolean.valueOf, so anything other than a
            // case-insensitive "true" counts as failure.
            String success = iEvent.getData().get(fwConstants.INFO_KEY_SUCCESS()).toString();
            if (fwConstants != null) {
                if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eventType) && Boolean.valueOf(success)) {

                    Log.d(TAG, "Request completed successfully");
                    Log.d(TAG, "Ads booked in placement 307877 are expected to return.");
                    handleAdManagerRequestComplete();

                } else {

                    Log.d(TAG, "Request failed. Playing main content.");
                    playMainVideo();
                }
            }
        });

        AdRequestConfiguration config = configureAdRequest();

        double timeout = 3.0;

        fwContext.submitRequestWithConfiguration(config, timeout);
    }


    /**
     * Collects the preroll and midroll slots and wires the listeners that pass control of the
     * video between ads and content. The first preroll is then posted to the main looper, so slot
     * playback starts on the UI thread.
     */
    private void handleAdManagerRequestComplete() {

        Log.d(TAG, "Playing preroll slots");

        fwPrerollSlots = fwContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL);
        fwMidrollSlots = fwContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.MIDROLL);

        // On a pause request, content is paused through VideoBridge, the JS interface is told an
        // ad is starting and the SDK is told content is paused.
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_CONTENT_VIDEO_PAUSE(), iEvent -> {
            Log.i(TAG, "@@@ Pause content video isPlaying: " + VideoBridge.getInstance().isPlaying());

            VideoBridge.getInstance().doAction("videoPause", null);
            freewheelJSInterface.onVideoAdStart();
            fwContext.setVideoState(IConstants.VideoState.PAUSED);

        });

        // Unless the ad was stopped, the content URL is loaded again and played from the saved
        // position. Example: a midroll taken at 600 s resumes with 600000.
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_CONTENT_VIDEO_RESUME(), iEvent -> {

            Log.i(TAG, "@@@ Resume content video");

            if (adStoped) {
                adStoped = false;
            } else {
                String[] params = new String[]{FreewheelJSInterface.videoPlayerUrl};
                VideoBridge.getInstance().doAction("setVideoUrl", params);

                params = new String[]{String.valueOf(videoTimePositionOnPause)};
                VideoBridge.getInstance().doAction("videoPlay", params);

                fwContext.setVideoState(IConstants.VideoState.PLAYING);
            }
        });

        // A starting slot hides the content layer, shows the surface and notifies the JS
        // interface.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), iEvent -> {
            Log.i(TAG, "@@@ Started playing slot: " + iEvent.getData().get(fwConstants.INFO_KEY_SLOT_CUSTOM_ID()));
            VideoBridge.getInstance().doAction("videoHide", null);
            holderView.setVisibility(View.VISIBLE);
            freewheelJSInterface.onVideoAdStart();
        });

        // Every slot end notifies the JS interface and clears midrollActive. Only preroll ends
        // move the chain on, through playNextPreroll. Midroll ends do not restart content here;
        // that is done in the resume listener. A preroll that ends while adStoped is set stops the
        // chain and clears the flag.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), iEvent -> {
            freewheelJSInterface.onVideoAdEnd();
            midrollActive = false;
            String slotCustomId = (String) iEvent.getData().get(fwConstants.INFO_KEY_SLOT_CUSTOM_ID());
            ISlot slot = fwContext.getSlotByCustomId(slotCustomId);
            if (!adStoped) {

                currentPlayingSlot = null;
                Log.d(TAG, "Completed playing slot: " + slotCustomId);

                if (slot.getSlotTimePositionClass() == IConstants.TimePositionClass.PREROLL) {
                    playNextPreroll();
                }

            } else if(slot.getSlotTimePositionClass() == IConstants.TimePositionClass.PREROLL){
                adStoped = false;
            }
        });

        new Handler(activity.getMainLooper()).post(this::playNextPreroll);
    }


    /**
     * Plays prerolls one at a time in list order: each slot is removed before it plays, and the
     * next one is started from the slot-ended listener. An empty list, or a null list when no
     * request has succeeded, starts the main video. Example: with two prerolls, the third call
     * finds the list empty and starts content.
     */
    private void playNextPreroll() {

        if (fwPrerollSlots != null) {
            if (fwPrerollSlots.size() > 0) {
                ISlot slot = fwPrerollSlots.remove(0);
                Log.d(TAG, "Playing preroll slot: " + slot.getCustomId());
                currentPlayingSlot = slot;
                slot.play();
            } else {
                Log.d(TAG, "Finished all prerolls. Starting main content.");
                playMainVideo();
            }
        } else {
            playMainVideo();
        }
    }

    /**
     * Called with the content position in whole seconds; it schedules at most one midroll per
     * call, choosing the first due slot in list order.
     */
    public void onVideoTimeChanged(int seconds) {

        Log.d(TAG, "onVideoTimeChanged midrollActive: " + midrollActive);

        int slotOnIndex = -1;

        if (midrollActive) {
            Log.i(TAG, "@@@ Hiding of video during midroll");
        }

        if (fwMidrollSlots != null && fwMidrollSlots.size() > 0) {

            // A midroll is due once playback is at most 120 s past its time position.
            for (int i = 0; i < fwMidrollSlots.size(); i++) {

                ISlot slot = fwMidrollSlots.get(i);
                double delta;
                // The time position is cut to whole seconds before subtracting, so delta is an
                // integer and a slot is due from 0 to 119 s after its position. Example: a slot at
                // 300 matches seconds 300 through 419, but not 299 or 420.
                delta = (int) slot.getTimePosition() - seconds;

                if (delta > -120 && delta < 1) {
                    Log.d(TAG, "Playing midroll or overlay slot:" + slot.getCustomId());
                    slotOnIndex = i;
                    break;
                }
            }

            if (slotOnIndex == -1) {
                return;
            }

            // While midrollActive is set, later ticks still find the same due slot but do nothing
            // until a slot end clears the flag.
            if (!midrollActive) {

                Log.d(TAG, "onVideoTimeChanged midrollActive 2 : " + midrollActive);

                midrollActive = true;
                int slotIndex = slotOnIndex;
                // On the main thread, the slot is removed and the position is saved in
                // milliseconds before content is stopped and the slot plays, so the resume
                // listener can restart at that point. A non-numeric position from VideoBridge
                // throws NumberFormatException here.
                new Handler(activity.getMainLooper()).post(() -> {
                    ISlot slot = fwMidrollSlots.get(slotIndex);
                    fwMidrollSlots.remove(slotIndex);

                    currentPlayingSlot = slot;

                    videoTimePositionOnPause = Integer.parseInt(VideoBridge.getInstance().doAction("getVideoPosition", null)) * 1000;
                    VideoBridge.getInstance().doAction("videoStop", null);
                    slot.play();

                });

            }
        }
    }

    /**
     * Runs on the UI thread. The context is marked as playing only when one exists; it is null if
     * no ad request was ever made. Playback starts at the static startingPosition, not at the
     * midroll resume point.
     */
    public void playMainVideo() {
        
        Log.i(TAG, "Starting main video");

        activity.runOnUiThread(() -> {
            holderView.setVisibility(View.VISIBLE);
            if (fwContext != null) {
                fwContext.setVideoState(IConstants.VideoState.PLAYING);
            }
            String[] params = new String[]{FreewheelJSInterface.videoPlayerUrl};
            VideoBridge.getInstance().doAction("setVideoUrl", params);
            params = new String[]{String.valueOf(FreewheelJSInterface.startingPosition)};
            VideoBridge.getInstance().doAction("videoPlay", params);
        });
        
    }

    /**
     * Reports completion to the SDK; if ads were never set up, fwContext is null and only the log
     * line runs.
     */
    public void onVideoComplete() {
        Log.d(TAG, "onVideoStop");
        if (fwContext != null) {
            fwContext.setVideoState(IConstants.VideoState.COMPLETED);
        }
    }


    /**
     * Returns an int from 0 to Integer.MAX_VALUE - 1, because Math.random() is always below 1.
     */
    private int random() {
        double value = Math.random() * Integer.MAX_VALUE;
        return (int) Math.floor(value);
    }
}
