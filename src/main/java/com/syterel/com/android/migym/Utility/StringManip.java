package com.syterel.com.android.migym.Utility;

/**
 * Small string helpers for the YouTube feed page.
 */
public class StringManip {

    public StringManip() {
    }

    /**
     * Drops everything up to and including the first delimiter and returns the rest, trimmed: a
     * video title "MiGym - Morning spin" with "-" gives "Morning spin". A text without the
     * delimiter comes back unchanged.
     */
    public String splitWith(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        if (index < 0) {
            return text;
        }
        return text.substring(index + delimiter.length()).trim();
    }
}
