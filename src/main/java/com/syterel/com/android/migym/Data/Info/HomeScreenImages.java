/*
 * Plain Serializable holder for one home-screen gallery picture: an int id, a caption and an image
 * URL string, each read and written through its own getter and setter with no checks.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * One picture of the home screen gallery tile (Home_Screen_Images table).
 */
public class HomeScreenImages implements Serializable {

    private int id;
    private String caption;
    /**
     * A single String. The id starts at 0 and the strings start null until their setters run.
     */
    private String homeScreenImageUrls;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getHomeScreenImageUrls() {
        return homeScreenImageUrls;
    }

    public void setHomeScreenImageUrls(String homeScreenImageUrls) {
        this.homeScreenImageUrls = homeScreenImageUrls;
    }
}
