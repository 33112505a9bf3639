package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;

import apollo.hos.DeviceSpinner;
import apollo.hos.LoginActivity;
import apollo.hos.SunTechActivity;
import utils.MyApplication;
import utils.Utils;

/** One user session: launches the LAUNCHER activity under Robolectric, shows each screen, takes commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceSpinner.class)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each activity on the stack was started with (-1: not for a result). */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
    private int shot;
    private String lastToast;

    @Test
    public void session() throws Exception {
        if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // The user allows what the app asks for: the manifest's permissions, the overlay, exact alarms and all-files access.
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(permissions);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        int uid = app.getApplicationInfo().uid;
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        if (Utils.isSuntechConfig()) {
            // the SunTech flavour starts as the plugged-in unit starts it: SunTechActivity connects, then opens login
            push(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, SunTechActivity.class), SunTechActivity.class);
        } else {
            push(new Intent(Intent.ACTION_MAIN).setClass(MyApplication.GetAppContext(), LoginActivity.class), LoginActivity.class);
        }
        settle();
        show();
        for (String command : commands()) {
            String[] parts = command.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) continue;
            System.out.println("> " + command.trim());
            if (parts[0].equals("quit") || stack.isEmpty()) break;
            try {
                run(parts);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            settle();
            show();
        }
    }

    private Iterable<String> commands() {
        String given = System.getProperty("start.commands");
        if (given != null) return Arrays.asList(given.split(";"));
        System.out.println("Commands: type <id> <text> | click <id> | item <list or spinner id> <row> | back | restart | show | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        return () -> new Iterator<String>() {
            private String next;

            @Override
            public boolean hasNext() {
                try {
                    if (next == null) next = in.readLine();
                } catch (Exception e) {
                    next = null;
                }
                return next != null;
            }

            @Override
            public String next() {
                String line = next;
                next = null;
                return line;
            }
        };
    }

    private void run(String[] parts) {
        switch (parts[0]) {
            case "type": {
                View v = find(parts[1]);
                ((EditText) v).setText(parts.length > 2 ? parts[2] : "");
                break;
            }
            case "click": {
                View v = find(parts[1]);
                if (!v.performClick()) v.callOnClick();
                break;
            }
            case "item": {
                View v = find(parts[1]);
                int i = Integer.parseInt(parts[2].trim());
                if (v instanceof AbsSpinner) {
                    ((AbsSpinner) v).setSelection(i);
                } else if (v instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                } else {
                    ((androidx.recyclerview.widget.RecyclerView) v).findViewHolderForAdapterPosition(i).itemView.performClick();
                }
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) { d.dismiss(); break; }
                top().get().onBackPressed();
                break;
            }
            case "restart":
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                push(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LoginActivity.class), LoginActivity.class);
                break;
            case "show":
                break;
            default:
                System.out.println("Unknown command " + parts[0]);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.peek();
    }

    private void push(Intent intent, Class<? extends Activity> type) {
        if (!stack.isEmpty()) top().pause().stop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the main looper, follows started activities and finished ones, until the screen stays the same ~1 s. */
    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        String last = "";
        for (int round = 0, still = 0; round < 150 && still < 10; round++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(top().get()).getNextStartedActivity();
            if (next == null) next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // the started-for-result list grows and is taken from with the started list, so its last entry is this start
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = next != null ? Shadows.shadowOf(top().get()).getNextStartedActivityForResult() : null;
            if (next != null && next.getComponent() != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(type)) {
                    push(next, (Class<? extends Activity>) type);
                    requestCodes.put(top().get(), forResult != null ? forResult.requestCode : -1);
                }
                continue;
            }
            ActivityController<? extends Activity> shown = top();
            boolean topFinished = shown.get().isFinishing();
            stack.removeIf(c -> {
                if (!c.get().isFinishing()) return false;
                if (c == shown) c.pause().stop();
                c.destroy();
                return true;
            });
            if (topFinished && !stack.isEmpty()) {
                // the activity below gets the finished one's result when it started it for a result
                Integer code = requestCodes.remove(shown.get());
                top().restart();
                if (code != null && code >= 0) {
                    Shadows.shadowOf(top().get()).callOnActivityResult(code, Shadows.shadowOf(shown.get()).getResultCode(), Shadows.shadowOf(shown.get()).getResultIntent());
                }
                top().resume();
            }
            if (stack.isEmpty()) return;
            StringBuilder screen = new StringBuilder(top().get().getClass().getName());
            describe(root(), 0, screen);
            still = screen.toString().equals(last) ? still + 1 : 0;
            last = screen.toString();
            Thread.sleep(100);
        }
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    /** A view of the dialog shown, else of the screen behind it. */
    private View find(String idName) {
        Dialog d = dialog();
        View[] roots = {d != null ? d.getWindow().getDecorView() : null, top().get().getWindow().getDecorView()};
        for (View root : roots) {
            if (root == null) continue;
            for (String pkg : new String[]{"apollo.hos", "android"}) {
                int id = root.getResources().getIdentifier(idName, "id", pkg);
                if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
            }
        }
        throw new IllegalArgumentException("No view with id " + idName + " on this screen");
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(the app closed)");
            return;
        }
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.toString().equals(lastToast)) System.out.println("Toast: " + toast);
        lastToast = toast != null ? toast.toString() : null;
        System.out.println("== Screen: " + top().get().getClass().getName() + (dialog() != null ? " (dialog shown)" : ""));
        StringBuilder screen = new StringBuilder();
        describe(root(), 1, screen);
        System.out.print(screen);
        View root = root();
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("start.screenshots", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, String.format("screen-%02d.png", ++shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }

    private void describe(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) line.append(" \"").append(t.getText()).append('"');
            if (t.getHint() != null && t.getText().length() == 0) line.append(" hint=\"").append(t.getHint()).append('"');
            if (t.getError() != null) line.append(" error=\"").append(t.getError()).append('"');
        }
        if (line.length() > 0) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), depth + 1, out);
        }
    }
}
