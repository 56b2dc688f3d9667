package com.syterel.com.android.migym;

/**
 * Implemented by the screens: shows the data again after a database download.
 */
public interface RefreshInterface {

    void refreshScreen();

}
