// Stand-in for the phone: runs the app under Robolectric as a launcher and a user would. It
// launches LogoActivity, lets the splash run out, then takes typed commands and prints the screen
// after each. Started by stubs/start; the tests drive it through command().
package phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.socialization.database.SettingsStore;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    static final String HELP = "commands: tap <text|hint|id>, type <hint|id> <text>, menu <title|id>, back, wait <seconds>, quit";
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    private Application app;
    private int toastsSeen;
    private final StringBuilder events = new StringBuilder();

    /** Runs the app for a person at a terminal: `stubs/start`. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println(start());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
            if (line.trim().length() > 0) {
                System.out.println(command(line.trim()));
            }
        }
    }

    /** Sets the phone up as the app finds it installed, launches it, and lets the splash run out. */
    public String start() {
        app = RuntimeEnvironment.getApplication();
        // An exception that no thread catches ends the app on a phone: the screen tells of it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> events.append("crash ").append(e).append('\n'));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new java.io.File("target/phone/sdcard").getAbsoluteFile().toPath());
        new java.io.File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        String comments = System.getProperty("comments.server");
        if (comments != null) {
            SettingsStore.getInstance(app).putString("serverUrl", comments);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.jd.main.LogoActivity");
        open(launcher);
        String splash = screen();
        return splash + "\n" + command("wait 2.5");
    }

    /** One typed command, then the screen. */
    public String command(String line) {
        String[] words = line.split(" ", 3);
        String arg = words.length > 1 ? line.substring(words[0].length() + 1) : "";
        switch (words[0]) {
            case "tap":
                View view = find(arg);
                if (view == null) {
                    return "no view: " + arg + "\n" + screen();
                }
                view.performClick();
                break;
            case "type":
                View field = find(words[1]);
                if (!(field instanceof TextView)) {
                    return "no field: " + words[1] + "\n" + screen();
                }
                ((TextView) field).setText(words.length > 2 ? words[2] : "");
                break;
            case "menu":
                if (!pickMenu(arg)) {
                    return "no menu item: " + arg + "\n" + screen();
                }
                break;
            case "back":
                back();
                break;
            case "wait":
                idle((long) (Double.parseDouble(arg) * 1000));
                break;
            default:
                return HELP;
        }
        idle(300);
        return screen();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The old activity is stopped before the new one is built, and every intent pushes a
            // new instance whatever its flags, unlike Android, which stops the old activity only
            // after the new one resumes and honours launch modes and flags such as
            // FLAG_ACTIVITY_CLEAR_TOP.
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread for the given time, in step with the clock, letting other threads work. */
    private void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            settle();
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Opens what the app started, closes what it finished. */
    private void settle() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                events.append("started ").append(intent.getComponent().getClassName().replaceAll(".*\\.", "")).append('\n');
                open(intent);
            } else {
                events.append("intent ").append(describe(intent)).append('\n');
            }
        }
        Activity top = top();
        for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
            ActivityController<? extends Activity> controller = it.next();
            // No onActivityResult call follows a finish here, unlike Android, which hands a result
            // set for startActivityForResult back to the calling activity.
            if (controller.get().isFinishing()) {
                events.append("finished ").append(controller.get().getClass().getSimpleName()).append('\n');
                it.remove();
                (controller.get() == top ? controller.pause().stop() : controller).destroy();
            }
        }
        if (top() != null && top() != top) {
            stack.peek().restart().resume();
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            events.append("toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String name) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
        View found = root == null ? null : find(root, name, true);
        return found != null || root == null ? found : find(root, name, false);
    }

    /** A shown view named so, clickable ones first, as a person taps a button before a label. */
    private View find(View view, String name, boolean clickable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((!clickable || view.isClickable()) && (name.equals(idName(view)) || view instanceof TextView
                && (name.equals(((TextView) view).getText().toString()) || name.equals(String.valueOf(((TextView) view).getHint()))))) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean pickMenu(String name) {
        Activity activity = top();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built afresh and onPrepareOptionsMenu is never called, and hidden or
        // disabled items match too, unlike Android, which calls onPrepareOptionsMenu before
        // showing the menu and lets only visible, enabled items be chosen.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (name.equals(String.valueOf(item.getTitle())) || name.equals(activity.getResources().getResourceEntryName(item.getItemId()))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return true;
            }
        }
        return false;
    }

    /** The back key: an open dialog takes it; else the screen, which closes when it shows none. */
    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // cancel() runs even for a dialog set not cancelable, unlike Android, where the back
            // key leaves such a dialog open.
            dialog.cancel();
            return;
        }
        Activity activity = top();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // onBackPressed follows whenever no dialog opened, whatever onKeyDown returned and with no
        // key-up sent, unlike Android, where an onKeyDown returning true consumes the back key and
        // onBackPressed comes from the key-up.
        if (dialog() == null) {
            activity.onBackPressed();
        }
    }

    /** The activity's shown views and open dialog, and what happened since the last screen. */
    public String screen() {
        StringBuilder text = new StringBuilder(events);
        events.setLength(0);
        if (top() == null) {
            return text.append("(no screen: the app is closed)").toString();
        }
        text.append("== ").append(top().getClass().getSimpleName()).append('\n');
        views(top().getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            text.append("-- dialog: ").append(shadowOf((AlertDialog) dialog).getTitle());
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            text.append(message == null || message.length() == 0 ? "" : " / " + message).append('\n');
            views(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private void views(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView || view instanceof Spinner) {
            String shown = view instanceof Spinner ? String.valueOf(((Spinner) view).getSelectedItem())
                    : ((TextView) view).getText().toString();
            CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
            if (shown.length() > 0 || hint != null || id != null) {
                text.append("  ").append(view instanceof Button ? "[" + shown + "]" : "\"" + shown + "\"");
                text.append(id == null ? "" : " #" + id).append(hint == null ? "" : " hint=" + hint);
                text.append(view.isEnabled() ? "" : " (off)").append('\n');
            }
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
