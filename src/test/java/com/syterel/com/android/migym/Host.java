package com.syterel.com.android.migym;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.ArrayList;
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
    private Activity current;
    private int shots;

    /** Starts the stand-in once; call before the app is created (a test's @BeforeClass). */
    public static synchronized StandInBackend backend() throws IOException {
        if (backend == null) {
            backend = new StandInBackend().start();
            System.setProperty(MiGymApplication.PARSE_SERVER_SETTING, backend.url("parse/"));
        }
        return backend;
    }

    /** Points the app's address settings at the stand-in backend. */
    public static void pointAppAtBackend() throws IOException {
        StandInBackend server = backend();
        GymConstants.S3_URL_PRODUCTION = server.url("cloud/");
        GymConstants.CALENDAR_ADD = server.url("calendar/%1$s/log/addToCalendar");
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

    /** Starts the launcher activity as Android does, from the manifest's MAIN/LAUNCHER entry. */
    public static Host launch() throws IOException {
        endRun();
        resetStatics();
        pointAppAtBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Host host = new Host();
        host.start(intent);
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

    /** Starts an activity from an intent, as the system would, and makes it the current screen. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            running.add(controller);
            // Once its first frame is up, the window of the shown activity gets the focus.
            idle(Duration.ofMillis(17));
            if (!current.isFinishing()) {
                controller.windowFocusChanged(true);
            }
            screens.add(current);
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app until nothing happens for a while: advances the clock in half-second steps,
     * lets background threads finish, runs started services and follows started activities.
     */
    public Host run() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 12; round++) {
            idle(Duration.ofMillis(500));
            Thread.sleep(25);
            quiet = step() ? 0 : quiet + 1;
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

    /** Runs the started services and follows the started activities once; true if anything ran. */
    public boolean step() {
        Application app = RuntimeEnvironment.getApplication();
        boolean progress = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            progress = true;
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                start(next);
            } else {
                outside.add(next);
            }
            progress = true;
        }
        return progress;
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

    /** The text of every visible TextView on the current screen, one per line. */
    public String text() {
        return text(current.getWindow().getDecorView());
    }

    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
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

    /**
     * Clicks the first visible view showing this text: the view, its clickable parent, or its row
     * in a list; false if there is none.
     */
    public boolean tap(String label) {
        View view = find(current.getWindow().getDecorView(), label);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            view = parent;
        }
        return view != null && view.performClick();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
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
