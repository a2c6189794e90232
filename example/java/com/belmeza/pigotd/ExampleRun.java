/*
 * The host's part of the example: Robolectric stands in for the Android device that runs the game.
 * It starts the stand-in servers (StubServers), launches GameActivity, then taps, in order, the
 * visible views whose text equals each word of the system property "taps" (comma-separated), the
 * way a player's finger would: a touch at the view's centre in the top window (dialogs included).
 * After the launch and after each tap it lets the app run (main looper, background threads, time
 * passing) until it is quiet or a bound is reached, prints the visible texts of the top window and
 * saves a PNG of it under target/screens/.
 *
 * What Android itself does for an app and Robolectric leaves to its caller is done here: a started
 * activity is launched on top (the one below is paused, and resumed when the top one finishes), a
 * finished activity is destroyed and its result handed to the one that started it, and a service
 * that the manifest declares is created when it is bound. It checks nothing and answers nothing.
 */
package com.belmeza.pigotd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanex.stub.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    /** Time that passes per round while the app runs. */
    private static final long TICK_MS = 50;
    /** The app counts as quiet after this long with nothing to do. */
    private static final long QUIET_MS = 500;
    /** Longest wait after a launch or a tap. */
    private static final long STEP_LIMIT_MS = 30000;

    /** An activity the host runs, and who started it for which request code. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Screen caller;
        final Intent intent;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent,
                int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The running activities, bottom first. */
    private final List<Screen> mScreens = new ArrayList<Screen>();
    private Set<Thread> mHostThreads;
    private int mToastsShown;
    private int mShot;

    @Test
    public void run() throws Exception {
        StubServers.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            bindServices(app);
            mHostThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

            launch(new Intent(app, GameActivity.class), null, -1);
            settle();
            show("start");

            String taps = System.getProperty("taps", "");
            for (String word : taps.split(",")) {
                word = word.trim();
                if (word.isEmpty()) {
                    continue;
                }
                if (!tap(word)) {
                    System.out.println("== no visible view with the text \"" + word + "\"; the taps end here");
                    return;
                }
                settle();
                show(word);
            }
        } finally {
            StubServers.stop();
        }
    }

    // ---- services ----------------------------------------------------------------------------

    /**
     * Robolectric connects a bound service to the binder its host gives beforehand; so each
     * service that the manifest declares is created and bound here, as Android would on its
     * first bind.
     */
    @SuppressWarnings("unchecked")
    private void bindServices(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo service : info.services) {
            Class<? extends Service> cls;
            try {
                cls = (Class<? extends Service>) Class.forName(service.name);
            } catch (ClassNotFoundException e) {
                System.out.println("(the manifest's service " + service.name + " is not in the build)");
                continue;
            }
            ComponentName name = new ComponentName(app.getPackageName(), service.name);
            Intent intent = new Intent().setComponent(name);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        }
    }

    // ---- activities --------------------------------------------------------------------------

    private Screen top() {
        return mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Screen caller, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null && resolved.activityInfo != null) {
                name = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        if (name != null && app.getPackageName().equals(name.getPackageName())) {
            try {
                cls = (Class<? extends Activity>) Class.forName(name.getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            System.out.println("(started, but no app here handles it: " + intent + ")");
            return;
        }
        Screen below = top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        mScreens.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, intent,
                requestCode));
    }

    private void close(Screen screen) {
        ShadowActivity shadow = shadowOf(screen.activity);
        if (screen.resumed) {
            screen.controller.pause();
        }
        screen.controller.stop().destroy();
        mScreens.remove(screen);
        Screen caller = screen.caller;
        if (screen.requestCode >= 0 && caller != null && mScreens.contains(caller)) {
            shadowOf(caller.activity).receiveResult(screen.intent, shadow.getResultCode(),
                    shadow.getResultIntent());
        }
        Screen now = top();
        if (now != null && !now.resumed && !now.activity.isFinishing()) {
            now.controller.resume();
            now.resumed = true;
        }
    }

    /** What Android does between the app's own steps; true when there was something to do. */
    private boolean hostWork() {
        boolean did = false;
        for (Screen screen : new ArrayList<Screen>(mScreens)) {
            if (screen.activity.isFinishing()) {
                close(screen);
                did = true;
            }
        }
        Screen caller = top();
        ShadowActivity.IntentForResult started;
        while (caller != null
                && (started = shadowOf(caller.activity).getNextStartedActivityForResult()) != null) {
            launch(started.intent, caller, started.requestCode);
            did = true;
        }
        return did;
    }

    // ---- letting the app run ------------------------------------------------------------------

    /** A thread of the app (not the host's, not a stand-in server's) that is running now. */
    private boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread() || mHostThreads.contains(thread)
                    || thread.getState() != Thread.State.RUNNABLE) {
                continue;
            }
            // A thread with no Java frames (the native renderer's) runs no app code.
            boolean notApp = entry.getValue().length == 0;
            for (StackTraceElement frame : entry.getValue()) {
                String cls = frame.getClassName();
                if (cls.startsWith("sun.net.httpserver.") || cls.startsWith("com.pelsanex.stub.server.")) {
                    notApp = true;
                    break;
                }
            }
            if (!notApp) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper while time passes, doing the host's work, until nothing has happened
     * for QUIET_MS (no host work, no app thread running) or STEP_LIMIT_MS is over.
     */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + STEP_LIMIT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
            boolean busy = hostWork();
            busy |= appThreadRunning();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MS) {
                return;
            }
            Thread.sleep(TICK_MS);
        }
        System.out.println("(still busy after " + STEP_LIMIT_MS / 1000 + " s)");
    }

    // ---- windows ------------------------------------------------------------------------------

    private static WindowManager.LayoutParams params(View root) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        return params instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) params : null;
    }

    /**
     * The visible windows, bottom first. Windows stack in the order they were added, except that
     * an activity's own window stays below the windows (dialogs) of the same activity that were
     * added before it, as Android's window manager keeps them.
     */
    private static List<View> windows() {
        List<View> order = new ArrayList<View>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = params(root);
            int at = order.size();
            if (params != null && params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && params.token != null) {
                for (int i = 0; i < order.size(); i++) {
                    WindowManager.LayoutParams other = params(order.get(i));
                    if (other != null && other.token == params.token) {
                        at = i;
                        break;
                    }
                }
            }
            order.add(at, root);
        }
        List<View> shown = new ArrayList<View>();
        for (View root : order) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        return shown;
    }

    /**
     * The root view of the top window that takes input; a window that takes none (an input
     * error's popup) lies over it without hiding it.
     */
    private static View topWindow() {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            WindowManager.LayoutParams params = params(shown.get(i));
            if (params == null || (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return shown.get(i);
            }
        }
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new Rect());
    }

    private static void collect(View view, List<View> out) {
        if (!visible(view)) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static View find(View root, String word) {
        List<View> views = new ArrayList<View>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView && word.equals(((TextView) view).getText().toString().trim())) {
                return view;
            }
        }
        return null;
    }

    /** A touch, down and up, at the centre of the view's visible part, given to its window. */
    private boolean tap(String word) {
        View root = topWindow();
        View view = root == null ? null : find(root, word);
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        float x = rect.exactCenterX();
        float y = rect.exactCenterY();
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        return true;
    }

    private String windowName(View root) {
        for (Screen screen : mScreens) {
            if (screen.activity.getWindow().peekDecorView() == root) {
                return screen.activity.getClass().getName();
            }
        }
        return "a window over " + (top() == null ? "nothing" : top().activity.getClass().getName());
    }

    private static void printTexts(View root, String prefix) {
        List<View> views = new ArrayList<View>();
        collect(root, views);
        for (View view : views) {
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (view instanceof EditText) {
                System.out.println(prefix + "[" + (shown.isEmpty() ? "(" + text.getHint() + ")" : shown) + "]");
            } else if (!shown.isEmpty()) {
                System.out.println(prefix + shown.replace("\n", "\n" + prefix));
            }
        }
    }

    /** Prints the visible texts of the top window and saves a PNG of it. */
    private void show(String step) throws Exception {
        View root = topWindow();
        System.out.println("== " + (mShot == 0 ? "after the launch" : "after the tap \"" + step + "\"")
                + ": " + (root == null ? "no window" : windowName(root)));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = mToastsShown; i < toasts.size(); i++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text");
            System.out.println("  toast: " + text);
        }
        mToastsShown = toasts.size();
        if (root == null) {
            mShot++;
            return;
        }
        printTexts(root, "  ");
        List<View> shown = windows();
        for (int i = shown.indexOf(root) + 1; i < shown.size(); i++) {
            printTexts(shown.get(i), "  over it: ");
        }

        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", mShot, step));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  (" + file.getPath() + ")");
        mShot++;
    }
}
