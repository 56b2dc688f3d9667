/*
 * Stand-in for the Flurry analytics agent (the served 12.x lacks onPageView): it logs each call
 * to android.util.Log and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Unlike Flurry, build starts no session and only logs the API key when logging was enabled. Every
 * other call just writes one line under this tag.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (logEnabled) {
                Log.println(logLevel, TAG, "init " + apiKey);
            }
        }
    }

    public static void setReportLocation(boolean report) {
        Log.i(TAG, "report location " + report);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }
}
