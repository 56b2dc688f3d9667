package com.syterel.com.android.migym;

/**
 * Holds the lock that serializes every read and write of the app's SQLite files, including the
 * unzip that replaces them after a download.
 */
public class DatabaseHandler {

    public static final Object lockObject = new Object();

}
