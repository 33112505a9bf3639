/*
 * Holds app-wide session state in one lazily built instance: the vehicle profile and its VIN, the
 * ELD, the active driver and co-driver, the carrier client, the last DTC report and the
 * home-screen widget's button state. getInstance builds it once from the business-logic loaders.
 * It then derives the widget buttons through initWidgetData and ActivingButton, and pushes them to
 * AppWidget when a widget is placed. Later callers read and replace cached values through getters
 * and setters; getEld and getMobileId can go back to EldBL on demand.
 */
package utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;

import apollo.hos.widget.AppWidget;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.VehicleProfileBL;

import distance.PUDistanceDataManager;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.dtc.DTCReport;
import modelClasses.event.Event;

import services.ApolloLogger;

public class MySingleton {

    /**
     * Created on the first getInstance call and set back to null when loading throws, so a later
     * call rebuilds it.
     */
    private static MySingleton instance;
    private VehicleProfile vehicleProfile;
    private ELD eld;
    private MovementProcess movementProcess;
    private String messageFromServer;
    private Integer codeLogin;
    private boolean isLoginSupport;
    private boolean isLoggedIn;
    private Activity currentForegroundActivity;
    private Driver activeDriver;
    private Driver coDriver;
    private String vin;
    private DTCReport lastDTCReport;
    private HosClient hosAppClient;
    private WidgetStatus widgetStatus;
    private Event lastDutyDriver;
    private Event lastDutyCoDriver;
    /**
     * Boxed Boolean starting at false, so it is never null unless a caller sets null.
     */
    private Boolean flagStartActivity = false;
    private String HosBillingId;
    private boolean isNightModeEnabled = false;
    private boolean flagCreateDrivingAutomatic = true;
    private boolean flagCreateOnDutyAutomatic = true;
    /**
     * Starts empty; getInstance replaces it with the stored "ScreenConfig" value, or with "ON"
     * when that value is empty.
     */
    private String screenConfig = "";
    private boolean isLogoutCancelled = false;


