package com.quatano.common.android.media;

/**
 * Playback tracking that a long press on Back ends before the app exits.
 */
public interface IVideoTracking {
    void endTracking();
}
