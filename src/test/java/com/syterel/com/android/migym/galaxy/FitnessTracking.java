package com.syterel.com.android.migym.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.migym.memberme.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import standin.FitnessApi;

/**
 * The way a member reaches fitness tracking in the tests: the chain's data (as the stand-in cloud
 * serves it) switches the feature on, the app starts, the member picks a gym and opens the
 * drawer's "Fitness Tracking" row. Each test logs in with an account of its own.
 */
public class FitnessTracking {

    private static final File CHAIN_ZIP = new File("stubs/backend/data/demogym/migym.sqlite.zip");

    /** Serves the chain data with netpulse_one_enabled set as given. */
    public static void feature(boolean enabled) throws Exception {
        byte[] zip = Files.readAllBytes(CHAIN_ZIP.toPath());
        if (enabled) {
            File db = File.createTempFile("chain", ".sqlite");
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            ZipEntry entry = in.getNextEntry();
            Files.write(db.toPath(), readAll(in));
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            sql.execSQL("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'netpulse_one_enabled'");
            sql.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zipOut = new ZipOutputStream(out);
            zipOut.putNextEntry(new ZipEntry(entry.getName()));
            zipOut.write(Files.readAllBytes(db.toPath()));
            zipOut.close();
            zip = out.toByteArray();
            db.delete();
        }
        Host.backend().cloud.put("demogym", zip);
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static FitnessApi api() throws Exception {
        return Host.backend().fitness;
    }

    /** A new account on the stand-in, so that no test sees another's goals and workouts. */
    public static FitnessApi.Account account() throws Exception {
        String id = UUID.randomUUID().toString().substring(0, 8);
        return api().account(id, id + "@demofitness.example", "1357", "Robin", "Fox");
    }

    /**
     * From the launch: picks the Riverside gym, opens the drawer with a tap on the title and
     * takes its Fitness Tracking row.
     */
    public static Host openDashboard() throws Exception {
        Host host = Host.launch().run();
        assertTrue(host.tap("Demo Fitness Riverside"));
        host.run();
        assertTrue(host.text(), host.tapDrawer("Fitness Tracking"));
        host.run();
        assertEquals(DashboardActivity.class, host.current().getClass());
        return host;
    }

    /**
     * Plays the frames of the drawer's slide: the drawer moves as it is drawn (computeScroll), and
     * nothing draws the window under Robolectric unless asked to.
     */
    private static void slide(Host host) {
        View decor = host.current().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /** Logs in from the dashboard and comes back to it. */
    public static Host logIn(Host host, FitnessApi.Account account) throws Exception {
        host.tap("Log in");
        host.run();
        type(host, R.id.g_login_username, account.memberId);
        type(host, R.id.g_login_password, account.passcode);
        host.current().findViewById(R.id.g_login_button).performClick();
        host.run();
        assertEquals(DashboardActivity.class, host.current().getClass());
        return host;
    }

    /** The device's back key. */
    public static void back(Host host) throws Exception {
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run();
    }

    public static void type(Host host, int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    public static String text(Host host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** The message of the dialog on top, or null when none is showing. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses a button (YES is the positive one) of the dialog on top. */
    public static void answer(Host host, int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        host.run();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE;
}