    // instance del singleton
    public static MySingleton getInstance(){
        // The instance is assigned before loading. If a later step throws, the exception is
        // logged and the cache is cleared, so the next call reloads; this call still returns
        // the partly filled object.
        try {
            if(instance == null){
                instance = new MySingleton();

                instance.setVehicleProfile(VehicleProfileBL.GetVehicleProfile());
                instance.eld = EldBL.GetELD();
                // Movement tracking always starts from four fresh MovementSnapshot objects, not
                // from stored data.
                instance.movementProcess = new MovementProcess(new MovementSnapshot(), new MovementSnapshot(), new MovementSnapshot(), new MovementSnapshot(), null, null, false);
                instance.activeDriver = DriverBL.GetActiveDriver();
                instance.coDriver = DriverBL.GetCoDriver();
                instance.lastDTCReport = DTCCodeBL.getLastDTCCodesReport();

                // Must exist before initWidgetData, which writes the user name and button flags
                // into it.
                instance.widgetStatus = new WidgetStatus();

                /*
                  Se inicializan las variables globales
                 */
                instance.initWidgetData();
                instance.messageFromServer = "";
                instance.codeLogin = 0;
                instance.isLoginSupport = false;
                instance.isLoggedIn = false;
                instance.flagCreateDrivingAutomatic = true;
                instance.flagCreateOnDutyAutomatic = true;

                if(instance.activeDriver != null) {
                    EventBL.GetLastActiveDutyStatus(instance.activeDriver, true);
                    if(instance.coDriver != null) {
                        EventBL.GetLastActiveDutyStatus(instance.coDriver, false);
                    }
                    // The client is looked up by the active driver's client id; when none is
                    // stored, an empty HosClient carrying that id is used instead.
                    instance.hosAppClient = HosClientBL.GetHosClientById(instance.activeDriver.getHosClientId());
                    if(instance.hosAppClient == null) {
                        instance.hosAppClient = new HosClient();
                        instance.hosAppClient.setHosClientId(instance.activeDriver.getHosClientId());
                    }
                }else{
                    instance.hosAppClient = HosClientBL.GetHosClientTop();
                    if(instance.hosAppClient == null) {
                        instance.hosAppClient = new HosClient();
                        // activeDriver is null in this branch, so the fallback client always gets
                        // id 0.
                        instance.hosAppClient.setHosClientId(instance.activeDriver != null ? instance.activeDriver.getHosClientId() : 0);
                    }
                }

                // The widget is redrawn only when a driver is active and a widget id is recorded;
                // an id of 0 skips the redraw.
                if(instance.activeDriver != null && instance.getWidgetStatus().getmAppWidgetId()!= 0){
                    // Updating the widget
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                    AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, instance.widgetStatus);
                    AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, instance.widgetStatus);
                }
                instance.screenConfig = Utils.GetValue("ScreenConfig");

                // Only an empty string becomes "ON"; a null value is kept as null.
                if (instance.screenConfig != null && instance.screenConfig.length() == 0) {
                    instance.screenConfig = "ON";
                }
            }
            return instance;
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySingleton.getInstance: ", ex.getMessage());
            ApolloLogger.getInstance().e("MySingleton", "Exception",ex);
            MySingleton partial = instance;
            instance = null;
            return partial;
        }
    }

    /**
     * Sets the widget's button flags from the driver's last duty event; it is only reached from
     * initWidgetData, which has already checked that activeDriver is not null. Any exception,
     * including a null new status reaching the switch, is logged and leaves the flags partly set.
     */
    private void ActivingButton(Event event) {
        try {

                String newStateDutyStatus;

                // The D button is disabled only when a co-driver exists and their new duty status
                // is "D"; with no co-driver it stays enabled.
                if (coDriver != null) {
                    if (DriverBL.GetNewDutyStatus(coDriver.getHosDriverId()).equals("D")) {
                        widgetStatus.setEnableD(false);
                    } else {
                        widgetStatus.setEnableD(true);
                    }
                } else {
                    widgetStatus.setEnableD(true);
                }

                // Personal-use-style PS is enabled only when both a driver and a co-driver are
                // loaded.
                if (activeDriver != null && coDriver != null) {
                    widgetStatus.setEnablePS(true);
                }else{
                    widgetStatus.setEnablePS(false);

                }

                // The PU flag changes only when a driver accumulator exists and an event was
                // given; otherwise it keeps its earlier value.
                if (DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()) != null && event != null) {
                    boolean allowPU = PUDistanceDataManager.getInstance().isInPU();
                    widgetStatus.setEnablePU(allowPU);
                }

                newStateDutyStatus = EventBL.GetNewDutyStatus(event);

                // OFF is assumed first and cleared only when the new status matches a case below.
                // For example, "ON-WT" sets ON, just like "ON", while an unknown status leaves
                // only OFF set. Flags set by earlier calls are not cleared here.
                widgetStatus.setOFF(true);

                switch (newStateDutyStatus) {
                    case "ON":
                    case "ON-WT":
                        widgetStatus.setON(true);
                        widgetStatus.setOFF(false);
                        break;
                    case "D":
                        widgetStatus.setD(true);
                        widgetStatus.setOFF(false);
                        break;
                    case "SB":
                        widgetStatus.setSB(true);
                        widgetStatus.setOFF(false);
                        break;
                    case "PU":
                        widgetStatus.setPU(true);
                        widgetStatus.setOFF(false);
                        break;
                    case "YM":
                        widgetStatus.setYM(true);
                        widgetStatus.setOFF(false);
                        break;
                    case "PS":
                        widgetStatus.setPS(true);
                        widgetStatus.setOFF(false);
                        break;
                }
            } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySingleton.ActivingButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("MySingleton", "Exception",ex);
        }

    }

    /**
     * Returns the loaded driver whose id matches, or null. Id 0 always gives null, and the active
     * driver is checked before the co-driver, so it wins when both share an id.
     */
    public Driver getDriverByHosDriverId(int hosDriverId) {
        Driver result = null;

        if(hosDriverId == 0) {
            result = null;
        } else if(getActiveDriver() != null && getActiveDriver().getHosDriverId() == hosDriverId) {
            result = getActiveDriver();
        } else if(getCoDriver() != null && getCoDriver().getHosDriverId() == hosDriverId) {
            result = getCoDriver();
        }

        return result;
    }

    /**
     * With no active driver the widget status is left untouched; with a driver but no duty-change
     * event, only OFF is set.
     */
    public void initWidgetData() {
        if(activeDriver != null) {
            widgetStatus.setUserName(activeDriver.getHosUserName());
            Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            if(event == null) {
                widgetStatus.setOFF(true);
            } else {
                ActivingButton(event);
            }

        }
    }

    public Driver getActiveDriver() {
        return activeDriver;
    }

    public Driver getCoDriver() {
        return coDriver;
    }

    /**
     * Formats the name as last name, one space, then first name; with no active driver it returns
     * an empty string.
     */
    public String getDriverName() {
        if (getActiveDriver() != null) {
            return  String.format("%s %s",getActiveDriver().getLastName(),getActiveDriver().getFirstName());
        }
        else {
            return  "";
        }
    }
    public Integer getDriverID() {
        // Returns 0 when no driver is active.
        return getActiveDriver() != null ? getActiveDriver().getHosDriverId() : 0;
    }

    /**
     * Returns the active driver's client id as text, or an empty string with no driver.
     */
    public String getCarrierId() {
        if (getActiveDriver() != null) {
            return  String.valueOf(getActiveDriver().getHosClientId());
        }
        else {
            return  "";
        }
    }

    public String getHOSResellerID() {
        if (getActiveDriver() != null) {
            return  String.valueOf(getActiveDriver().getHOSResellerId());
        }
        else {
            return  "";
        }
    }

    /**
     * Returns the cached ELD's mobile id when it is neither null nor empty.
     */
    public String getMobileId() {
        if(eld!= null && eld.getMobileId() != null && !eld.getMobileId().equals("")){
            return eld != null ? eld.getMobileId(): "" ;
        }else{
            // Otherwise Utils.GetMobileId() runs first, and the id is then read through getEld,
            // which reloads the ELD from EldBL when the cached one is null.
            Utils.GetMobileId();
            return getEld().getMobileId();
        }

    }

    public String getClientName() {
        if (getHosAppClient() != null){
            return getHosAppClient().getCarrierName();
        }
       else {
            return "";
        }
    }

    public Integer getCodeLogin() {
        return codeLogin;
    }
    public boolean isLoginSupport() {
        return isLoginSupport;
    }
    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * A later setVehicleProfile call overwrites this value with the profile's tractor VIN.
     */
    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setCodeLogin(Integer code) {
        this.codeLogin = code;
    }
    public void setLoginSupport(boolean check) {
        this.isLoginSupport = check;
    }
    public void setLoggedIn(boolean check) {
        this.isLoggedIn = check;
    }
    public void setActiveDriver(Driver activeDriver) {
        this.activeDriver = activeDriver;
    }

    public void setCoDriver(Driver coDriver) {
        this.coDriver = coDriver;
    }

    public String getMessageFromServer() {
        return messageFromServer;
    }

    public void setMessageFromServer(String messageFromServer) {
        this.messageFromServer = messageFromServer;
    }

    public Activity getCurrentForegroundActivity() { return currentForegroundActivity; }

    public void setCurrentForegroundActivity(Activity currentForegroundActivity) { this.currentForegroundActivity = currentForegroundActivity; }

    public String getVin() {
        return vin;
    }

    public VehicleProfile getVehicleProfile() {
        return vehicleProfile;
    }

    /**
     * A null profile also sets vin to null.
     */
    public void setVehicleProfile(VehicleProfile vehicleProfile) {
        this.vehicleProfile = vehicleProfile;
        // The tractor's VIN is the one the ECM's VIN is checked against (VINVerification).
        this.vin = vehicleProfile != null ? vehicleProfile.getTractorVin() : null;
    }

    public MovementProcess getMovementProcess() {
        return movementProcess;
    }

    public void setLastDTCReport(DTCReport lastDTCReport) {
        this.lastDTCReport = lastDTCReport;
    }

    public DTCReport getLastDTCReport() {
        return lastDTCReport;
    }

    public HosClient getHosAppClient() {
        return hosAppClient;
    }

    public void setHosAppClient(HosClient hosAppClient) {
        this.hosAppClient = hosAppClient;
    }

    public ELD getEld() {
        // Loads the ELD lazily, so a null cached value is fetched again on the next call.
        if(eld == null)
            eld = EldBL.GetELD();
        return eld;
    }

    public void setEld(ELD eld) {
        this.eld = eld;
    }

    public Boolean getFlagStartActivity() {
        return flagStartActivity;
    }

    public void setFlagStartActivity(Boolean flagStartActivity) {
        this.flagStartActivity = flagStartActivity;
    }

    public WidgetStatus getWidgetStatus() {
        return widgetStatus;
    }

    public void setWidgetStatus(WidgetStatus widgetStatus) {
        this.widgetStatus = widgetStatus;
    }

    public Event getLastDutyDriver() {
        return lastDutyDriver;
    }

    public void setLastDutyDriver(Event lastDutyDriver) {
        this.lastDutyDriver = lastDutyDriver;
    }

    public Event getLastDutyCoDriver() {
        return lastDutyCoDriver;
    }

    public void setLastDutyCoDriver(Event lastDutyCoDriver) {
        this.lastDutyCoDriver = lastDutyCoDriver;
    }

    public String getHosBillingId() {
        return HosBillingId;
    }

    public void setHosBillingId(String hosBillingId) {
        HosBillingId = hosBillingId;
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    public void setNightModeEnabled(boolean nightModeEnabled) {
        isNightModeEnabled = nightModeEnabled;
    }

    public boolean isFlagCreateDrivingAutomatic() {
        return flagCreateDrivingAutomatic;
    }

    public void setFlagCreateDrivingAutomatic(boolean flagCreateDrivingAutomatic) {
        this.flagCreateDrivingAutomatic = flagCreateDrivingAutomatic;
    }

    public boolean isFlagCreateOnDutyAutomatic() {
        return flagCreateOnDutyAutomatic;
    }

    public void setFlagCreateOnDutyAutomatic(boolean flagCreateOnDutyAutomatic) {
        this.flagCreateOnDutyAutomatic = flagCreateOnDutyAutomatic;
    }

    public String getScreenConfig() {
        return screenConfig;
    }

    public void setScreenConfig(String screenConfig) {
        this.screenConfig = screenConfig;
    }


    public boolean isLogoutCancelled() {
        return isLogoutCancelled;
    }

    public void setLogoutCancelled(boolean logoutCancelled) {
        isLogoutCancelled = logoutCancelled;
    }
}
