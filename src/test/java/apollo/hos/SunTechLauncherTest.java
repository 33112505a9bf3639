/*
 * Robolectric test of the launch path taken when a USB device is attached. SunTechActivity,
 * started by a device-attached intent, connects through STDriver, closes itself and starts
 * LoginActivity. The test then replays that intent into a real login screen, types credentials and
 * waits until VehicleProfileActivity is started. It runs against the shared stub server, which is
 * why Conscrypt is turned off for the class.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static apollo.hos.TestApp.allowWhatTheAppAsks;
import static apollo.hos.TestApp.configuredDevice;
import static apollo.hos.TestApp.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import ecm.processors.st.STDriver;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/** The SunTech launcher, in the SunTech flavour build: mvn test -Psuntech. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SunTechLauncherTest {

    /**
     * The login below talks to the stub server, so it must be listening before any test runs;
     * ensureStarted does nothing when an earlier class already started it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void pluggedInUnit_connectsThroughTheSdk_thenLoginGoesOn() throws Exception {
        // Stops at once with a clear message when built without this flavour, since every check
        // below assumes it.
        assertTrue("built as the SunTech flavour", Utils.isSuntechConfig());
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and a configured ELD are put in place before the launcher is built, so
        // the launch runs as on an already set-up device.
        allowWhatTheAppAsks(app);
        configuredDevice();

        ActivityController<SunTechActivity> launcher = Robolectric.buildActivity(SunTechActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, SunTechActivity.class)).setup();
        // The launcher hands off and closes itself during setup(), so it is already finishing when
        // setup returns.
        assertTrue(launcher.get().isFinishing());
        // the SDK connection is made (its last update status reads "0" instead of "" before any connect)
        assertEquals("0", STDriver.getInstance().getFirmwareVersion());
        // Takes the next intent the app asked to start; the login screen must be the first one
        // queued.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Robolectric does not open started activities by itself, so the captured intent is
        // replayed into a real LoginActivity.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.etUser)).setText("asmith");
        ((EditText) activity.findViewById(R.id.etPass)).setText("Driver#2");
        // Login finishes asynchronously; waitForStart idles the main looper for up to 300 rounds
        // until the vehicle profile screen is started.
        activity.findViewById(R.id.btnLogin).performClick();
        assertNotNull("vehicle profile opened after login", waitForStart(app, VehicleProfileActivity.class));
        // The id on the singleton's active driver shows the logged-in driver was stored as the
        // active one.
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
    }
}
