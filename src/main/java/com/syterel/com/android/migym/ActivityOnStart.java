package com.syterel.com.android.migym;

/**
 * Implemented by the screens: builds the screen's own views once the shared drawer and action
 * bar are set up.
 */
public interface ActivityOnStart {

    void activityInitialzation();

}
