package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MiGymStartTest {

    /** Runs the main looper (timers, posted work) until the activity starts another one. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    text.append(visibleText(group.getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    @Test
    public void splashWithTwoGymsAndNoneChosenOpensTheGymList() throws Exception {
        MiGym splash = Robolectric.buildActivity(MiGym.class).setup().get();

        Intent next = nextStarted(splash);

        assertNotNull("the splash opened no screen", next);
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        Activity locations = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = visibleText(locations.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Demo Fitness Downtown") && shown.contains("Demo Fitness Riverside"));
    }
}
