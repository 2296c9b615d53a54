/*
 * Stand-in for the Unity host (not rebuilt here): it starts the app in Robolectric from its manifest, as
 * Android would (the application, then the launcher activity), and then makes the calls that the game's
 * scripts would make, one a line from standard input:
 *   <method> [args]             a public method of the Unity activity (UnityPlayer.currentActivity)
 *   <pkg.Class>.<method> [args]  a static call, as AndroidJavaClass makes it
 * and lets a player act on the screen in front (the top activity and the windows over it: dialogs, popups):
 *   screen | type <id> <text> | click <id or text> | enter | back | wait <ms> | shot <file.png>
 * (a view with no id is named "focused" when it has the focus, as the keyboard's input field has, and a
 * clickable one with neither id nor text is named by its class and number on the screen, e.g. ImageView#1)
 * and stands in for the apps outside this one: the last request for a result still waiting on one (the camera,
 * the picture picker) is answered by
 *   answer <file.png> | answer cancel
 * It prints each return value, each UnitySendMessage and each toast, and runs the main looper between lines.
 * Run by start.sh through JUnitCore, since Robolectric is the Android it runs on, on a landscape phone screen
 * as the manifest asks of every activity.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class UnityConsole {

    private static final String EOF = "\u0000eof";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** for each activity in the stack, the intent and request code it was started for a result with, or null */
    private final List<ShadowActivity.IntentForResult> forResult = new ArrayList<ShadowActivity.IntentForResult>();
    private final ExecutorService unityThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "UnityMain"));
    /** the requests for a result made to apps outside this one, and the activities that made them, last latest */
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<ShadowActivity.IntentForResult>();
    private final List<Activity> outsideFrom = new ArrayList<Activity>();
    private Application app;
    private int toastsSeen;
    /** the number of clickable views with neither id nor text named so far on the screen */
    private int unnamed;
    private long lastPump = System.currentTimeMillis();

    /** Starts the SDK server stand-in and the app from its manifest. */
    protected void start() {
        ShadowLog.stream = System.err;
        com.valrovan.standin.sdk.SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void run() throws Exception {
        start();

        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) {
                    lines.put(l);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            pump();
            if (line == null) {
                continue;
            }
            if (line.equals(EOF)) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            enter(line);
        }
        unityThread.shutdownNow();
        System.out.println("bye");
    }

    /** One console line: prints it, runs it and what it sets off on the main looper. */
    protected void enter(String line) {
        System.out.println("> " + line);
        try {
            command(line);
        } catch (Throwable t) {
            System.out.println("! " + t);
            t.printStackTrace();
        }
        pump();
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String verb = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        switch (verb) {
            case "screen":
                printScreen();
                return;
            case "type": {
                String[] a = rest.split("\\s+", 2);
                View v = find(a[0]);
                ((TextView) v).setText(a.length > 1 ? a[1] : "");
                return;
            }
            case "click": {
                // a tap lands on the nearest clickable view holding the one named
                View v = find(rest);
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                System.out.println(v.performClick() ? "clicked" : "click not handled");
                return;
            }
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                return;
            case "enter":
                key(KeyEvent.KEYCODE_ENTER);
                return;
            case "wait": {
                long end = System.currentTimeMillis() + Long.parseLong(rest);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                    pump();
                }
                return;
            }
            case "shot":
                shot(rest);
                return;
            case "answer":
                answer(rest);
                return;
            default:
                call(verb, rest);
        }
    }

    // ---- calls from the game's scripts, made on the Unity thread ----

    private void call(String name, String rest) throws Exception {
        Class<?> cls;
        Object target;
        String method = name;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            cls = Class.forName(name.substring(0, dot));
            method = name.substring(dot + 1);
            target = null;
        } else {
            target = UnityPlayer.currentActivity;
            cls = target.getClass();
        }
        Method m = null;
        for (Method c : cls.getMethods()) {
            if (!c.getName().equals(method) || (target == null) != Modifier.isStatic(c.getModifiers())) {
                continue;
            }
            int n = c.getParameterCount();
            if (n == 0 ? rest.isEmpty() : (n == 1 || rest.split("\\s+").length >= n)) {
                m = c;
                break;
            }
        }
        if (m == null) {
            System.out.println("! no method " + name + " taking those arguments");
            return;
        }
        Class<?>[] types = m.getParameterTypes();
        String[] raw = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = convert(raw[i], types[i]);
        }
        final Method fm = m;
        final Object ft = target;
        Future<Object> result = unityThread.submit(() -> fm.invoke(ft, args));
        while (!result.isDone()) {
            Thread.sleep(5);
            pump();
        }
        try {
            Object value = result.get();
            if (fm.getReturnType() != void.class) {
                System.out.println("= " + value);
            }
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause() instanceof java.lang.reflect.InvocationTargetException
                    ? e.getCause().getCause() : e.getCause();
            System.out.println("! " + cause);
        }
    }

    private static Object convert(String s, Class<?> t) {
        if (t == String.class) return s;
        if (t == int.class || t == Integer.class) return Integer.parseInt(s);
        if (t == long.class || t == Long.class) return Long.parseLong(s);
        if (t == float.class || t == Float.class) return Float.parseFloat(s);
        if (t == double.class || t == Double.class) return Double.parseDouble(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        if (t == byte[].class) return s.getBytes(StandardCharsets.UTF_8);
        throw new IllegalArgumentException("can't pass " + t.getSimpleName() + " from the console");
    }

    // ---- Android's part: the main looper, the activity stack, toasts ----

    private void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPump)));
        lastPump = now;
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult r = shadowOf(app).peekNextStartedActivityForResult();
                if (r != null && r.intent == next) {
                    shadowOf(app).getNextStartedActivityForResult();
                }
                // startActivity records its intent as one for a result with request code -1: it wants none
                if (r != null && (r.intent != next || r.requestCode < 0)) {
                    r = null;
                }
                launch(next, r);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finishAt(i);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!changed) {
                break;
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("Toast: " + toastText(toasts.get(toastsSeen)));
        }
    }

    private void launch(Intent intent) {
        launch(intent, null);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, ShadowActivity.IntentForResult r) {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("! no activity " + intent.getComponent().getClassName());
            }
        }
        if (cls == null) {
            System.out.println("started outside the app: " + intent);
            if (r != null) {
                outside.add(r);
                outsideFrom.add(stack.get(stack.size() - 1).get());
            }
            return;
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        System.out.println("activity " + cls.getName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        forResult.add(r);
        c.setup();
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (stack.size() > 1) {
                ActivityController<? extends Activity> old = stack.remove(0);
                forResult.remove(0);
                old.destroy();
            }
        }
    }

    private void finishAt(int i) {
        boolean isTop = i == stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(i);
        ShadowActivity.IntentForResult r = forResult.remove(i);
        System.out.println("finished " + c.get().getClass().getName());
        if (isTop) {
            c.pause();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (isTop && below != null) {
            if (r != null) {
                ShadowActivity sc = shadowOf(c.get());
                shadowOf(below.get()).receiveResult(r.intent, sc.getResultCode(), sc.getResultIntent());
            }
            below.restart().resume();
        }
        c.stop().destroy();
        if (stack.isEmpty()) {
            System.out.println("no activity left");
        }
    }

    /** The outside app's answer to the last request still waiting: the picture, as a camera or a picker gives it. */
    private void answer(String file) throws java.io.IOException {
        for (int i = outside.size() - 1; i >= 0; i--) {
            ShadowActivity.IntentForResult request = outside.remove(i);
            Activity from = outsideFrom.remove(i);
            if (stack.stream().noneMatch(c -> c.get() == from)) {
                continue;
            }
            Intent data = null;
            if (!"cancel".equals(file)) {
                data = new Intent();
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
                    byte[] png = java.nio.file.Files.readAllBytes(new File(file).toPath());
                    data.putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length));
                } else {
                    data.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
                }
            }
            shadowOf(from).receiveResult(request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            return;
        }
        throw new IllegalStateException("no request for a result is waiting");
    }

    private static String toastText(Toast t) {
        try {
            java.lang.reflect.Field f = Toast.class.getDeclaredField("mText");
            f.setAccessible(true);
            Object text = f.get(t);
            if (text != null) {
                return text.toString();
            }
        } catch (Exception e) {
            // fall back to the shadow
        }
        try {
            Object shadow = Shadow.extract(t);
            java.lang.reflect.Field f = shadow.getClass().getDeclaredField("text");
            f.setAccessible(true);
            return String.valueOf(f.get(shadow));
        } catch (Exception e) {
            return String.valueOf(t);
        }
    }

    // ---- the screen in front ----

    /** The windows in front, bottom first: the top activity's and those added over it (dialogs, popups). */
    private List<View> front() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity");
        }
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        int top = all.indexOf(stack.get(stack.size() - 1).get().getWindow().getDecorView());
        List<View> front = new ArrayList<View>();
        for (View v : all.subList(Math.max(top, 0), all.size())) {
            if (v.getVisibility() == View.VISIBLE) {
                front.add(v);
            }
        }
        return front;
    }

    private String windowName(View root) {
        Activity a = stack.get(stack.size() - 1).get();
        if (root == a.getWindow().getDecorView()) {
            return "activity " + a.getClass().getName();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                return "dialog " + d.getClass().getName();
            }
        }
        return "window " + root.getClass().getSimpleName();
    }

    private void printScreen() {
        unnamed = 0;
        for (View root : front()) {
            System.out.println(windowName(root));
            print(root, 1);
        }
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        String id = name(v);
        if (id != null) sb.append(id).append(' ');
        sb.append(v.getClass().getSimpleName());
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (!v.isEnabled()) sb.append(" (disabled)");
        if (id != null || v instanceof TextView) System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), id != null || v instanceof TextView ? depth + 1 : depth);
            }
        }
    }

    /** The name a view is listed and found by: its id, "focused", or for a clickable view without text its class and number. */
    private String name(View v) {
        String id = idName(v);
        if (id == null && v.isFocused()) id = "focused";
        if (id == null && !(v instanceof TextView) && v.isClickable()) id = v.getClass().getSimpleName() + "#" + (++unnamed);
        return id;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /** The view named, in the top-most window that holds one. */
    private View find(String key) {
        unnamed = 0;
        View found = null;
        for (View root : front()) {
            List<View> hits = new ArrayList<View>();
            find(root, key, hits);
            if (!hits.isEmpty()) found = hits.get(0);
        }
        if (found == null) throw new IllegalArgumentException("no view " + key);
        return found;
    }

    private void find(View v, String key, List<View> hits) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (key.equals(name(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), key, hits);
            }
        }
    }

    private void key(int code) {
        List<View> front = front();
        View top = front.get(front.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The front windows drawn over each other, each placed on the screen as its layout params ask. */
    private void shot(String file) throws Exception {
        List<View> front = front();
        View bottom = front.get(0);
        Bitmap bmp = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Rect screen = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Rect at = new Rect();
        for (View root : front) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at, root.getLayoutDirection());
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }
}
