/*
 * Checks the News screen reached from the drawer after a gym is picked in the gym list. Categories
 * start collapsed and open to their pages, and subcategories are indented by depth and collapse
 * with their parent. A page loads its content into the WebView, and without a network it shows the
 * no-network text instead.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /** Opens News from the drawer for the gym picked in the gym list. */
    static Host openNews(String gym) throws Exception {
        // Without a stored gym the launch stops on the gym list, so the gym name can be tapped
        // there.
        Host host = Host.launch().run();
        host.tap(gym);
        host.run().tapDrawer("News");
        host.run();
        return host;
    }

    @Test
    public void aCategoryOpensToItsPagesAndAPageOpensInTheWebView() throws Exception {
        Host host = openNews("Demo Fitness Riverside");
        assertEquals(NewsActivity.class, host.current().getClass());
        // Pages stay hidden until their category is tapped.
        assertFalse(host.text(), host.text().contains("Pool reopening"));

        host.tap("Club news");
        host.run().tap("Pool reopening");
        host.run();

        WebView page = (WebView) host.root().findViewById(R.id.webview);
        // The shadow's last loaded data is the HTML given to the WebView, so the page body can be
        // checked without rendering.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("The pool reopens on Monday."));
    }

    @Test
    public void subcategoriesIndentAndCollapseWithTheirParentAndPagesNeedTheNetwork() throws Exception {
        Host host = openNews("Demo Fitness City Centre");
        host.tap("Club news");
        host.run().tap("Holiday hours");
        host.run();
        String shown = host.text();
        // The dash prefixes in the screen text mark depth: "---" for a subcategory and "------"
        // for one nested under it.
        assertTrue(shown, shown.contains("---\nHoliday hours") && shown.contains("------\nWinter holidays")
                && shown.contains("New spin bikes"));

        host.tap("Club news");
        host.run();
        // Tapping the parent again hides both levels beneath it.
        assertFalse(host.text(), host.text().contains("Holiday hours") || host.text().contains("Winter holidays"));

        host.tap("Club news");
        // The active network is cleared after the category is reopened and before the page is
        // tapped, so only opening the page meets the missing network.
        shadowOf((ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.run().tap("New spin bikes");
        host.run();
        assertTrue(host.text(), host.text().contains(host.current().getString(R.string.no_network)));
    }
}
