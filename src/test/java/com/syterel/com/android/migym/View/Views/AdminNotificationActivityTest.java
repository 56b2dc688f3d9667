/*
 * Seeds the chain's notification history in the backend with notices of chosen ages, then opens
 * the notifications screen from Riverside's drawer. The checks run on the screen's text: at most
 * the newest ten notices appear, each with its date and time, and notices older than about a month
 * are left out.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.NotificationHistoryApi;

@RunWith(RobolectricTestRunner.class)
public class AdminNotificationActivityTest {
    /**
     * The long suffix keeps products such as (40 * 24 + i) * HOUR in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** The chain's history on the stand-in (afresh for each test): these notices, sent to the whole chain. */
    static void history(String notice, long... ago) throws Exception {
        NotificationHistoryApi history = Host.backend().notifications;
        for (int i = 0; i < ago.length; i++) {
            // Notice i + 1 is sent ago[i] milliseconds before now, so with rising ages "Notice 1"
            // is the newest.
            history.send("demogym", "", notice + " " + (i + 1), System.currentTimeMillis() - ago[i]);
        }
    }

    static Host openNotifications() throws Exception {
        Host host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        host.run().tapDrawer("Notifications");
        host.run();
        assertEquals(AdminNotificationActivity.class, host.current().getClass());
        return host;
    }

    @Test
    public void theListShowsTheNewestTenOfTheChainsHistoryWithDateAndTime() throws Exception {
        // These are eleven notices an hour apart, from 1 to 11 hours old, so the eleventh is the
        // one the limit of ten must cut.
        long[] ago = new long[11];
        for (int i = 0; i < ago.length; i++) {
            ago[i] = (i + 1) * HOUR;
        }
        history("Notice", ago);
        Date newest = new Date(System.currentTimeMillis() - HOUR);

        String shown = openNotifications().text();

        assertTrue(shown, shown.contains("Notice 1\n" + new SimpleDateFormat("M/d/yy", Locale.US).format(newest)
                + "\n" + new SimpleDateFormat("h:mm a", Locale.US).format(newest) + "\n"));
        // The trailing newline keeps "Notice 1" from matching "Notice 10", and keeps this check
        // from matching "Notice 100".
        assertTrue(shown, shown.contains("Notice 10\n"));
        assertFalse(shown, shown.contains("Notice 11"));
    }

    @Test
    public void notificationsOlderThanAMonthAreNotShownAndNoneLeavesThePlaceholder() throws Exception {
        long[] ago = new long[12];
        for (int i = 0; i < ago.length; i++) {
            // The ages are 40 days plus 0 to 11 hours, all past a month, so nothing qualifies and
            // the empty-list text must show.
            ago[i] = (40 * 24 + i) * HOUR;
        }
        history("Old notice", ago);

        Host host = openNotifications();

        String shown = host.text();
        assertTrue(shown, shown.contains(host.current().getString(R.string.admin_notification_no_message)));
        assertFalse(shown, shown.contains("Old notice"));
    }
}
