/*
 * Logs a second driver in as co-driver on this device, using a login request built from the active
 * driver's context. On a success code it stores home bases and the client, then downloads that
 * driver's events and co-driver list. It then saves accumulators, shipments and the driver,
 * toggles drivers and records an automatic LOG_IN event. Each download is checked in turn, with
 * that stage's error message set before its check and cleared only when all pass. A login that
 * gets a success code but fails later is logged out on the server. Speed checks and the movement
 * process are paused for the run and restored at the end, and onPostExecute hands the result to
 * the listener.
 */
package tasks;

import android.content.SharedPreferences;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.CoDriverBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import interfaces.IDelegateLoginTaskControl;

import java.util.List;

import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class CoDriverLoginTaskController extends AsyncTaskExecutorService<LoginRequest, Void, LoginTaskResponse> {
  
  LoginResponse response;
  private static final int LOGIN_REQUEST = 2;
  private IDelegateLoginTaskControl listener;
  /**
   * Created once per task object; doInBackground marks it unsuccessful at the start and fills in
   * driver, message and code before returning it.
   */
  private LoginTaskResponse loginTaskResponse = new LoginTaskResponse();
  
  @Override
  public LoginTaskResponse doInBackground(LoginRequest request) {
    
    int action = request.getAction();
    loginTaskResponse.setAction(action);
    loginTaskResponse.setSuccessful(Boolean.FALSE);
    // Resets the movement process and stops speed checks while the login runs; both are restored
    // near the end on every normal return.
    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
    BluetoothService.canCheckSpeed = false;
    
    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
    String mobileId = MySingleton.getInstance().getMobileId();
    String loginUsername = request.getHosUsername();
    String loginPassword = request.getPassword();
    
    Driver coDriver = new Driver();
    String message = "";
    SharedPreferences prefs = MyApplication.GetAppContext().getSharedPreferences("TOKEN", 0);
    String token = prefs.getString("token", "");
  
    AppLoginRequest appLoginRequest = new AppLoginRequest();
    appLoginRequest.setHOSUserName(loginUsername);
    appLoginRequest.setPassword(loginPassword);
    appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
    // Home base and account id come from the current active driver, or 0 when there is none.
    appLoginRequest.setHOSHomeBaseId((activeDriver != null) ? activeDriver.getHomeBase().getHomeBaseId() : 0);
    appLoginRequest.setDeviceToken(token);
    appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
    appLoginRequest.setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID");
    appLoginRequest.setHOSHomeBaseIdAsset(0);
    appLoginRequest.setLastModifiedAssetTimestamp(0L);
    appLoginRequest.setLanguage(LocaleManager.getLanguage());
    appLoginRequest.setAppVersion(Utils.GetVersionCode());
    appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
    appLoginRequest.setHOSAccountId((activeDriver != null) ? activeDriver.getHOSAccountId().intValue() : 0);
    
    response = WebServiceControl.LogInCanada(appLoginRequest);
    
    // The reseller address is saved only when present and non-empty, so an empty value leaves any
    // earlier one in place.
    if (response != null && response.getDefaultResellerEmailAddress() != null) {
      if (!response.getDefaultResellerEmailAddress().isEmpty()) {
        Utils.SaveKey("defaultResellerEmailAddress", response.getDefaultResellerEmailAddress());
      }
    }
    
    if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
      message = response.getMessage();
    }
    
    // Continues only when there is a driver payload and the code is LOGIN_SUCCESS or
    // LOGIN_SUCCESS_OPTIONAL_UPDATE; any other outcome skips to the final reset and returns
    // unsuccessful with the server message, if any.
    if (response != null && response.getHosDriverResponse() != null && (response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode()) || response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()))) {
      
      List<CoDriverReport> coDrivers = null;
      List<Event> events = null;
      HomeBase homeBase = null;
      
      // Picks the home base whose id matches the driver's. If several match, the last one wins; if
      // none match, the conversion gets null.
      for (int i = 0; i < response.getHomeBases().size(); i++) {
        if (response.getHosDriver().getHomeBaseId() == response.getHomeBases().get(i).getHomeBaseId()) {
          homeBase = response.getHomeBases().get(i);
        }
      }
      
      coDriver.ConvertResponseToValues(response.getHosDriverResponse(), homeBase);
      coDriver.setHosPassword(loginPassword);
      
      HomeBaseBL.ManageHomeBase(response.getHomeBases());
      
      // When the active driver's new duty status is anything but "D", the co-driver's data tied to
      // the active driver is cleaned first.
      String dutyStatus = DriverBL.GetNewDutyStatus(activeDriver.getHosDriverId());
      if (!dutyStatus.equals("D")) {
        DriverBL.CleanDataForDriver(coDriver.getHosDriverId(), activeDriver.getHosDriverId());
      }
      
      // The first client is used unless there are several clients and the co-driver already has a
      // client id; with two clients and id 5 the result is null, so no client is stored.
      HosClient client = (response.getHosClients().size() > 1 && coDriver.getHosClientId() > 0) ? null : response.getHosClients().get(0);
      if (client != null) {
        
        //For Canada APIs
        if (Utils.isCanada(coDriver.getRuleSet())) {
          
          // Under a Canada rule set, each flag is set to 1 and queued for transfer only when it
          // was 0, so a repeat login queues nothing.
          if (coDriver.getCanadaEnabled() == 0) {
            coDriver.setCanadaEnabled(1);
            DriverBL.AddDriverToTransfer(coDriver);
          }
          
          if (client.getCanadaEnabled() == 0) {
            client.setCanadaEnabled(1);
            HosClientBL.AddHosClientToTransfer(client, coDriver);
          }
        }
        
        MySingleton.getInstance().setHosAppClient(client);
        HosClientBL.ManageHosClient(client);
      }
      
      // A second request fetches events and co-drivers for the driver that just logged in.
      LoginDataResponse loginDataResponse = WebServiceControl.GetDataByHOSDriver(response.getHosDriverResponse());
      
      if (loginDataResponse != null) {
        
        ActionResponse<Event> eventResponse = loginDataResponse.getEvents();
        if (eventResponse != null && eventResponse.getData() != null) {
          events = eventResponse.getData();
          // The code field holds the expected count: a code of 12 with 11 events received discards
          // the list, which leaves the events download error as the message.
          if (events != null && events.size() != eventResponse.getCode()) {
            events = null;
          }
        }
        
        ActionResponse<CoDriverReport> coDriverResponse = loginDataResponse.getCoDrivers();
        if (coDriverResponse != null && coDriverResponse.getData() != null) {
          coDrivers = coDriverResponse.getData();
          if (coDrivers != null && coDrivers.size() != coDriverResponse.getCode()) {
            coDrivers = null;
          }
        }
      }
      
      // Before each check the message is set to that stage's error, so a failing stage leaves its
      // own error and full success clears it.
      message = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
      
      if (events != null) {
        
        message = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
        
        if (coDrivers != null) {
          
          DriverAcum driverAcum = response.getDriverAcum();
          
          message = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
          List<Shipment> shipments = response.getShipments();
          // Everything from here on runs only when events, co-drivers and shipments all arrived.
          if (shipments != null) {
            
            // Adjustment
            EventBL.adjustBulkEventsForLogin(events, coDriver);
            
            // Rule set and jurisdiction changes for the co-driver
            Utils.SaveKey("CoDriverConfigKey", "");
            // The config key is cleared first. With Canada allowed and at least one event, the
            // last event's rule set and jurisdiction are compared with the co-driver's. A cycle
            // change is saved as JSON under CoDriverConfigKey; otherwise a jurisdiction change
            // creates a change event at the current location.
            if (Utils.isAllowToUseCanada() && (events.size() > 0)) {
              Event lastEvent = events.get(events.size() - 1);
              DriverConfig driverConfig = new DriverConfig();
              driverConfig.setHosDriverId(coDriver.getHosDriverId());
              driverConfig.setNewRuleSet(coDriver.getRuleSet());
              driverConfig.setOldRuleSet(lastEvent.getHosRuleSetId());
              driverConfig.setNewJurisdiction(coDriver.getJurisdictionCode());
              driverConfig.setOldJurisdiction(lastEvent.getJurisdictionCode());
              if (driverConfig.changeCycle()) {
                String jsonString = new Gson().toJson(driverConfig);
                Utils.SaveKey("CoDriverConfigKey", jsonString);
              } else if (driverConfig.changeJurisdiction()) {
                EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
              }
            }
            
            long timeNow;
            // Server accumulators are used only when their driver id is positive and equals the
            // co-driver's; they update an existing row or are added as a new one.
            if ((driverAcum != null) && (driverAcum.getHosDriverId() > 0) && (driverAcum.getHosDriverId() == coDriver.getHosDriverId())) {
              DriverAcum existingAcum = DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId());
              if (existingAcum != null) {
                DriverAcumBL.UpdateDriverAcum(driverAcum);
              } else {
                DriverAcumBL.AddDriverAcum(driverAcum);
              }
            } else {
              // Otherwise a zeroed accumulator is built, with epoch seconds (milliseconds divided
              // by 1000) in its time fields and a cycle start derived from that time.
              timeNow = System.currentTimeMillis() / 1000;
              DriverAcum newDriverAcum = new DriverAcum(coDriver.getHosDriverId(), 0.0, 0.0, 0.0, timeNow, EventManagerUtil.GetStartingCycleTimestamp(coDriver, timeNow), 0, 0, 0, 0, 0.0, timeNow, 0, timeNow, 0,
                  timeNow, 0, timeNow, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, timeNow, timeNow, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);
              DriverAcumBL.AddDriverAcum(newDriverAcum);
            }
            
            for (Shipment shipment : shipments) {
              // Shipments are stored against the active driver's id, read before the toggle.
              ShipmentBL.AddShipmentCoDriver(shipment, activeDriver.getHosDriverId());
            }
            
            // The co-driver itself is appended to the downloaded co-driver list before the list is
            // managed.
            CoDriverReport me = new CoDriverReport();
            me.setHosDriverId(coDriver.getHosDriverId());
            me.setHosUserName(coDriver.getHosUserName());
            me.setFirstName(coDriver.getFirstName());
            me.setLastName(coDriver.getLastName());
            coDrivers.add(me);
            CoDriverBL.ManageCoDriver(coDrivers);
            
            // New Event Login
            timeNow = System.currentTimeMillis() / 1000;
            GPSLocation loginLocation = Utils.GetGPSLocation();
            
            // Vehicle
            double odometer = Utils.GetLastReadOdometer();
            double engineHours = Utils.GetElapsedEngineHours();
            
            // Shipment assignment runs in both directions between the two drivers.
            ShipmentBL.automaticallyShipmentAssignment(activeDriver, coDriver);
            ShipmentBL.automaticallyShipmentAssignment(coDriver, activeDriver);
            
            // Saved as not active but started and logged in; the row is added when none exists for
            // this id and updated otherwise, before the toggle.
            coDriver.setActive(0);
            coDriver.setStartedLogin(1);
            coDriver.setLogged(1);
            
            
            if (DriverBL.GetDriver(coDriver.getHosDriverId()) == null) {
              DriverBL.AddDriver(coDriver);
            } else {
              DriverBL.UpdateDriver(coDriver);
            }
            // The flavor check picks which toggle runs; only the first variant is given the
            // co-driver.
            if (Utils.isFlavorAllowToUseNDrivers()) {
              DriverBL.ToggleDriverNew(coDriver);
            } else {
              DriverBL.ToggleDriver();
            }
            
            // Re-read because the toggle changes which driver the singleton holds as active, and
            // the login event below is built for that driver.
            activeDriver = MySingleton.getInstance().getActiveDriver();
            // The driver handed back to the caller is the active one after the toggle
            coDriver = activeDriver;
            
            // A non-empty server message is kept along with the login code; otherwise the message
            // is cleared and the code set to 0.
            if (response.getMessage() != null && response.getMessage().length() > 0) {
              MySingleton.getInstance().setMessageFromServer(response.getMessage());
              MySingleton.getInstance().setCodeLogin(response.getCode());
            } else {
              MySingleton.getInstance().setMessageFromServer("");
              MySingleton.getInstance().setCodeLogin(0);
            }
            
            Event event = new Event();
            event.setMobileId(mobileId);
            event.setHosClientId(activeDriver.getHosClientId());
            event.setTimestamp(timeNow);
            event.setHosDriverId(activeDriver.getHosDriverId());
            Driver currentCoDriver = MySingleton.getInstance().getCoDriver();
            // The co-driver id on the event comes from the singleton after the toggle, or 0 when
            // none is set.
            event.setHosCoDriverId((currentCoDriver != null) ? currentCoDriver.getHosDriverId() : 0);
            EventBL.SetVehicleProfileInfo(event, true);
            event.setHosRuleSetId(activeDriver.getRuleSet());
            event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            EventBL.SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), loginLocation);
            event.setVehicleMiles(odometer);
            event.setElapsedEngineHours(engineHours);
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
            // The data check value is computed only after the other fields are filled, and the
            // sequence id is taken just before the insert.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            EventBL.CheckDiagnosticForEvent(event, activeDriver, currentCoDriver);
            event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
            long add = EventBL.AddEvent(event);
            // The event is queued for transfer only when the insert returned a positive value.
            if (add > 0) {
              EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            }
            loginTaskResponse.setSuccessful(Boolean.TRUE);
            message = "";
          }
        }
      }
      
      // Any failure after a success code logs this driver out on the server, using the id parsed
      // from the login response.
      if (!loginTaskResponse.getSuccessful()) {
        WebServiceControl.Logout(coDriver.getHosDriverId(), mobileId);
      }
    }
    
    // Runs on every normal return, successful or not, restoring the state paused at the start.
    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
    BluetoothService.canCheckSpeed = true;
    
    loginTaskResponse.setDriver(coDriver);
    loginTaskResponse.setMessage(message);
    // The code is the server's login code, or 0 when no response came back.
    loginTaskResponse.setCode((response != null) ? response.getCode() : 0);
    
    return loginTaskResponse;
  }
  
  @Override
  public void onPostExecute(LoginTaskResponse loginData) {
    // Without a listener the result is dropped.
    if (listener != null) {
      listener.onLogin(loginData);
    }
  }

  public void setListener(IDelegateLoginTaskControl listener) {
    this.listener = listener;
  }
}
