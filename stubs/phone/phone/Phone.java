package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the phone and the person holding it: runs the app under Robolectric from its
 * launcher activity, keeps the activity stack as Android would, and takes a person's steps from a
 * script file (the first argument) or standard input, printing the screen after each step.
 * Not part of the test run; see README.md for the steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static volatile boolean exiting;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    private int pageSeen;
    private boolean exited;

    public static void main(String[] args) {
        // The test below runs in Robolectric's own class loader, so it reads the script path from
        // a system property rather than a static field.
        if (args.length > 0) {
            System.setProperty("phone.script", args[0]);
        }
        // The app ends itself with System.exit: that ends the script, not this runner.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (!exiting) {
                    throw new SecurityException("exit " + status);
                }
            }
        });
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        exiting = true;
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The gateway stand-in reads the phone's Wi-Fi, so it starts inside Robolectric.
        System.out.println("gateway stand-in on 127.0.0.1:" + gateway.Gateway.start());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("> start " + launcher.getComponent().getClassName());
        launch(launcher);
        settle();
        show();
        String scriptPath = System.getProperty("phone.script");
        Reader in = scriptPath == null ? new InputStreamReader(System.in) : new FileReader(scriptPath);
        try (BufferedReader reader = new BufferedReader(in)) {
            String line;
            while (!exited && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    step(line);
                    settle();
                } catch (SecurityException e) {
                    if (!String.valueOf(e.getMessage()).startsWith("exit ")) {
                        throw e;
                    }
                    exited = true;
                    System.out.println("the app exited (" + e.getMessage() + ")");
                    break;
                } catch (Exception e) {
                    System.out.println("step failed: " + e);
                }
                if (!line.startsWith("show")) {
                    show();
                }
            }
        }
    }

    private void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String verb = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        switch (verb) {
            case "show":
                show();
                break;
            case "tap":
                tap(find(arg), false);
                break;
            case "longtap":
                tap(find(arg), true);
                break;
            case "type": {
                String[] idAndText = arg.split("\\s+", 2);
                ((EditText) find(idAndText[0])).setText(idAndText.length > 1 ? idAndText[1] : "");
                break;
            }
            case "check":
            case "uncheck": {
                View view = find(arg);
                if (((Checkable) view).isChecked() != verb.equals("check")) {
                    tap(view, false);
                }
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "wifi":
                wifi(arg);
                break;
            case "scan":
                scan(arg);
                break;
            case "open":
                open(arg);
                break;
            case "shot":
                shot(arg);
                break;
            case "web":
                web(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + verb);
        }
    }

    // ---- activities ----

    private void launch(Intent intent) {
        // Only the singleTask launch mode is honoured here, and Intent flags such as
        // FLAG_ACTIVITY_CLEAR_TOP are ignored. A singleTop or singleInstance activity is therefore
        // always stacked as a new instance, where Android could reuse an existing one.
        if (singleTask(intent)) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    // A single-task activity already open: the screens above it close, and it
                    // gets the intent through onNewIntent.
                    while (stack.peek() != controller) {
                        stack.pop().pause().stop().destroy();
                    }
                    controller.pause().newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The screen below is stopped before the new one is created. Android instead pauses
            // it, creates and resumes the new screen, and only then stops the old one, so code
            // that relies on that order runs differently here.
            stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean singleTask(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The dialog shown over the screen in front, if any. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs what is due on the main thread, starts the activities asked for, closes finished ones. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Application app = RuntimeEnvironment.getApplication();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    launch(next);
                    changed = true;
                } else {
                    // An intent for another package is only printed, and nothing is launched or
                    // recorded on the stack, whereas Android would start the other app or fail if
                    // none handles the intent.
                    System.out.println("[intent to another app] " + next);
                }
            }
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> controller = it.next();
                if (controller.get().isFinishing()) {
                    boolean top = controller == stack.peek();
                    if (top) {
                        controller.pause();
                    }
                    controller.stop().destroy();
                    it.remove();
                    if (top && !stack.isEmpty()) {
                        stack.peek().restart().start().resume().visible();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no screen is open");
        }
        return stack.peek().get();
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** web NAME [JSON-ARGS]: the web page sends a command through the bridge plugin, as Cordova would. */
    private void web(String arg) throws Exception {
        if (CordovaActivity.appView == null) {
            throw new IllegalStateException("no web page is open");
        }
        String[] parts = arg.split("\\s+", 2);
        String id = CordovaActivity.appView.exec("HPlus", "sendCommand",
                "[\"" + parts[0] + "\"," + (parts.length > 1 ? parts[1] : "{}") + "]");
        System.out.println("  callback id: " + id);
    }

    private void open(String arg) {
        String[] parts = arg.split("\\s+");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            intent.putExtra(kv[0], kv[1]);
        }
        launch(intent);
    }

    /** Lets time pass: the main thread runs on the Robolectric clock, background work in real time. */
    private void waitFor(long millis) throws InterruptedException {
        long slice = 50;
        for (long passed = 0; passed < millis; passed += slice) {
            Thread.sleep(slice);
            // The Robolectric clock advances by at most the time that remains. For example, wait
            // 120 gives slices of 50, 50 and 20, while the real sleep is still 150 ms in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(slice, millis - passed)));
            settle();
        }
    }

    // ---- the phone's Wi-Fi ----

    private void wifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid.isEmpty() ? WifiManager.UNKNOWN_SSID : ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ssid.isEmpty() ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(networkInfo);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** scan SSID[:CAPABILITIES] ...: what the next Wi-Fi scan finds. */
    private void scan(String arg) {
        List<ScanResult> results = new ArrayList<>();
        int n = 0;
        for (String entry : arg.split("\\s+")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split(":", 2);
            ScanResult result = new ScanResult();
            result.SSID = parts[0];
            result.BSSID = String.format("02:00:00:00:01:%02x", ++n);
            result.capabilities = parts.length > 1 ? parts[1] : "[WPA2-PSK-CCMP][ESS]";
            result.level = -40 - 5 * n;
            result.frequency = 2412;
            results.add(result);
        }
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(results);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    // ---- the screen ----

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(String target) {
        View view = find(root(), target);
        if (view == null) {
            throw new IllegalArgumentException("nothing on the screen is called " + target);
        }
        return view;
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (target.equals(idName(view)) || view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the list item or clickable parent that holds it; a disabled one ignores the tap. */
    private void tap(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (!v.isEnabled()) {
                    return;
                }
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            }
        }
        if (view.isEnabled()) {
            // A view with no clickable parent still gets performClick if it is enabled. This runs
            // its click listener, whereas a real touch on a view that is not clickable may not
            // reach it.
            view.performClick();
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("  (no screen open)");
            return;
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null && toast.getView() != null) {
                StringBuilder texts = new StringBuilder();
                collectTexts(toast.getView(), texts);
                text = texts.toString().trim();
            }
            System.out.println("  toast: " + text);
        }
        if (CordovaActivity.appView != null) {
            List<String> sent = CordovaActivity.appView.getSentToPage();
            while (pageSeen < sent.size()) {
                System.out.println("  to page: " + sent.get(pageSeen++));
            }
        }
        System.out.println("  screen: " + top().getClass().getName());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  dialog: " + dialog.getClass().getSimpleName());
            describe(dialog.getWindow().getDecorView(), "    ");
        }
        describe(top().getWindow().getDecorView(), "  ");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void describe(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        if (view instanceof WebView) {
            line.append(" web page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if ((id != null || line.length() > 0) && !(id != null && id.startsWith("action_bar") || "content".equals(id))) {
            System.out.println(indent + (id != null ? id + " " : "") + view.getClass().getSimpleName() + " "
                    + line + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent);
            }
        }
    }

    private void shot(String file) throws Exception {
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
