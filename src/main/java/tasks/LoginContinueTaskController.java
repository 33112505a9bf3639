/*
 * Runs a login's second stage off the main thread: execute() starts doInBackground, which turns
 * the first-step response into a Driver and fetches the events and co-drivers over a web call.
 * Only when events, co-drivers and shipments are all present does it call finishLogin to write
 * them and the driver to local storage. onPostExecute then hands the result to the listener on the
 * main thread. MySingleton is the shared state the steps read and change: the active driver,
 * co-driver, client, movement process and server message.
 */
package tasks;

import com.google.gson.Gson;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CoDriverBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateLoginContinueTaskControl;

import java.util.List;

import modelClasses.AssetSubtype;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginTaskResponse;

import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Finishes a login for the carrier chosen after the first login step: stores the driver, the
 * carrier, home bases, assets, asset subtypes, the downloaded events, co-drivers, accumulators and shipments,
 * makes the driver active and records the LOG_IN event. The result goes to onLoginContinue with
 * the driver (also on failure, so the caller can log it out) and successful set only when every
 * step ran.
 */
public class LoginContinueTaskController extends AsyncTaskExecutorService<Void, Void, LoginTaskResponse> {

    private static final String TAG = "LoginContinueTaskController";
    /**
     * Gets the result in onPostExecute; when null, the result is dropped.
     */
    private final IDelegateLoginContinueTaskControl listener;
    /**
     * Data from the first login step: driver, home bases, assets, shipments, accumulator, action
     * and code.
     */
    private final LoginTaskResponse loginResponse;
    /**
     * May be null; then the driver keeps no client id and no client Canada flag or client record
     * is written.
     */
    private final HosClient hosClient;
    /**
     * Becomes the result text on success, and is kept in MySingleton by finishLogin when
     * non-empty.
     */
    private final String message;
    private final String password;

    public LoginContinueTaskController(IDelegateLoginContinueTaskControl listener, LoginTaskResponse loginResponse,
                                       HosClient hosClient, String message, String password) {
        this.listener = listener;
        this.loginResponse = loginResponse;
        this.hosClient = hosClient;
        this.message = message;
        this.password = password;
    }

    /**
     * doInBackground ignores its argument, so null is passed.
     */
    public void execute() {
        execute(null);
    }

