/*
 * Lists the Activity lifecycle callbacks a device layer receives, plus taking the media session
 * and refreshing its metadata from the current video.
 */
package com.quatano.common.android.platform;

import android.media.session.MediaSession;

/**
 * The device-specific layer that MekBaseActivity hands its lifecycle to.
 */
public interface IPlatform {
    void onPause();

    void onResume();

    void onStop();

    void onStart();

    void onDestroy();

    void onRestart();

    void onVisibleBehindCanceled();

    void onWindowFocusChanged(boolean hasFocus);

    void setMediaSession(MediaSession session);

    void updateMediaMetadata();
}
