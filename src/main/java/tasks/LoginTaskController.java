/*
 * Runs one of three server actions off the calling thread, chosen by the request's action number:
 * fetching server configuration (4), logging a driver in (2), or downloading and storing the ELD's
 * events (3). doInBackground fills one shared LoginTaskResponse instance and returns it, and
 * onPostExecute forwards it to the listener for every action except server configuration, whose
 * result reaches the caller only through the delegate handed to WebServiceControl. For that reason
 * setDelegateGetServerConfig must be called before a configuration request runs, and setListener
 * before a login or ELD request.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ScheduleBL;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginTaskControl;

import java.util.List;

import modelClasses.Asset;
import modelClasses.ELD;
import modelClasses.Schedule;
import modelClasses.event.Event;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Action numbers are compared against request.getAction(); any other value skips every branch and
 * returns a response that only carries the action and successful=false.
 */
public class LoginTaskController extends AsyncTaskExecutorService<LoginRequest, Void, LoginTaskResponse> {
    private final static int LOGIN_REQUEST = 2;
    private final static int CONFIG_ELD_REQUEST=3;
    private final static int CONFIG_SERVER = 4;


    private final static String TAG = "LoginTaskController";

    /**
     * Holds the last login reply; it is only assigned in the login branch, yet the ELD branch also
     * reads it for its result code.
     */
    private LoginResponse response = null;
    /**
     * One instance per controller, so running the same controller twice overwrites the earlier
     * result's fields.
     */
    private LoginTaskResponse loginTaskResponse = new LoginTaskResponse();
    private IDelegateGetServerConfig delegateGetServerConfig;
    private IDelegateLoginTaskControl listener;


