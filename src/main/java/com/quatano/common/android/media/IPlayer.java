package com.quatano.common.android.media;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.businessobjects.media.VideoContentItem;

/**
 * A native video player. MekBaseActivity.setPlayer creates it with its public no-argument
 * constructor and hands it the activity; it reports "STATE_READY", "STATE_BUFFERING",
 * "STATE_ENDED", "STATE_IDLE" and "STATE_ERROR" to the activity's videoEventReciever.
 */
public interface IPlayer {

    void init(MekBaseActivity activity);

    /**
     * Opens the item's URL and starts it at the given position in milliseconds.
     */
    void play(VideoContentItem item, int positionMs);

    void pause();

    void resume();

    void stop();

    void seekTo(int positionMs);

    boolean isPlaying();

    /**
     * Position in milliseconds.
     */
    int getPosition();

    /**
     * Duration in milliseconds, -1 when unknown.
     */
    int getDuration();

    void show();

    void hide();

    void setSizedWindow(int gravity, int x, int y, int width, int height);

    void setFullscreen();
}
