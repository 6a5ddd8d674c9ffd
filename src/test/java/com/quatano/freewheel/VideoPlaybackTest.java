/*
 * Tests FreeWheel video playback through the AndroidFreewheel bridge on an Amazon device whose
 * advertising ID is ad-7. The cases are a preroll then content, playback without ads, ad events
 * from a page-script thread, stopping during the ad or the content, page controls and lifecycle,
 * surface layout, restart from a saved position, and ad-request key-values. setUp registers a 60 s
 * media for the video URL and waits for the ID. play sets the URL and metadata before videoPlay,
 * and requestKeyValues reads the logged request.
 */
package com.quatano.freewheel;

import static host.AppHost.idleUntil;
import static host.AppHost.launch;
import static host.AppHost.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatano.NuggAd.NuggAdManager;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.dmax.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private static final String VIDEO = "http://127.0.0.1:18765/video.mp4";
    /**
     * Page calls that mark the ad's start and end and the content being ready; their presence and
     * order are what the tests check.
     */
    private static final String AD_START = "javascript:Platform.onVideoAddStart()";
    private static final String AD_END = "javascript:Platform.onVideoAddEnd()";
    private static final String READY = "javascript:Player.onVideoReady()";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FreewheelJSInterface page;

    @Before
    public void setUp() throws Exception {
        // The host's part: the media behind the test's URL, 60 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowBuild.setManufacturer("Amazon");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "ad-7");
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 0);
        controller = launch(new Intent());
        activity = controller.get();
        page = (FreewheelJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("AndroidFreewheel");
        // Waits for the advertising ID in setUp, so ad requests made in the tests can carry it.
        idleUntil(() -> "ad-7".equals(ClientManager.getAdId()));
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * Sets the video URL, video metadata and FreeWheel metadata before videoPlay, then idles so
     * the play request and any preroll start.
     */
    private void play(int startMilliseconds) {
        page.setVideoUrl(VIDEO);
        page.setVideoMetadata("Episode 1", "http://127.0.0.1:18765/episode1.jpg");
        page.setFreewheelMetadata("dmax", "Show", "asset-1");
        page.videoPlay(startMilliseconds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playToContent(int startMilliseconds) {
        play(startMilliseconds);
        // Three seconds of looper time lets the preroll end; the assert checks that content is
        // playing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(VideoBridge.getInstance().isPlaying());
    }

    private Map<String, String> requestKeyValues() {
        Map<String, String> keyValues = new HashMap<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FreeWheelStandIn")) {
            if (item.msg.startsWith("key-value ")) {
                // Splits at the first '=' only, so a value that contains '=' stays whole. For
                // example, "key-value a=b=c" gives key a and value "b=c".
                String[] pair = item.msg.substring("key-value ".length()).split("=", 2);
                // A key logged twice keeps its later value.
                keyValues.put(pair[0], pair[1]);
            }
        }
        // Clears the log, so the next call sees only key-values from later requests.
        ShadowLog.clear();
        return keyValues;
    }

    @Test
    public void prerollPlaysThenContentStartsAtItsPositionAndEnds() {
        play(5000);
        assertTrue(pageCalls(activity).contains(AD_START));
        // While the preroll plays, the content is not reported ready.
        assertFalse(pageCalls(activity).contains(READY));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The ad ends before the content becomes ready.
        assertTrue(pageCalls(activity).indexOf(AD_END) < pageCalls(activity).indexOf(READY));
        assertTrue(VideoBridge.getInstance().isPlaying());
        // The position is in seconds: a start of 5000 ms reads as 5.
        assertEquals(5, page.getVideoPosition());

        // From 5 s into a 60 s video, 3 s plus 56 s of looper time runs well past the remaining 55
        // s, so the content completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
        assertTrue(pageCalls(activity).contains("javascript:Player.onVideoComplete()"));
        assertFalse(VideoBridge.getInstance().isPlaying());
    }

    @Test
    public void withoutAdsTheContentStartsAtOnce() {
        // playAd is static, so it is restored in finally to keep other tests running with ads.
        FreewheelJSInterface.playAd = false;
        try {
            play(0);
        } finally {
            FreewheelJSInterface.playAd = true;
        }
        assertTrue(VideoBridge.getInstance().isPlaying());
        assertFalse(pageCalls(activity).contains(AD_START));
    }

    @Test
    public void adStartAndEndFromThePageScriptReachThePage() throws Exception {
        // The ad callbacks are called from another thread, as JavaScript bridge calls are. The
        // looper idle afterwards runs the page calls they post.
        Thread bridge = new Thread(() -> {
            page.onVideoAdStart();
            page.onVideoAdEnd();
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageCalls(activity).indexOf(AD_START) < pageCalls(activity).indexOf(AD_END));
        assertTrue(pageCalls(activity).contains(AD_START));
    }

    @Test
    public void videoStopDuringThePrerollStopsOnlyTheSlot() {
        play(0);
        // Stopping during the preroll ends the ad slot and reports AD_END. Ten more seconds show
        // that the content never starts.
        page.videoStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageCalls(activity).contains(AD_END));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(pageCalls(activity).contains(READY));
        assertFalse(VideoBridge.getInstance().isPlaying());
    }

    @Test
    public void videoStopDuringContentStopsThePlayer() {
        playToContent(0);
        page.videoStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VideoBridge.getInstance().isPlaying());
        // Stopping the content resets the position to 0.
        assertEquals(0, page.getVideoPosition());
    }

    @Test
    public void pageControlsAndLifecycleReachThePlayer() {
        playToContent(0);
        page.videoPause();
        assertFalse(VideoBridge.getInstance().isPlaying());
        page.videoResume();
        assertTrue(VideoBridge.getInstance().isPlaying());
        // Seeking to 20 000 ms reads back as 20 s, and the duration is the 60 s registered in
        // setUp.
        page.videoSeekTo(20_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, page.getVideoPosition());
        assertEquals(60, page.getVideoDuration());

        // Pausing the activity stops the player and tells the page it is hidden; resuming starts
        // the player again.
        controller.pause();
        assertFalse(VideoBridge.getInstance().isPlaying());
        assertTrue(pageCalls(activity).contains("javascript:Platform.onVisibilityChange('hidden')"));
        controller.resume();
        assertTrue(VideoBridge.getInstance().isPlaying());

        View surface = activity.findViewById(com.quatano.dmax.R.id.surface_view);
        // Places the surface at bottom-right. With these arguments the layout gets width 640 and a
        // top margin of 25.
        page.setSizedWindow("bottom|right", 10, 20, 640, 360, 5, 5);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        assertEquals(640, params.width);
        assertEquals(25, params.topMargin);
        page.setFullscreen();
        // Full screen sets the surface height to MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().height);
        page.videoHide();
        assertEquals(View.GONE, surface.getVisibility());
        page.videoShow();
        assertEquals(View.VISIBLE, surface.getVisibility());
    }

    @Test
    public void stopAndRestartPlaysOnFromTheSavedPosition() {
        playToContent(0);
        page.videoSeekTo(20_000);
        shadowOf(Looper.getMainLooper()).idle();
        // A full stop and restart continues from the saved 20 s and not from the start.
        controller.pause().stop();
        assertFalse(VideoBridge.getInstance().isPlaying());

        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoBridge.getInstance().isPlaying());
        assertEquals(20, page.getVideoPosition());
    }

    @Test
    public void adRequestKeyValuesFollowConsentAndAdvertisingId() {
        ShadowLog.clear();
        play(0);
        Map<String, String> keyValues = requestKeyValues();
        assertEquals("dmax", keyValues.get("channel"));
        // Before consent is given in this run, the request carries only the bt part in som_tag,
        // marks uncertified vendors with 1 and sends an empty device ID.
        assertEquals("bt%3D0", keyValues.get("som_tag"));
        assertEquals("1", keyValues.get("uncertified_vendors"));
        assertEquals("", keyValues.get("device[id]"));

        // Once FreeWheel and nugg.ad are allowed, uncertified_vendors becomes 0 and the device ID
        // is the advertising ID.
        Freewheel.setAllowFreeWheel(true);
        NuggAdManager.getInstance().setAllowNuggAd(true);
        page.videoPlay(0);
        shadowOf(Looper.getMainLooper()).idle();
        keyValues = requestKeyValues();
        assertEquals("0", keyValues.get("uncertified_vendors"));
        assertEquals("ad-7", keyValues.get("device[id]"));

        // An empty ad ID gives an empty device ID even with consent, and som_tag falls back to
        // just bt%3D0.
        ClientManager.setAdId("");
        page.videoPlay(0);
        shadowOf(Looper.getMainLooper()).idle();
        keyValues = requestKeyValues();
        assertEquals("", keyValues.get("device[id]"));
        assertEquals("bt%3D0", keyValues.get("som_tag"));
    }
}
