/*
 * Implements IPlayer over a single MediaPlayer, which play creates fresh each time and release
 * discards. The prepared flag, set in the prepared listener and cleared on error or release,
 * guards the calls that need a prepared player; until then the position reads 0 and the duration
 * -1. States reach activity.videoEventReciever through report, which posts to the UI thread, and
 * view changes are posted the same way. init must run first, because it finds surface_view and
 * registers the surface callback that attaches and detaches the display.
 */
package com.quatano.common.android.media;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.businessobjects.media.VideoContentItem;

import java.io.IOException;

/**
 * Plays the content video with android.media.MediaPlayer on the layout's surface_view.
 */
public class MekMediaPlayer implements IPlayer, SurfaceHolder.Callback {

    private static final String TAG = MekMediaPlayer.class.getSimpleName();

    private MekBaseActivity activity;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    /**
     * True only from the prepared callback until the next error, stop or play.
     */
    private boolean prepared;

    public MekMediaPlayer() {
    }

    @Override
    public void init(MekBaseActivity activity) {
        this.activity = activity;
        // The view is looked up by name, so the host layout must define an id surface_view;
        // otherwise findViewById returns null and the next line throws.
        this.surfaceView = activity.findViewById(activity.getResources().getIdentifier("surface_view", "id", activity.getPackageName()));
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void play(VideoContentItem item, int positionMs) {
        // Releasing first means a second play never leaves the previous MediaPlayer running.
        release();
        mediaPlayer = new MediaPlayer();
        // Attaches the surface now if it already exists; otherwise surfaceCreated attaches it
        // later.
        attachSurface(surfaceView.getHolder());
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            // Stores the duration on the item, so a live stream's -1 makes isLivestream true.
            item.setDuration(player.getDuration());
            // Seeking before start makes playback begin at the requested position; 0 starts from
            // the beginning.
            if (positionMs > 0) {
                player.seekTo(positionMs);
            }
            player.start();
            report("STATE_READY");
        });
        mediaPlayer.setOnInfoListener((player, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                report("STATE_BUFFERING");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                report("STATE_READY");
            }
            return false;
        });
        mediaPlayer.setOnCompletionListener(player -> report("STATE_ENDED"));
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            Log.e(TAG, String.format("Playback error %s/%s", what, extra));
            prepared = false;
            report("STATE_ERROR");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and send STATE_ENDED.
            return true;
        });
        try {
            mediaPlayer.setDataSource(item.getUrl());
            // BUFFERING is reported before preparation starts; READY follows from the prepared
            // callback.
            report("STATE_BUFFERING");
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            release();
            report("STATE_ERROR");
        }
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void stop() {
        // A stop with no player reports nothing, so repeated stops give a single STATE_IDLE.
        if (mediaPlayer != null) {
            release();
            report("STATE_IDLE");
        }
    }

    @Override
    public void seekTo(int positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public void show() {
        activity.runOnUiThread(() -> surfaceView.setVisibility(View.VISIBLE));
    }

    @Override
    public void hide() {
        activity.runOnUiThread(() -> surfaceView.setVisibility(View.GONE));
    }

    @Override
    public void setSizedWindow(int gravity, int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // The left and top margins place the window at x and y relative to the gravity.
        params.setMargins(x, y, 0, 0);
        activity.runOnUiThread(() -> surfaceView.setLayoutParams(params));
    }

    @Override
    public void setFullscreen() {
        setSizedWindow(Gravity.NO_GRAVITY, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        attachSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches the display so the player does not keep drawing to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }

    private void attachSurface(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        // Before surfaceCreated the surface may be null or not yet valid, so attaching waits until
        // it is.
        if (mediaPlayer != null && surface != null && surface.isValid()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void report(String state) {
        activity.runOnUiThread(() -> activity.videoEventReciever(state));
    }
}
