package com.syterel.com.android.migym;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.webkit.WebView;
import android.widget.TextView;

import com.parse.Parse;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.galaxy.proxy.GalaxyProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInBackend;

/**
 * Plays Android's part for the app under Robolectric: starts the stand-in backend, points the
 * app's address settings at it, starts the launcher activity from the manifest, runs the
 * services the app starts, advances the clock for its timers and follows each activity it
 * starts, giving its window the focus. Intents for other apps (browser, dialler, mail) are kept in
 * {@link #outside}.
 */
public class Host {
    private static StandInBackend backend;
    /** The activities of the app run started last; the next launch ends them. */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

    public final List<Intent> outside = new ArrayList<Intent>();
    public final List<Activity> screens = new ArrayList<Activity>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
    private Activity current;
    private ActivityController<? extends Activity> shown;
    private int shots;

    private static Object stateFor;
    /** Whether the host draws the screen's frames, see drawFrames. */
    private static boolean frames;

    /**
     * Starts the stand-in once (call it in a test's @BeforeClass, before the app is created, so the
     * Parse setting points at it). Its state starts afresh for each test: the first call in a test
     * resets it.
     */
    public static synchronized StandInBackend backend() throws IOException {
        if (backend == null) {
            backend = new StandInBackend().start();
            System.setProperty(MiGymApplication.PARSE_SERVER_SETTING, backend.url("parse/"));
        }
        Object app = RuntimeEnvironment.application;
        if (app != null && app != stateFor) {
            backend.reset();
            stateFor = app;
        }
        return backend;
    }

    /** Points the app's address settings at the stand-in backend. */
    public static void pointAppAtBackend() throws IOException {
        StandInBackend server = backend();
        GymConstants.S3_URL_PRODUCTION = server.url("cloud/");
        GymConstants.CALENDAR_ADD = server.url("calendar/%1$s/log/addToCalendar");
        GymConstants.YOUTUBE_URL_ONE = server.url("youtube/");
        GymConstants.MEMSHIP_LOGIN_API = server.url("member/%1$s/login");
        GymConstants.S3_URL_QA = server.url("cloud/qa/");
        GymConstants.BASE_URL_PRODUCTION = server.url("gymsearch/production?");
        GymConstants.BASE_URL_QA = server.url("gymsearch/qa?");
        GymConstants.MIND_BODY_API_PRODUCTION = GymConstants.MIND_BODY_API_TEST = server.url("migym/");
        GalaxyProxy.BASE_URL_PRODUCTION = server.url("fitness/" + GalaxyProxy.BRAND_PARAM);
        GymConstants.api = server.url("rewards/gymmembers");
        GymConstants.rewardApi = server.url("rewards/rewards");
        GymConstants.barcodeApi = server.url("rewards/barcodes/");
        // The chain data the stand-in cloud serves, its images at the stand-in's image host.
        File database = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chain.sqlite");
        for (String directory : new String[] {"demogym", "qa/demogym", "peakgym"}) {
            server.cloud.put(directory, chainData(new URL(server.url("cloud/" + directory + "/migym.sqlite.zip")).openStream(), database));
        }
    }

    /** Where the chain data's images are: a host out of reach here, served by the stand-in's image host. */
    private static final String CHAIN_IMAGES = "https://demofitness.example/img/";

