/*
 * Base for the platform layers. It holds the media session and the pause, stop and position state
 * that the lifecycle callbacks set and read. It provides empty onStart, onDestroy, onRestart and
 * onWindowFocusChanged for subclasses to override where needed, and an updateMediaMetadata that
 * reads the current item from VideoBridge.
 */
package com.quatano.common.android.platform;

import android.media.MediaMetadata;
import android.media.session.MediaSession;

import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.businessobjects.media.VideoContentItem;

/**
 * State shared by the platform layers: whether the app is paused or stopped, and the video
 * position (whole seconds) to restart from.
 */
public abstract class PlatformBase {

    protected MediaSession mediaSession;

    private boolean applicationPaused;
    private boolean applicationStopped;
    /**
     * An Integer, so null can mean no saved position, as distinct from 0.
     */
    private Integer videoPosition;

    protected PlatformBase(MediaSession mediaSession) {
        this.mediaSession = mediaSession;
    }

    public boolean isApplicationPaused() {
        return applicationPaused;
    }

    public void setApplicationPaused(boolean applicationPaused) {
        this.applicationPaused = applicationPaused;
    }

    public boolean hasApplicationStopped() {
        return applicationStopped;
    }

    public void setApplicationStopped(boolean applicationStopped) {
        this.applicationStopped = applicationStopped;
    }

    public Integer getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(Integer videoPosition) {
        this.videoPosition = videoPosition;
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Puts the current video's title and picture on the media session, when both exist.
     */
    public void updateMediaMetadata() {
        VideoContentItem item = VideoBridge.getInstance().getVideoContentItem();
        // Leaves the session untouched when there is none or when the page has not yet set any
        // video field.
        if (mediaSession == null || item == null) {
            return;
        }
        mediaSession.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, item.getTitle())
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, item.getPictureUrl())
                .build());
    }
}