    @Override
    public LoginTaskResponse doInBackground(Void unused) {
        // The result starts unsuccessful with the driver-data error, which stays the text when
        // hosDriver is null or an exception is thrown before the download stage.
        LoginTaskResponse result = new LoginTaskResponse();
        result.setAction(loginResponse.getAction());
        result.setCode(loginResponse.getCode());
        result.setSuccessful(false);
        String text = MyApplication.GetAppContext().getString(R.string.driver_data_error);
        Driver driver = null;
        // The movement process is reset and speed checks are paused while local data is rewritten.
        // The reset and resume after the try block run whether or not an Exception was caught.
        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        BluetoothService.canCheckSpeed = false;
        try {
            DriverResponse hosDriver = loginResponse.getHosDriverResponse();
            if (hosDriver != null) {
                HomeBase homeBase = null;
                if (loginResponse.getHomeBases() != null) {
                    // There is no break, so the last home base with a matching id wins. homeBase
                    // stays null when none matches.
                    for (HomeBase item : loginResponse.getHomeBases()) {
                        if (item.getHomeBaseId() == hosDriver.getHomeBaseId()) homeBase = item;
                    }
                }
                // Old data is cleared only when no driver is active, so a login made while another
                // driver is active keeps the stored data.
                if (MySingleton.getInstance().getActiveDriver() == null) {
                    DriverBL.CleanDataForLogin();
                }

                driver = new Driver();
                driver.ConvertResponseToValues(hosDriver, homeBase);
                driver.setHosPassword(password);
                if (hosClient != null) driver.setHosClientId(hosClient.getHosClientId());

                if (loginResponse.getHomeBases() != null) HomeBaseBL.ManageHomeBase(loginResponse.getHomeBases());
                if (loginResponse.getAssets() != null) AssetBL.ManageAsset(loginResponse.getAssets());

                if (hosClient != null) {
                    // For a Canadian rule set, the driver and client flags are set to 1 and queued
                    // for transfer only when they were still 0, so each is sent once.
                    if (Utils.isCanada(driver.getRuleSet())) {
                        if (driver.getCanadaEnabled() == 0) {
                            driver.setCanadaEnabled(1);
                            DriverBL.AddDriverToTransfer(driver);
                        }
                        if (hosClient.getCanadaEnabled() == 0) {
                            hosClient.setCanadaEnabled(1);
                            HosClientBL.AddHosClientToTransfer(hosClient, driver);
                        }
                    }
                    MySingleton.getInstance().setHosAppClient(hosClient);
                    HosClientBL.ManageHosClient(hosClient);
                }

                List<Event> events = null;
                List<CoDriverReport> coDrivers = null;
                // This is a blocking web call, allowed here because this method runs off the main
                // thread.
                LoginDataResponse loginData = WebServiceControl.GetDataByHOSDriver(hosDriver);
                if (loginData != null) {
                    if (loginData.getAssetSubtypes() != null) {
                        AssetSubtypeBL.DeleteAll();
                        for (AssetSubtype subtype : loginData.getAssetSubtypes()) AssetSubtypeBL.AddSubtype(subtype);
                    }
                    ActionResponse<Event> eventResponse = loginData.getEvents();
                    // A list is taken only when its size equals the response code. For example,
                    // code 12 with 12 events is accepted, while 11 events leaves events null and
                    // the login stops.
                    if (eventResponse != null && eventResponse.getData() != null
                            && eventResponse.getData().size() == eventResponse.getCode()) {
                        events = eventResponse.getData();
                    }
                    ActionResponse<CoDriverReport> coDriverResponse = loginData.getCoDrivers();
                    if (coDriverResponse != null && coDriverResponse.getData() != null
                            && coDriverResponse.getData().size() == coDriverResponse.getCode()) {
                        coDrivers = coDriverResponse.getData();
                    }
                }

                // Each nested check moves the text to the next stage's error, so the message names
                // the first missing piece. For example, with events present and co-drivers null,
                // the text stays downloading_codrivers_error.
                text = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
                List<Shipment> shipments = loginResponse.getShipments();
                if (events != null) {
                    text = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
                    if (coDrivers != null) {
                        text = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
                        if (shipments != null) {
                            finishLogin(driver, events, coDrivers, shipments);
                            // finishLogin stores this same driver as the active one, so the active
                            // driver is read back from there.
                            driver = MySingleton.getInstance().getActiveDriver();
                            result.setSuccessful(true);
                            text = message;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After an exception, successful stays false and the driver may already be built, so
            // the caller still gets it.
            Utils.SendErrorToFirebaseCrashlytics("LoginContinueTaskController.doInBackground: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        BluetoothService.canCheckSpeed = true;

        result.setDriver(driver);
        result.setMessage(text);
        return result;
    }

    /**
     * Needs all three lists non-null. It writes the events, config key, accumulator, shipments,
     * co-drivers, driver, schedule and server message, then records the LOG_IN event last, once
     * the active driver and co-driver are set.
     */
    private void finishLogin(Driver driver, List<Event> events, List<CoDriverReport> coDrivers, List<Shipment> shipments) {
        EventBL.adjustBulkEventsForLogin(events, driver);

        // A rule-set or jurisdiction change since the last downloaded event is confirmed on the
        // login screen (DriverConfigKey).
        Utils.SaveKey("DriverConfigKey", "");
        // The old rule set and jurisdiction come from the list's last element, after
        // adjustBulkEventsForLogin has run. With no events, or with Canada not allowed, the key
        // stays empty.
        if (Utils.isAllowToUseCanada() && events.size() > 0) {
            Event lastEvent = events.get(events.size() - 1);
            DriverConfig driverConfig = new DriverConfig();
            driverConfig.setHosDriverId(driver.getHosDriverId());
            driverConfig.setNewRuleSet(driver.getRuleSet());
            driverConfig.setOldRuleSet(lastEvent.getHosRuleSetId());
            driverConfig.setNewJurisdiction(driver.getJurisdictionCode());
            driverConfig.setOldJurisdiction(lastEvent.getJurisdictionCode());
            // The key is written only on a change. For example, a last event with a different rule
            // set id from the driver's is a change.
            if (driverConfig.changeRuleSet() || driverConfig.changeJurisdiction()) {
                Utils.SaveKey("DriverConfigKey", new Gson().toJson(driverConfig));
            }
        }

        // Epoch seconds; the same value stamps the accumulator and the schedule.
        long timeNow = System.currentTimeMillis() / 1000;
        DriverAcum driverAcum = loginResponse.getDriverAcum();
        // The server accumulator is used only when its id is positive and matches this driver; it
        // updates the stored row or adds a new one.
        if (driverAcum != null && driverAcum.getHosDriverId() > 0 && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
            if (DriverAcumBL.GetDriverAcum(driver.getHosDriverId()) != null) {
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            } else {
                DriverAcumBL.AddDriverAcum(driverAcum);
            }
        } else if (DriverAcumBL.GetDriverAcum(driver.getHosDriverId()) == null) {
            // The zeroed accumulator is stamped with timeNow and with the cycle start that
            // EventManagerUtil derives from the driver.
            DriverAcumBL.AddDriverAcum(new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, timeNow,
                    EventManagerUtil.GetStartingCycleTimestamp(driver, timeNow), 0, 0, 0, 0, 0.0, timeNow, 0, timeNow, 0,
                    timeNow, 0, timeNow, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, timeNow, timeNow, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L));
        }

        for (Shipment shipment : shipments) {
            ShipmentBL.AddShipment(shipment);
        }
        CoDriverBL.ManageCoDriver(coDrivers);

        // The flags are set before saving, so the stored row is the active, logged-in driver.
        driver.setActive(1);
        driver.setStartedLogin(1);
        driver.setLogged(1);
        if (DriverBL.GetDriver(driver.getHosDriverId()) == null) {
            DriverBL.AddDriver(driver);
        } else {
            DriverBL.UpdateDriver(driver);
        }
        MySingleton.getInstance().setActiveDriver(driver);
        // The co-driver is read after the driver is saved, and the LOG_IN event uses it below.
        MySingleton.getInstance().setCoDriver(DriverBL.GetCoDriver());
        // The DTC reports start with the login, due now; the schedule repeats itself and goes with the last logout.
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), driver.getHosDriverId(), timeNow, 0, "", ""));

        // An empty or null message clears both values, so a message and code from an earlier login
        // don't carry over.
        if (message != null && message.length() > 0) {
            MySingleton.getInstance().setMessageFromServer(message);
            MySingleton.getInstance().setCodeLogin(loginResponse.getCode());
        } else {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
        }

        String mobileId = MySingleton.getInstance().getMobileId();
        GPSLocation loginLocation = Utils.GetGPSLocation();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        Event event = new Event();
        event.setMobileId(mobileId);
        event.setHosClientId(driver.getHosClientId());
        // The timestamp is taken again here, so it can be later than timeNow.
        event.setTimestamp(System.currentTimeMillis() / 1000);
        event.setHosDriverId(driver.getHosDriverId());
        event.setHosCoDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
        EventBL.SetVehicleProfileInfo(event, true);
        event.setHosRuleSetId(driver.getRuleSet());
        event.setJurisdictionCode(driver.getJurisdictionCode());
        EventBL.SetLocationInfoAutomatic(event, mobileId, loginLocation);
        event.setVehicleMiles(Utils.GetLastReadOdometer());
        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setOldDriverStatus("");
        event.setNewDriverStatus("LOG_IN");
        event.setVerifiedTime(0L);
        event.setClientData0(0);
        event.setClientData1(0);
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventType(EventType.LOG_IN_OUT.ordinal());
        event.setEventCode(1);
        event.setDistanceLastCoordinates(0);
        event.setDriverLocationDesc("");
        event.setDrivenMiles(0.0);
        // The check value is computed once the status, location, odometer and codes above are
        // filled in.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        event.setExemption(Utils.isDriverUnderExemption(driver));
        EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
        // The sequence id is taken last, right before the event is stored.
        event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
        // The event is queued for transfer only when AddEvent reports a positive result.
        if (EventBL.AddEvent(event) > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
        }
    }

    @Override
    public void onPostExecute(LoginTaskResponse response) {
        if (listener != null) listener.onLoginContinue(response);
    }
}