    /**
     * The zipped chain database with these SQL statements run on it and its image addresses at the
     * stand-in's image host, zipped again; the database stays in the file given.
     */
    private static byte[] chainData(InputStream zipped, File database, String... statements) throws IOException {
        String name;
        try (ZipInputStream in = new ZipInputStream(zipped)) {
            name = in.getNextEntry().getName();
            Files.copy(in, database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        String images = backend().url("images/");
        db.execSQL("UPDATE Promotions SET url = replace(url, ?, ?), share_url = replace(share_url, ?, ?)",
                new Object[] {CHAIN_IMAGES, images, CHAIN_IMAGES, images});
        db.close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            Files.copy(database.toPath(), out);
        }
        return zip.toByteArray();
    }

    private static Map<Field, Object> initialStatics;

    /**
     * Puts every static field of the app's classes back to the value it had when the classes were
     * first loaded, so that one test's singletons and settings do not leak into the next (all
     * tests share one class loader). Call it before the app starts; launch() does.
     */
    public static void resetStatics() throws IOException {
        if (initialStatics == null) {
            initialStatics = new HashMap<Field, Object>();
            Path classes = Paths.get("target/classes");
            List<Path> files;
            try (Stream<Path> walk = Files.walk(classes.resolve("com/syterel"))) {
                files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : files) {
                String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    for (Field field : Class.forName(name, true, Host.class.getClassLoader()).getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            initialStatics.put(field, copy(field.get(null)));
                        }
                    }
                } catch (Throwable e) {
                    // a class that cannot load here keeps its statics
                }
            }
        } else {
            for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
                try {
                    entry.getKey().set(null, copy(entry.getValue()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object value) {
        if (value instanceof HashMap) {
            return new HashMap((Map) value);
        } else if (value instanceof ArrayList) {
            return new ArrayList((List) value);
        } else if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        }
        return value;
    }

    /**
     * Gives the chain the bundled database changed by these SQL statements, both as the app's
     * local copy (as if an earlier refresh had stored it) and as the stand-in cloud's copy, so a
     * refresh keeps it. Call it before launch().
     */
    public static void useChainData(String... statements) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File database = new File(app.getFilesDir(), "demogym_migym.sqlite");
        backend().cloud.put("demogym", chainData(app.getAssets().open("demogym_migym.sqlite.zip"), database, statements));
    }

    /** Gets the app ready to start: fresh statics and stand-in state, addresses at the stand-in. */
    public static void prepare() throws IOException {
        endRun();
        resetStatics();
        pointAppAtBackend();
        // the device's own id, as every device has one (a test may give it another first)
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(settings, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(settings, Settings.Secure.ANDROID_ID, "4f2a9c0e7b1d3a55");
        }
        // Each launch is a fresh process on a device: Parse, whose state outlives a test here,
        // starts again with this test's application.
        try {
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            try {
                destroy.invoke(null);
            } catch (InvocationTargetException e) {
                // Its command cache may fail to stop; it has been let go, so the rest runs now.
                destroy.invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The intent Android starts the app with: the manifest's MAIN/LAUNCHER entry. */
    public static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Launches the app and picks this gym in the gym list, running until its screen settles. */
    public static Host launchAt(String gym) throws IOException, InterruptedException {
        Host host = launch().run();
        host.tap(gym);
        return host.run();
    }

    /** Starts the launcher activity as Android does. */
    public static Host launch() throws IOException {
        prepare();
        Host host = new Host();
        host.start(launchIntent());
        return host;
    }

    /**
     * Ends the activities of the run before, as a new app run does, so that the timers and work
     * they posted stop (pause clears what a screen's delayed work checks).
     */
    private static void endRun() {
        for (ActivityController<? extends Activity> controller : running) {
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a screen of the ended run that cannot close cleanly stays as it is
                }
            }
        }
        running.clear();
    }

    public Activity current() {
        return current;
    }

    /**
     * Starts an activity from an intent, as the system would, and makes it the current screen; the
     * screen it covers is paused and stopped, and destroyed if it has finished.
     */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> covered = shown;
            if (covered != null) {
                covered.pause();
            }
            shown = Robolectric.buildActivity(type, intent).create();
            // as Android does, an activity that finishes in onCreate is neither started nor shown
            if (!shown.get().isFinishing()) {
                shown.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            if (covered != null) {
                covered.stop();
                if (covered.get().isFinishing()) {
                    covered.destroy();
                }
            }
            current = shown.get();
            running.add(shown);
            // Once its first frame is up, the window of the shown activity gets the focus.
            idle(Duration.ofMillis(17));
            if (!current.isFinishing()) {
                shown.windowFocusChanged(true);
            }
            screens.add(current);
            controllers.put(current, shown);
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system saves the current screen's state and, as after the process was killed, builds the
     * screen again from that state; the new screen is current.
     */
    public Activity recreate() {
        Bundle state = new Bundle();
        controllers.get(current).pause().saveInstanceState(state).stop();
        shown = Robolectric.buildActivity(current.getClass(), current.getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().topActivityResumed(true);
        current = shown.get();
        running.add(shown);
        idle(Duration.ofMillis(17));
        shown.windowFocusChanged(true);
        screens.add(current);
        controllers.put(current, shown);
        return current;
    }

    /** Closes the app as a user leaving it would: the current screen is paused, stopped and destroyed. */
    public void close() {
        shown.pause().stop().destroy();
    }

    /**
     * Runs the app until nothing happens for a while: advances the clock in half-second steps,
     * lets background threads finish, runs started services and follows started activities.
     */
    public Host run() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 12; round++) {
            idle(Duration.ofMillis(500));
            frame();
            // The app's java.util.Timers run in real time (the home tiles flip in from 0.8 s, tile
            // texts change from 0.5 s), so a quiet spell of 12 rounds lasts over two seconds.
            Thread.sleep(200);
            quiet = step() || busy() ? 0 : quiet + 1;
        }
        return this;
    }

    /**
     * Runs the work the app posted on the main thread that falls due within the span, advancing the
     * clock. A screen that animates without end (a smooth scroll that cannot settle on its row posts
     * a frame for ever) gets a bounded share of the span, where the looper's idleFor would not return.
     */
    public static void idle(Duration span) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + span.toMillis();
        for (int task = 0; task < 2000; task++) {
            Duration next = main.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > end) {
                break;
            }
            main.runOneTask();
        }
        long now = SystemClock.uptimeMillis();
        if (now < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
        }
    }

