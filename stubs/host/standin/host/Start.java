/*
 * Stand-in for the phone and the person holding it (not a test: it asserts nothing). `./run [STEP ...]`
 * starts the stand-in servers, then the app's launcher activity (or the one a first `start:` step names)
 * under Robolectric with the app's own manifest and resources, runs the steps and prints after each one the
 * resumed activity, its visible views, new toasts, showing dialogs and the requests the stand-ins served.
 * Steps: start:CLASS[,key[:int|long|boolean]=value...]  click:ID  drag:ID=DX,DY  type:ID=TEXT  back  wait:MS
 * shot:FILE.png
 * (start: names an activity, or a fragment to host in FragmentHost)  pick:FILE (the outside app that waits
 * for a result answers with the file: the album its URI, the camera app the picture as its "data" extra)
 */
package standin.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a phone and its user would. main starts the server, passes
 * the command-line steps to Session through a system property and runs Session with JUnit; it
 * prints the first causes of each failure and exits with 1 unless the run succeeded. Session keeps
 * its own stack of activity controllers. After each step it drains the main looper, opens the
 * activities and services the app started, closes the finished ones and draws a frame, then prints
 * a report. An exception in a step is printed, and the next step still runs.
 */
public class Start {

    static final String STEPS = "standin.host.steps";

    public static void main(String[] args) {
        StandInServer.start();
        System.setProperty(STEPS, String.join("\n", args));
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            printError(failure.getException());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void printError(Throwable e) {
        String prefix = "! ";
        for (int depth = 0; e != null && depth < 4; depth++, e = e.getCause()) {
            System.out.println(prefix + e);
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < Math.min(6, trace.length); i++) {
                System.out.println("!     at " + trace[i]);
            }
            prefix = "! caused by ";
        }
    }

    /**
     * Runs inside Robolectric's sandbox; the steps come in through the system property {@link #STEPS}. The screen is a
     * common phone's, 360x640 dp.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Session {

        private static class Screen {
            final ActivityController<? extends Activity> controller;
            final Intent intent;
            final int requestCode;

            Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
                this.controller = controller;
                this.intent = intent;
                this.requestCode = requestCode;
            }

            Activity activity() {
                return controller.get();
            }
        }

        private final List<Screen> stack = new ArrayList<>();
        private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private Application app;
        private Activity lastLaunched;
        /** The activity that started an outside app for a result, and its intent, until pick: answers it. */
        private Activity waiting;
        private Intent waitingFor;
        private int toastsSeen;
        private int serviceStarts;
        private Object server;
        private Method takeLog;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // The phone's external storage is mounted, as on a phone.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The stand-in server runs outside the sandbox: reach the instance that Start.main started.
            Class<?> serverClass = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
            server = serverClass.getMethod("start").invoke(null);
            takeLog = serverClass.getMethod("takeLog");

