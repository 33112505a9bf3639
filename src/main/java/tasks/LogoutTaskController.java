/*
 * Logs a driver out off the calling thread, and onPostExecute maps the outcome to a listener
 * callback. Action 1 performs the full logout: it builds a logout event, checks for unauthorized
 * carrier edits and pending transfers, and sends the event to the server. Action 2 sends a DVIR
 * logout. doInBackground returns 0 (failure), 1 (logout done), 2 (carrier edits block the logout),
 * 3 (DVIR logout done) or 4 (transfers pending), and onPostExecute chooses the callback from that
 * code. numberTries is never changed here; the caller sets it and it is passed back only with code
 * 4.
 */
package tasks;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.MovementSnapshotBL;

import com.google.gson.Gson;

import interfaces.IDelegateLogoutTaskController;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class LogoutTaskController extends AsyncTaskExecutorService <Integer, Void, Integer> {


    private static final String TAG = "LogoutTaskController";

    private IDelegateLogoutTaskController listener;
    /**
     * Attempt count supplied by the caller through setNumberTries and only reported back on a
     * pending-transfers failure.
     */
    private int numberTries = 0;

    /**
     * Every path returns a non-null code, and onPostExecute relies on that because it switches on
     * the unboxed Integer. Exceptions are logged and end as 0, as does action 1 when no active
     * driver is set.
     */
    @Override
    public Integer doInBackground(Integer requestedAction) {
        ApolloLogger.getInstance().i(TAG, "Starting doInBackground with action: " + requestedAction);
        try {
            int action = requestedAction;
            switch (action) {
                case 1: {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    ApolloLogger.getInstance().i(TAG, "Active Driver: " + (activeDriver != null ? activeDriver.getHosDriverId() : "null") + 
                                                 ", Co-Driver: " + (coDriver != null ? coDriver.getHosDriverId() : "null"));
                    int hosDriverId = 0;
                    if (activeDriver != null) {
                        hosDriverId = activeDriver.getHosDriverId();
                        List<Event> carriersList = EventBL.GetCarrierEditEvents(hosDriverId);
                        ApolloLogger.getInstance().i(TAG, "Carrier Edit Events count: " + carriersList.size());
                        // Logout proceeds only when this driver has no carrier edit events left;
                        // any such event ends the attempt with code 2 before any event is built.
                        if (carriersList.size() == 0) {
                            String mobileId = MySingleton.getInstance().getMobileId();
                            // The event time is in whole seconds, for example 1,234,567 ms becomes
                            // 1,234.
                            long time = System.currentTimeMillis() / 1000;

                            double odometerKm = Utils.GetLastReadOdometer();
                            double enginehours = Utils.GetElapsedEngineHours();

                            MySingleton.getInstance().getHosAppClient();
                            int hosClientId = activeDriver.getHosClientId();

                            Event logoutEvent = new Event();
                            logoutEvent.setMobileId(mobileId);
                            logoutEvent.setHosClientId(hosClientId);
                            logoutEvent.setTimestamp(time);
                            logoutEvent.setHosDriverId(activeDriver.getHosDriverId());
                            // A missing co-driver is recorded as driver id 0.
                            logoutEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

                            // Vehicle profile data is filled in before the rule set and
                            // jurisdiction so that both come from the active driver.
                            EventBL.SetVehicleProfileInfo(logoutEvent, true);

                            logoutEvent.setHosRuleSetId(activeDriver.getRuleSet());
                            logoutEvent.setJurisdictionCode(activeDriver.getJurisdictionCode());

                            // A logout event carries no location: city, state and coordinates are
                            // empty and the distance is 0.
                            logoutEvent.setCity("");
                            logoutEvent.setState("");
                            logoutEvent.setLatitude("");
                            logoutEvent.setLongitude("");
                            logoutEvent.setDistanceLastCoordinates(0);
                            logoutEvent.setVehicleMiles(odometerKm);
                            logoutEvent.setElapsedEngineHours(enginehours);
                            logoutEvent.setType(Core.HeaderType.EVENT.ordinal());
                            logoutEvent.setOldDriverStatus("");
                            logoutEvent.setNewDriverStatus("LOGOUT");
                            logoutEvent.setVerifiedTime(0L);
                            logoutEvent.setClientData0(0);
                            logoutEvent.setClientData1(0);
                            logoutEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            logoutEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            logoutEvent.setEventType(EventType.LOG_IN_OUT.ordinal());
                            logoutEvent.setEventCode(2);
                            logoutEvent.setDriverLocationDesc("");
                            logoutEvent.setDrivenMiles(0.0);
                            // The data check value is computed only after the fields above are
                            // filled, so it is derived from the event as built so far.
                            logoutEvent.setDataCheckValue(Utils.CalculateDataCheckValue(logoutEvent, activeDriver));
                            logoutEvent.setExemption(Utils.isDriverUnderExemption(activeDriver));

                            EventBL.CheckDiagnosticForEvent(logoutEvent, activeDriver, coDriver);

                            // Only the results "VALID_LOGOUT" and "TRANSFERS_PENDING" are told
                            // apart; any other value, including null, is a plain failure.
                            String validateResult = DriverBL.ValidateLogoutComplete(activeDriver, coDriver);
                            ApolloLogger.getInstance().i(TAG, "ValidateLogoutComplete result: " + validateResult);

                            if ("VALID_LOGOUT".equals(validateResult)) {
                                // A sequence id is requested only once validation has passed, so
                                // rejected attempts never ask for one.
                                logoutEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                                Gson gson = new Gson();
                                Transfer transfer = new Transfer();
                                transfer.setData(gson.toJson(logoutEvent));
                                transfer.setHosDriverId(logoutEvent.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.LOGOUT.ordinal());

                                // The serialized event is sent as a transfer with the logout
                                // motive, and only a reply code of 1 counts as accepted.
                                ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);
                                ApolloLogger.getInstance().i(TAG, response == null ? "Logout response is null" : 
                                    "Logout response - code: " + response.getCode() + ", data: " + response.getData() + ", transfers: " + response.getTransfers());

                                // Local cleanup and storing the event happen only after the server
                                // accepts the logout, so a failed send leaves the driver logged in
                                // and no logout event stored.
                                if (response != null && response.getCode() == 1) {
                                    ApolloLogger.getInstance().i(TAG, "Logout successful, performing cleanup");
                                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                                    DriverBL.Logout(activeDriver.getHosDriverId());
                                    EventBL.AddEvent(logoutEvent);
                                    return 1; // Logout success
                                } else {
                                    ApolloLogger.getInstance().i(TAG, "Logout failed, response code: " + (response != null ? response.getCode() : "null"));
                                    return 0; // Logout failure
                                }
                            } else if (validateResult != null && validateResult.equals("TRANSFERS_PENDING")) {
                                ApolloLogger.getInstance().i(TAG, "Logout failed due to pending transfers");
                                return 4; // Logout failure by pending transfers
                            } else {
                                ApolloLogger.getInstance().i(TAG, "Logout validation failed: " + validateResult);
                                return 0; // Logout failure
                            }
                        } else {
                            ApolloLogger.getInstance().i(TAG, "Carrier edits present, cannot logout");
                            return 2; //Logout failure because there are unauthorized carrier edits
                        }
                    }
                    // Reached only when no active driver exists; the break falls through to the
                    // final return of 0.
                    break;
                }
                // Sends an empty transfer with the DVIR logout motive; if no active driver is set,
                // the call throws, the exception is caught and 0 is returned.
                case 2: {
                    ApolloLogger.getInstance().i(TAG, "Performing DVIR logout");
                    Transfer transfer = new Transfer();
                    transfer.setData("");
                    transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.LOGOUT_DVIR.ordinal());

                    ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);
                    if (response != null) {
                        ApolloLogger.getInstance().i(TAG, "DVIR logout response - code: " + response.getCode());
                        // Only code 1 logs the driver out locally; any other code, like a null
                        // reply, returns 0.
                        if (response.getCode() == 1) {
                            DriverBL.Logout(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                            return 3; // DVIR logout success
                        }
                    } else {
                        ApolloLogger.getInstance().i(TAG, "DVIR logout response is null");
                    }
                    return 0; // DVIR logout failure
                }
                default:
                    ApolloLogger.getInstance().i(TAG, "Unknown action: " + action);
                    return 0;
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception in doInBackground: ", ex);
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer response) {
        ApolloLogger.getInstance().i(TAG, "onPostExecute with response: " + response);
        // Code 1 does not go straight to onLogout: it first checks whether any driver is still
        // stored locally and calls onAnotherDriverLogged if so.
        switch (response) {
            case 0: //Logout failure
                ApolloLogger.getInstance().i(TAG, "Logout failure");
                if (listener != null) {
                    listener.onLogoutFailure();
                }
                break;
            case 1: //Logout success
            {
                List<Driver> drivers = DriverBL.GetDrivers();
                ApolloLogger.getInstance().i(TAG, "Drivers remaining: " + drivers.size());
                if (drivers.size() != 0) {
                    if (listener != null) {
                        ApolloLogger.getInstance().i(TAG, "Another driver still logged in");
                        listener.onAnotherDriverLogged();
                    }
                } else {
                    ApolloLogger.getInstance().i(TAG, "All drivers logged out");
                    if (listener != null)
                        listener.onLogout();
                }
                break;
            }
            case 2: //Logout failure because there are unauthorized carrier edits
            {
                ApolloLogger.getInstance().i(TAG, "Carrier edit detected");
                if (listener != null)
                    listener.onCarrierEdit();
                break;
            }
            // A DVIR logout reports onLogout directly, without checking for other drivers.
            case 3: //DVIR logout success
            {
                ApolloLogger.getInstance().i(TAG, "DVIR logout successful");
                if (listener != null)
                    listener.onLogout();
                break;
            }
            case 4: //Logout failure by transfers
            {
                // Passes back the caller-supplied attempt count so the caller can decide whether
                // to retry.
                ApolloLogger.getInstance().i(TAG, "Logout failure due to pending transfers, attempts: " + numberTries);
                if (listener != null)
                    listener.onLogoutFailureByTransfers(numberTries);
                break;
            }
            default:
                ApolloLogger.getInstance().i(TAG, "Unknown response code: " + response);
                break;
        }
    }

    public int getNumberTries() {
        return numberTries;
    }

    public void setListener(IDelegateLogoutTaskController listener) {
        this.listener = listener;
    }

    public void setNumberTries(int numberTries) {
        this.numberTries = numberTries;
    }
}
