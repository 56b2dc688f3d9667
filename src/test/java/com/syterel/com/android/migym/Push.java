package com.syterel.com.android.migym;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays Android's part in a Parse push: delivers the push broadcast to the app as the Parse
 * service hands it on (action com.parse.push.intent.RECEIVE, the JSON in the extra
 * "com.parse.Data"), lets the user leave the app for the launcher, and taps the notification the
 * app posted. In the launch these are the taps "push" (the JSON of -Dlaunch.push), "launcher" and
 * "notification".
 */
public class Push {

    /** Broadcasts the push; host.run() then plays what the app does with it. */
    public static void deliver(String json) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("com.parse.Data", json);
        app.sendBroadcast(intent);
    }

    /** The user goes to the launcher: another app's screen is the top task now. */
    public static void leaveApp() {
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(activityManager()).setTasks(Collections.singletonList(launcher));
    }

    /** Taps the newest notification the app posted, which brings the user back into the app. */
    public static boolean openNotification() throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            return false;
        }
        shadowOf(activityManager()).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
        posted.get(posted.size() - 1).contentIntent.send();
        return true;
    }

    /** Acts out a launch tap that belongs to a push ("push", "launcher", "notification"); null for others. */
    static Boolean act(String tap) throws PendingIntent.CanceledException {
        if ("push".equals(tap)) {
            deliver(System.getProperty("launch.push", "{\"alert\":\"New alert!\"}"));
            return true;
        } else if ("launcher".equals(tap)) {
            leaveApp();
            return true;
        } else if ("notification".equals(tap)) {
            return openNotification();
        }
        return null;
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
