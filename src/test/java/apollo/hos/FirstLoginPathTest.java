/*
 * Drives a driver's first login through Robolectric. A shared helper logs in on a configured
 * device and follows the start of VehicleProfileActivity. It then fills and confirms the tractor
 * dialog and checks that the singleton's vehicle profile holds the new tractor number. One test
 * continues to DeviceListActivity and then, after a restart, expects login to open
 * PrincipalActivity with no credentials typed. The other test runs one transfer pass and checks
 * that the new tractor is stored once, under a positive asset id that the stored vehicle profile
 * also carries.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static apollo.hos.TestApp.allowWhatTheAppAsks;
import static apollo.hos.TestApp.configuredDevice;
import static apollo.hos.TestApp.restartApp;
import static apollo.hos.TestApp.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import bussinessLogic.AssetBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.Asset;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import services.TransferService;
import utils.MyApplication;
import utils.MySingleton;

/** A driver's first login on this device: vehicle profile, a tractor added in its dialog, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirstLoginPathTest {

    private Application app;

    /**
     * Runs once for the whole class, before any test, so both tests share the one server started
     * through TestServer.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * Runs before each test: restartApp first, then the current application is taken from
     * Robolectric's runtime environment and handed to allowWhatTheAppAsks.
     */
    @Before
    public void setUp() throws Exception {
        restartApp();
        app = RuntimeEnvironment.getApplication();
        allowWhatTheAppAsks(app);
    }

    /**
     * Selects the first item whose String.valueOf text equals the given text exactly, comparing
     * case and spaces as they are. Each item is read through getItemAtPosition, so a spinner of
     * plain strings matches directly. If no item matches, the test fails with a message naming the
     * missing text, instead of silently keeping the previous selection.
     */
    private static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        fail("no " + text + " to select");
    }

    /** Logs asmith in and adds the tractor T-200 in the vehicle profile's dialog. */
    private VehicleProfileActivity addTractorInProfileDialog() throws Exception {
        // The device is set up before LoginActivity is built, because the login flow below expects
        // to be sent on to the vehicle profile.
        configuredDevice();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText("asmith");
        ((EditText) login.findViewById(R.id.etPass)).setText("Driver#2");
        login.findViewById(R.id.btnLogin).performClick();
        // The intent that waitForStart returns is used to build the profile activity, so any
        // extras the login put on it reach that screen.
        Intent next = waitForStart(app, VehicleProfileActivity.class);

        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, next).setup().get();
        profile.findViewById(R.id.tvVehicleTractor).performClick();
        // The tap only queues the dialog on the main looper; idling shows it so getLatestDialog
        // can return it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.etTractorNumber);
        assertNotNull("tractor dialog", number);
        number.setText("T-200");
        ((EditText) dialog.findViewById(R.id.etTractorVIN)).setText("1M8GDM9AXKP042788");
        ((EditText) dialog.findViewById(R.id.etTractorPlate)).setText("TX-200");
        select(dialog.findViewById(R.id.spTractorState), "TX");
        select(dialog.findViewById(R.id.spAssetSubtype), "Tractor");
        // The fuel item is looked up through the string resource, so the match holds whatever
        // locale the app runs in.
        select(dialog.findViewById(R.id.spFuelType), app.getString(R.string.fuel_type_diesel));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is queued too; idling lets it finish before the singleton's
        // profile is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("T-200", MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        return profile;
    }

    @Test
    public void firstLogin_tractorAddedInProfileDialog_thenMainScreen() throws Exception {
        VehicleProfileActivity profile = addTractorInProfileDialog();
        profile.findViewById(R.id.btnVehicleContinue).performClick();
        // Continue on the profile must lead to the device list screen; a null from waitForStart
        // fails the test here.
        assertNotNull(waitForStart(app, DeviceListActivity.class));
        // started again with the driver and the tractor stored, the app opens the main screen
        restartApp();
        // The login screen is only built, with no user or password typed, so reaching
        // PrincipalActivity depends on what the restarted app finds stored.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(waitForStart(app, PrincipalActivity.class));
    }

    @Test
    public void newTractorFromDialog_getsTheServerAssetIdOnTheNextTransferPass() throws Exception {
        addTractorInProfileDialog();
        // One transfer pass is run directly here rather than through a scheduled service.
        TransferService.sendData();
        List<Asset> assets = AssetBL.GetAssets();
        // Exactly one stored asset must carry the number, so the transfer pass must not leave a
        // second copy of the tractor added in the dialog.
        assertEquals(1, assets.stream().filter(a -> "T-200".equals(a.getNumber())).count());
        int assetId = assets.stream().filter(a -> "T-200".equals(a.getNumber())).findFirst().get().getAssetId();
        // A positive id marks an asset id assigned during the transfer pass rather than the zero a
        // new local asset would otherwise hold.
        assertTrue(assetId > 0);
        // The stored vehicle profile must point at that same asset id.
        assertEquals(assetId, VehicleProfileBL.GetVehicleProfile().getHosAssetId().intValue());
    }
}
