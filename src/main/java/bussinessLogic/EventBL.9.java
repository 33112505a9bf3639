package bussinessLogic;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;

import com.google.gson.Gson;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Builds an automatic intermediate log at the given time. drv1 may be null; its id, client and
     * rule set then fall back to 0 or the app client, and jurisdiction falls back to the last
     * known one. Returns null on any exception.
     */
    public static Event buildIntermediateLogEvent(Driver drv1, Driver drv2, long timestamp)
    {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildIntermediateLogEvent drv1: "+ new Gson().toJson(drv1) + " drv2: "+ new Gson().toJson(drv2) + " timestamp: "+ timestamp);
            Event event = new Event();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation =  Utils.GetGPSLocation();
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(drv1 != null ? drv1.getHosDriverId() : 0);
            int hosClientId = 0;

            //Check if there is a HOS_CLIENT_ID info
            if (drv1 != null) {
                hosClientId = drv1.getHosClientId();
            }  else {
               HosClient hos =  MySingleton.getInstance().getHosAppClient();
               if (hos != null)
                 hosClientId = hos.getHosClientId();
            }

            int jurisdictionCode;
            if (drv1 == null) {
                JurisdictionDataManager jurisdictionDataManager = JurisdictionDataManager.getInstance();
                Core.JurisdictionCoordinates lastJurisdiction = jurisdictionDataManager.getLastJurisdiction();
                // Code 1 is used when no jurisdiction has been recorded yet.
                jurisdictionCode = null != lastJurisdiction ? lastJurisdiction.getCode() : 1;
            } else {
                jurisdictionCode = drv1.getJurisdictionCode();
            }

            event.setMobileId(mobileId);
            event.setHosClientId(hosClientId);

            int driver1Id = 0;
            int driver2Id = 0;
            // A driver id is recorded only when the driver has no exemption (value below 1) or an
            // Ontario exemption. Other exempt drivers appear as 0.
            if (drv1 != null && (drv1.getExemption() < 1 || Utils.IsExemptionOntario(drv1.getExemption()))) {
                driver1Id = drv1.getHosDriverId();
            }
            if (drv2 != null && (drv2.getExemption() < 1 || Utils.IsExemptionOntario(drv2.getExemption()))) {
                driver2Id = drv2.getHosDriverId();
            }
            event.setHosDriverId(driver1Id);
            event.setHosCoDriverId(driver2Id);
            event.setTimestamp(timestamp);
            SetVehicleProfileInfo(event, true);
            event.setHosRuleSetId(drv1 != null ? drv1.getRuleSet() : 0);

            event.setJurisdictionCode(jurisdictionCode);
            SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), gpsLocation);
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());

            // With no odometer reading, a manual-odometer note goes into additional data.
            // GetAdditionalData below replaces it whenever a DriverAcum is found.
            if (event.getVehicleMiles() == 0){
                event.setAdditionalData(setManualOdometer(event, 1));
            }
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("MOV");
            event.setVerifiedTime(0);

            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            event.setEventType(EventType.INTERMEDIATE_LOG.ordinal());
            event.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());

            Event lastActiveDutyStatusChangeWithDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(drv1 != null ? drv1.getHosDriverId() : 0);

            double drivenMiles = 0;
            // Distance is measured from the driver's last active duty-status change. For example,
            // 5,210 minus 5,100 gives 110. It is 0 when the current reading is 0 or no such change
            // exists.
            if (lastActiveDutyStatusChangeWithDriver != null && event.getVehicleMiles() > 0) {
                drivenMiles = event.getVehicleMiles() - lastActiveDutyStatusChangeWithDriver.getVehicleMiles();
            }
            event.setDrivenMiles(drivenMiles);

            // Keep this after the fields CalculateDataCheckValue reads. Changing one of them
            // afterwards would leave the stored value out of step.
            double dataCheckValue = Utils.CalculateDataCheckValue(event, drv1);
            event.setDataCheckValue(dataCheckValue);
            if (drv1 != null)
                event.setExemption(Utils.isDriverUnderExemption(drv1));

            CheckDiagnosticForEvent(event, drv1, drv2);
            boolean isDiagnostic = IsDiagnostic(mobileId, event.getHosDriverId());
            boolean malFunction = IsMalFunction(mobileId);
            event.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
            event.setMalFunctionIndicator(malFunction ? 1 : 0);
            // Sequence ids are drawn per mobile id. Each builder takes a new one, so calling a
            // builder and then discarding its event still uses up an id.
            int eventSequenceId = EventBL.GetEventSequenceId(mobileId);
            event.setEventSequenceId(eventSequenceId);

            if (null != driverAcum) {
                String dataAdditional = GetAdditionalData(drv1, driverAcum, event, lastActiveDutyStatusChangeWithDriver);
                event.setAdditionalData(dataAdditional);
            }
            return  event;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildIntermediateLogEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a jurisdiction-change event from the app's active driver, co-driver and client. The
     * event code doubles as the jurisdiction code. Returns null on any exception.
     */
    public static Event buildJurisdictionEvent(int eventCode, int eventOrigin, String comment, long timestamp, int ruleSetId, String driverLocationDesc) {

        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver codriver = MySingleton.getInstance().getCoDriver();
            HosClient hos = MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();

            GPSLocation gpsLocation =  Utils.GetGPSLocation();
            VehicleProfile vehicleProfile =  MySingleton.getInstance().getVehicleProfile();
            int hosClientId = 0;

            //Check if there is a HOS_CLIENT_ID info
            if (activeDriver != null) {
                hosClientId = activeDriver.getHosClientId();
            }  else {
                if (hos != null)
                    hosClientId = hos.getHosClientId();
            }

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(comment);
            event.setHosClientId(hosClientId);
            // Without an active driver the driver id is left at its default.
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());

            SetVehicleProfileInfo(event, true);

            SetLocationInfo(event, mobileId, gpsLocation, driverLocationDesc);

            // Offset and visual miles are set only when a vehicle profile is loaded.
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }

            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("ZON");
            event.setVerifiedTime(0);

            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.JURISDICTION.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSetId);

            // The jurisdiction code is the event code itself, not the driver's stored code.
            event.setJurisdictionCode(eventCode);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null)
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));

            CheckDiagnosticForEvent(event, activeDriver, codriver);

            boolean isDiagnostic = IsDiagnostic(mobileId, event.getHosDriverId());
            boolean malFunction = IsMalFunction(mobileId);
            event.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
            event.setMalFunctionIndicator(malFunction ? 1 : 0);
            int eventSequenceId = GetEventSequenceId(mobileId);
            event.setEventSequenceId(eventSequenceId);

            return  event;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a duty-status event for the active driver, either copied from copyEvent or fresh. The
     * active driver must be non-null. A null copyEvent means a new driver entry; otherwise
     * identity, origin and odometer come from the copy.
     */
    public static Event buildNewEvent(Event copyEvent, Event eventBefore, long timestamp, String newDriverStatus, boolean restCurrentLocation, boolean fromOutPutFiles, String currentLocation, String comment)
    {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver codriver = MySingleton.getInstance().getCoDriver();
        // With no copy, the previous event is looked up by driver and timestamp. With a copy, the
        // caller's eventBefore is used as is and may be null.
        Event beforeEvent = copyEvent == null ? EventBL.GetBefore(driver.getHosDriverId(), timestamp) : eventBefore;
        Event newEvent = new Event();
        newEvent.setTimestamp(timestamp);
        newEvent.setNewDriverStatus(newDriverStatus);

        // "PS" and "ON-WT" are stored as "ON", with the sub-status kept in ClientData1 (2 and 1).
        // The next event copies it into ClientData0, so the sub-status travels forward.
        if (newDriverStatus.equals("PS"))
        {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(2);
        }else if (newDriverStatus.equals("ON-WT"))
        {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(1);
        }

        // This runs after the mapping above, so it sees "ON" and never "PS" or "ON-WT".
        SetTypeCodeToEvent(newEvent);

        if(beforeEvent != null){
            newEvent.setOldDriverStatus(beforeEvent.getNewDriverStatus());
            newEvent.setClientData0(beforeEvent.getClientData1());
        }else{
            // With no earlier event, the change is recorded as starting from "OFF".
            newEvent.setOldDriverStatus("OFF");
        }
        // The copied location is kept only if the copy has a non-empty city and the caller did not
        // ask to reset it. Otherwise city and state are cleared, the caller's text is used, and
        // latitude and longitude are set to "M".
        if(copyEvent != null && copyEvent.getCity().length()>0 && !restCurrentLocation){
            newEvent.setCity(copyEvent.getCity());
            newEvent.setState(copyEvent.getState());
            newEvent.setDriverLocationDesc(copyEvent.getDriverLocationDesc());
            newEvent.setLatitude(copyEvent.getLatitude());
            newEvent.setLongitude(copyEvent.getLongitude());
        }else{
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setDriverLocationDesc(currentLocation);
            newEvent.setLatitude("M");
            newEvent.setLongitude("M");
        }
        newEvent.setHosHeaderId(0);
        newEvent.setMobileId(MySingleton.getInstance().getMobileId());

        int eventSequenceId = EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId());
        newEvent.setEventSequenceId(eventSequenceId);
        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
        int isEventDrivingAutomatic;
        if (copyEvent != null)
        {
            // Origin rule: an automatic driving copy stays automatic. A copy from an edit
            // requested by another driver keeps that origin. Everything else, including new
            // entries, counts as entered by the driver.
            if (EventBL.isEventDrivingAutomatic(copyEvent))
            {
                isEventDrivingAutomatic = EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
            }
            else
            {
                if (copyEvent.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal())
                    isEventDrivingAutomatic = copyEvent.getEventOrigin();
                else
                    isEventDrivingAutomatic = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
            }
        }
        else
        {
            isEventDrivingAutomatic = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
        }

        newEvent.setEventOrigin(isEventDrivingAutomatic);
        newEvent.setType(Core.HeaderType.EVENT.ordinal());
        // Adverse conditions add a localized note to the remark. For example, "Fuel" becomes
        // "Fuel, " plus the note, and an empty remark becomes just the note.
        if (driver.getAdverseConditions() >= 1)
        {
            String adv = "";
            if (comment.length() > 0)
                adv += ", ";

            adv += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            comment += adv;
        }

        newEvent.setRemark(comment);

        if (copyEvent != null)
        {
            newEvent.setHosClientId(copyEvent.getHosClientId());
            newEvent.setHosDriverId(copyEvent.getHosDriverId());
            newEvent.setHosCoDriverId(copyEvent.getHosCoDriverId());
            newEvent.setHosRuleSetId(copyEvent.getHosRuleSetId());
            newEvent.setJurisdictionCode(copyEvent.getJurisdictionCode());
            newEvent.setHosEventReferenceId(copyEvent.getHosEventReferenceId());
            String additionalData = copyEvent.getAdditionalData();
            newEvent.setAdditionalData( additionalData );
        }
        else
        {
            newEvent.setHosClientId(driver.getHosClientId());
            newEvent.setHosDriverId(driver.getHosDriverId());
            newEvent.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
            newEvent.setHosRuleSetId(driver.getRuleSet());
            newEvent.setJurisdictionCode(driver.getJurisdictionCode());
            newEvent.setHosEventReferenceId(0);
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (null != driverAcum) {
                String dataAdditional = GetAdditionalData(driver, driverAcum, newEvent, beforeEvent);
                newEvent.setAdditionalData(dataAdditional);
            }
        }

        if(beforeEvent != null && copyEvent == null){

            SetVehicleProfileInfo(newEvent, beforeEvent);
        }else{
            SetVehicleProfileInfo(newEvent, false);
        }

        // Odometer and engine hours start at 0. They stay 0 when there is neither a usable copy
        // nor an earlier event.
        newEvent.setVehicleMiles(0);
        newEvent.setElapsedEngineHours(0);

        // Values from output files do not supply odometer, engine hours or accumulators. In that
        // case they come from the earlier event.
        if (copyEvent != null && !fromOutPutFiles) {
            newEvent.setVehicleMiles(copyEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(copyEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(copyEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(copyEvent.getElapsedEngineHours());
        }
        else if (beforeEvent != null)
        {
            newEvent.setVehicleMiles(beforeEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(beforeEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(beforeEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(beforeEvent.getElapsedEngineHours());

            // After a driving status, the newest intermediate log between the two timestamps holds
            // a later odometer than the driving event. The last element is taken as the most
            // recent, so the list is expected in ascending time order.
            if ("D".equals(beforeEvent.getNewDriverStatus())) {
                List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestamps(driver.getHosDriverId(), beforeEvent.getTimestamp(), newEvent.getTimestamp());
                if (null != intermediateEvents && intermediateEvents.size( ) > 0) {
                    Event lastIntermediateEvent = intermediateEvents.get(intermediateEvents.size( ) - 1);
                    newEvent.setVehicleMiles(lastIntermediateEvent.getVehicleMiles( ));
                    newEvent.setVisualVehicleMiles(lastIntermediateEvent.getVisualVehicleMiles( ));
                    newEvent.setOffsetVehicleMiles(lastIntermediateEvent.getOffsetVehicleMiles( ));
                    newEvent.setElapsedEngineHours(lastIntermediateEvent.getElapsedEngineHours( ));
                }
            }
        }

        double dataCheckValue = Utils.CalculateDataCheckValue(newEvent, driver);
        newEvent.setDataCheckValue(dataCheckValue);
        newEvent.setExemption(Utils.isDriverUnderExemption(driver));
        // Miles are only counted when the earlier status is a movement status: D, PU or YM.
        boolean addMiles =  beforeEvent == null ? false
                                : ("D".equals(beforeEvent.getNewDriverStatus()) ||
                                   "PU".equals(beforeEvent.getNewDriverStatus()) ||
                                   "YM".equals(beforeEvent.getNewDriverStatus()));
        // Both readings must be positive, so a missing odometer of 0 never produces a distance.
        // For example, 12,480 minus 12,350 gives 130 driven miles.
        if (newEvent.getVehicleMiles() > 0 &&  beforeEvent != null && beforeEvent.getVehicleMiles() > 0 && addMiles)
        {
            double drivenMiles = newEvent.getVehicleMiles() - beforeEvent.getVehicleMiles();
            newEvent.setDrivenMiles(drivenMiles);
        }

        if (copyEvent != null)
        {
            newEvent.setDiagnosticIndicator(copyEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(copyEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(copyEvent.getAdverseConditions());
        }
        else if (eventBefore != null)
        {
            newEvent.setDiagnosticIndicator(eventBefore.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(eventBefore.getMalFunctionIndicator());
            newEvent.setAdverseConditions(eventBefore.getAdverseConditions());
        }
        else
        {
            newEvent.setDiagnosticIndicator(0);
            newEvent.setMalFunctionIndicator(0);
        }

        // Duration and the duty and driving accumulators are only carried over from a copy that
        // did not come from output files. Otherwise they stay at the Event defaults.
        if (copyEvent != null && !fromOutPutFiles)
        {
            newEvent.setDurationTime(copyEvent.getDurationTime());
            newEvent.setOnDuty(copyEvent.getOnDuty());
            newEvent.setOnDuty24H(copyEvent.getOnDuty24H());
            newEvent.setOffDuty(copyEvent.getOffDuty());
            newEvent.setOffDuty24H(copyEvent.getOffDuty24H());
            newEvent.setOffAcum(copyEvent.getOffAcum());
            newEvent.setOffAcumUSA(copyEvent.getOffAcumUSA());
            newEvent.setOnAcum(copyEvent.getOnAcum());
            newEvent.setdAcum(copyEvent.getdAcum());
            newEvent.setResetType(copyEvent.getResetType());
            newEvent.setDriving(copyEvent.getDriving());
            newEvent.setDriving24H(copyEvent.getDriving24H());
            newEvent.setRightOffDuty(copyEvent.getRightOffDuty());
        }
        return  newEvent;
    }

    /**
     * Fills in drawEvent itself and returns it. The caller's object is changed, no copy is made.
     * The active driver must be non-null.
     */
    public static Event buildNewEventForDraw(Event drawEvent, Event lastEvent, String newStatus, String remark) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver codriver = MySingleton.getInstance().getCoDriver();

        // Without a last event, old status, location and vehicle info are left as drawEvent
        // already had them. Unlike buildNewEvent, there is no "OFF" default.
        if (lastEvent != null) {
            drawEvent.setOldDriverStatus(lastEvent.getNewDriverStatus());
            drawEvent.setClientData0(lastEvent.getClientData1());

            drawEvent.setCity(lastEvent.getCity());
            drawEvent.setState(lastEvent.getState());
            drawEvent.setDriverLocationDesc(lastEvent.getDriverLocationDesc());
            drawEvent.setLatitude(lastEvent.getLatitude());
            drawEvent.setLongitude(lastEvent.getLongitude());

            SetVehicleProfileInfo(drawEvent, lastEvent);
        }
        drawEvent.setHosHeaderId(0);
        drawEvent.setMobileId(MySingleton.getInstance().getMobileId());

        int eventSequenceId = EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId());
        drawEvent.setEventSequenceId(eventSequenceId);

        drawEvent.setEventStatus(EventStatus.ACTIVE.ordinal());

        // The origin depends only on whether drawEvent itself is automatic driving. Edits
        // requested by another driver are not kept here.
        int isEventDrivingAutomatic = isEventDrivingAutomatic(drawEvent) ? EventOrigin.AUTOMATICALLY_RECORDED.ordinal() : EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();

        drawEvent.setEventOrigin(isEventDrivingAutomatic);
        drawEvent.setType(Core.HeaderType.EVENT.ordinal());

        // An existing remark is left untouched, and the adverse-conditions note is added only when
        // the remark is filled in here.
        if (drawEvent.getRemark() == null || drawEvent.getRemark().length() == 0) {
            if (driver.getAdverseConditions() >= 1) {
                String adv = "";
                if (remark.length() > 0)
                    adv += ", ";

                adv += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
                remark += adv;
            }

            drawEvent.setRemark(remark);
        }

        drawEvent.setHosClientId(driver == null ? 0 : driver.getHosClientId());
        drawEvent.setHosDriverId(driver.getHosDriverId());
        drawEvent.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
        drawEvent.setHosRuleSetId(driver.getRuleSet());
        drawEvent.setJurisdictionCode(driver.getJurisdictionCode());
        drawEvent.setHosEventReferenceId(0);

        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (null != driverAcum) {
            String dataAdditional = GetAdditionalData(driver, driverAcum, drawEvent, lastEvent);
            drawEvent.setAdditionalData(dataAdditional);
        }

        // Odometer and engine hours stay 0 unless a last event supplies them.
        drawEvent.setVehicleMiles(0);
        drawEvent.setElapsedEngineHours(0);


        if (lastEvent != null) {
            drawEvent.setVehicleMiles(lastEvent.getVehicleMiles());
            drawEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
            drawEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
            drawEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());

            // As in buildNewEvent, a driving last event takes its odometer from the newest
            // intermediate log up to drawEvent's timestamp.
            if ("D".equals(lastEvent.getNewDriverStatus())) {
                List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestamps(driver.getHosDriverId(), lastEvent.getTimestamp(), drawEvent.getTimestamp());
                if (null != intermediateEvents && intermediateEvents.size( ) > 0) {
                    Event lastIntermediateEvent = intermediateEvents.get(intermediateEvents.size( ) - 1);
                    drawEvent.setVehicleMiles(lastIntermediateEvent.getVehicleMiles( ));
                    drawEvent.setVisualVehicleMiles(lastIntermediateEvent.getVisualVehicleMiles( ));
                    drawEvent.setOffsetVehicleMiles(lastIntermediateEvent.getOffsetVehicleMiles( ));
                    drawEvent.setElapsedEngineHours(lastIntermediateEvent.getElapsedEngineHours( ));
                }
            }
        }

        double dataCheckValue = Utils.CalculateDataCheckValue(drawEvent, driver);
        drawEvent.setDataCheckValue(dataCheckValue);
        drawEvent.setExemption(Utils.isDriverUnderExemption(driver));

        boolean addMiles =  lastEvent == null ? false : ("D".equals(lastEvent.getNewDriverStatus())
                                                      || "PU".equals(lastEvent.getNewDriverStatus()) ||
                                                        "YM".equals(lastEvent.getNewDriverStatus()));

        // Driven miles are added only when the last event was a driving status.
        if (drawEvent.getVehicleMiles() > 0 &&  lastEvent != null && lastEvent.getVehicleMiles() > 0 && addMiles)
        {
            double drivenMiles = drawEvent.getVehicleMiles() - lastEvent.getVehicleMiles();
            drawEvent.setDrivenMiles(drivenMiles);
        }

        if (lastEvent != null){
            drawEvent.setDiagnosticIndicator(lastEvent.getDiagnosticIndicator());
            drawEvent.setMalFunctionIndicator(lastEvent.getMalFunctionIndicator());
            drawEvent.setAdverseConditions(lastEvent.getAdverseConditions());
        }else {
            drawEvent.setDiagnosticIndicator(0);
            drawEvent.setMalFunctionIndicator(0);
        }

        return  drawEvent;
    }

}
