package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.Views.ScheduleScreens;
import com.syterel.com.migym.memberme.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a member does on the way to a booking, for the reservation tests. */
public class BookingSteps {
    public static final String MEMBER = "jo smith", PASSWORD = "river side 7";

    /**
     * Starts the app with this member's booking login stored (as an earlier login leaves it; null
     * for none), picks the Riverside gym and opens its schedule.
     */
    public static Host schedule(String member, String password) throws Exception {
        if (member != null) {
            Preferences.savEZFacilityUserToPreference(RuntimeEnvironment.getApplication(), member, password);
        }
        Host host = Host.launchAt("Demo Fitness Riverside");
        host.tap("Schedule");
        return host.run();
    }

    /**
     * Taps the reserve control of the first schedule row of this class that shows one, scrolling the
     * by-date list down (as a finger would) while the rows on screen have none: which class comes
     * next depends on the day.
     */
    public static void reserve(Host host, String className) throws Exception {
        ListView list = (ListView) ScheduleScreens.page(host.current(), 0).findViewById(android.R.id.list);
        for (int scroll = 0; scroll < 10; scroll++) {
            List<View> names = new ArrayList<View>();
            findAll(host.current().getWindow().getDecorView(), className, names);
            for (View row : names) {
                while (row.findViewById(R.id.reserveLayout) == null) {
                    row = (View) row.getParent();
                }
                if (row.findViewById(R.id.reserveLayout).getVisibility() == View.VISIBLE) {
                    row.findViewById(R.id.reserveLayout).performClick();
                    host.run();
                    return;
                }
            }
            list.setSelection(list.getLastVisiblePosition());
            host.run();
        }
        throw new AssertionError("no row of " + className + " to reserve in " + host.text());
    }

    /** Types the name and password into the top login screen and taps its log in button. */
    public static void logIn(Host host, String member, String password) throws Exception {
        ((EditText) top(host, R.id.edt_mindbody_login_username)).setText(member);
        ((EditText) top(host, R.id.edt_mindbody_login_password)).setText(password);
        top(host, R.id.btn_mindbody_login_login).performClick();
        host.run();
    }

    /** The view with this id on the screen added last (the flow adds its screens on top). */
    public static View top(Host host, int id) {
        List<View> found = new ArrayList<View>();
        collect(host.current().getWindow().getDecorView(), id, found);
        return found.get(found.size() - 1);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The text of the dialogs on screen. */
    public static String dialogs() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append(Host.text(dialog.getWindow().getDecorView()));
            }
        }
        return text.toString();
    }

    /** Taps the view showing this text in the dialogs on screen (the last one first). */
    public static void tapInDialog(Host host, String label) throws Exception {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View view = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), label) : null;
            while (view != null && !view.isClickable()) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
                host.run();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in " + dialogs());
    }

    static View find(View view, String label) {
        List<View> found = new ArrayList<View>();
        findAll(view, label, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void findAll(View view, String label, List<View> found) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), label, found);
        }
    }
}
