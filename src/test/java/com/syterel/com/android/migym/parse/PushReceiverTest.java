/*
 * Robolectric tests of how a pushed message is handled, depending on whether the app is in front
 * and on what the payload carries. A news push naming a chain, gym and page while the app is in
 * front asks first, and Yes opens that page. A plain alert in the background is stored and posted
 * as a notification, and opening the notification shows the list. A plain alert in front is listed
 * at once, with no asking screen. host.run() follows each push or tap so that queued work ends
 * before the checks.
 */
package com.syterel.com.android.migym.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.Push;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.HomeActivity;
import com.syterel.com.android.migym.View.Views.NewsActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }


    @Test
    public void aNewsPushWithTheAppInFrontAsksFirstAndYesOpensThePushedPage() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");

        Push.deliver("{\"alert\":\"The pool reopens\",\"page\":\"13\",\"chainId\":\"demogym\",\"gymId\":\"102\","
                + "\"gymName\":\"Demo Fitness Riverside\"}");
        host.run();
        assertEquals(PushActivity.class, host.current().getClass());
        // The question names the gym from the payload's gymName field.
        assertTrue(host.text(), host.text().contains("You have a new news from Demo Fitness Riverside"));

        host.tap("Yes");
        host.run();
        assertEquals(NewsActivity.class, host.current().getClass());
        WebView page = (WebView) host.root().findViewById(R.id.webview);
        // Page 13's content is expected to reach the WebView through loadData, so the shadow's
        // last loaded data holds its text.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("The pool reopens on Monday."));
    }

    @Test
    public void aPushInTheBackgroundIsStoredAndItsNotificationOpensTheListAfterWhichHomeShowsPromotions()
            throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");
        // leaveApp puts the app in the background before delivery, so the push becomes a
        // notification instead of a screen.
        Push.leaveApp();

        Push.deliver("{\"alert\":\"Pool closed on Monday\"}");
        host.run();
        List<Notification> posted = shadowOf((NotificationManager) host.current()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Pool closed on Monday", shadowOf(posted.get(0)).getContentText());
        assertEquals(HomeActivity.class, host.current().getClass());
        // The app stays on HomeActivity, and the preference records that an unread message exists.
        assertTrue(Preferences.doesNewNotificationExist(host.current()));

        Push.openNotification();
        host.run();
        assertEquals(AdminNotificationActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Pool closed on Monday"));

        host.tapDrawer("Home");
        host.run();
        // Back on Home the "Offers" section shows and the alert's text does not.
        assertTrue(host.text(), host.text().contains("Offers") && !host.text().contains("Pool closed on Monday"));
    }

    @Test
    public void aPushWithoutAChainWithTheAppInFrontIsStoredAndListedAtOnce() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");

        Push.deliver("{\"alert\":\"Towels are at the front desk\"}");
        host.run();

        assertEquals(AdminNotificationActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Towels are at the front desk"));
        // Every screen that was started is checked, because a PushActivity may have been opened
        // and already finished; only one that is still running fails the test.
        for (Activity screen : host.screens) {
            assertFalse(screen instanceof PushActivity && !screen.isFinishing());
        }
    }
}
