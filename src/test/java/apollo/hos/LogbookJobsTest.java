/*
 * Exercises the logbook screens against a driver, carrier, tractor, two trailers and zeroed
 * accumulators that login() stores and places on MySingleton before each test. Tests store
 * duty-status events through EventBL at offsets from now, measured in seconds. Each test then
 * opens an activity with Robolectric, acts on its views and dialogs, and reads back stored events
 * through DumpAllEvents and queued transfers through TransferBL. Queued main-looper work runs only
 * when the looper is idled, so dialog() and click() idle before their results are read. waitFor()
 * polls when a screen finishes its work later. DeviceSpinner is registered as the spinner shadow.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import modelClasses.Transfer;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.requests.AdjusterTaskParams;
import services.AlarmService;
import tasks.AdjusterTaskController;
import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;

/** The logbook screens' jobs, run on a driver seeded as the app leaves it after login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = DeviceSpinner.class)
public class LogbookJobsTest {

    /**
     * Driver id used for the seeded driver and for every event and transfer query in this class.
     */
    private static final int ID = 101;
    /**
     * Seconds in an hour; every timestamp here is in seconds, matching now.
     */
    private static final long HOUR = 3600;
    private Driver driver;
    /**
     * Set once per test in seconds; every seeded event is placed relative to it.
     */
    private long now;

    @Before
    public void login() throws Exception {
        TestApp.restartApp();
        // Milliseconds are divided down to seconds. For example, 1,700,000,000,123 ms becomes
        // 1,700,000,000 s.
        now = System.currentTimeMillis() / 1000;
        HomeBase base = new HomeBase();
        base.setHomeBaseId(11);
        base.setHomeBaseName("Dallas Yard");
        driver = new Driver();
        driver.setHosDriverId(ID);
        driver.setHosClientId(1);
        driver.setHosUserName("jdoe");
        driver.setFirstName("John");
        driver.setLastName("Doe");
        driver.setRuleSet(1);
        driver.setTimeZone("America/Chicago");
        driver.setLicenseState("TX");
        driver.setLicenseNumber("TX4827615");
        driver.setDistanceUnitCode(1);
        driver.setFuelUnitCode(1);
        driver.setJurisdictionCode(Core.JurisdictionCoordinates.USA.getCode());
        driver.setReasonExemption("");
        driver.setShortHaulEnabled(0);
        driver.setHomeBase(base);
        driver.setActive(1);
        driver.setLogged(1);
        driver.setStartedLogin(1);
        // The driver is stored through DriverBL and is also kept in the field. Some tests change
        // this same instance later, and it is the one made the singleton's active driver below.
        DriverBL.AddDriver(driver);
        HosClient client = new HosClient();
        client.setHosClientId(1);
        client.setCarrierId("DOT-77001");
        client.setCarrierName("Acme Freight");
        HosClientBL.ManageHosClient(client);
        // Accumulators start at zero, with their timestamps at now. The cycle start is computed
        // for this driver at now, so hours are counted only from the events each test adds.
        DriverAcumBL.AddDriverAcum(new DriverAcum(ID, 0.0, 0.0, 0.0, now,
                EventManagerUtil.GetStartingCycleTimestamp(driver, now), 0, 0, 0, 0, 0.0, now, 0, now, 0,
                now, 0, now, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, now, now, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L));
        // The singleton is filled as it would be after a login, with no co-driver, so the screens
        // open without going through LoginActivity.
        MySingleton.getInstance().setActiveDriver(driver);
        MySingleton.getInstance().setCoDriver(null);
        MySingleton.getInstance().setHosAppClient(client);
        MySingleton.getInstance().setLoggedIn(true);
        // Asset 501, of type 0, becomes the profile's tractor. Assets 601 and 602, of type 1, are
        // the trailers that the picker and trailer-dialog tests refer to by id.
        Asset tractor = asset(501, 0, "T-100", "1M8GDM9AXKP042788", "TRK100");
        asset(601, 1, "TR-1", "", "TL1");
        asset(602, 1, "TR-2", "", "TL2");
        VehicleProfile vp = new VehicleProfile();
        vp.setTractorNumber(tractor.getNumber());
        vp.setTractorVin(tractor.getVin());
        vp.setTractorLicensePlate(tractor.getPlate());
        vp.setTractorRegistration("TX");
        // The profile points at the tractor's asset id, 501. The tractor-dialog test clears this
        // id to force a new tractor.
        vp.setHosAssetId(501);
        VehicleProfileBL.AddVehicleProfile(vp);
    }

    /**
     * Stores an asset for carrier 1 registered in TX and returns the same object, so callers can
     * read its number, VIN and plate.
     */
    private static Asset asset(int id, int type, String number, String vin, String plate) {
        Asset a = new Asset();
        a.setAssetId(id);
        a.setHosClientId(1);
        a.setType(type);
        a.setNumber(number);
        a.setVin(vin);
        a.setPlate(plate);
        a.setRegistrationState("TX");
        AssetBL.AddAsset(a);
        return a;
    }

    /** A duty status entered by the driver, stored as EventBL builds it. */
    private static Event status(long ts, String status, String remark) {
        // No driver arguments are passed to buildNewEvent, and the non-driving flags are false;
        // the test then expects the event to belong to the active driver, id 101, when queried.
        Event e = EventBL.buildNewEvent(null, null, ts, status, false, false, "Dallas, TX", remark);
        EventBL.AddEvent(e);
        return e;
    }

    private static List<Event> events() {
        // Every stored event of the seeded driver, in every status; the helpers below filter it.
        return EventBL.DumpAllEvents(ID, null);
    }

    /**
     * Finds the one ACTIVE duty-status event at exactly the given second, or null. Edited or
     * rejected records at that time are skipped, so a test can tell the current version of an
     * entry from the one it replaced.
     */
    private static Event active(long ts) {
        return events().stream().filter(e -> e.getTimestamp() == ts && e.getEventStatus() == EventStatus.ACTIVE.ordinal()
                && e.getEventType() == EventType.DUTY_STATUS.ordinal()).findFirst().orElse(null);
    }

    /**
     * Counts the driver's queued transfers whose motive ordinal matches. For example, one accepted
     * and one rejected carrier edit give 2 for PROCESS_HOS_EVENT_TRANSFER.
     */
    private static long queued(Core.TransferMotive motive) {
        return TransferBL.GetTransfersFromTransfer(ID).stream().filter(t -> t.getMotive() == motive.ordinal()).count();
    }

    /**
     * Total queued transfers for the driver; tests take it before an action and compare after, so
     * only the transfers that action added are counted.
     */
    private static int transfers() {
        return TransferBL.GetTransfersFromTransfer(ID).size();
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 20 ms each round, so it
     * waits about 8 seconds at most. The final assert fails the test if the condition still does
     * not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so a dialog that a click only posted is showing before the latest AlertDialog
     * is fetched.
     */
    private static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so the button's handler and anything it posts have run before the
     * caller checks the result.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Takes the next started-activity intent off the application's queue, so two calls in a row
     * return two different starts.
     */
    private static Intent nextStarted() {
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    @Test
    public void certifyDays_agreeCertifiesEveryCheckedDayAndQueuesIt() {
        status(now - 50 * HOUR, "OFF", "");
        status(now - 30 * HOUR, "ON", "");
        CertifyRecordListActivity a = Robolectric.buildActivity(CertifyRecordListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lvRecords);
        // The OFF at 50 hours ago and the ON at 30 hours ago fall on different days, so at least
        // two uncertified days are listed.
        int days = list.getAdapter().getCount();
        assertTrue(days >= 2);
        // After the floating button and then Verify, the test expects one certification for every
        // listed day.
        a.findViewById(R.id.fab).performClick();
        int before = transfers();
        a.findViewById(R.id.btnVerify).performClick();
        // The certification is written only once the confirmation dialog's positive button is
        // clicked.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        long certs = events().stream().filter(e -> e.getEventType() == EventType.CERTIFICATION.ordinal()).count();
        assertEquals(days, certs);
        // Each certified day adds exactly one queued transfer.
        assertEquals(before + days, transfers());
        // Certified days leave the list, so the empty view is shown in its place.
        assertEquals(0, ((ListView) a.findViewById(R.id.lvRecords)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty_view).getVisibility());
    }

    @Test
    public void driverProfile_showsDriverAndSavesUnits() {
        DriverProfileActivity a = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        idle();
        assertEquals("John Doe", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Acme Freight", ((TextView) a.findViewById(R.id.tvCarrierName)).getText().toString());
        assertEquals("DOT-77001", ((TextView) a.findViewById(R.id.tvCarrierId)).getText().toString());
        assertEquals("Dallas Yard", ((TextView) a.findViewById(R.id.tvHomeBaseName)).getText().toString());
        assertEquals("TX4827615", ((TextView) a.findViewById(R.id.tvLicenseNumber)).getText().toString());
        ((Spinner) a.findViewById(R.id.spinUnitsSet)).setSelection(1);
        idle();
        int before = transfers();
        a.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(2, DriverBL.GetDriver(ID).getDistanceUnitCode());
        assertEquals(1, DriverBL.GetDriver(ID).getRuleSet());
        // Saving queues exactly one transfer and then finishes the activity.
        assertEquals(before + 1, transfers());
        assertTrue(a.isFinishing());
    }

    /** Picks the rule set in the profile, saves, types the place when the confirmation asks for it (null: it must not) and saves. */
    private DriverProfileActivity changeRuleSet(int ruleSet, String place) {
        DriverProfileActivity a = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        idle();
        Spinner rules = a.findViewById(R.id.spinRuleSet);
        for (int i = 0; i < rules.getCount(); i++) {
            // The rule set is matched by the spinner's item id, not by its position, so the caller
            // passes the rule-set code itself.
            if (rules.getItemIdAtPosition(i) == ruleSet) rules.setSelection(i);
        }
        idle();
        a.findViewById(R.id.btnSave).performClick();
        // Save must raise a confirmation dialog, because the rule set changed.
        AlertDialog confirm = dialog();
        assertTrue(confirm.isShowing());
        EditText location = confirm.findViewById(R.id.etLocation);
        // The place field is shown only when the place must be typed; passing null asserts that it
        // is hidden. The GPS-fix test relies on this.
        assertEquals(place == null ? View.GONE : View.VISIBLE, location.getVisibility());
        if (place != null) location.setText(place);
        // The confirmation has its own btnSave inside the dialog, distinct from the activity's
        // Save button.
        confirm.findViewById(R.id.btnSave).performClick();
        idle();
        return a;
    }

    private long jurisdictionEvents() {
        return events().stream().filter(e -> e.getEventType() == EventType.JURISDICTION.ordinal()).count();
    }

    private Event jurisdictionEvent() {
        return events().stream().filter(e -> e.getEventType() == EventType.JURISDICTION.ordinal()).findFirst().get();
    }

    @Test
    public void ruleSetChange_toCanadaWritesJurisdictionEventAndUpdatesDriver() throws Exception {
        status(now - 40 * HOUR, "OFF", "");
        // Rule set 5 is expected to move the driver to the CANADA_SOUTH jurisdiction, enable
        // Canada and write one jurisdiction event.
        DriverProfileActivity a = changeRuleSet(5, "Dallas, TX");
        Driver saved = DriverBL.GetDriver(ID);
        assertEquals(5, saved.getRuleSet());
        assertEquals(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), saved.getJurisdictionCode());
        assertEquals(1, saved.getCanadaEnabled());
        assertEquals(1, jurisdictionEvents());
        assertEquals("M", jurisdictionEvent().getLatitude());   // no GPS fix: the typed place, no coordinates
        // The profile closes only after the change is stored, so this waits rather than asserting
        // at once.
        waitFor(a::isFinishing);
    }

    @Test
    public void ruleSetChange_withAGpsFixStoresThePlaceWithoutAsking() {
        status(now - 40 * HOUR, "OFF", "");
        // With this fix in place, the confirmation must hide the place field, and the event must
        // carry the fix's coordinates, city and state.
        TestApp.gpsFix(32.78, -96.80, "Dallas", "TX");
        changeRuleSet(5, null);
        Event jurisdiction = jurisdictionEvent();
        // The event's fields are joined into one string so a single assert shows all of them on
        // failure; the location text is built from city and state.
        assertEquals("32.78/-96.80 Dallas, TX", jurisdiction.getLatitude() + "/" + jurisdiction.getLongitude() + " "
                + jurisdiction.getCity() + ", " + jurisdiction.getState());
        assertEquals("Dallas, TX", jurisdiction.getLocation());
    }

    @Test
    public void ruleSetChange_withinUsaKeepsUsaJurisdiction() {
        status(now - 40 * HOUR, "OFF", "");
        // Rule set 0 stays in the USA, so no jurisdiction event may be written, even though the
        // rule set changed.
        changeRuleSet(0, "Dallas, TX");
        Driver saved = DriverBL.GetDriver(ID);
        assertEquals(0, saved.getRuleSet());
        assertEquals(Core.JurisdictionCoordinates.USA.getCode(), saved.getJurisdictionCode());
        assertEquals(0, jurisdictionEvents());
    }

    @Test
    public void exemptionOnlyChange_recordsTheExemptionEvent() {
        // Changes the same driver instance that login() set as active in the singleton; the stored
        // row is not rewritten here.
        driver.setAllowExemptionSelection(1);
        status(now - 10 * HOUR, "OFF", "");
        DriverProfileActivity a = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        idle();
        ((CheckBox) a.findViewById(R.id.cbAllowDriverExemption)).setChecked(true);
        idle();
        a.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(1, DriverBL.GetDriver(ID).getExemption());
        // Exactly one EXEMPTION event with event code 1 is expected, and the stored driver's
        // exemption flag becomes 1.
        assertEquals(1, events().stream().filter(e -> e.getEventType() == EventType.EXEMPTION.ordinal() && e.getEventCode() == 1).count());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addLogEntry_keepsThePickedTrailersWhenThePickerIsReopenedAndCancelled() throws Exception {
        status(now - 10 * HOUR, "OFF", "");
        status(now - HOUR, "ON", "");
        // Dividing by 60 and multiplying back drops the seconds. For example, 1000 becomes 960, so
        // the new entry starts on a whole minute between the OFF and the ON.
        long at = (now - 5 * HOUR) / 60 * 60;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EditLogActivity.class).putExtra("startTimeStamp", at);
        EditLogActivity a = Robolectric.buildActivity(EditLogActivity.class, intent).setup().get();
        a.findViewById(R.id.ivSearchTrailers).performClick();
        // The picker's result is given result code 300 and the two stored trailers, as the
        // select-trailer action.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 300, new Intent("action_select_trailer").putExtra("trailer_selected",
                new ArrayList<>(Arrays.asList(AssetBL.GetAssetsById(601), AssetBL.GetAssetsById(602)))));
        a.findViewById(R.id.ivSearchTrailers).performClick();
        // A second pick that is cancelled, with no data, must keep the trailers from the first
        // pick; the asserts below check both.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((Spinner) a.findViewById(R.id.spStatus)).setSelection(2);
        ((EditText) a.findViewById(R.id.etLocation)).setText("Fort Worth, TX");
        ((EditText) a.findViewById(R.id.etReasonTextArea)).setText("Waiting to load");
        a.findViewById(R.id.btConfirmChanges).performClick();
        waitFor(a::isFinishing);
        assertEquals("TR-1", active(at).getTrailerNumber());
        assertEquals("TR-2", active(at).getTrailer2Number());
    }

    @Test
    public void addLogEntry_storesQueuesAndRecomputes() throws Exception {
        status(now - 10 * HOUR, "OFF", "");
        status(now - HOUR, "ON", "");
        // 40 seconds are added on top of a whole minute, so the start time carries seconds that
        // confirming the time picker must drop.
        long at = (now - 5 * HOUR) / 60 * 60 + 40;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EditLogActivity.class).putExtra("startTimeStamp", at);
        EditLogActivity a = Robolectric.buildActivity(EditLogActivity.class, intent).setup().get();
        // the driver picks the time shown: the entry starts on that minute, with no seconds
        a.findViewById(R.id.rl_start_time).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After the picker is confirmed, the entry starts on the whole minute; the lookups below
        // expect that second.
        at -= 40;
        a.findViewById(R.id.ivSearchTrailers).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectTrailerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, 300, new Intent("action_select_trailer").putExtra("trailer_selected",
                new ArrayList<>(Arrays.asList(AssetBL.GetAssetsById(601), AssetBL.GetAssetsById(602)))));
        ((Spinner) a.findViewById(R.id.spStatus)).setSelection(2);
        ((EditText) a.findViewById(R.id.etLocation)).setText("Fort Worth, TX");
        EditText remark = a.findViewById(R.id.etReasonTextArea);
        // A two-character remark must be refused with an error on the field and no stored entry.
        remark.setText("ab");
        a.findViewById(R.id.btConfirmChanges).performClick();
        assertNotNull(remark.getError());
        assertNull(active(at));
        remark.setText("Waiting to load");
        // The second confirmation uses a valid remark, so it must store the entry and finish.
        a.findViewById(R.id.btConfirmChanges).performClick();
        waitFor(a::isFinishing);
        Event added = active(at);
        assertEquals("SB", added.getNewDriverStatus());
        assertEquals("Fort Worth, TX", added.getLocation());
        assertEquals("Waiting to load", added.getRemark());
        assertEquals("T-100", added.getTractorNumber());
        assertEquals("TR-1", added.getTrailerNumber());
        assertEquals("TR-2", added.getTrailer2Number());
        // The ON that follows the new SB entry now records SB as its previous status, and it is
        // expected to carry off-duty time afterwards.
        Event next = active(now - HOUR);
        assertEquals("SB", next.getOldDriverStatus());
        assertTrue(next.getOffAcum() > 0);
        // The new entry is queued as ADD_EVENT, with its remark in the payload, and exactly one
        // ADD_EDITED_EVENT is queued alongside it.
        assertTrue(TransferBL.GetTransfersFromTransfer(ID).stream().anyMatch(t -> t.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal()
                && t.getData().contains("Waiting to load")));
        assertEquals(1, queued(Core.TransferMotive.ADD_EDITED_EVENT));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Asserts the text shown; the regex allows for the minute the test may take. */
    private static void shows(Activity a, int id, String regex) {
        // The text is passed as the assert message, so a failure shows what the screen actually
        // displayed.
        assertTrue(text(a, id), text(a, id).matches(regex));
    }

    @Test
    public void mainScreen_showsTheRemainingTimesAndTheNextViolation_onResumeAndOnTheTick() throws Exception {
        status(now - 20 * HOUR, "OFF", "");
        // The ON at 3 hours ago and the D at 2 hours ago are each shifted 30 seconds later. So
        // driving used is 1:59:30, leaving 9:00:30 of 11 h; the window leaves 11 of 14 h; the
        // cycle leaves 67 of 70 h; and the break comes due 6 h before 8 h of driving. Each regex
        // also accepts one minute less.
        status(now - 3 * HOUR + 30, "ON", "");
        status(now - 2 * HOUR + 30, "D", "");
        // Recomputes the accumulators from 20 hours back, so the main screen reads totals that
        // include the events above.
        assertTrue(new AdjusterTaskController().doInBackground(new AdjusterTaskParams(driver, now - 20 * HOUR)));
        PrincipalActivity a = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shows(a, R.id.tvPrincipalDriving, "Driving: (09:00|08:59) left of 11 h");
        shows(a, R.id.tvPrincipalShift, "On-duty window: (11:00|10:59) left of 14 h");
        shows(a, R.id.tvPrincipalCycle, "Cycle: (67:00|66:59) left of 70 h");
        shows(a, R.id.tvPrincipalBreak, "Break: due in (06:00|05:59) \\(after 8 h of driving\\)");
        shows(a, R.id.tvPrincipalNextViolation, "Possible violation in (6h 0m|5h 59m)\\R30 minute break required");
        ((TextView) a.findViewById(R.id.tvPrincipalDriving)).setText("");
        // Puts the stored vehicle profile on the singleton before the service is started.
        MySingleton.getInstance().setVehicleProfile(VehicleProfileBL.GetVehicleProfile());
        ServiceController<AlarmService> tick = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        waitFor(() -> text(a, R.id.tvPrincipalDriving).startsWith("Driving: "));
        // Destroys the service once its tick has been seen, before the rule-set change below.
        tick.destroy();
        driver.setRuleSet(19);   // Canada Oilfield: no cycle, as on the widget
        // showClocks is called directly so the change made to the active driver is drawn without
        // waiting for another tick.
        a.showClocks();
        assertEquals("", text(a, R.id.tvPrincipalCycle));
    }

    @Test
    public void editLogEntry_replacesEventAndQueuesIt() throws Exception {
        status(now - 10 * HOUR, "OFF", "");
        Event on = status(now - 5 * HOUR, "ON", "Pre-trip");
        status(now - HOUR, "SB", "");
        // The ACTIVE stored copy is passed, not the built object, so the screen edits the record
        // as it is stored.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EditLogActivity.class).putExtra("event", active(on.getTimestamp()));
        EditLogActivity a = Robolectric.buildActivity(EditLogActivity.class, intent).setup().get();
        idle();
        assertEquals("Pre-trip", ((EditText) a.findViewById(R.id.etReasonTextArea)).getText().toString());
        ((EditText) a.findViewById(R.id.etReasonTextArea)).setText("Pre-trip inspection");
        int before = transfers();
        a.findViewById(R.id.btConfirmChanges).performClick();
        waitFor(a::isFinishing);
        List<Event> atTime = events().stream().filter(e -> e.getTimestamp() == on.getTimestamp()).collect(Collectors.toList());
        // The old version stays at the same second as INACTIVE_CHANGED with its old remark, while
        // the ACTIVE one carries the new remark.
        assertTrue(atTime.stream().anyMatch(e -> e.getEventStatus() == EventStatus.INACTIVE_CHANGED.ordinal() && "Pre-trip".equals(e.getRemark())));
        assertEquals("Pre-trip inspection", active(on.getTimestamp()).getRemark());
        assertTrue(transfers() > before);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void dailyLog_dayListsEntriesDrawsPointsAndShowsEditedTime() throws Exception {
        // The calendar is set to midnight yesterday in the driver's time zone, so the day
        // boundaries match those used by the logbook screen.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long day = c.getTimeInMillis() / 1000;
        // Ten hours before that midnight falls on the day before. The OFF carries into yesterday
        // while ON at 08:00 and SB at 12:00 fall within it.
        Event off = status(day - 10 * HOUR, "OFF", "");
        Event on = status(day + 8 * HOUR, "ON", "Pre-trip");
        Event sb = status(day + 12 * HOUR, "SB", "");
        LogbookActivity days = Robolectric.buildActivity(LogbookActivity.class).setup().get();
        ListView dayList = days.findViewById(R.id.lvLogbookDays);
        // Position 1 in the day list must open yesterday, starting at its midnight.
        dayList.performItemClick(null, 1, 1);
        Intent dayIntent = nextStarted();
        assertEquals(day, dayIntent.getLongExtra("startTimeStamp", 0));
        LogbookActivity a = Robolectric.buildActivity(LogbookActivity.class, dayIntent).setup().get();
        idle();
        ListView list = a.findViewById(R.id.lvLogbookEvents);
        // Only the ON and the SB start yesterday, so two entries are listed, while the grid also
        // draws the OFF carried in from before.
        assertEquals(2, list.getAdapter().getCount());
        LogbookActivity.DayGrid grid = a.findViewById(R.id.vLogbookGrid);
        List<PointLogbook> points = grid.getPoints();
        assertEquals(Arrays.asList(off.getTimestamp(), on.getTimestamp(), sb.getTimestamp()),
                points.stream().map(PointLogbook::getTimestamp).collect(Collectors.toList()));
        // The distance from the OFF row to the SB row is taken as one unit. The ON row must lie
        // three times that far from the OFF row.
        float row = points.get(2).getCoordinates().getY() - points.get(0).getCoordinates().getY();
        assertEquals(3 * row, points.get(1).getCoordinates().getY() - points.get(0).getCoordinates().getY(), 0.01);
        // The x of each point is expected to grow in proportion to the time since midnight. So the
        // point at 8 h sits at 8/12 of the point at 12 h.
        assertEquals(points.get(2).getCoordinates().getX() * 8 / 12, points.get(1).getCoordinates().getX(), 0.01);
        // the day before has nothing earlier: it begins with the placeholder OFF (no event type), on the OFF entry's row
        dayList.performItemClick(null, 2, 2);
        LogbookActivity first = Robolectric.buildActivity(LogbookActivity.class, nextStarted()).setup().get();
        idle();
        List<PointLogbook> firstPoints = ((LogbookActivity.DayGrid) first.findViewById(R.id.vLogbookGrid)).getPoints();
        assertEquals(firstPoints.get(0).getCoordinates().getY(), firstPoints.get(1).getCoordinates().getY(), 0.01);
        // The first listed entry, the ON at 08:00, is opened for editing through an
        // activity-for-result start.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditLogActivity e = Robolectric.buildActivity(EditLogActivity.class, edit).setup().get();
        e.findViewById(R.id.rl_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // Moves the ON entry from 08:00 to 08:30. The list must then show the new time with the
        // remark kept.
        picker.updateTime(8, 30);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        e.findViewById(R.id.btConfirmChanges).performClick();
        waitFor(e::isFinishing);
        // The edit screen's result is fed back to the day screen. Its list is then rebuilt so
        // getChildAt returns fresh rows.
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        shadowOf(list).populateItems();
        assertEquals("08:30", ((TextView) list.getChildAt(0).findViewById(R.id.tvLogbookEventTime)).getText().toString());
        assertEquals("Pre-trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvLogbookEventRemark)).getText().toString());
    }

    @Test
    public void editAutomaticDriving_lockedAndSavedWithReason() throws Exception {
        status(now - 10 * HOUR, "OFF", "");
        // Built without being stored, so its origin can be marked automatic before the one
        // AddEvent.
        Event driving = entry(now - 5 * HOUR, "D", "Dallas, TX", "Route 66");
        driving.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        EventBL.AddEvent(driving);
        status(now - 2 * HOUR, "ON", "");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EditLogActivity.class).putExtra("event", active(driving.getTimestamp()));
        EditLogActivity a = Robolectric.buildActivity(EditLogActivity.class, intent).setup().get();
        idle();
        // An automatically recorded driving entry keeps its status locked and asks for a reason
        // instead.
        assertFalse(a.findViewById(R.id.spStatus).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llReasonStatus).getVisibility());
        ((Spinner) a.findViewById(R.id.spReason)).setSelection(1);
        a.findViewById(R.id.btConfirmChanges).performClick();
        waitFor(a::isFinishing);
        Event saved = active(driving.getTimestamp());
        assertEquals(1, saved.getClientData1());
        assertEquals(EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), saved.getEventOrigin());
        // Reason position 1 is stored as client data 1 and put before the original remark with a
        // comma. The origin stays automatic.
        assertEquals(a.getString(R.string.text_system_or_user_error) + ", Route 66", saved.getRemark());
    }

    @Test
    public void editLogChecks_rejectWithTheirCodes() {
        status(now - 10 * HOUR, "OFF", "");
        status(now - HOUR, "ON", "");
        // A valid SB between the OFF and the ON returns 200. Each line below changes one input:
        // the padded three-letter location, the two-letter remark, a time an hour in the future,
        // an OFF right after the OFF and an ON right before the ON, each with its own code.
        assertEquals(200, EditLogController.checkFromApp(entry(now - 5 * HOUR, "SB", "Dallas, TX", "Rest"), 0, driver));
        assertEquals(504, EditLogController.checkFromApp(entry(now - 5 * HOUR, "SB", " abc ", "Rest"), 0, driver));
        assertEquals(505, EditLogController.checkFromApp(entry(now - 5 * HOUR, "SB", "Dallas, TX", "ab"), 0, driver));
        assertEquals(506, EditLogController.checkFromApp(entry(now + HOUR, "SB", "Dallas, TX", "Rest"), 0, driver));
        assertEquals(502, EditLogController.checkFromApp(entry(now - 5 * HOUR, "OFF", "Dallas, TX", "Rest"), 0, driver));
        assertEquals(503, EditLogController.checkFromApp(entry(now - 5 * HOUR, "ON", "Dallas, TX", "Rest"), 0, driver));
        Event withTwo = entry(now, "ON", "Dallas, TX", "Rest");
        withTwo.setTrailerNumber("TR-1");
        withTwo.setTrailer2Number("TR-2");
        withTwo.setTrailerPlate("TL1");
        withTwo.setTrailer2Plate("TL2");
        List<Asset> same = Arrays.asList(AssetBL.GetAssetsById(601), AssetBL.GetAssetsById(602));
        // The same two trailers in the same order count as unchanged. The swapped order counts as
        // updated, so the comparison depends on order.
        assertFalse(EditLogController.areTrailersUpdated(withTwo, same));
        assertTrue(EditLogController.areTrailersUpdated(withTwo, Arrays.asList(AssetBL.GetAssetsById(602), AssetBL.GetAssetsById(601))));
    }

    private static Event entry(long ts, String status, String location, String remark) {
        return EventBL.buildNewEvent(null, null, ts, status, false, false, location, remark);
    }

    private static Event proposed(long ts, String status, int type) {
        // Builds an edit proposed by someone else. It is stored as INACTIVE_CHANGED_REQUESTED with
        // the given event type, so it waits in the carrier-edit list.
        Event e = entry(ts, status, "Dallas, TX", "Carrier fix");
        e.setEventType(type);
        e.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        e.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
        EventBL.AddEvent(e);
        return e;
    }

    @Test
    public void carrierEdits_acceptAddsSelectedAndRejectsTheRest() throws Exception {
        status(now - 10 * HOUR, "OFF", "");
        status(now - HOUR, "ON", "");
        proposed(now - 6 * HOUR, "SB", EventTypeAction.ADD_DUTY_STATUS.toValue());
        proposed(now - 4 * HOUR, "D", EventTypeAction.ADD_DUTY_STATUS.toValue());
        CarrierEditListActivity a = Robolectric.buildActivity(CarrierEditListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lvCarrierdLogs);
        assertEquals(2, list.getAdapter().getCount());
        // Builds the list's row views, so the first row's checkbox can be reached through
        // getChildAt.
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cbCarrierEdit)).setChecked(true);
        a.findViewById(R.id.btnAccept).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        // The checked proposal becomes an ACTIVE SB entry, and the unchecked one is stored as
        // rejected with no ACTIVE entry.
        assertEquals("SB", active(now - 6 * HOUR).getNewDriverStatus());
        assertNull(active(now - 4 * HOUR));
        assertTrue(events().stream().anyMatch(e -> e.getTimestamp() == now - 4 * HOUR && e.getEventStatus() == EventStatus.INACTIVE_CHANGED_REJECTED.ordinal()));
        assertTrue(EventBL.GetCarrierEditEvents(ID).isEmpty());
        // Both proposals, the accepted one and the rejected one, queue one processing transfer
        // each, and the screen then starts the main screen.
        assertEquals(2, queued(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER));
        assertEquals(PrincipalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unidentifiedLogs_listedWithOnDutyAndMovementAndAssumed() throws Exception {
        status(now - 20 * HOUR, "OFF", "");
        String mobile = MySingleton.getInstance().getMobileId();
        // Three automatic records from this device with driver id 0: driving, movement half an
        // hour later, then on duty. They are listed together as one unidentified row.
        for (Object[] row : new Object[][]{{now - 4 * HOUR, "D"}, {now - 4 * HOUR + 1800, "MOV"}, {now - 3 * HOUR, "ON"}}) {
            Event e = entry((Long) row[0], (String) row[1], "Dallas, TX", "");
            e.setNewDriverStatus((String) row[1]);
            EventBL.SetTypeCodeToEvent(e);
            e.setHosDriverId(0);
            e.setMobileId(mobile);
            e.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            EventBL.AddEvent(e);
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UnidentifiedListActivity.class).putExtra("origin", "principal");
        UnidentifiedListActivity a = Robolectric.buildActivity(UnidentifiedListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.lvUnidentified);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The movement record is shown inside the row's own movement list, and the on-duty text is
        // filled in.
        assertEquals(1, ((ListView) row.findViewById(R.id.lvUnidentifiedLogsMov)).getAdapter().getCount());
        assertTrue(((TextView) row.findViewById(R.id.tvOnDutyStatus)).getText().length() > 0);
        row.findViewById(R.id.cbRow).performClick();
        a.findViewById(R.id.btnUnidentifiedAccept).performClick();
        waitFor(a::isFinishing);
        Event driving = active(now - 4 * HOUR);
        // Accepting the checked row stores the driving event for the driver, marked as assumed
        // from the unidentified driver. One processing transfer is queued.
        assertEquals(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(), driving.getEventOrigin());
        assertEquals(1, queued(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER));
    }

    /** Opens the tractor/trailer dialog of a vehicle-profile row. */
    private static AlertDialog editor(VehicleProfileActivity a, int row) {
        // The tractor and trailer rows open the same dialog layout, so the field ids used by
        // type() serve both.
        a.findViewById(row).performClick();
        return dialog();
    }

    private static void type(AlertDialog d, String number, String vin) {
        ((EditText) d.findViewById(R.id.etTractorNumber)).setText(number);
        ((EditText) d.findViewById(R.id.etTractorVIN)).setText(vin);
        ((EditText) d.findViewById(R.id.etTractorPlate)).setText("NEW123");
    }

    @Test
    public void tractorDialog_validatesThenSavesNewTractorOnProfile() {
        VehicleProfile vp = VehicleProfileBL.GetVehicleProfile();
        // The tractor is cleared and its asset id set to 0, so saving the dialog creates a new
        // tractor rather than editing asset 501.
        vp.setTractorNumber("");
        vp.setHosAssetId(0);
        VehicleProfileBL.AddVehicleProfile(vp);
        AssetSubtype sleeper = new AssetSubtype();
        sleeper.setSubtypeId(7);
        sleeper.setSubtypeText("Sleeper");
        sleeper.setHosAssetTypeId(0);
        sleeper.setLanguage(LocaleManager.getLangId());
        // A subtype with id 7 in the current language. The dialog is expected to list it at
        // position 1, and the queued asset is expected to carry id 7.
        AssetSubtypeBL.AddSubtype(sleeper);
        VehicleProfileActivity a = Robolectric.buildActivity(VehicleProfileActivity.class).setup().get();
        AlertDialog d = editor(a, R.id.tvVehicleTractor);
        assertEquals(View.VISIBLE, d.findViewById(R.id.llFuelType).getVisibility());
        // The VIN here has 16 characters. Saving must set an error and keep the dialog open; the
        // 17-character VIN below is accepted.
        type(d, "T-900", "1M8GDM9AXKP04278");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(((EditText) d.findViewById(R.id.etTractorVIN)).getError());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.etTractorVIN)).setText("11111111111111111");
        ((Spinner) d.findViewById(R.id.spFuelType)).setSelection(1);
        ((Spinner) d.findViewById(R.id.spTractorState)).setSelection(Core.RegistrationStateCode.TX.ordinal());
        ((Spinner) d.findViewById(R.id.spAssetSubtype)).setSelection(1);
        idle();
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        vp = VehicleProfileBL.GetVehicleProfile();
        assertEquals("T-900", vp.getTractorNumber());
        assertEquals("11111111111111111", vp.getTractorVin());
        // a new tractor goes to the server (ADD_ASSETS); its reply stores it under the server's id
        Transfer queued = TransferBL.GetTransfersByMotive(Core.TransferMotive.ADD_ASSETS.ordinal()).get(0);
        Asset sent = new Gson().fromJson(queued.getData(), Asset[].class)[0];
        assertEquals("T-900", sent.getNumber());
        assertEquals(7, (int) sent.getSubtypeId());
    }

    @Test
    public void trailerDialog_offersStoredTrailerForLinkingAndRejectsLongNumbers() {
        VehicleProfileActivity a = Robolectric.buildActivity(VehicleProfileActivity.class).setup().get();
        AlertDialog d = editor(a, R.id.tvVehicleTrailer2);
        // The fuel-type row is shown for the tractor and hidden for a trailer.
        assertEquals(View.GONE, d.findViewById(R.id.llFuelType).getVisibility());
        // A 35-character number is refused with an error on the number field.
        type(d, "TRAILER-NUMBER-LONGER-THAN-32-CHARS", "");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(((EditText) d.findViewById(R.id.etTractorNumber)).getError());
        // TR-2 matches a stored trailer, so saving asks whether to link it instead of creating a
        // new one.
        type(d, "TR-2", "");
        click(d, DialogInterface.BUTTON_POSITIVE);
        AlertDialog link = dialog();
        assertEquals(a.getString(R.string.text_trailer_by_carrier), shadowOf(link).getMessage().toString());
        click(link, DialogInterface.BUTTON_POSITIVE);
        assertEquals("TR-2", VehicleProfileBL.GetVehicleProfile().getTrailerNumber());
        // Linking reuses trailer 602, so the store still holds only the three seeded assets.
        assertEquals(3, AssetBL.GetAssets().size());
    }

    @Test
    public void ruleSetNotification_opensProfileAndBackGoesToMainScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        // The broadcast must start the driver profile screen. Leaving that screen with back starts
        // the main screen and finishes the profile.
        app.sendBroadcast(DriverBL.createIntent(app, "ACTION_RULE_SET_NOTIFICATION", 0));
        idle();
        Intent profile = nextStarted();
        assertEquals(DriverProfileActivity.class.getName(), profile.getComponent().getClassName());
        ActivityController<DriverProfileActivity> c = Robolectric.buildActivity(DriverProfileActivity.class, profile).setup();
        c.get().onBackPressed();
        assertEquals(PrincipalActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
