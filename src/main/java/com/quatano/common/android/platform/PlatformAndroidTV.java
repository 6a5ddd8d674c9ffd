/*
 * Keeps playback and the web page in step with the activity lifecycle, acting on the shared
 * VideoBridge singleton and calling Platform.onVisibilityChange in the page through JavaScript.
 * onPause notes whether video was playing and where, onStop stores the position again, stops the
 * player and marks the application stopped, and onResume reads those flags to restart a livestream
 * from zero, replay from the saved position, or just resume. The two boolean fields, plus the
 * paused and stopped flags and the video position kept in PlatformBase, carry state between
 * callbacks, so the code relies on Android's pause, stop, start, resume order. Each resume also
 * fetches the advertising id on a worker thread and hands it to ClientManager.
 */
package com.quatano.common.android.platform;

import android.media.session.MediaSession;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.managers.ClientManager;

import java.io.IOException;

public class PlatformAndroidTV extends PlatformBase implements IPlatform {
    private final static String TAG = PlatformAndroidTV.class.getSimpleName();
    private MekBaseActivity activity;

    /**
     * Set when onPause paused a playing video or when the visible-behind request was refused;
     * onStop checks it to call onDestroy.
     */
    private boolean inBackground;
    /**
     * True only between an onPause that found video playing and the next onResume, which clears
     * it; it decides whether onResume restarts playback.
     */
    private boolean videoPausedForBackground;

    public PlatformAndroidTV(MekBaseActivity context, MediaSession mediaSession) {
        super(mediaSession);

        activity = context;
        Log.e(TAG, String.valueOf(Build.VERSION.SDK_INT));
    }

    @Override
    public void onPause() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onPause");

        // Cleared here so that a pause with no onStop after it makes onResume take the plain
        // videoResume branch.
        setApplicationStopped(false);
        videoPausedForBackground = false;

        if (VideoBridge.getInstance().isPlaying()) {
            VideoBridge.getInstance().videoPause();
            videoPausedForBackground = true;
            // The bridge reports the position as text, parsed to an int and kept in PlatformBase;
            // onResume multiplies it by 1000 before replay, so a stored 42 is sent as "42000".
            setVideoPosition(Integer.parseInt(VideoBridge.getInstance().getVideoPosition()));
            inBackground = true;
        }
        else
        {
            // A null position makes onResume's stopped branch skip the replay.
            setVideoPosition(null);
        }

        // requestVisibleBehind returns false when the activity may not stay visible behind another
        // one, so playInBackground is true exactly when the request was refused, and the player is
        // then paused.
        boolean playInBackground = !activity.requestVisibleBehind(true);

        if (playInBackground)
        {
            if(VideoBridge.getInstance().isPlayerValid())
                VideoBridge.getInstance().videoPause();
            inBackground = true;
        }

        // Tells the page it is hidden; onResume sends the matching 'visible' only while the paused
        // flag set below is still set.
        activity.getWebView().loadUrl("javascript:Platform.onVisibilityChange('hidden')");
        setApplicationPaused(true);
    }

    @Override
    public void onVisibleBehindCanceled()
    {
        activity.writeLog(Log.DEBUG, TAG, "Platform onVisibleBehindCanceled");
    }

    @Override
    public void onResume() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onResume");
        // Starts a new lookup thread on every resume, so ClientManager gets a fresh id each time.
        readAdvertisementId();

        // Guards the 'visible' call so the page gets one per 'hidden' sent from onPause.
        if (isApplicationPaused())
        {
            activity.getWebView().loadUrl("javascript:Platform.onVisibilityChange('visible')");
            setApplicationPaused(false);
        }

        if(VideoBridge.getInstance().isPlayerValid())
        {
            // A livestream that was paused for the background is restarted at "0" rather than
            // resumed, whether or not onStop ran.
            if( VideoBridge.getInstance().getVideoContentItem().isLivestream() && videoPausedForBackground)
            {
                VideoBridge.getInstance().videoPlay("0");
            }
            else if( hasApplicationStopped() )
            {
                // After onStop the player was stopped, so playback is started again at the stored
                // position; if nothing was playing at pause time, nothing restarts.
                if (getVideoPosition() != null && videoPausedForBackground ) {
                    String videoPosition = Integer.toString(getVideoPosition() * 1000);
                    VideoBridge.getInstance().videoPlay(videoPosition);
                }
            }
            else
                VideoBridge.getInstance().videoResume();
        }
        // Cleared so a later resume without a new pause does not replay or restart.
        videoPausedForBackground = false;
    }

    @Override
    public void onStop() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onStop");

        if(inBackground)
        {
            // Runs this class's onDestroy, which logs and delegates to PlatformBase, before the
            // position is read and the player stopped.
            onDestroy();
        }

        if(VideoBridge.getInstance().isPlayerValid()) {
            // Overwrites the position saved in onPause with the player's current one; this is the
            // value onResume replays from.
            setVideoPosition(Integer.parseInt(VideoBridge.getInstance().getVideoPosition()));
            VideoBridge.getInstance().videoStop();
        }

        // Marks the stop so the next onResume takes the replay branch instead of videoResume.
        setApplicationStopped(true);
    }

    @Override
    public void onStart() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        activity.writeLog(Log.DEBUG, TAG, "Platform onRestart");
        super.onRestart();
    }

    @Override
    public void setMediaSession(MediaSession session) {
        // Replaces the session given to the constructor; the field is inherited from PlatformBase.
        this.mediaSession = session;
    }

    @Override
    public void updateMediaMetadata() {
        activity.writeLog(Log.DEBUG, TAG, "Update MediaMetadata");
        super.updateMediaMetadata();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        activity.writeLog(Log.DEBUG, TAG, "On Window focus changed");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup runs on its
     * own thread; ClientManager.setAdId is called on every path, with "" when tracking is limited,
     * no info comes back, or an exception is caught.
     */
    protected void readAdvertisementId()
    {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String advertisementId = "";

                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());

                    if (idInfo != null) {
                        Log.i(TAG, String.format("Advertisement can be used: %s", !idInfo.isLimitAdTrackingEnabled()));

                        advertisementId = !idInfo.isLimitAdTrackingEnabled() ? idInfo.getId() : "";
                    }
                    else
                    {
                        Log.i(TAG, "Can't read AdvertisingClientId");
                    }

                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // The id stays "" after any of these failures, so an empty id still reaches
                    // ClientManager.
                    Log.e(TAG, String.format("Error by reading advertisement settings. %s", Log.getStackTraceString(e)));
                }

                Log.i(TAG, String.format("Advertisement Id is: %s", advertisementId));
                ClientManager.setAdId(advertisementId);
            }
        };

        thread.start();
    }
}
