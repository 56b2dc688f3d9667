package com.syterel.com.android.migym;

/**
 * Told how reading a YouTube feed ended when it gave no videos.
 */
public interface YoutubeDownloadComplete {

    void onNoVideoFound();

    void onParsingError();

}