    /**
     * Marks the result unsuccessful up front; only the ELD branch ever sets it to true, so login
     * and configuration callers must judge the outcome by code and message instead.
     */
    @Override
    public LoginTaskResponse doInBackground(LoginRequest request) {
        int action = request.getAction();
        loginTaskResponse.setAction(action);
        loginTaskResponse.setSuccessful(false);

        if(action == LOGIN_REQUEST)
        {
            // Before a login, the shared movement snapshot process is reset and speed checking in
            // the Bluetooth service is switched off.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = false;
        }

        if(action == CONFIG_SERVER)
        {
            String email = request.getHosUsername();
            String password = request.getPassword();

            AppLoginRequest login = new AppLoginRequest();

            login.setHOSUserName(email);
            login.setPassword(password);

            login.setMobileId(MySingleton.getInstance().getMobileId());
            login.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            login.setLanguage(LocaleManager.getLanguage());
            login.setAppVersion(Utils.GetVersionCode());
            login.setPackageName(MyApplication.GetAppContext().getPackageName());

            // The configuration reply goes to delegateGetServerConfig rather than into
            // loginTaskResponse, which is why onPostExecute ignores this action.
            WebServiceControl.GetServerConfig(login, delegateGetServerConfig);

        }else if( action == LOGIN_REQUEST)
        {

            String hosUserName =request.getHosUsername();
            String password= request.getPassword();

            // The device token is read from the private "TOKEN" preferences file; when no token
            // was ever stored, an empty string is sent.
            SharedPreferences preferences = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
            String token = preferences.getString("token", "");
            Asset lastAsset = AssetBL.GetLastAssets();

            AppLoginRequest login = new AppLoginRequest();

            login.setHOSUserName(hosUserName);
            login.setPassword(password);

            login.setMobileId(MySingleton.getInstance().getMobileId());
            login.setDeviceToken(token);
            login.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            login.setFirebaseSenderId("FIREBASE_SENDER_ID_PLACEHOLDER");
            login.setHOSHomeBaseId(0);
            // Without a stored asset, both the home base and the last-modified timestamp are sent
            // as 0, which tells the server that no local asset data exists.
            login.setHOSHomeBaseIdAsset( lastAsset != null ? lastAsset.getHosHomeBaseId() : 0);
            login.setLastModifiedAssetTimestamp( lastAsset != null ?  lastAsset.getTimestamp() : 0L);
            login.setLanguage(LocaleManager.getLanguage());
            login.setAppVersion(Utils.GetVersionCode());
            login.setPackageName(MyApplication.GetAppContext().getPackageName());
            login.setHOSAccountId(0);

            // The DVIR configuration selects the DVIR login endpoint; every other configuration
            // uses the Canada login.
            response = Utils.isDVIRConfig() ? WebServiceControl.LogInDVIR(login) : WebServiceControl.LogInCanada(login);

            // These defaults remain the result when the server gives no reply, so a null response
            // ends as code 0 with an empty message.
            loginTaskResponse.setCode(0);
            loginTaskResponse.setMessage("");
            if (response != null) {
                loginTaskResponse.setHosDriverResponse(response.getHosDriver());
                loginTaskResponse.setHosClients(response.getHosClients());
                loginTaskResponse.setShipments(response.getShipments());
                loginTaskResponse.setHomeBases(response.getHomeBases());

                loginTaskResponse.setCode(response.getCode());
                loginTaskResponse.setMessage(response.getMessage());
                // Reading the driver accumulation is guarded so that an exception there is only
                // logged and the rest of the reply is still copied.
                try {
                    loginTaskResponse.setDriverAcum(response.getDriverAcum());
                }catch (Exception ex)
                {
                    ApolloLogger.getInstance().e(TAG, "Exception", ex);
                }

                // The reseller email is saved only when it is non-empty, so an empty value does
                // not overwrite one saved by an earlier login.
                String defaultResellerEmailAddress = response.getDefaultResellerEmailAddress();
                if( defaultResellerEmailAddress!= null && !defaultResellerEmailAddress.isEmpty())
                    Utils.SaveKey("defaultResellerEmailAddress",response.getDefaultResellerEmailAddress());

                // A positive code counts as an accepted login, but it is also checked for a driver
                // with a non-zero id. Assets come from the reply when it has at least one;
                // otherwise they are loaded locally by the driver's home base. With no valid
                // driver, the code is forced back to 0 and a driver data error message replaces
                // the server's message.
                if (loginTaskResponse.getCode() > 0) {
                    if(loginTaskResponse.getHosDriverResponse()!= null && loginTaskResponse.getHosDriverResponse().getHosDriverId()!=0){
                        if (response.getAssets()!=null && response.getAssets().size()>0)
                            loginTaskResponse.setAssets(response.getAssets());
                        else if (response.getHosDriver()!=null)
                            loginTaskResponse.setAssets(AssetBL.GetAssetsByHosHomeBaseId(response.getHosDriver().getHomeBaseId()));
                    }else {
                        loginTaskResponse.setCode(0);
                        loginTaskResponse.setMessage(MyApplication.GetAppContext().getString(R.string.driver_data_error));
                    }
                }
            }



        }else if (action == CONFIG_ELD_REQUEST)
        {
            // Downloads every event the server holds for this mobile id. A null reply or null
            // event list leaves local data untouched and reports the download error message.
            List<Event> events = null;
            String eventsResponseString = "";
            EventsResponse eventsResponse = WebServiceControl.GetEventsByELD(MySingleton.getInstance().getMobileId());

            if (eventsResponse != null){
                events = eventsResponse.getEvents();
                if (events != null) {
                    //Erase all events and headers from previous records
                    EventBL.DeleteAllEvents();
                    // The local events and headers are wiped before the insert, so the local store
                    // ends up an exact copy of the downloaded list and duplicates cannot pile up.
                    HeaderBL.DeleteAllHeaders();


                    for (Event event : events) {
                        EventBL.AddEvent(event);
                    }

                    // Success is set as soon as the events are stored, even when the list is
                    // empty.
                    loginTaskResponse.setSuccessful(true);

                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld == null)
                        eld = new ELD();
                    // The shared ELD, or a new one if none is loaded, is marked configured and
                    // given the server's last sequence id before it is saved.
                    eld.setConfigured(1);
                    eld.setLastSequenceId(eventsResponse.getLastSequenceId());
                    EldBL.AddEld(eld);

                    // Seconds since the epoch, truncated; for example, 1,234,567 ms becomes 1,234
                    // s. Each schedule below uses it as both of its time values.
                    long timeStamp = System.currentTimeMillis() / 1000;
                    // Schedules are rebuilt only when at least one event arrived; an empty list
                    // keeps the previous schedules.
                    if (events.size() > 0) {

                        //Delete all schedules from previous records
                        ScheduleBL.DeleteSchedulesForELD();

                        // Each code is wrapped in single quotes before the lookup, so the query
                        // receives a quoted literal. Each lookup returns the latest matching event
                        // for this device, or null when there is none.
                        Event powerDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.DiagnosticCode.POWER.getCode() + "\'");
                        Event engineSyncDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "\'");
                        Event unidentifiedRecordsEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "\'");
                        Event powerMalFunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.MalfunctionCode.POWER.getCode() + "\'");
                        Event engineSyncMalFunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.MalfunctionCode.ENGINE_SYNC.getCode() + "\'");
                        Event dataRecordingMalFunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "\'");
                        Event missingDataDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "\'");
                        Event positionMalFunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "\'" + Core.MalfunctionCode.POSITIONING.getCode() + "\'");

                        // Event code 1: malfunction logged, event code 3: diagnostic logged
                        if (powerDiagnosticEvent != null) {
                            if (powerDiagnosticEvent.getEventCode() == 3) {
                                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, timeStamp, timeStamp, "", ""));
                            }
                        }

                        if (engineSyncDiagnosticEvent != null) {
                            if (engineSyncDiagnosticEvent.getEventCode() == 3) {
                                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal(), 0, timeStamp, timeStamp, "", ""));
                            }
                        }

                        if (unidentifiedRecordsEvent != null) {
                            if (unidentifiedRecordsEvent.getEventCode() == 3) {
                                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, timeStamp, timeStamp, "", ""));
                            }
                        }

                        // A power malfunction schedule is added when either a power malfunction or
                        // a power diagnostic was logged. So a logged power diagnostic alone
                        // creates both a diagnostic schedule and a malfunction schedule.
                        if ((powerMalFunctionEvent != null && powerMalFunctionEvent.getEventCode() == 1)
                                || (powerDiagnosticEvent != null && powerDiagnosticEvent.getEventCode() == 3)) {
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_MALFUNCTION.ordinal(), 0, timeStamp, timeStamp, "", ""));
                        }

                        // Engine sync follows the same rule as power: a logged engine sync
                        // diagnostic on its own also adds the malfunction schedule.
                        if ((engineSyncMalFunctionEvent != null && engineSyncMalFunctionEvent.getEventCode() == 1)
                                || (engineSyncDiagnosticEvent != null && engineSyncDiagnosticEvent.getEventCode() == 3)) {
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, timeStamp, timeStamp, "", ""));
                        }

                        if (dataRecordingMalFunctionEvent != null) {
                            if (dataRecordingMalFunctionEvent.getEventCode() == 1) {
                                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, timeStamp, timeStamp, "", ""));
                            }
                        }

                        // A logged missing-data diagnostic counts toward the positioning
                        // malfunction schedule and gets no schedule of its own.
                        if ((positionMalFunctionEvent != null && positionMalFunctionEvent.getEventCode() == 1)
                                || (missingDataDiagnosticEvent != null && missingDataDiagnosticEvent.getEventCode() == 3)) {
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, timeStamp, timeStamp, "", ""));
                        }
                    }
                } else
                    eventsResponseString = MyApplication.GetAppContext().getString(R.string.downloading_eld_events_error);
            } else
                eventsResponseString = MyApplication.GetAppContext().getString(R.string.downloading_eld_events_error);

            // The message stays empty on success; on a failed download it holds the error text.
            loginTaskResponse.setMessage(eventsResponseString);
            // The code comes from whatever login reply this instance still holds, or 0 when no
            // login has run on it.
            loginTaskResponse.setCode(response != null ? response.getCode() : 0);
        }

        return loginTaskResponse;
    }

    @Override
    public void onPostExecute(LoginTaskResponse loginTaskResponse) {
        // A null result or a configuration result is not forwarded, since configuration data
        // reaches the caller through the delegate instead.
        if (loginTaskResponse != null && loginTaskResponse.getAction() != CONFIG_SERVER) {

            if (listener != null) listener.onLogin(loginTaskResponse);
        }
    }

    public IDelegateGetServerConfig getDelegateGetServerConfig() {
        return delegateGetServerConfig;
    }

    public void setDelegateGetServerConfig(IDelegateGetServerConfig delegateGetServerConfig) {
        this.delegateGetServerConfig = delegateGetServerConfig;
    }

    public void setListener(IDelegateLoginTaskControl listener) {
        this.listener = listener;
    }
}
