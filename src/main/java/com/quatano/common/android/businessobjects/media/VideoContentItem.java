package com.quatano.common.android.businessobjects.media;

/**
 * The current video as the page described it, and the duration the player found.
 */
public class VideoContentItem {

    private String url;
    private String title;
    private String pictureUrl;
    private String encoding;
    private int duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Duration in milliseconds; negative when the player knows none.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * A live stream has no duration: android.media.MediaPlayer answers -1 for it.
     */
    public boolean isLivestream() {
        return duration < 0;
    }
}
