package apollo.hos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import bussinessLogic.EldBL;
import distance.NoLocationDistanceChecker;
import modelClasses.ELD;
import services.GPSService;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/** The app as the login-path tests meet it: restarted, allowed what it asks for, on a configured device. */
public final class TestApp {

    private TestApp() {
    }

    /** Drops the app's in-memory state (as a process restart does); what is stored stays. */
    public static void restartApp() throws Exception {
        for (Object[] field : new Object[][]{{MySingleton.class, "instance"}, {GPSService.class, "lastLocation"},
                {GPSService.class, "geocoder"}, {NoLocationDistanceChecker.class, "instance"}}) {
            java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The GPS reports a fix there (its elapsed time now), which the geocoder names city, state. */
    public static void gpsFix(double latitude, double longitude, String city, String state) {
        Address place = new Address(Locale.US);
        place.setLocality(city);
        place.setAdminArea(state);
        shadowOf(GPSService.getGeocoder()).setFromLocation(List.of(place));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(MyApplication.GetAppContext().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows what the app asks for: permissions, overlay, all-files access, exact alarms. */
    public static void allowWhatTheAppAsks(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** An ELD configured on this device and the server address known, as after the first start. */
    public static void configuredDevice() {
        Utils.SaveKey("URL_HOS", "https://mobile-api-gw-env2.fleetapi.example");
        ELD eld = EldBL.GetELD();
        if (eld == null) {
            Utils.GetMobileId();
            eld = EldBL.GetELD();
        }
        eld.setConfigured(1);
        EldBL.AddEld(eld);
        MySingleton.getInstance().setEld(eld);
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start the given activity and hands back that intent. */
    public static Intent waitForStart(Application app, Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
