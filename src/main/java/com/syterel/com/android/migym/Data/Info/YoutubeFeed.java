/*
 * Serializable holder for one feed entry, filled by setters and read back by getters. All seven
 * fields are Strings that start null and are stored without parsing or checks.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * One video of the gym's YouTube feed (YoutubeFeedData): title, uploader, thumbnails, the link that
 * opens it and its view count. position is its place in the feed.
 */
public class YoutubeFeed implements Serializable {

    /**
     * Held as text, so sorting by it compares characters: "10" comes before "9" unless the caller
     * parses it to a number first.
     */
    private String position;
    private String title;
    private String channelName;
    private String thumbnailSq;
    private String thumbnailHq;
    private String videoUrl;
    /**
     * Stays as text, so any number formatting or parsing is left to the caller.
     */
    private String viewCounts;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getThumbnailSq() {
        return thumbnailSq;
    }

    public void setThumbnailSq(String thumbnailSq) {
        this.thumbnailSq = thumbnailSq;
    }

    public String getThumbnailHq() {
        return thumbnailHq;
    }

    public void setThumbnailHq(String thumbnailHq) {
        this.thumbnailHq = thumbnailHq;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getViewCounts() {
        return viewCounts;
    }

    public void setViewCounts(String viewCounts) {
        this.viewCounts = viewCounts;
    }
}
