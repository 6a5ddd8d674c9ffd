/*
 * Exercises the main activity as a shell around its WebView. It covers the platform chosen by
 * manufacturer, the start page and its two JavaScript bridges, and the server-check error dialog.
 * It also covers Fire TV deep links and capability broadcasts, second-screen joining, lifecycle
 * visibility and the media session, and the advertising ID. The rest covers on-screen logging, key
 * routing to the main page or a popup, audio focus, and the uncaught-exception dialog. The URLs
 * loaded into the page are read back with pageCalls. Asynchronous results are awaited with
 * idleUntil or by idling the main looper, and AppHost.tearDown runs after each test.
 */
package com.quatano.dmax;

import static host.AppHost.idleUntil;
import static host.AppHost.launch;
import static host.AppHost.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.platform.PlatformAndroidTV;
import com.quatano.common.android.platform.PlatformFireTV;
import com.quatano.freewheel.FreewheelJSInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.AppHost;
import host.HostMediaSession;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * Deep-link template whose %s becomes the VideoId; its other query parameters supply the
     * launch command's name, context and values.
     */
    private static final String DEEPLINK = "dmax://open?Name=InitContext&Context=VideoContext&VideoId=%s&ChannelUnid=c7&ExternalId=e9";

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * Collects the broadcasts with the capabilities action that were addressed to the Amazon
     * launcher package; their count shows how often the app announced its capabilities.
     */
    private static List<Intent> capabilityBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.amazon.device.CAPABILITIES".equals(intent.getAction())
                        && "com.amazon.tv.launcher".equals(intent.getPackage()))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void androidTvStartLoadsItsPageWithBothBridgesAndPassesTheServerCheck() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        WebView webView = activity.getWebView();

        // The first URL loaded into the WebView is the Android TV start page, because the
        // manufacturer is left at its default.
        assertEquals(activity.getString(R.string.url_dmax_androidtv), pageCalls(activity).get(0));
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof ExtendedJSInterface);
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidFreewheel") instanceof FreewheelJSInterface);
        assertTrue(activity.getPlatform() instanceof PlatformAndroidTV);
        assertEquals("com.quatano.dmax", ClientManager.getPackageName());
        // Exactly one capabilities broadcast is sent at start, even though the manufacturer is not
        // set to Amazon here.
        assertEquals(1, capabilityBroadcasts().size());

        // Waits until the stub server has seen the page request. The short sleep lets the server
        // check's reply arrive, and the idle runs its callback.
        idleUntil(() -> StubServer.requests().contains("/index_1080p.Dmax.AndroidTV.html"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog means the server check passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void amazonStartLoadsTheFireTvPage() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        MainActivity activity = launch(new Intent()).get();

        assertEquals(activity.getString(R.string.url_dmax_firetv), pageCalls(activity).get(0));
        assertTrue(activity.getPlatform() instanceof PlatformFireTV);
    }

    @Test
    public void serverErrorShowsServiceNotAvailable() throws Exception {
        // Makes the stub server answer the start page with 404, which the server check must turn
        // into the service-not-available dialog.
        StubServer.answer("/index_1080p.Dmax.AndroidTV.html", 404, "");
        MainActivity activity = launch(new Intent()).get();

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.serviceNotAvailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unreachableServerShowsServiceNotAvailable() throws Exception {
        // With the server stopped, the check cannot connect. buildActivity().setup() creates,
        // starts and resumes the activity directly.
        StubServer.stop();
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.serviceNotAvailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void fireTvDeepLinksReachThePage() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        ActivityController<MainActivity> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(DEEPLINK, "v1"))));
        MainActivity activity = controller.get();
        ExtendedJSInterface android = (ExtendedJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("Android");

        // The launch parameter is JSON whose Message.Command holds Name and Context, with the
        // link's other parameters under Values.
        JSONObject command = new JSONObject(android.doAction("getLaunchParameter", null))
                .getJSONObject("Message").getJSONObject("Command");
        assertEquals("InitContext", command.getString("Name"));
        assertEquals("VideoContext", command.getString("Context"));
        assertEquals("v1", command.getJSONObject("Values").getString("VideoId"));
        assertEquals("e9", command.getJSONObject("Values").getString("ExternalId"));
        // A second read returns an empty string, so the launch parameter is handed out only once.
        assertEquals("", android.doAction("getLaunchParameter", null));

        // Two more links arrive while the activity is running. Only the InitContext link for v2
        // produces an onMessage call; the link named Other produces none.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(DEEPLINK, "v2"))));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dmax://open?Name=Other&Context=VideoContext")));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = pageCalls(activity).stream()
                .filter(url -> url.startsWith("javascript:ApplicationManager.onMessage('"))
                .collect(java.util.stream.Collectors.toList());
        assertEquals(1, messages.size());
        // The command is embedded in a quoted JavaScript string, so its inner quotes arrive
        // escaped with backslashes.
        assertTrue(messages.get(0).contains("\\\"VideoId\\\":\\\"v2\\\""));

        // A capabilities request from outside makes the app announce its capabilities again,
        // bringing the count from 1 to 2.
        activity.sendBroadcast(new Intent("com.amazon.device.REQUEST_CAPABILITIES"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, capabilityBroadcasts().size());
    }

    @Test
    public void secondScreenSessionIsJoinedOnceThePageHasLoaded() throws Exception {
        // The DIAL parameter holds a double quote, so the test can check how it is escaped in the
        // join call.
        MainActivity activity = launch(new Intent().putExtra("com.amazon.extra.DIAL_PARAM", "s\"1")).get();
        String join = "javascript:SecondScreen.joinSession(\"s\\\"1\")";
        shadowOf(Looper.getMainLooper()).idle();
        // The session is not joined before the page has finished loading.
        assertFalse(pageCalls(activity).contains(join));

        WebView webView = activity.getWebView();
        // Reports the first loaded URL as finished by hand, which triggers the pending join.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pageCalls(activity).get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageCalls(activity).contains(join));
    }

    @Test
    public void pauseAndResumeTellThePageAndKeepTheMediaSession() throws Exception {
        ActivityController<MainActivity> controller = launch(new Intent());
        // The platform's mediaSession field is private, so it is read by reflection once it has
        // been created.
        idleUntil(() -> ReflectionHelpers.getField(controller.get().getPlatform(), "mediaSession") != null);
        MediaSession session = ReflectionHelpers.getField(controller.get().getPlatform(), "mediaSession");
        controller.pause();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> calls = pageCalls(controller.get());
        // Pausing must report hidden to the page, and resuming must then report visible, in that
        // order.
        int hidden = calls.indexOf("javascript:Platform.onVisibilityChange('hidden')");
        assertTrue(hidden >= 0);
        assertTrue(calls.indexOf("javascript:Platform.onVisibilityChange('visible')") > hidden);
        // The same MediaSession instance survives pause and resume, so the session is not rebuilt.
        assertSame(session, ReflectionHelpers.getField(controller.get().getPlatform(), "mediaSession"));
    }

    @Test
    public void fireTvReadsTheAdvertisingIdFromTheSecureSettingsOnResume() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-42");
        Settings.Secure.putInt(context.getContentResolver(), "limit_ad_tracking", 0);
        ActivityController<MainActivity> controller = launch(new Intent());
        idleUntil(() -> "ad-42".equals(ClientManager.getAdId()));

        // Limit-ad-tracking is switched on and the activity cycles through pause and resume. The
        // resume re-reads the secure settings and leaves the ad ID empty.
        Settings.Secure.putInt(context.getContentResolver(), "limit_ad_tracking", 1);
        controller.pause();
        controller.resume();
        idleUntil(() -> "".equals(ClientManager.getAdId()));
    }

    @Test
    public void mediaSessionShowsTheCurrentVideo() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        idleUntil(() -> ReflectionHelpers.getField(activity.getPlatform(), "mediaSession") != null);
        FreewheelJSInterface page = (FreewheelJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("AndroidFreewheel");
        // Metadata set through the FreeWheel bridge must appear on the media session as its title
        // and display icon URI.
        page.setVideoMetadata("Episode 1", "http://127.0.0.1:18765/episode1.jpg");
        page.setVideoUrl("http://127.0.0.1:18765/video.mp4");

        MediaSession session = ReflectionHelpers.getField(activity.getPlatform(), "mediaSession");
        // The HostMediaSession shadow keeps the metadata last set on the session, so the test can
        // read it back.
        MediaMetadata metadata = ((HostMediaSession) Shadow.extract(session)).getMetadata();
        assertEquals("Episode 1", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("http://127.0.0.1:18765/episode1.jpg", metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI));
    }

    @Test
    public void onScreenLogGoesToThePage() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        activity.setOnScreenLog(true);
        activity.writeLog(Log.WARN, "Tag", "it's");
        activity.setOnScreenLog(false);
        // The single quote in the message is escaped as \' inside the JavaScript string, and the
        // level is passed as Log.WARN.
        assertTrue(pageCalls(activity).contains("javascript:Log.write('Tag', Log.WARN,'it\\'s' , null);"));
    }

    @Test
    public void keysGoToTheVisiblePageAndBackClosesAPopup() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        WebView webView = activity.getWebView();
        // DPAD_RIGHT is key code 22 and BACK is 4. Back is sent as a down and an up event, yet the
        // page receives onKeyDown(4) only once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pageCalls(activity).contains("javascript:Platform.onKeyDown(22)"));
        assertEquals(1, pageCalls(activity).stream().filter("javascript:Platform.onKeyDown(4)"::equals).count());

        android.os.Message request = new Handler(Looper.getMainLooper()).obtainMessage();
        // The transport carries the popup WebView that onCreateWindow creates back to the test.
        request.obj = webView.new WebViewTransport();
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, request);
        // While a popup is open, the main WebView is made invisible.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        WebView popup = ((WebView.WebViewTransport) request.obj).getWebView();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // With the popup open, DPAD_DOWN (code 20) goes to the popup and not to the main page.
        assertTrue(shadowOf(popup).getLastLoadedUrl().equals("javascript:Platform.onKeyDown(20)"));

        // A back key release closes the popup: the main page becomes visible again and the popup
        // becomes invisible.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void audioFocusMutesOnDuckableLossAndUnmutesOnGain() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        AudioManager audioManager = activity.getAudioManager();
        // Starting the activity has already requested audio focus.
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());

        // A transient loss that may duck mutes the music stream, and regaining focus unmutes it.
        activity.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        activity.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void uncaughtExceptionShowsTheAppErrorDialog() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        // Here the main thread is the test's own, so the exception comes from a worker thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException();
        });
        worker.start();
        worker.join();

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.appError), shadowOf(dialog).getMessage().toString());
        // The app-error dialog cannot be dismissed with back.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