    /**
     * Has the host draw the screen's frames as it runs the clock (the launch does), so view
     * animations run as on a device: Robolectric's own runner of them ends an animation without
     * drawing, which leaves a view removed with one (a fragment's page) drawn for ever.
     */
    public static void drawFrames() {
        ShadowView.setUseRealViewAnimations(true);
        frames = true;
    }

    /**
     * Draws a frame of the current screen and of a dialog over it at the clock's time: a pending
     * view animation starts at its first frame and ends, its listener told, at the first past its span.
     */
    private void frame() {
        if (!frames) {
            return;
        }
        for (View root : new LinkedHashSet<View>(Arrays.asList(current.getWindow().getDecorView(), root()))) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                try {
                    // the time a window's frame is drawn at, which its display sets on a device
                    Field info = View.class.getDeclaredField("mAttachInfo");
                    info.setAccessible(true);
                    Object window = info.get(root);
                    Field time = window.getClass().getDeclaredField("mDrawingTime");
                    time.setAccessible(true);
                    time.setLong(window, SystemClock.uptimeMillis());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** True while one of the app's AsyncTasks is still at work in the background. */
    private static boolean busy() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
    }

    /** Runs the started services and follows the started activities once; true if anything ran. */
    public boolean step() {
        Application app = RuntimeEnvironment.getApplication();
        boolean progress = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            progress = true;
        }
        // Robolectric hands out the most recently started activity first: take them in start order.
        List<Intent> started = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        for (Intent intent : started) {
            next = intent;
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                start(next);
            } else {
                outside.add(next);
            }
            progress = true;
        }
        // A finished screen gives way to the one below it, which resumes.
        for (int i = screens.size() - 1; current.isFinishing() && i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                current = screens.get(i);
                shown = controllers.get(current);
                shown.restart().resume();
                progress = true;
            }
        }
        return progress;
    }

    /** Gives the device a GPS fix at this position, with location access granted. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    private void runService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The window of the dialog showing over the current screen, else the current screen's. */
    public View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != current) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && owner == current) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    /** The text of every visible TextView on the showing dialog or else the current screen. */
    public String text() {
        return text(root());
    }

    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            // a web view shows the text of the page the app gave it, else its address (there is no web engine here)
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
                text.append(page(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data));
            } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
                text.append(page(shadowOf((WebView) view).getLastLoadData().data));
            } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                text.append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    text.append(text(group.getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /** A page's text without its markup, on a line. */
    private static String page(String data) {
        return data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\n";
    }

    /**
     * Clicks the first visible view showing this text: the view, its clickable parent, or its row
     * in a list; false if there is none.
     */
    public boolean tap(String label) {
        boolean tapped = tap(root(), label);
        // What the tap posts (a dialog's dismissal, for one) runs before the next look.
        shadowOf(Looper.getMainLooper()).idle();
        return tapped;
    }

    /** Clicks the first visible view under root showing this text, as tap(label) does. */
    public static boolean tap(View root, String label) {
        View view = find(root, label);
        boolean tapped = false;
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                tapped = list.performItemClick(view, position, list.getItemIdAtPosition(position));
                view = null;
                break;
            }
            view = parent;
        }
        return tapped || view != null && view.performClick();
    }

    /** Opens the current screen's drawer and taps its row showing this text; false if none. */
    public boolean tapDrawer(String label) {
        AdapterView<?> rows = drawerRows();
        for (int position = 0; rows != null && position < rows.getAdapter().getCount(); position++) {
            View row = drawerRow(rows, position);
            if (label.equals(text(row).trim())) {
                View clickable = clickable(row);
                return clickable != null ? clickable.performClick()
                        : rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /** Opens the current screen's drawer; its list of rows, or null without a drawer. */
    private AdapterView<?> drawerRows() {
        DrawerLayout drawer = (DrawerLayout) find(current.getWindow().getDecorView(), DrawerLayout.class);
        if (drawer == null) {
            return null;
        }
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the list in the drawer itself (a child with a gravity), not one on the screen under it
        AdapterView<?> rows = null;
        for (int i = 0; rows == null && i < drawer.getChildCount(); i++) {
            if (((DrawerLayout.LayoutParams) drawer.getChildAt(i).getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                rows = (AdapterView<?>) find(drawer.getChildAt(i), AdapterView.class);
            }
        }
        return rows;
    }

    /** The drawer's row at this position, the list scrolled to it as a user would. */
    private static View drawerRow(AdapterView<?> rows, int position) {
        if (position < rows.getFirstVisiblePosition() || position > rows.getLastVisiblePosition()) {
            rows.setSelection(position);
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        }
        int shown = position - rows.getFirstVisiblePosition();
        return shown >= 0 && shown < rows.getChildCount()
                ? rows.getChildAt(shown) : rows.getAdapter().getView(position, null, (ViewGroup) rows);
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the first visible view showing this text (or its row in a list), else the drawer's row. */
    public boolean longTap(String label) {
        View view = find(current.getWindow().getDecorView(), label);
        AdapterView<?> rows = view == null ? drawerRows() : null;
        for (int position = 0; rows != null && view == null && position < rows.getAdapter().getCount(); position++) {
            View row = drawerRow(rows, position);
            view = label.equals(text(row).trim()) ? find(row, label) : null;
        }
        while (view != null && !view.isLongClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                if (listener != null) {
                    listener.onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                }
                return listener != null;
            }
            view = parent;
        }
        if (view != null) {
            view.performLongClick();
        }
        return view != null;
    }

    /**
     * Types this text into the visible field showing this hint, or for "#n" into the n-th visible
     * field (from 1; for a field without a hint), of the showing dialog or else the current screen;
     * false if there is none.
     */
    public boolean type(String field, String text) {
        EditText view = field(field);
        if (view != null) {
            view.requestFocus();
            view.setText(text);
        }
        return view != null;
    }

    /** Presses the keyboard's action key (the field's IME action, else Done) on a field found as type() finds it. */
    public boolean enter(String field) {
        EditText view = field(field);
        if (view != null) {
            int action = view.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            view.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        }
        return view != null;
    }

    private EditText field(String field) {
        List<View> fields = new ArrayList<View>();
        visible(root(), EditText.class, fields);
        for (int i = 0; i < fields.size(); i++) {
            CharSequence hint = ((EditText) fields.get(i)).getHint();
            if (field.equals("#" + (i + 1)) || hint != null && field.contentEquals(hint)) {
                return (EditText) fields.get(i);
            }
        }
        return null;
    }

    /** Picks the item showing this text in the first visible spinner that has it, as a user's touch does; false if none. */
    public boolean pick(String item) {
        List<View> spinners = new ArrayList<View>();
        visible(root(), Spinner.class, spinners);
        for (View view : spinners) {
            Spinner spinner = (Spinner) view;
            for (int position = 0; position < spinner.getCount(); position++) {
                if (item.equals(text(((SpinnerAdapter) spinner.getAdapter()).getDropDownView(position, null, spinner)).trim())) {
                    spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    spinner.setSelection(position);
                    return true;
                }
            }
        }
        return false;
    }

    private static void visible(View view, Class<?> type, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visible(group.getChildAt(i), type, found);
            }
        }
    }

    /** Presses the device's Back key on the showing dialog or else the current screen. */
    public boolean back() {
        View window = root();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return true;
    }

    /**
     * Hands the current screen what the other app it started for a result last returns: the
     * camera a small photo in "data" (as without EXTRA_OUTPUT), any other app (the mail
     * chooser) RESULT_OK; false if no other app was started for a result (a permission request is
     * answered by allow()).
     */
    public boolean result() {
        ShadowActivity screen = shadowOf(current);
        ShadowActivity.IntentForResult started;
        while ((started = screen.getNextStartedActivityForResult()) != null) {
            ComponentName component = started.intent.getComponent();
            if (started.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())
                    && (component == null || !component.getPackageName().equals(current.getPackageName()))) {
                Intent data = null;
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                    Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                    photo.eraseColor(Color.DKGRAY);
                    data = new Intent().putExtra("data", photo);
                }
                screen.receiveResult(started.intent, Activity.RESULT_OK, data);
                return true;
            }
        }
        return false;
    }

    /**
     * Answers the current screen's request for permissions not yet granted as a user tapping
     * "Allow" does; false if it asks for none.
     */
    public boolean allow() {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        boolean asked = false;
        for (int i = 0; request != null && i < request.requestedPermissions.length; i++) {
            asked |= current.checkSelfPermission(request.requestedPermissions[i]) != PackageManager.PERMISSION_GRANTED;
        }
        if (asked) {
            shadowOf(current).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return asked;
    }

    /** The first visible view showing this text, else the first one described by it. */
    public static View find(View view, String label) {
        View shown = find(view, label, false);
        return shown != null ? shown : find(view, label, true);
    }

    private static View find(View view, String label, boolean byDescription) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byDescription ? view.getContentDescription() != null && label.contentEquals(view.getContentDescription())
                : view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, byDescription);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the current screen into target/screens/NN-Screen.png and returns the file. */
    public File screenshot() throws IOException {
        View root = current.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        File file = new File(folder, String.format("%02d-%s.png", ++shots, current.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
