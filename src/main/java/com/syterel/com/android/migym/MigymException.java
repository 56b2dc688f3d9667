package com.syterel.com.android.migym;

/**
 * The app's own checked exception.
 */
public class MigymException extends Exception {

    private static final long serialVersionUID = 1L;

    public MigymException(String message) {
        super(message);
    }

}
