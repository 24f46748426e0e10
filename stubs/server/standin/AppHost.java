/*
 * The host: a stand-in for the Android device. It starts the stand-in servers, launches the app's
 * launcher activity (or -Dhost.start=<activity class>) under Robolectric, gives the device a front
 * camera, and plays a user's script (-Dhost.script="type et_user_code 13800000001; click btn_login"),
 * printing what the screen shows after each step and, under native graphics, saving it as a PNG
 * in target/host/. Steps, separated by "; ": type <id> <text>; click <id or shown text>; back;
 * wait <ms>; start <activity class> [key=value ...] (by intent with those string extras, over the
 * current screen); touch <id or shown text> <x> <y> [<dx> <dy>] (a finger down at x, y inside that
 * view, moved by dx, dy in a few moves, lifted); teacher <room> (a teacher's client joins that
 * class); say <kind> <payload> (the teacher's line to the class, as ClassroomServer.Teacher.toClass
 * sends it).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's main looper from the test thread. Each script step runs through play, then show
 * lets the looper settle, follows the screens and services the app started or finished, and prints
 * the visible views. The stack holds the activity controllers in the order they were opened, with
 * the last one on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean png = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
    private ClassroomServer.Teacher teacher;
    private Dialog dialog;
    private int toasts, step;

    static {
        StandIns.start();
    }

    @Test
    public void run() throws Exception {
        ShadowChoreographer.setPaused(true); // frames come as the host's clock moves: an animation can't run the clock ahead
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        String start = System.getProperty("host.start");
        Intent intent = start == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, start);
        open(intent);
        show("start " + intent.getComponent().getClassName());
        for (String command : System.getProperty("host.script", "").split("; ")) {
            if (!command.trim().isEmpty()) {
                try {
                    play(command.trim());
                } catch (IllegalArgumentException e) {
                    System.out.println("!! " + e.getMessage());
                    break;
                }
                show(command.trim());
            }
        }
        if (teacher != null) teacher.close();
    }

    private void play(String command) throws Exception {
        String[] words = command.split(" ", 3);
        switch (words[0]) {
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                View view = find(command.substring(6).trim());
                if (view.getParent() instanceof AdapterView && !(view instanceof AdapterView) && !view.hasOnClickListeners()) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                break;
            case "back":
                // With a dialog showing, the host cancels it directly. On a device the Back key
                // goes to the dialog, which cancels only if it is cancelable.
                if (dialog != null) dialog.cancel();
                else for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            case "start":
                Intent intent = new Intent().setClassName(app, words[1]);
                Matcher extra = Pattern.compile(" (\\w+)=(.*?)(?= \\w+=|$)").matcher(command);
                while (extra.find()) intent.putExtra(extra.group(1), extra.group(2));
                open(intent);
                break;
            case "touch":
                Matcher touch = Pattern.compile("touch (.+?) (-?\\d+) (-?\\d+)(?: (-?\\d+) (-?\\d+))?").matcher(command);
                if (!touch.matches()) throw new IllegalArgumentException("touch <id or shown text> <x> <y> [<dx> <dy>]: " + command);
                View target = find(touch.group(1));
                int[] at = new int[2];
                target.getLocationInWindow(at);
                float x = at[0] + Float.parseFloat(touch.group(2)), y = at[1] + Float.parseFloat(touch.group(3));
                float dx = touch.group(4) == null ? 0 : Float.parseFloat(touch.group(4)), dy = touch.group(5) == null ? 0 : Float.parseFloat(touch.group(5));
                long down = SystemClock.uptimeMillis();
                int moves = dx == 0 && dy == 0 ? 0 : 5;
                for (int i = 0; i <= moves + 1; i++) {
                    int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    float part = Math.min(i, moves) / (float) Math.max(moves, 1);
                    MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0);
                    target.getRootView().dispatchTouchEvent(event);
                    event.recycle();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                }
                break;
            case "teacher":
                teacher = new ClassroomServer.Teacher(StandIns.classroom.port(), "13800000001", "abc123", words[1]);
                break;
            case "say":
                teacher.toClass(words[1], words[2]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + command);
        }
    }

    /** Runs the main looper until the app has had its replies, then follows started screens. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        do {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            top().getWindow().getDecorView().draw(frame); // the device draws its frames: scrolls move on
        } while (System.currentTimeMillis() < end);
        for (boolean moved = true; moved; ) {
            moved = false;
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // The service runs its create and one start command at once on this thread and is
                // then left alone: nothing here stops or destroys it.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("  (service started: " + service.getComponent().getShortClassName() + ")");
                moved = true;
            }
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) moved = open(next.intent);
            // Finished screens leave the stack here, top first. Only when the top one finishes is
            // its result handed to the screen now on top, which is then restarted and resumed, as
            // a device brings back the screen below.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> done = stack.get(i);
                if (done.get().isFinishing()) {
                    stack.remove(i);
                    boolean wasTop = i == stack.size();
                    if (wasTop) done.pause();
                    if (wasTop && !stack.isEmpty()) {
                        ShadowActivity finished = shadowOf(done.get());
                        try {
                            shadowOf(top()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started without a result
                        }
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    done.stop().destroy();
                    moved = true;
                }
            }
            if (stack.isEmpty()) throw new IllegalStateException("the app closed its last screen");
            if (moved) shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the frame that lays out what came last
    }

    private boolean open(Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            // An intent for another app or the system opens no screen here. The host only allows
            // package installs when that setting is asked for and grants any requested
            // permissions, as if the user allowed them.
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(intent.getAction())) {
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            }
            String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (asked != null) shadowOf(app).grantPermissions(asked); // the user allows them
            System.out.println("  (handed to the system: " + intent + ")");
            return false;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) below.stop();
        settle(800);
        return true;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private View root() {
        Dialog latest = ShadowDialog.getLatestDialog();
        dialog = latest != null && latest.isShowing() ? latest : null;
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A view by its id name, else the first shown view whose text is the given text. */
    private View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : new View[]{root(), top().getWindow().getDecorView()}) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) view = byText(root, name);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("nothing on screen is " + name);
    }

    private static View byText(View view, String text) {
        if (!shown(view)) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            return row.isClickable() || row.getParent() instanceof AdapterView ? row : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private void show(String what) throws Exception {
        settle(1500);
        View root = root();
        System.out.println("== " + (++step) + ". " + what + " -> " + top().getClass().getSimpleName()
                + (dialog != null ? " + dialog" : ""));
        if (shadowOf(app).getShownToasts().size() > toasts) {
            toasts = shadowOf(app).getShownToasts().size();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (dialog != null) print(top().getWindow().getDecorView(), "  | ");
        print(root, "  ");
        if (png) {
            View screen = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null) {
                canvas.drawColor(0x99000000);
                canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
            }
            File file = new File("target/host/step-" + step + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void print(View view, String indent) {
        if (!shown(view)) return;
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
        String line = null;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            line = "edit " + (edit.getText().length() > 0 ? "\"" + edit.getText() + "\"" : "(" + edit.getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = view.getClass().getSimpleName() + " \"" + ((TextView) view).getText().toString().replace("\n", " / ") + "\"";
        } else if (view instanceof ImageView && !id.isEmpty()) {
            line = "image";
        } else if (view instanceof AdapterView) {
            line = "list of " + ((AdapterView<?>) view).getCount();
        } else if (view instanceof SurfaceView
                || !id.isEmpty() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            line = view.getClass().getSimpleName();
        }
        if (line != null) System.out.println(indent + id + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), line != null && view instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }
}
