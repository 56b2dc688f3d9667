package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Reaches the class schedule from the launch as a member does (gym list, Home, the Schedule tile)
 * and finds and taps views in any window, the schedule's dialogs included.
 */
public final class ScheduleScreens {

    /** Any class of the Riverside gym, as a pattern: which comes first on its schedule depends on the day. */
    public static final String RIVERSIDE_CLASS = "(HIIT Circuit|Pilates Core|Zumba Party)";

    private ScheduleScreens() {
    }

    /**
     * Launches the app, picks the gym on the gym list and opens its schedule from Home, as a member
     * who has seen the schedule's first-run tips (their showing moves the list).
     */
    public static Host openSchedule(String gymName) throws Exception {
        return openSchedule(gymName, true);
    }

    public static Host openSchedule(String gymName, boolean tipsSeen) throws Exception {
        Host host = Host.launch().run();
        if (tipsSeen) {
            Preferences.setDidViewToolBarInfoPopup(host.current());
            Preferences.setDidViewMySchedulesInfoPopup(host.current());
        }
        assertTrue(gymName, host.tap(gymName));
        host.run();
        assertTrue(host.text(), host.tap("Schedule"));
        host.run();
        // The by-date list scrolls to the next class 800 ms (on a clock of its own) after it shows.
        Thread.sleep(1000);
        host.run();
        assertEquals(SchedulesActivity.class, host.current().getClass());
        return host;
    }

    /**
     * Lets the delayed work a schedule screen started (its scroll to the next class, on a clock of
     * its own) run while the test's windows are still up; call it when a test ends.
     */
    public static void settle() throws InterruptedException {
        Thread.sleep(1000);
        Host.idle(Duration.ofSeconds(1));
    }

    private static final String CHAIN = "demogym";
    private static final String CHAIN_ZIP = "stubs/backend/data/" + CHAIN + "/migym.sqlite.zip";

    /** A copy of the stand-in's chain database with the statements applied. */
    public static File chainDatabase(String... statements) throws Exception {
        File database = File.createTempFile("chain", ".sqlite");
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(CHAIN_ZIP))))) {
            in.getNextEntry();
            Files.copy(in, database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
        return database;
    }

    /**
     * Publishes a new chain database on the stand-in's cloud storage: its own copy with the
     * statements applied (the chain changing its features or classes).
     */
    public static void serveChainDatabase(String... statements) throws Exception {
        File database = chainDatabase(statements);
        String entryName;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(CHAIN_ZIP))))) {
            entryName = in.getNextEntry().getName();
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(entryName));
            Files.copy(database.toPath(), out);
            out.closeEntry();
        }
        database.delete();
        Host.backend().cloud.put(CHAIN, zip.toByteArray());
    }

    /** Serves the stand-in's own copy of the chain database again. */
    public static void restoreChainDatabase() throws Exception {
        Host.backend().cloud.put(CHAIN, Files.readAllBytes(Paths.get(CHAIN_ZIP)));
    }

    /** The schedule page at this position (the pager keeps its other pages laid out too). */
    public static View page(Activity schedule, int position) {
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.viewpager);
        Fragment page = ((FragmentActivity) schedule).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page.getView();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }
}
