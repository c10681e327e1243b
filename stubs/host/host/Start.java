/*
 * Runs the app's activities under Robolectric and plays the phone's part around them: a launcher
 * start, an activity stack it pauses, stops and finishes, permission dialogs, taps, Back and
 * screenshots, each driven by a command read from standard input. Before each command, settle()
 * runs due main-thread work and picks up started and finishing activities, so every command sees
 * the screen as it stands.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.unity3d.player.UnityPlayer;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The start: the host's part of a phone for this app, in Robolectric. main() starts the network
 * stand-in, then runs {@link #run} through JUnit: it launches the manifest's launcher activity
 * (or --activity CLASS) as a launcher does, follows the activities it starts and finishes, and
 * takes the player's and the game's part from standard input (README "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = HostDownloads.Provider.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    static final String USAGE = "usage: ./start [--data DIR] [--www DIR] [--activity CLASS]";
    static final String COMMANDS = "commands: screen | shot FILE.png | tap X | back | wait MS"
            + " | grant | deny | call CLASS|activity METHOD [ARGS...] | quit";

    public static void main(String[] args) throws Exception {
        String www = "stubs/server/www";
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (i + 1 == args.length || !(option.equals("--data") || option.equals("--www") || option.equals("--activity"))) {
                System.out.println(USAGE);
                System.exit(2);
            }
            if (option.equals("--www")) {
                www = args[++i];
            } else {  // read inside the Robolectric sandbox, which shares only the JDK's classes
                System.setProperty("start." + option.substring(2), args[++i]);
            }
        }
        String address = StandInServer.start(Paths.get(www).toAbsolutePath().normalize(),
                Paths.get("stubs/server/hosts.txt"));
        System.out.println("net: serving " + www + " on " + address + " (https " + StandInServer.HTTPS_PORT
                + ", http " + Arrays.toString(StandInServer.HTTP_PORTS) + ")");
        for (Failure f : new JUnitCore().run(Start.class).getFailures()) {
            System.out.println("crash: " + f.getTrace());
        }
        System.exit(1);  // run() ends the process itself unless the sandbox failed
    }

    /** The started activities, top first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /** The last permission request shown to the player, and the activity waiting for its answer. */
    private ShadowActivity.PermissionsRequest asked;
    private Activity asking;

    @Test
    public void run() throws Exception {
        String data = System.getProperty("start.data");
        int status = 0;
        // Robolectric's ApplicationInfo.dataDir (<tmp>/<package>-dataDir), made here before the app
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        pkg.find();
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg.group(1) + "-dataDir");
        if (data != null && Files.isDirectory(Paths.get(data))) {
            copy(Paths.get(data), dataDir);  // before the Application is created: a later launch
        }
        UnityPlayer.messageListener = m -> System.out.println("unity: " + m);  // what the game gets
        try {
            // Only these two permissions are granted here, whereas Android grants at install every
            // normal permission the manifest declares.
            grantAtInstall(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
            app = RuntimeEnvironment.getApplication();
            HostDownloads.setUp(app, true);
            String name = System.getProperty("start.activity");
            Intent intent;
            if (name != null) {
                intent = new Intent().setClassName(app, name);
            } else {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            }
            start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            loop();
            if (stack.isEmpty()) {
                System.out.println("The app has no activity left.");
            }
        } catch (Throwable t) {
            status = crash(t);
        } finally {
            if (data != null) {
                QueuedWork.waitToFinish();  // pending SharedPreferences.apply() writes
                deleteTree(Paths.get(data));
                copy(dataDir, Paths.get(data));
            }
            System.out.flush();
            System.exit(status);
        }
    }

    /** The manifest's normal permissions, granted at install as a phone does. */
    private static void grantAtInstall(String... permissions) throws Exception {
        java.lang.reflect.Method grant = org.robolectric.shadows.ShadowInstrumentation.class
                .getDeclaredMethod("grantPermissions", int.class, int.class, String[].class);
        grant.setAccessible(true);
        grant.invoke(org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()),
                android.os.Process.myPid(), android.os.Process.myUid(), permissions);
    }

    /** Reads commands until quit, the end of input or the app's last activity. */
    private void loop() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; settle() && line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = words(line);
            String command = words.get(0);
            try {
                if (command.equals("quit")) {
                    return;
                } else if (command.equals("screen")) {
                    screen();
                } else if (command.equals("shot") && words.size() == 2) {
                    shot(words.get(1));
                } else if (command.equals("tap") && words.size() > 1) {
                    tap(line.substring(3).trim().replaceAll("^'(.*)'$", "$1"));
                } else if (command.equals("grant") || command.equals("deny")) {
                    answer(command.equals("grant"));
                } else if (command.equals("back")) {
                    key(KeyEvent.KEYCODE_BACK);
                } else if (command.equals("wait") && words.size() == 2 && words.get(1).matches("\\d+")) {
                    waitFor(Long.parseLong(words.get(1)));
                } else if (command.equals("call") && words.size() > 2) {
                    call(words.get(1), words.get(2), words.subList(3, words.size()));
                } else {
                    System.out.println(COMMANDS);
                }
            } catch (Refused | ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
                System.out.println("error: " + (e instanceof Refused ? e.getMessage() : e));  // the command was wrong, not the app
            }
        }
    }

    private static int crash(Throwable t) {
        System.out.print("crash: ");
        (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace(System.out);
        return 1;
    }

    /** A command that cannot be done as given. */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** Runs what is due on the main thread and follows the activities; false once none is left. */
    private boolean settle() throws Exception {
        for (boolean changed = true; changed; ) {
            shadowMainLooper().idle();
            changed = false;
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                start(next);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    boolean top = c == stack.peek();
                    stack.remove(c);
                    if (top) {  // the ones below are paused and stopped already
                        c.pause();
                        if (!stack.isEmpty()) {
                            stack.peek().restart().resume();
                        }
                        c.stop();
                    }
                    c.destroy();
                    System.out.println("activity finished: " + c.get().getClass().getName());
                    changed = true;
                }
            }
        }
        // The system's permission dialog: the request waits for the player's grant or deny.
        ShadowActivity.PermissionsRequest request = stack.isEmpty() ? null : shadowOf(stack.peek().get()).getLastRequestedPermission();
        if (request != null && request != asked) {
            asked = request;
            asking = stack.peek().get();
            System.out.println("permissions asked: " + String.join(", ", request.requestedPermissions) + " (grant | deny)");
        }
        return !stack.isEmpty();
    }

    /** The player's answer to the permission dialog, delivered as the system does. */
    private void answer(boolean grant) throws Refused {
        if (asking == null) {
            throw new Refused("no permission request is waiting");
        }
        // Every requested permission gets the same answer, while Android's dialog asks about each
        // permission group separately.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Activity activity = asking;
        asking = null;
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, result);
    }

    private void start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // Intents for other apps, or for no activity at all, are only printed. On a phone the
        // other app would start, or startActivity would throw ActivityNotFoundException when
        // nothing resolves.
        if (component == null || !component.getPackageName().equals(app.getPackageName()) || !inBuild(component.getClassName())) {
            System.out.println("intent (for another app): " + intent.toUri(0));
            return;
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        System.out.println("activity: " + component.getClassName());
        // Each start pushes a new instance on top. Launch modes and flags such as
        // FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP, which Android applies, are not
        // applied here.
        stack.push(Robolectric.buildActivity(type, intent.setComponent(component)).setup());
        if (below != null) {
            below.stop();
        }
        // The device's network announces itself to the receivers the app has registered by now.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The windows on the screen, bottom first: the activities' and the dialogs'. */
    private List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                roots.add(root);
            }
        }
        // As the window manager stacks them: by activity (a dialog has its activity's token), and an
        // activity's own window under its dialogs, even when a dialog was shown before the window was added.
        List<IBinder> tokens = new ArrayList<>();
        stack.descendingIterator().forEachRemaining(c -> tokens.add(c.get().getWindow().getAttributes().token));
        roots.sort(Comparator.comparing((View root) -> tokens.indexOf(((WindowManager.LayoutParams) root.getLayoutParams()).token))
                .thenComparing(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type
                        != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        return roots;
    }

    private View top() throws Refused {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            throw new Refused("no window is showing");
        }
        return roots.get(roots.size() - 1);
    }

    private void screen() throws Refused {
        View root = top();
        System.out.println("window: " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
        print(root, "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName().isEmpty()
                ? v.getClass().getName() : v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) {
            s.append(" id/").append(id);
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                s.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (ClickableSpan span : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
                    s.append(" link \"").append(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append('"');
                }
            }
        }
        if (v instanceof WebView) {
            s.append(" url \"").append(((WebView) v).getUrl()).append('"');
        }
        if (!v.isEnabled()) {
            s.append(" disabled");
        }
        if (v instanceof Checkable) {
            s.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        }
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    /** A screenshot: every window drawn in place, the dialogs' dimming included. */
    private void shot(String file) throws Exception {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            throw new Refused("no window is showing");
        }
        View first = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            }
            Rect frame = new Rect();  // where the window manager puts it
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Taps the view whose id name or text is x (or the link whose text is x), as a finger does. */
    private void tap(String x) throws Refused {
        View v = find(top(), x);
        if (v == null) {
            throw new Refused("no view or link \"" + x + "\" in the top window");
        }
        if (!x.equals(idName(v)) && !x.equals(((TextView) v).getText().toString().trim())) {
            System.out.println("tap: link \"" + x + "\"");
            link((TextView) v, x).onClick(v);
            return;
        }
        View target = v;  // the finger lands on the clickable view that holds x
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.isEnabled()) {
            throw new Refused("\"" + x + "\" is disabled");
        }
        System.out.println("tap: " + target.getClass().getSimpleName() + (idName(target) == null ? "" : " id/" + idName(target)));
        // performClick calls the click handling directly. Unlike a finger on a phone, no touch
        // events are dispatched, so touch listeners and the pressed state never see the tap.
        target.performClick();
    }

    private static View find(View v, String x) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (x.equals(idName(v)) || v instanceof TextView
                && (x.equals(((TextView) v).getText().toString().trim()) || link((TextView) v, x) != null)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), x);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ClickableSpan link(TextView v, String x) {
        if (v.getText() instanceof Spanned) {
            Spanned text = (Spanned) v.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (x.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                    return span;
                }
            }
        }
        return null;
    }

    private void key(int code) throws Refused {
        View root = top();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Lets ms pass, in real time too, so that background threads can do their work. */
    private void waitFor(long ms) throws Exception {
        for (long left = ms; left > 0 && settle(); left -= 50) {
            long step = Math.min(50, left);
            Thread.sleep(step);
            shadowMainLooper().idleFor(Duration.ofMillis(step));
        }
    }

    /**
     * Calls a public method, as the Unity game does: a static one of className, an instance one on
     * className.getInstance(), or one of the top activity ("activity"). The words "activity" and
     * "app" stand for the current activity and the Application where a Context fits.
     */
    private void call(String className, String name, List<String> args) throws Exception {
        Activity activity = stack.peek().get();
        Class<?> type = className.equals("activity") ? activity.getClass() : Class.forName(className);
        for (Method m : type.getMethods()) {
            Object[] values = m.getName().equals(name) ? convert(m.getParameterTypes(), args, activity) : null;
            if (values == null) {
                continue;
            }
            Object target = Modifier.isStatic(m.getModifiers()) ? null
                    : className.equals("activity") ? activity : type.getMethod("getInstance").invoke(null);
            Object result = m.invoke(target, values);
            System.out.println("= " + (m.getReturnType() == void.class ? "(void)" : String.valueOf(result)));
            return;
        }
        throw new NoSuchMethodException("no public " + type.getName() + "." + name + " taking " + args);
    }

    private Object[] convert(Class<?>[] types, List<String> args, Activity activity) {
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            String a = args.get(i);
            try {
                if (a.equals("activity") && t.isInstance(activity)) {
                    values[i] = activity;
                } else if (a.equals("app") && t.isInstance(app)) {
                    values[i] = app;
                } else if (a.equals("null") && !t.isPrimitive()) {
                    values[i] = null;
                } else if (t == String.class || t == CharSequence.class || t == Object.class) {
                    values[i] = a;
                } else if (t == int.class || t == Integer.class) {
                    values[i] = Integer.parseInt(a);
                } else if (t == long.class || t == Long.class) {
                    values[i] = Long.parseLong(a);
                } else if (t == float.class || t == Float.class) {
                    values[i] = Float.parseFloat(a);
                } else if (t == double.class || t == Double.class) {
                    values[i] = Double.parseDouble(a);
                } else if ((t == boolean.class || t == Boolean.class) && (a.equals("true") || a.equals("false"))) {
                    values[i] = Boolean.parseBoolean(a);
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return values;
    }

    /** Splits at spaces; 'quoted words' keep theirs (JSON arguments use double quotes). */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }
}
