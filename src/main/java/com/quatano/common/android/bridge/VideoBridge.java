/*
 * A single process-wide instance carries the page's string-named video commands from doAction to
 * the one registered IPlayer. It also keeps the VideoContentItem that the page fills in with
 * setVideoUrl, setVideoMetadata and setVideoEncoding. Player commands are dropped silently while
 * no player is set, and videoPlay also waits for a URL. Numeric parameters go through
 * Integer.parseInt, so text that is not a number throws NumberFormatException back to the caller.
 */
package com.quatano.common.android.bridge;

import android.view.Gravity;

import com.quatano.common.android.businessobjects.media.VideoContentItem;
import com.quatano.common.android.media.IPlayer;
import com.quatano.common.android.media.IVideoTracking;

import java.util.Locale;

/**
 * Carries the page's video actions to the registered player. Positions handed to videoPlay and
 * videoSeekTo are milliseconds; getVideoPosition and getVideoDuration answer whole seconds.
 */
public class VideoBridge {

    /**
     * Created eagerly. MekBaseJSInterface reaches it through getInstance for every action that the
     * base does not handle itself.
     */
    private static final VideoBridge instance = new VideoBridge();

    private IPlayer player;
    private VideoContentItem videoContentItem;
    private IVideoTracking videoTracking;

    private VideoBridge() {
    }

    public static VideoBridge getInstance() {
        return instance;
    }

    public IPlayer getPlayer() {
        return player;
    }

    public void setPlayer(IPlayer player) {
        this.player = player;
    }

    /**
     * True once a player is registered and a video URL has been handed to it.
     */
    public boolean isPlayerValid() {
        return player != null && videoContentItem != null && videoContentItem.getUrl() != null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public String getVideoPosition() {
        // Integer division truncates, so 61999 ms answers "61"; with no player the answer is "0".
        return String.valueOf(player == null ? 0 : player.getPosition() / 1000);
    }

    public VideoContentItem getVideoContentItem() {
        return videoContentItem;
    }

    public IVideoTracking getVideoTracking() {
        return videoTracking;
    }

    public void videoPlay(String milliseconds) {
        if (isPlayerValid()) {
            // The start position comes from the page as text, such as "90000" for 90 seconds in.
            player.play(videoContentItem, Integer.parseInt(milliseconds));
        }
    }

    public void videoPause() {
        if (player != null) {
            player.pause();
        }
    }

    public void videoResume() {
        if (player != null) {
            player.resume();
        }
    }

    public void videoStop() {
        if (player != null) {
            player.stop();
        }
    }

    public void videoShow() {
        if (player != null) {
            player.show();
        }
    }

    public void videoHide() {
        if (player != null) {
            player.hide();
        }
    }

    /**
     * Runs one of the page's video actions; getters answer their value, all others "".
     */
    public String doAction(String method, String[] parameter) {
        switch (method) {
            case "setVideoUrl":
                // Each setter reads fixed indexes of parameter, so an array that is too short
                // throws ArrayIndexOutOfBoundsException.
                currentItem().setUrl(parameter[0]);
                break;
            case "setVideoMetadata":
                currentItem().setTitle(parameter[0]);
                currentItem().setPictureUrl(parameter[1]);
                break;
            case "setVideoEncoding":
                currentItem().setEncoding(parameter[0]);
                break;
            case "videoPlay":
                videoPlay(parameter[0]);
                break;
            case "videoPause":
                videoPause();
                break;
            case "videoResume":
                videoResume();
                break;
            case "videoStop":
                videoStop();
                break;
            case "videoSeekTo":
                if (player != null) {
                    // MekMediaPlayer ignores a seek that comes before its player is prepared.
                    player.seekTo(Integer.parseInt(parameter[0]));
                }
                break;
            case "getVideoPosition":
                return getVideoPosition();
            case "getVideoDuration":
                // A negative duration, such as the -1 of a live stream or of a player that is not
                // prepared, answers "0"; 125500 ms answers "125".
                return String.valueOf(player == null ? 0 : Math.max(player.getDuration(), 0) / 1000);
            case "videoShow":
                videoShow();
                break;
            case "videoHide":
                videoHide();
                break;
            case "setSizedWindow":
                // gravity, x, y, width, height, x offset, y offset
                if (player != null) {
                    // The offsets are added to the position. For
                    // "bottom|right","10","20","640","360","5","-4" this gives gravity
                    // BOTTOM|RIGHT, x 15, y 16 and a 640x360 window, so seven entries are needed.
                    player.setSizedWindow(parseGravity(parameter[0]),
                            Integer.parseInt(parameter[1]) + Integer.parseInt(parameter[5]),
                            Integer.parseInt(parameter[2]) + Integer.parseInt(parameter[6]),
                            Integer.parseInt(parameter[3]), Integer.parseInt(parameter[4]));
                }
                break;
            case "setFullscreen":
                if (player != null) {
                    player.setFullscreen();
                }
                break;
        }
        // Unknown method names also end here and answer "".
        return "";
    }

    private VideoContentItem currentItem() {
        // Created on the first setter and never cleared here, so fields from an earlier video stay
        // until the page overwrites them.
        if (videoContentItem == null) {
            videoContentItem = new VideoContentItem();
        }
        return videoContentItem;
    }

    /**
     * Reads gravity names joined by '|', such as "bottom|right"; unknown names count as none,
     * which places the window at the top left.
     */
    private static int parseGravity(String gravity) {
        int result = Gravity.NO_GRAVITY;
        // Locale.ROOT keeps the lowercasing independent of the device language. "Bottom | Right"
        // splits into "bottom " and " right", which trim to BOTTOM|RIGHT.
        for (String name : gravity.toLowerCase(Locale.ROOT).split("\\|")) {
            switch (name.trim()) {
                case "top": result |= Gravity.TOP; break;
                case "bottom": result |= Gravity.BOTTOM; break;
                case "left": result |= Gravity.LEFT; break;
                case "right": result |= Gravity.RIGHT; break;
                case "center_vertical": result |= Gravity.CENTER_VERTICAL; break;
                case "center_horizontal": result |= Gravity.CENTER_HORIZONTAL; break;
                case "center": result |= Gravity.CENTER; break;
            }
        }
        return result;
    }
}