            String all = System.getProperty(STEPS, "");
            String[] steps = all.isEmpty() ? new String[0] : all.split("\n");
            if (steps.length == 0 || !steps[0].startsWith("start:")) {
                step(null);
            }
            for (String step : steps) {
                step(step);
            }
        }

        private void step(String step) {
            System.out.println();
            System.out.println("== " + (step == null ? "start the launcher activity" : step));
            try {
                if (step == null) {
                    startLauncher();
                } else {
                    perform(step);
                }
                idle();
                follow();
                frame();
            } catch (Throwable e) {
                printError(e);
            }
            try {
                report();
            } catch (Throwable e) {
                printError(e);
            }
        }

        private void perform(String step) throws Exception {
            if (step.startsWith("start:")) {
                String[] parts = step.substring("start:".length()).split(",");
                String className = activityClassName(parts[0]);
                String fragment = className == null ? fragmentClassName(parts[0]) : null;
                if (className == null && fragment == null) {
                    System.out.println("no activity class " + parts[0]);
                    return;
                }
                Intent intent = fragment == null ? new Intent().setClassName(app.getPackageName(), className)
                        : new Intent(app, FragmentHost.class).putExtra(FragmentHost.FRAGMENT, fragment);
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq < 0) {
                        System.out.println("extra without '=': " + parts[i]);
                    } else {
                        putExtra(intent, parts[i].substring(0, eq), parts[i].substring(eq + 1));
                    }
                }
                open(intent, -1);
            } else if (step.startsWith("click:")) {
                View view = find(step.substring("click:".length()));
                if (view != null && !view.isEnabled()) {
                    System.out.println(step.substring("click:".length()) + " is disabled");
                } else if (view != null) {
                    touch(view, 0, 0);
                }
            } else if (step.startsWith("drag:")) {
                String rest = step.substring("drag:".length());
                int eq = rest.indexOf('=');
                String[] by = rest.substring(eq + 1).split(",");
                View view = eq < 0 || by.length != 2 ? null : find(rest.substring(0, eq));
                if (eq < 0 || by.length != 2) {
                    System.out.println("drag:ID=DX,DY (pixels): " + rest);
                } else if (view != null) {
                    touch(view, Integer.parseInt(by[0].trim()), Integer.parseInt(by[1].trim()));
                }
            } else if (step.startsWith("type:")) {
                String rest = step.substring("type:".length());
                int eq = rest.indexOf('=');
                String id = eq < 0 ? rest : rest.substring(0, eq);
                View view = find(id);
                if (view instanceof EditText) {
                    ((EditText) view).setText(eq < 0 ? "" : rest.substring(eq + 1));
                } else if (view != null) {
                    System.out.println(id + " is a " + view.getClass().getSimpleName() + ", not a text field");
                }
            } else if (step.equals("back")) {
                // The key goes to the window on top: a showing dialog, else the resumed activity.
                List<Dialog> dialogs = showingDialogs();
                if (dialogs.isEmpty() && top() == null) {
                    System.out.println("no activity");
                } else {
                    View window = dialogs.isEmpty() ? top().activity().getWindow().getDecorView()
                            : dialogs.get(0).getWindow().getDecorView();
                    long now = SystemClock.uptimeMillis();
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                }
            } else if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring("wait:".length()).trim()));
            } else if (step.startsWith("shot:")) {
                shot(new File(step.substring("shot:".length())));
            } else if (step.startsWith("pick:")) {
                pick(new File(step.substring("pick:".length())));
            } else {
                System.out.println("unknown step " + step
                        + " (steps: start:CLASS[,key=value...] click:ID drag:ID=DX,DY type:ID=TEXT back wait:MS shot:FILE.png pick:FILE)");
            }
        }

        private String activityClassName(String name) throws PackageManager.NameNotFoundException {
            if (name.startsWith(".")) {
                name = app.getPackageName() + name;
            }
            try {
                return Class.forName(name).asSubclass(Activity.class).getName();
            } catch (ClassNotFoundException | ClassCastException e) {
                ActivityInfo[] declared = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : declared == null ? new ActivityInfo[0] : declared) {
                    if (info.name.endsWith("." + name)) {
                        return info.name;
                    }
                }
                return null;
            }
        }

        /** A support-library fragment is hosted in {@link FragmentHost}. */
        private String fragmentClassName(String name) {
            try {
                return Class.forName(name.startsWith(".") ? app.getPackageName() + name : name)
                        .asSubclass(android.support.v4.app.Fragment.class).getName();
            } catch (ClassNotFoundException | ClassCastException e) {
                return null;
            }
        }

        private void startLauncher() {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("the manifest names no launcher activity");
                return;
            }
            ActivityInfo info = found.get(0).activityInfo;
            open(main.setClassName(info.packageName, info.name), -1);
        }

        private Screen top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }

        private ComponentName resolve(Intent intent, boolean activity) {
            if (intent.getComponent() != null) {
                return intent.getComponent();
            }
            PackageManager pm = app.getPackageManager();
            ResolveInfo info = activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            return activity ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                    : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }

        private void open(Intent intent, int requestCode) {
            ComponentName component = resolve(intent, true);
            // An intent that resolves to nothing, or to another package, is only printed here. On
            // Android, startActivity throws ActivityNotFoundException when nothing resolves, and
            // otherwise the other app starts.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                // Intent.toString() cuts the address short: it is printed whole.
                System.out.println("started outside the app: " + intent
                        + (intent.getData() == null ? "" : " " + intent.getDataString()));
                if (requestCode >= 0) {
                    waiting = lastLaunched;
                    waitingFor = intent;
                }
                return;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                System.out.println("no activity class " + component.getClassName() + " for " + intent);
                return;
            }
            Screen below = top();
            if (below != null) {
                below.controller.pause();
            }
            // Launch modes and intent flags are not read, so each start pushes a new screen.
            // Android may instead reuse or clear an existing activity, as with singleTop or
            // FLAG_ACTIVITY_CLEAR_TOP.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
            lastLaunched = controller.get();
            stack.add(new Screen(controller, intent, requestCode));
            try {
                // As on a phone, an activity that finishes in onCreate is not started.
                if (!controller.create().get().isFinishing()) {
                    controller.start().postCreate(null).resume().visible();
                }
            } catch (RuntimeException e) {
                stack.remove(stack.size() - 1);
                if (below != null) {
                    below.controller.resume();
                }
                throw e;
            }
            if (below != null) {
                below.controller.stop();
            }
        }

        /** Opens the activities and services that the app started, and closes the activities that finished. */
        private void follow() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    startService(service);
                }
                ShadowActivity.IntentForResult started;
                while (lastLaunched != null
                        && (started = shadowOf(lastLaunched).getNextStartedActivityForResult()) != null) {
                    shadowOf(app).getNextStartedActivity();
                    open(started.intent, started.requestCode);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).activity().isFinishing()) {
                        close(i);
                        changed = true;
                    }
                }
                idle();
            }
            if (top() != null) {
                giveSurfaces(top().activity().getWindow().getDecorView());
            }
            runningTask();
        }

        /** The phone's running task, as ActivityManager.getRunningTasks gives it: the app's screens, the resumed one on top. */
        private void runningTask() {
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            // All screens are reported as a single task. On Android, taskAffinity or
            // FLAG_ACTIVITY_NEW_TASK can put activities in separate tasks.
            if (!stack.isEmpty()) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.baseActivity = stack.get(0).activity().getComponentName();
                task.topActivity = top().activity().getComponentName();
                task.numActivities = stack.size();
                tasks.add(task);
            }
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
        }

        /** The phone's display: each shown TextureView with a listener gets its surface once, as the compositor gives it. */
        private void giveSurfaces(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextureView) {
                TextureView texture = (TextureView) view;
                // Each view gets a surface only once, and onSurfaceTextureSizeChanged and
                // onSurfaceTextureDestroyed are never called. On a phone, the display also reports
                // resizes and destroys the surface when the view is detached.
                if (texture.getSurfaceTextureListener() != null && surfaced.add(texture)) {
                    SurfaceTexture surface = new SurfaceTexture(false);
                    texture.setSurfaceTexture(surface);
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface,
                            Math.max(1, texture.getWidth()), Math.max(1, texture.getHeight()));
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    giveSurfaces(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private void close(int index) {
            boolean wasTop = index == stack.size() - 1;
            Screen closing = stack.remove(index);
            if (wasTop) {
                closing.controller.pause().stop();
            }
            closing.controller.destroy();
            if (index == 0) {
                return;
            }
            Screen below = stack.get(index - 1);
            if (wasTop) {
                below.controller.restart();
            }
            // The result goes to the screen directly below the closing one, whichever activity
            // asked for it. Android delivers the result to the activity that called
            // startActivityForResult.
            if (closing.requestCode >= 0) {
                ShadowActivity result = shadowOf(closing.activity());
                shadowOf(below.activity()).receiveResult(closing.intent, result.getResultCode(), result.getResultIntent());
            }
            if (wasTop) {
                below.controller.resume();
            }
        }

        /** The outside app answers as it would: the camera app with the picture as "data", another (the album) with the file's URI. */
        private void pick(File file) {
            if (waitingFor == null) {
                System.out.println("no outside activity waits for a result");
                return;
            }
            if (!file.isFile()) {
                System.out.println("no file " + file);
                return;
            }
            Intent result = new Intent();
            // An EXTRA_OUTPUT URI in the camera intent is not written to. A camera app that is
            // given one saves the picture at that URI.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(waitingFor.getAction())) {
                result.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
            } else {
                result.setData(Uri.fromFile(file.getAbsoluteFile()));
            }
            Intent answered = waitingFor;
            waitingFor = null;
            shadowOf(waiting).receiveResult(answered, Activity.RESULT_OK, result);
        }

        /** "key=text" is a String extra; "key:int=5", "key:long=5" and "key:boolean=true" are typed. */
        private void putExtra(Intent intent, String key, String value) {
            String[] typed = key.split(":", 2);
            String type = typed.length == 2 ? typed[1] : "";
            if (type.equals("int")) {
                intent.putExtra(typed[0], Integer.parseInt(value));
            } else if (type.equals("long")) {
                intent.putExtra(typed[0], Long.parseLong(value));
            } else if (type.equals("boolean")) {
                intent.putExtra(typed[0], Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }

        private void startService(Intent intent) {
            ComponentName component = resolve(intent, false);
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("service outside the app: " + intent);
                return;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            try {
                // One controller per service class is kept and never destroyed, so stopSelf or
                // stopService leaves the service alive. Android destroys a started service once it
                // is stopped and has no bound clients.
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                    services.put(component.getClassName(), controller);
                }
            } catch (ClassNotFoundException | ClassCastException e) {
                System.out.println("no service class " + component.getClassName());
                return;
            }
            controller.withIntent(intent).startCommand(0, ++serviceStarts);
            System.out.println("service started: " + component.getClassName());
        }

        private void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        private void waitFor(long millis) throws InterruptedException {
            long last = System.currentTimeMillis();
            long end = last + millis;
            while (last < end) {
                Thread.sleep(Math.min(20, end - last));
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                fireDueAlarms();
                follow();
                frame();
            }
        }

        /** The finger stays as long on the phone's clocks: the views read the looper's and the wall clock. */
        private void hold(long millis) throws InterruptedException {
            Thread.sleep(millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            frame();
        }

        /** The display draws a frame of the top screen and its dialogs: what runs on frames (fades, scrolls) moves on. */
        private void frame() {
            Bitmap bitmap = draw();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        /** The phone's alarm clock: each alarm that has come due goes off (a repeating one is set again). */
        private void fireDueAlarms() {
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm next;
            while ((next = alarms.peekNextScheduledAlarm()) != null && next.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(next);
            }
        }

        /**
         * A finger on the view's centre, through the view's window as the touch screen gives it: down, then for a
         * drag moves of (dx, dy) pixels over a sixth of a second, and up; a tap lasts about 100 ms.
         */
        private void touch(View view, int dx, int dy) throws InterruptedException {
            View window = view.getRootView();
            // The person first scrolls the view into sight, as a scrolling parent lets them.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
                System.out.println(idName(view) + " is outside the screen");
                return;
            }
            long down = SystemClock.uptimeMillis();
            int moves = dx == 0 && dy == 0 ? 0 : 10;
            for (int i = 0; i <= moves + 1; i++) {
                if (i > 0) {
                    hold(moves > 0 ? 16 : 100);
                }
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                float part = moves == 0 ? 0 : Math.min(i, moves) / (float) moves;
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0);
                event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                window.dispatchTouchEvent(event);
                event.recycle();
            }
            // A list shows its row pressed a moment after the finger lifts, then clicks it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        }

        private List<Dialog> showingDialogs() {
            List<Dialog> showing = new ArrayList<>();
            Activity top = top() == null ? null : top().activity();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context context = dialog.getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (dialog.isShowing() && (!(context instanceof Activity) || context == top)) {
                    showing.add(0, dialog);
                }
            }
            return showing;
        }

        private View find(String id) {
            List<View> roots = new ArrayList<>();
            for (Dialog dialog : showingDialogs()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            // Popup windows (menus) are panels over the screen.
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (window.getLayoutParams() instanceof WindowManager.LayoutParams
                        && ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                    roots.add(0, window);
                }
            }
            if (top() != null) {
                roots.add(top().activity().getWindow().getDecorView());
            }
            for (View root : roots) {
                // Of the views with the id, the one that shows on the screen (not a pager's page beside it).
                List<View> found = new ArrayList<>();
                find(root, id, found);
                for (View view : found) {
                    if (view.getGlobalVisibleRect(new Rect())) {
                        return view;
                    }
                }
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
            System.out.println("no visible view has the id " + id);
            return null;
        }

        private void find(View view, String id, List<View> found) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view.getId() != View.NO_ID && id.equals(idName(view))) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    find(group.getChildAt(i), id, found);
                }
            }
        }

        private static String idName(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                return "#" + Integer.toHexString(view.getId());
            }
        }

        private static boolean frameworkId(View view) {
            try {
                return "android".equals(view.getResources().getResourcePackageName(view.getId()));
            } catch (Resources.NotFoundException e) {
                return false;
            }
        }

        /** Prints each visible view with an id (framework views only when they show text); in dialogs every text. */
        private static void printViews(View view, boolean everyText) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            boolean hasId = view.getId() != View.NO_ID;
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (hasId && (text != null || !frameworkId(view)) || everyText && text != null && text.length() > 0) {
                System.out.println("  " + (hasId ? idName(view) : "-") + " " + view.getClass().getSimpleName()
                        + (text == null ? "" : " \"" + oneLine(text) + "\""));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printViews(group.getChildAt(i), everyText);
                }
            }
        }

        private static String oneLine(CharSequence text) {
            return text.toString().replace("\n", "\\n");
        }

        private void report() throws Exception {
            Screen top = top();
            if (top == null) {
                System.out.println("activity: none");
            } else {
                Activity activity = top.activity();
                System.out.println("activity: " + activity.getClass().getName()
                        + (shadowOf(activity).isTaskMovedToBack() ? " (moved to the back)" : ""));
                printViews(activity.getWindow().getDecorView(), false);
            }
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (int i = toastsSeen; i < toasts.size(); i++) {
                Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text");
                System.out.println("toast: \"" + oneLine(String.valueOf(text)) + "\"");
                if (text == null && toasts.get(i).getView() != null) {
                    printViews(toasts.get(i).getView(), true);
                }
            }
            toastsSeen = toasts.size();
            for (Dialog dialog : showingDialogs()) {
                System.out.println("dialog: " + dialog.getClass().getName());
                printViews(dialog.getWindow().getDecorView(), true);
            }
            for (Object line : (List<?>) takeLog.invoke(server)) {
                System.out.println("server: " + line);
            }
        }

        private void shot(File file) throws Exception {
            Bitmap bitmap = draw();
            if (bitmap == null) {
                System.out.println("no activity");
                return;
            }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }

        /** The top screen and its dialogs as the display shows them, or null without a screen. */
        private Bitmap draw() {
            if (top() == null) {
                return null;
            }
            View decor = top().activity().getWindow().getDecorView();
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
                decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : showingDialogs()) {
                View window = dialog.getWindow().getDecorView();
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * attributes.dimAmount), 0, 0, 0));
                }
                canvas.save();
                // Each dialog is drawn centred on the screen, whatever its window gravity, x and
                // y. Android places the dialog window by those attributes.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            return bitmap;
        }
    }
}
