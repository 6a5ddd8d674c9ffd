/*
 * Receives calls from a WebView page's JavaScript and passes them either to the VideoBridge
 * singleton, as named action strings with string arguments, or to a Freewheel object built in the
 * constructor with a reference back to this interface. The URL, duration and starting position are
 * static, so every instance shares them and they outlast any one instance. videoPlay records the
 * starting position before starting content, and getVideoPosition later compares against it to
 * decide whether to pass time updates to Freewheel. Ad start and end are reported back to the page
 * by running JavaScript on the activity's UI thread.
 */
package com.quatano.freewheel;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.dmax.MainActivity;

public class FreewheelJSInterface {

    private static final String TAG                              = "Freewheel JS Interface";

    private final Freewheel freewheel;
    private final MekBaseActivity activity;
    private String videoTitle;
    private String videoBitmapURL;

    public static boolean playAd = true;
    /**
     * Static fields keep the last value set by any instance, not only this one.
     */
    public static String videoPlayerUrl;
    public static int videoPlayerDuration;
    public static int startingPosition;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoBitmapURL() {
        return videoBitmapURL;
    }

    public void setVideoBitmapURL(String videoBitmapURL) {
        this.videoBitmapURL = videoBitmapURL;
    }

    public FreewheelJSInterface(MainActivity activity) {
        this.activity = activity;
        // Freewheel receives this interface, so it can call back into the title and metadata held
        // here.
        this.freewheel = new Freewheel(activity, this);
    }

    @JavascriptInterface
    public void setFreewheelMetadata(String channelId, String show, String asset) {
        if (freewheel != null) {
            freewheel.setFreewheelMetadata(channelId, show, asset);
        }
    }

    @JavascriptInterface
    public void setVideoMetadata(String title, String bitmapUrl) {
        String[] args = {title, bitmapUrl};
        // The bridge gets the metadata before it is stored locally and the episode title is handed
        // to Freewheel.
        VideoBridge.getInstance().doAction("setVideoMetadata", args);
        setVideoTitle(title);
        setVideoBitmapURL(bitmapUrl);
        if(freewheel!=null)
            freewheel.setEpisodeTitle(title);
    }

    @JavascriptInterface
    public void setVideoUrl(String videoUrl) {
        Log.i(TAG, String.format("Set video url %s", videoUrl));
        videoPlayerUrl = videoUrl;
        activity.updateMediaMetadata();
    }

    @JavascriptInterface
    public void setVideoDuration(int duration) {
        Log.v(TAG, String.format("Set video duration %s", duration));
        videoPlayerDuration = duration;
    }

    @JavascriptInterface
    public void setVideoEncoding(String encoding) {
        // Playback is stopped first so that the new encoding is not applied while a video is
        // running.
        if (VideoBridge.getInstance().isPlaying()) {
            VideoBridge.getInstance().doAction("videoStop", null);
        }
        String[] args = {encoding};
        VideoBridge.getInstance().doAction("setVideoEncoding", args);
    }

    @JavascriptInterface
    public void videoPlay(int position) {
        // This must be stored before playContent runs, because getVideoPosition reads it to gate
        // time updates.
        startingPosition = position;
        Log.i(TAG, String.format("Start at position %s", startingPosition));
        freewheel.playContent();
    }

    @JavascriptInterface
    public void videoPlay() {
        // Starting at 0 means every later getVideoPosition poll forwards its time to Freewheel.
        videoPlay(0);
    }

    @JavascriptInterface
    public int getVideoPosition() {
        String position = VideoBridge.getInstance().doAction("getVideoPosition", null);
        // The bridge returns the position as a string; a null or non-numeric reply makes parseInt
        // throw NumberFormatException out to the caller.
        int currentPosition = Integer.parseInt(position);
        // For example, with startingPosition 120000, positions are forwarded only from 180000
        // onward; with a start of 0 or less, every position is forwarded.
        if (startingPosition <= 0 || currentPosition >= startingPosition + 60000) {
            freewheel.onVideoTimeChanged(currentPosition);
        }

        return currentPosition;
    }

    @JavascriptInterface
    public int getVideoDuration() {
        Log.d(TAG, "Get Video duration");
        String length = VideoBridge.getInstance().doAction("getVideoDuration", null);
        return Integer.parseInt(length);
    }

    @JavascriptInterface
    public void videoSeekTo(int position) {
        Log.d(TAG, String.format("Seek Video to position %s", position));
        String[] args = {String.valueOf(position)};
        VideoBridge.getInstance().doAction("videoSeekTo", args);
    }

    @JavascriptInterface
    public void onVideoComplete() {
        freewheel.onVideoComplete();
    }

    @JavascriptInterface
    public void videoStop() {
        // If an ad slot is playing, the slot itself is stopped and flagged rather than the bridge
        // player; both paths then signal completion to Freewheel.
        if(freewheel.currentPlayingSlot!=null){
            freewheel.adStoped=true;
            freewheel.currentPlayingSlot.stop();
            freewheel.onVideoComplete();
        } else {
            VideoBridge.getInstance().doAction("videoStop", null);
            freewheel.onVideoComplete();
            Log.i(TAG, "Video stopped");
        }
    }

    @JavascriptInterface
    public void videoPause() {
        VideoBridge.getInstance().doAction("videoPause", null);
        Log.i(TAG, "Video paused");
    }

    @JavascriptInterface
    public void videoResume() {
        VideoBridge.getInstance().doAction("videoResume", null);
        Log.i(TAG, "Video resumed");
    }

    @JavascriptInterface
    public void videoShow() {
        VideoBridge.getInstance().doAction("videoShow", null);
    }

    @JavascriptInterface
    public void videoHide() {
        VideoBridge.getInstance().doAction("videoHide", null);
    }

    @JavascriptInterface
    public void setSizedWindow(String gravity, int x, int y, int w, int h, int xOffset, int yOffset) {
        // String.valueOf turns a null gravity into the text "null" instead of failing.
        String[] args = {
                String.valueOf(gravity),
                String.valueOf(x),
                String.valueOf(y),
                String.valueOf(w),
                String.valueOf(h),
                String.valueOf(xOffset),
                String.valueOf(yOffset)
        };
        VideoBridge.getInstance().doAction("setSizedWindow", args);
    }

    @JavascriptInterface
    public void setFullscreen() {
        VideoBridge.getInstance().doAction("setFullscreen", null);
    }


    @JavascriptInterface
    public void onVideoAdStart() {
        Log.d(TAG, "## onVideoAdStart");
        // This calls the page's Platform object back, on the UI thread that owns the WebView.
        activity.runOnUiThread(() -> activity.getWebView().loadUrl("javascript:Platform.onVideoAddStart()"));
    }

    @JavascriptInterface
    public void onVideoAdEnd() {
        Log.d(TAG, "## onVideoAdEnd");
        // The function named here must match the one the page's Platform object defines, or the
        // call does nothing visible.
        activity.runOnUiThread(() -> activity.getWebView().loadUrl("javascript:Platform.onVideoAddEnd()"));
    }
}
