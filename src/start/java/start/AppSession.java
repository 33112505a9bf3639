package start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apollo.hos.DeviceSpinner;
import apollo.hos.LoginActivity;
import apollo.hos.SunTechActivity;
import ecm.PlayedDevice;
import utils.MyApplication;
import utils.Utils;

/**
 * One user session: launches the LAUNCHER activity under Robolectric, shows each screen, takes commands. It also plays
 * the host's part: the app's services run (HostServices), the clock moves on (`wait`; alarms that fall due fire), an
 * ECM device is found, links and notifies (`found`, `link`, `notify`), and the GPS gives fixes (`gps`, HostGeocoder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceSpinner.class, HostServices.class, HostServices.SelfStop.class, HostGeocoder.class})
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each activity on the stack was started with (-1: not for a result). */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
    private int shot;
    private int toasts;
    /** Linked devices (mac to the GATT service they offer) and the app's GATT connections they took. */
    private final Map<String, String> links = new HashMap<>();
    private final Set<BluetoothGatt> linked = Collections.newSetFromMap(new IdentityHashMap<>());
    /** When classic discovery began on the elapsed clock (-1: not discovering); an inquiry ends after ~12 s on Android. */
    private long discoveryStarted = -1;
    /** When each scheduled alarm falls due on the elapsed clock (RTC alarms counted from when they were set). */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new IdentityHashMap<>();
    /** The user left the app (`home`): the top activity is paused and stopped until an activity is started again. */
    private boolean away;
    /** The notifications last printed, by id (printed again when changed). */
    private final Map<Integer, String> notified = new HashMap<>();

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
        // The phone's Bluetooth and location are on.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (Utils.isSuntechConfig()) {
            // the SunTech flavour starts as the plugged-in unit starts it: SunTechActivity connects, then opens login
            push(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, SunTechActivity.class), SunTechActivity.class);
        } else {
            push(new Intent(Intent.ACTION_MAIN).setClass(MyApplication.GetAppContext(), LoginActivity.class), LoginActivity.class);
        }
        settle(0);
        show();
        for (String command : commands()) {
            String[] parts = command.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) continue;
            System.out.println("> " + command.trim());
            if (parts[0].equals("quit") || stack.isEmpty()) break;
            long wait = 0;
            try {
                if (parts[0].equals("wait")) wait = Math.round(Double.parseDouble(parts[1]) * 1000);
                else run(parts);
            } catch (Exception | AssertionError e) {
                System.out.println("Error: " + e);
            }
            settle(wait);
            show();
        }
    }

    private Iterable<String> commands() {
        String given = System.getProperty("start.commands");
        if (given != null) return Arrays.asList(given.split(";"));
        System.out.println("Commands: type <id> <text> | click <id> | item <list or spinner id> <row> | back | restart | show"
                + " | wait <seconds> | found <name> <mac> | link <mac> <service-uuid> <characteristic-uuid>... [+ <service-uuid> <characteristic-uuid>...]"
                + " | notify <mac> <characteristic-uuid> <text> | gps <latitude> <longitude> [speed m/s] [City, ST]"
                + " | home | tap <notification id or title> [action label] | quit");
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

    private void run(String[] parts) throws Exception {
        switch (parts[0]) {
            case "type": {
                View v = find(parts[1]);
                // a TextInputLayout's field is its EditText, which often has no id of its own
                if (v instanceof com.google.android.material.textfield.TextInputLayout) v = ((com.google.android.material.textfield.TextInputLayout) v).getEditText();
                ((EditText) v).setText(parts.length > 2 ? parts[2] : "");
                break;
            }
            case "click": {
                View v = find(parts[1]);
                if (v instanceof com.google.android.material.textfield.TextInputLayout) v = ((com.google.android.material.textfield.TextInputLayout) v).getEditText();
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
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    // where nobody takes the list's item click, a row with its own click listener takes the tap (as on a phone)
                    if (list.getOnItemClickListener() == null && row.hasOnClickListeners()) row.performClick();
                    else list.performItemClick(row, i, list.getItemIdAtPosition(i));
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
            case "found":
                found(parts[1], parts[2].trim());
                break;
            case "link":
                links.put(parts[1], parts[2].trim());
                break;
            case "notify": {
                String[] rest = parts[2].trim().split("\\s+", 2);
                notifyText(parts[1], rest[0], rest.length > 1 ? rest[1] : "");
                break;
            }
            case "gps":
                gps(parts[1], parts[2].trim());
                break;
            case "home":
                // the user leaves the app: the user-leave hint, then the activity paused and stopped
                top().userLeaving().pause().stop();
                away = true;
                break;
            case "tap":
                tap(parts.length > 2 ? parts[1] + " " + parts[2].trim() : parts[1]);
                break;
            default:
                System.out.println("Unknown command " + parts[0]);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.peek();
    }

    private void push(Intent intent, Class<? extends Activity> type) {
        if (!stack.isEmpty() && !away) top().pause().stop();
        away = false;
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Runs the main looper with the clock moving on (100 ms a round, or 1 s steps while a `wait` lasts), follows started
     * activities and finished ones and plays the host's part each round, until the wait is over and the screen stays
     * the same ~1 s. Background threads get real time between rounds.
     */
    @SuppressWarnings("unchecked")
    private void settle(long waitMillis) throws Exception {
        String last = "";
        long left = waitMillis;
        for (int round = 0, still = 0; left > 0 || (round < 150 && still < 10); ) {
            long step = left > 0 ? Math.min(1000, left) : 100;
            if (left > 0) left -= step; else round++;
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            host();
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
            // a spinner turning means the app is still at work (a user waits for it)
            still = screen.toString().equals(last) && !busy(root()) ? still + 1 : 0;
            last = screen.toString();
            Thread.sleep(left > 0 ? 50 : 100);
        }
    }

    /**
     * The host's part each round: classic discovery is reported started and, after its ~12 s inquiry (or when the app
     * cancels it), finished; linked devices take the app's new GATT connections; alarms that fall due fire.
     */
    private void host() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isDiscovering() && discoveryStarted < 0) {
            discoveryStarted = SystemClock.elapsedRealtime();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        } else if (adapter.isDiscovering() && SystemClock.elapsedRealtime() - discoveryStarted >= 12000) {
            adapter.cancelDiscovery();
        }
        if (!adapter.isDiscovering() && discoveryStarted >= 0) {
            discoveryStarted = -1;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        for (Map.Entry<String, String> link : links.entrySet()) {
            BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(link.getKey());
            for (BluetoothGatt gatt : Shadows.shadowOf(d).getBluetoothGatts()) {
                if (Shadows.shadowOf(gatt).isClosed() || !linked.add(gatt)) continue;
                // services are separated by " + "
                List<BluetoothGattService> services = new ArrayList<>();
                for (String service : link.getValue().split("\\s+\\+\\s+")) {
                    String[] uuids = service.split("\\s+");
                    services.add(PlayedDevice.svc(uuids[0], false, Arrays.copyOfRange(uuids, 1, uuids.length)));
                }
                PlayedDevice.link(gatt, services.toArray(new BluetoothGattService[0]));
                System.out.println("Device " + link.getKey() + " connected");
            }
        }
        ShadowAlarmManager alarms = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long due = alarmsDue.computeIfAbsent(alarm, a -> wall ? SystemClock.elapsedRealtime() + a.triggerAtTime - System.currentTimeMillis() : a.triggerAtTime);
            if (due > SystemClock.elapsedRealtime()) continue;
            alarmsDue.remove(alarm);
            System.out.println("Alarm fired: " + (alarm.operation != null ? Shadows.shadowOf(alarm.operation).getSavedIntent() : alarm.getTag()));
            alarms.fireAlarm(alarm);
        }
    }

    /** Discovery reports the device: to the LE scans running, and while classic discovery runs, as ACTION_FOUND. */
    private void found(String name, String mac) {
        BluetoothDevice d = PlayedDevice.device(name, mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<ScanCallback> scans = new ArrayList<>(Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        for (ScanCallback scan : scans) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, null, -50, 0));
        if (adapter.isDiscovering()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        } else if (scans.isEmpty()) {
            System.out.println("(no scan is running: nothing hears " + name + ")");
        }
    }

    /** The linked device sends the text (\r and \n escapes) on the characteristic, in 20-byte notifications from a binder thread. */
    private void notifyText(String mac, String chr, String text) throws Exception {
        List<BluetoothGatt> gatts = new ArrayList<>();
        for (BluetoothGatt gatt : Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts()) {
            if (linked.contains(gatt) && !Shadows.shadowOf(gatt).isClosed()) gatts.add(gatt);
        }
        if (gatts.isEmpty()) throw new IllegalStateException("No link to " + mac);
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(java.util.UUID.fromString(chr));
            if (c == null) continue;
            byte[] bytes = text.replace("\\r", "\r").replace("\\n", "\n").getBytes(StandardCharsets.US_ASCII);
            PlayedDevice.notify(gatt, c, bytes, 20, new byte[0]);
            return;
        }
        throw new IllegalArgumentException("No characteristic " + chr + " on " + mac);
    }

    /** A GPS fix reported by the location manager, and when a place ("City, ST") is given, the geocoder's answer there. */
    private void gps(String latitude, String rest) {
        String[] parts = rest.split("\\s+", 3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latitude));
        fix.setLongitude(Double.parseDouble(parts[0]));
        String place = parts.length > 1 ? rest.substring(parts[0].length()).trim() : "";
        if (parts.length > 1 && parts[1].matches("[-+]?[0-9.]+")) {
            fix.setSpeed(Float.parseFloat(parts[1]));
            place = parts.length > 2 ? parts[2].trim() : "";
        }
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (!place.isEmpty()) {
            int comma = place.lastIndexOf(',');
            HostGeocoder.place(fix.getLatitude(), fix.getLongitude(), comma < 0 ? place : place.substring(0, comma).trim(),
                    comma < 0 ? "" : place.substring(comma + 1).trim());
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static boolean busy(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof android.widget.ProgressBar && ((android.widget.ProgressBar) v).isIndeterminate()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (busy(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** The dialog shown last that still shows; a dialog closed (a picker opened from a dialog) uncovers the screen's one before it. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && c != top().get()) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (d == ShadowDialog.getLatestDialog() || c == top().get())) return d;
        }
        return null;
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
        // each toast shown since the last screen (the same text again too)
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + toast);
        toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        if (away) {
            System.out.println("== Home screen (the app in the background)");
            windows();
            notifications();
            return;
        }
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
        windows();
        notifications();
    }

    /** The windows the app shows over other apps (WindowManager.addView of a system window type), with their views. */
    private void windows() {
        android.view.WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (!(v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                    || ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type < android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) continue;
            System.out.println("== Window over other apps");
            StringBuilder window = new StringBuilder();
            describe(v, 1, window);
            System.out.print(window);
        }
    }

    /** The notifications the app posted: each printed when new or changed (id, title, text, action labels), and when gone. */
    private void notifications() {
        Map<Integer, String> now = new HashMap<>();
        for (StatusBarNotification posted : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            StringBuilder line = new StringBuilder("Notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action a : n.actions != null ? n.actions : new Notification.Action[0]) line.append(" [").append(a.title).append(']');
            now.put(posted.getId(), line.toString());
            if (!line.toString().equals(notified.get(posted.getId()))) System.out.println(line);
        }
        for (Integer id : notified.keySet()) if (!now.containsKey(id)) System.out.println("Notification " + id + " gone");
        notified.clear();
        notified.putAll(now);
    }

    /**
     * The user taps a notification in the shade (by id or title): its content, or the action with that label (any case);
     * the shade sends the PendingIntent and, for the content of an auto-cancel notification, removes the notification.
     */
    private void tap(String what) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            String id = String.valueOf(posted.getId());
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            String key = what.equals(id) || what.startsWith(id + " ") ? id
                    : title != null && (what.equals(title.toString()) || what.startsWith(title + " ")) ? title.toString() : null;
            if (key == null) continue;
            String label = what.substring(key.length()).trim();
            if (label.isEmpty()) {
                if (n.contentIntent == null) throw new IllegalArgumentException("Notification " + id + " opens nothing (no content intent)");
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getId());
                n.contentIntent.send();
                return;
            }
            for (Notification.Action a : n.actions != null ? n.actions : new Notification.Action[0]) {
                if (label.equalsIgnoreCase(a.title.toString())) {
                    a.actionIntent.send();
                    return;
                }
            }
            throw new IllegalArgumentException("No action " + label + " on notification " + id);
        }
        throw new IllegalArgumentException("No notification " + what);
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
