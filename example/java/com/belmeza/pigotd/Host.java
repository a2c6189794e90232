/*
 * The host's part, shared by the example runner and the tests: Robolectric stands in for the
 * Android device that runs the game. startGame() starts the stand-in servers (StubServers) with
 * their state reset and launches GameActivity; tap() and type() do what a player's finger does in
 * the top window (dialogs included), first scrolling what they reach into sight as a swipe would;
 * after each, the app runs (main looper, background threads, time passing) until it is quiet or a
 * bound is reached; pass() lets time go by as a waiting player does. The device has a China Mobile
 * SIM.
 *
 * What Android itself does for an app and Robolectric leaves to its caller is done here: a started
 * activity is launched on top (the one below is paused, and resumed when the top one finishes), a
 * finished activity is destroyed and its result handed to the one that started it, and a service
 * that the manifest declares is created when it is bound. It checks nothing and answers nothing.
 */
package com.belmeza.pigotd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.view.SafeEditText;
import com.pelsanex.stub.server.Gateway;
import com.pelsanex.stub.server.StatsServer;
import com.pelsanex.stub.server.StubServers;
import com.pelsanex.stub.server.WalletServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Host {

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
    private static final List<Screen> sScreens = new ArrayList<Screen>();
    private static Set<Thread> sHostThreads;

    private Host() {
    }

    /** Starts the stand-in servers with their state reset, launches the game and lets it run. */
    public static GameActivity startGame() {
        StubServers.start();
        Gateway.reset();
        WalletServer.reset();
        StatsServer.reset();
        sScreens.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager sim =
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSubscriberId("460001234567890");
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        bindServices(app);
        sHostThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        launch(new Intent(app, GameActivity.class), null, -1);
        settle();
        return (GameActivity) sScreens.get(0).activity;
    }

    // ---- services ----------------------------------------------------------------------------

    /**
     * Robolectric connects a bound service to the binder its host gives beforehand; so each
     * service that the manifest declares is created and bound here, as Android would on its
     * first bind.
     */
    @SuppressWarnings("unchecked")
    private static void bindServices(Application app) {
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    private static Screen top() {
        return sScreens.isEmpty() ? null : sScreens.get(sScreens.size() - 1);
    }

    /** The activity on top, or null when none runs. */
    public static Activity topActivity() {
        return top() == null ? null : top().activity;
    }

    @SuppressWarnings("unchecked")
    private static void launch(Intent intent, Screen caller, int requestCode) {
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
        sScreens.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, intent,
                requestCode));
        listTask();
    }

    /** Android's list of running tasks: the app's one task, with the activity on top. */
    private static void listTask() {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (top() != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = sScreens.get(0).activity.getComponentName();
            task.topActivity = top().activity.getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private static void close(Screen screen) {
        ShadowActivity shadow = shadowOf(screen.activity);
        if (screen.resumed) {
            screen.controller.pause();
        }
        screen.controller.stop().destroy();
        // As Android does for a destroyed activity: its leftover windows (dialogs) go with it.
        WindowManagerGlobal.getInstance().closeAll(screen.activity.getActivityToken(),
                screen.activity.getClass().getName(), "Activity");
        sScreens.remove(screen);
        Screen caller = screen.caller;
        if (screen.requestCode >= 0 && caller != null && sScreens.contains(caller)) {
            shadowOf(caller.activity).receiveResult(screen.intent, shadow.getResultCode(),
                    shadow.getResultIntent());
        }
        listTask();
        Screen now = top();
        if (now != null && !now.resumed && !now.activity.isFinishing()) {
            now.controller.resume();
            now.resumed = true;
        }
    }

    /** What Android does between the app's own steps; true when there was something to do. */
    private static boolean hostWork() {
        boolean did = false;
        for (Screen screen : new ArrayList<Screen>(sScreens)) {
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
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread() || sHostThreads.contains(thread)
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
     * for QUIET_MS (no host work, no app thread running, no message due on the main looper) or
     * STEP_LIMIT_MS is over.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + STEP_LIMIT_MS;
        int quietRounds = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
            boolean busy = hostWork();
            busy |= appThreadRunning();
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds = busy ? 0 : quietRounds + 1;
            if (quietRounds * TICK_MS >= QUIET_MS) {
                return;
            }
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        System.out.println("(still busy after " + STEP_LIMIT_MS / 1000 + " s)");
    }

    /** Lets this much time go by, in steps, waiting for what the app starts meanwhile; then settles. */
    public static void pass(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
            if (hostWork() | appThreadRunning()) {
                settle();
            }
        }
        settle();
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
    public static View topWindow() {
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

    /** The visible views of the tree, parents first. */
    private static List<View> views(View view, List<View> out) {
        return views(view, out, true);
    }

    /** The views of the tree, parents first: those on screen, or all that are shown and laid out. */
    private static List<View> views(View view, List<View> out, boolean onScreen) {
        if (view != null && (onScreen ? visible(view)
                : view.isShown() && view.getWidth() > 0 && view.getHeight() > 0)) {
            out.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    views(group.getChildAt(i), out, onScreen);
                }
            }
        }
        return out;
    }

    /** What a text view shows: its text, or its hint while it is empty. */
    private static String shown(TextView view) {
        String text = view.getText().toString().trim();
        return text.isEmpty() && view.getHint() != null ? view.getHint().toString().trim() : text;
    }

    /**
     * The visible texts of the top window (an empty field by its hint), then of the windows that
     * lie over it without taking input (an input error's popup).
     */
    public static List<String> texts() {
        List<View> shown = windows();
        List<String> texts = new ArrayList<String>();
        for (int i = Math.max(0, shown.indexOf(topWindow())); i < shown.size(); i++) {
            for (View view : views(shown.get(i), new ArrayList<View>())) {
                if (view instanceof TextView && !shown((TextView) view).isEmpty()) {
                    texts.add(shown((TextView) view));
                }
            }
        }
        return texts;
    }

    // ---- input --------------------------------------------------------------------------------

    /**
     * The first view with this text (a field: this hint), else the first with this id name; null
     * when there is none.
     */
    private static View match(List<View> views, String name, boolean field) {
        View byId = null;
        for (View view : views) {
            if (field ? view instanceof EditText && name.equals(String.valueOf(((EditText) view).getHint()))
                    : view instanceof TextView && name.equals(((TextView) view).getText().toString().trim())) {
                return view;
            } else if (byId == null && name.equals(idName(view)) && (!field || view instanceof EditText)) {
                byId = view;
            }
        }
        return byId;
    }

    /**
     * The view of the top window with this text (a field: this hint) or id name, brought into
     * sight as a swipe would: a view below the fold is scrolled to by its scrolling parents, and
     * lists are paged on until an item not yet made shows it.
     */
    private static View find(String name, boolean field) {
        View found = match(views(topWindow(), new ArrayList<View>()), name, field);
        if (found == null) {
            found = match(views(topWindow(), new ArrayList<View>(), false), name, field);
            if (found != null) {
                found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
                settle();
            }
        }
        for (View view : views(topWindow(), new ArrayList<View>())) {
            if (found != null || !(view instanceof AdapterView)) {
                continue;
            }
            AdapterView<?> list = (AdapterView<?>) view;
            for (int at = list.getLastVisiblePosition() + 1; found == null && at < list.getCount();
                    at = Math.max(at + 1, list.getLastVisiblePosition() + 1)) {
                list.setSelection(at);
                settle();
                found = match(views(list, new ArrayList<View>()), name, field);
            }
        }
        if (found == null || !visible(found)) {
            throw new AssertionError("no visible " + (field ? "field \"" : "\"") + name + "\" among " + texts());
        }
        return found;
    }

    /**
     * Taps the view of the top window whose text is exactly this one (or else whose id has this
     * resource name, for a view without text), scrolled into sight, then settles.
     */
    public static void tap(String text) {
        View found = find(text, false);
        touch(topWindow(), found);
        settle();
    }

    /** A touch, down and up, at the centre of the view's visible part, given to its window. */
    private static void touch(View root, View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        touch(root, rect.exactCenterX(), rect.exactCenterY());
    }

    /** A touch, down and up, at this point of the window. */
    private static void touch(View root, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the back key: the top window (a dialog or the activity) gets it. */
    public static void back() {
        View root = topWindow();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Types value into the field of the top window whose hint is hintOrId or whose id has that
     * resource name, scrolled into sight, then settles. A field that hands its characters to
     * SafePay is tapped and typed on its secure keyboard, key by key, which is then closed.
     */
    public static void type(String hintOrId, String value) {
        View view = find(hintOrId, true);
        if (view instanceof SafeEditText && ((SafeEditText) view).getmType() != 0) {
            touch(topWindow(), view);
            settle();
            KeyboardView board = null;
            for (View shown : views(topWindow(), new ArrayList<View>())) {
                board = shown instanceof KeyboardView ? (KeyboardView) shown : board;
            }
            if (board == null) {
                throw new AssertionError("no secure keyboard shows for \"" + hintOrId + "\"");
            }
            for (char c : value.toCharArray()) {
                // A key not on this page is on the other page (-2), or that page shifted (-1).
                for (int turn = 0; turn < 2 && key(board, c) == null; turn++) {
                    press(board, turn == 0 ? -2 : -1);
                }
                press(board, c);
            }
            press(board, -3);
            return;
        }
        view.requestFocus();
        ((EditText) view).setText(value);
        settle();
    }

    /** The key of the keyboard's page that gives this code, or null. */
    private static Keyboard.Key key(KeyboardView board, int code) {
        for (Keyboard.Key key : board.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    /** Taps the key of the keyboard's page that gives this code, then settles. */
    private static void press(KeyboardView board, int code) {
        Keyboard.Key key = key(board, code);
        if (key == null) {
            throw new AssertionError("no key " + (char) code + " on the secure keyboard");
        }
        int[] at = new int[2];
        board.getLocationInWindow(at);
        touch(topWindow(), at[0] + key.x + key.width / 2f, at[1] + key.y + key.height / 2f);
        settle();
    }

    /** The resource name of the view's id; null when it has none (no id, or a generated one). */
    private static String idName(View view) {
        int id = view.getId();
        try {
            return id == View.NO_ID || id >>> 24 == 0 ? null : view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // ---- screenshots --------------------------------------------------------------------------

    /** Saves a PNG of the top window as target/screens/<name>.png (native graphics mode). */
    public static void screenshot(String name) {
        View root = topWindow();
        if (root == null) {
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write target/screens/" + name + ".png", e);
        }
    }
}
