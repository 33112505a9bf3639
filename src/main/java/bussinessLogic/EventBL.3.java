package bussinessLogic;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import ecm.data.ECMDataManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {
    public static void ExitOfPersonalUseYardMove(Driver currentDriver, Driver otherDriver){
        try {
            ApolloLogger.getInstance().d("EventBL", "In ExitOfPersonalUseYardMove"
                    + " driver: " + new Gson().toJson(currentDriver)
                    + " coDriver: " + (otherDriver != null ? new Gson().toJson(otherDriver) : "null"));

            // Only Canadian rule sets leave PU or YM automatically; for any other rule set nothing
            // is recorded.
            if(Utils.isCanada(currentDriver.getRuleSet())) {
                // Stays true unless the co-driver's last active status is "D", so automatic
                // driving is recorded for this driver only when the co-driver is not already shown
                // as driving.
                boolean otherDriverIsDriving = true;

                Event eventDriver = GetLastActiveDutyStatus(currentDriver, true);

                boolean currentIsPU = "PU".equals(eventDriver.getNewDriverStatus());
                boolean currentIsYM = "YM".equals(eventDriver.getNewDriverStatus());

                if (currentIsPU || currentIsYM) {
                    if (otherDriver != null) {
                        Event eventCoDriver = GetLastActiveDutyStatus(otherDriver, false);

                        if (eventCoDriver != null && "D".equals(eventCoDriver.getNewDriverStatus())) {
                            otherDriverIsDriving = false;
                        }
                    }

                    // Driving is chosen only when the ECM speed source is connected and the last
                    // speed is at or above Core.VELOCITY_IN_MOTION; every other case falls back to
                    // on duty.
                    if (ECMDataManager.getInstance().isSpeedECMConnected() &&
                            BluetoothService.getLastSpeed().getValue() >= Core.VELOCITY_IN_MOTION
                            && otherDriverIsDriving) {

                        EventBL.buildToDrivingAutomatic(currentDriver, otherDriver, eventDriver,
                                EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);

                    } else {
                        EventBL.buildOnDutyAutomatic(currentDriver, otherDriver, eventDriver,
                                EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExitOfPersonalUseYardMove: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
    }

    public static boolean FinalEventOfDay(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){
        boolean result = true;

        int eventPosition = eventOnList.indexOf(event);
        int eventCantElements = eventOnList.size();

        // The last element of the list always counts as the final event of the day.
        if (eventPosition == eventCantElements-1)
        {
            result = true;
        }
        else if(eventPosition < eventOnList.size()-1)
        {
            Event nextEvent = eventOnList.get(eventPosition + 1);

            if(nextEvent.getTimestamp() <= dayStartTimestamp)
                result = false;
        }
        else
        {
            result = false;
        }

        return result;
    }

    public static Event FindEventDriving(Driver driver, long today0, Event eventOnDuty) {

        Event engineOnEvent = null;
        try {
            // Returns null when the driver or on-duty event is null or no matching event lies
            // between today0 and the on-duty time.
            if (driver != null && eventOnDuty != null) {
                long minTimestamp = today0;
                long maxTimestamp = eventOnDuty.getTimestamp();


                List<Event> eventsOn = GetEventsByTimestamps(driver.getHosDriverId(), minTimestamp, maxTimestamp);

                // Walks from the end of the list, so the first match is the last one in list
                // order.
                for (int i = eventsOn.size() - 1; i >= 0; i--) {
                    Event event = eventsOn.get(i);
                    if (event.getEventType() == 1 && event.getEventCode() == 3) {
                        engineOnEvent = event;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.FindEventDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return engineOnEvent;
    }

    public static long FindNextShift(Driver driver, long shiftStartTimestamp) {
        // Defaults to the current time in seconds when the driver is null, no reset follows, or
        // the query fails.
        long nextShiftTimestamp = (long) (System.currentTimeMillis() / 1000L);
        try {
            if (driver != null) {
                // Starting one second after the shift start leaves out the event that opened the
                // current shift.
                List<Event> eventOnList = GetEventsByTimestamps(driver.getHosDriverId(), shiftStartTimestamp + 1, 0);

                for (Event event : eventOnList) {
                    // The first later event with reset type 1 or 2 marks the next shift start.
                    if (event.getResetType() == 1 || event.getResetType() == 2) {
                        nextShiftTimestamp = event.getTimestamp();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.FindNextShift: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return nextShiftTimestamp;
    }

    public static boolean FirstEventOfDay(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){
        boolean result = true;

        int eventPosition = eventOnList.indexOf(event);

        if (eventPosition == 0)
        {
            result = true;
        }
        else if(eventPosition > 0)
        {
            // The event is not the first of the day when the one before it starts at or after
            // shiftStartTimestamp; an event at index 0 always counts as first.
            Event previousEvent = eventOnList.get(eventPosition - 1);

            if(previousEvent.getTimestamp() >= shiftStartTimestamp)
                result = false;
        }
        else
        {
            result = false;
        }

        return result;
    }

    public static List<Event> GetActiveEventsByTimestamp(int hosDriverId, long startTimestamp, long endTimestamp) {
        List<Event> events = new ArrayList<>();

        try {
            // Only active events are returned, sorted ascending, with an empty list on failure.
            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;


            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startTimestamp, endTimestamp, filterStatusStr, null, null, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return events;
    }

    public static List<Event> GetActiveEventsByTimestampForPDF(int hosDriverId, long startTimestamp, long endTimestamp) {
        List<Event> events = new ArrayList<>();

        try {
            // Builds a quoted, comma-separated type list, e.g. 'a','b', from getCode() values for
            // the GetEvents type filter.
            String eventTypeStr = String.format("'%s'", EventType.DUTY_STATUS.getCode());
            String filterTypeStr = eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.ALLOWED_CONDITIONS.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.INTERMEDIATE_LOG.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.LOG_IN_OUT.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.ENGINE_ON_OFF.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.CERTIFICATION.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;


            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startTimestamp, endTimestamp, filterStatusStr, null, filterTypeStr, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return events;
    }

    public static String GetAdditionalData(Driver driver, DriverAcum driverAcum, Event currentEvent, Event previousEvent) {
        try {
            Gson gson = new Gson();
            EventAdditionalData additionalData = new EventAdditionalData();

            int isManualOdometer = 0;

            // The manual-odometer flag is read from the current event's own additional data and
            // carried into the rebuilt JSON; missing or empty data leaves it at 0.
            EventAdditionalData previousAdditionalData = new Gson().fromJson(currentEvent.getAdditionalData(), EventAdditionalData.class);

            if (previousAdditionalData != null) {
                isManualOdometer = previousAdditionalData.getIsManualOdometer();
            }

            additionalData.setIsManualOdometer(isManualOdometer);

            double changeStatusTimestampInHrs = 0.0;

            if (previousEvent != null)
                changeStatusTimestampInHrs = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;

            // Rounds to two decimals: 7.456 * 100 = 745.6, rounds to 746, then 7.46.
            double onShiftHours = Math.round(driverAcum.getOnShiftAcum() * 100.0) / 100.0;
            double onCycleHours = Math.round(driverAcum.getOnCycleAcum() * 100.0) / 100.0;
            // Remaining cycle is the rule-set limit minus the rounded accumulation, e.g. 70 -
            // 12.35 = 57.65; it goes negative once the limit is passed.
            double remainingCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode()) - onCycleHours;

            additionalData.setOnAcumShift(onShiftHours);
            additionalData.setOnAcumCycle(onCycleHours);
            additionalData.setRemainingOnAcumCycle(remainingCycleHours);

            EventAnnotationData eventAnnotationData = new EventAnnotationData();
            eventAnnotationData.setEventSequenceId(currentEvent.getEventSequenceId());
            eventAnnotationData.setEpochTimestamp(currentEvent.getTimestamp());

            additionalData.setEventAnnotationData(eventAnnotationData);

            // Miles driven under an allowed condition are stored only when positive.
            if (previousEvent != null && previousEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                double miles = currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles();

                if (miles > 0.0) {
                    additionalData.setDeltaInAllowCondition(miles);
                }
            }
            int shortHaulMaxHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false, false);
            // Short-haul fields are copied only when short haul is enabled, the previous status is
            // not off time, and shift hours plus elapsed time reach the limit, e.g. 10.5 + 1.5 =
            // 12 against a limit of 12.
            if ( driver.getShortHaulEnabled() == 1 && !EventBL.newStatusIsOffTime(previousEvent) && (onShiftHours + changeStatusTimestampInHrs) >= shortHaulMaxHours) {
                additionalData.setShortHaulEnabled(driver.getShortHaulEnabled());
                additionalData.setShortHaulTimestamp(driver.getShortHaulTimestamp());
            }

            return gson.toJson(additionalData);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAdditionalData: ", ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
        // Callers get an empty string, not null, when building the JSON fails.
        return "";
    }

    public static Event GetAfterEvent(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){

        int pos = eventOnList.indexOf(event);

        if(pos < eventOnList.size()-1)
        {
            Event afterEvent = eventOnList.get(pos+1);
            return afterEvent;
        }
        else
            return null;
    }

    public static Event GetAfterEventWithOutStatus(int hosDriverId, String mobileId, String tractorVin, String tractorNumber, long timestamp){
        Event res = null;
        try {
            res = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEventWithOutStatus(hosDriverId, mobileId, tractorVin, tractorNumber, timestamp);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterEventWithOutStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static Event GetAfterWithOutStatus(int currentDriverId, long timestamp) {
        Event res = null;
        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            // No status filter is given, so inactive events can be returned; timestamp + 1
            // excludes an event at the given time, and ASC with limit 1 keeps the nearest later
            // one.
            List<Event> lista = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(currentDriverId, "", timestamp+1, 0, null, null, filterTypeStr, null, null, null, "ASC", 1);
            if (lista != null && lista.size() > 0){
                res = lista.get(0);
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterWithOutStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long startTimestamp, long endTimestamp) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, startTimestamp, endTimestamp);
    }

    public static List<Event> GetAllEventsByTimestamps(int currentDriverId, long startTimestamp, long endTimestamp){
        List<Event> events = new ArrayList<>();

        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;
            eventTypeStr = ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(currentDriverId, "", startTimestamp, endTimestamp, null, null, filterTypeStr, null, null, null, "ASC", 0);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAllEventsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return events;
    }

    public static double GetAmountExemption(Event startEvent, Event endEvent, Driver driver) {
        // Returns 0.0 when any argument is null, when the range has no exemption events, or when
        // the query throws.
        double amountExemption = 0.0;

        if (startEvent != null && endEvent != null && driver != null) {
            try {
                List<Event> exemptionsList = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startEvent.getTimestamp(), endEvent.getTimestamp());
                Event prevExemption = null;
                // Each exemption event's flag applies to the time until the next exemption event,
                // so an interval is added only when the previous event has a flag above zero.
                for (int e = 0; e < exemptionsList.size(); e++) {
                    Event actualExemption = exemptionsList.get(e);
                    ApolloLogger.getInstance().d("EventBL", "GetAmountExemption::actualExemption: " + new Gson().toJson(actualExemption));

                    if (prevExemption != null) {
                        int isExemption = prevExemption.getExemption();
                        if (isExemption > 0) {
                            amountExemption += Math.abs((actualExemption.getTimestamp() - prevExemption.getTimestamp()) / 3600.0);
                            ApolloLogger.getInstance().d("EventBL", "amountExemption now: " + amountExemption);
                        }
                    }

                    prevExemption = actualExemption;
                }

                // The last exemption event covers the time up to endEvent. For events at 0 (flag
                // 1) and 7200 (flag 0) with endEvent at 10800, only the first 2 hours count.
                // Math.abs keeps each piece positive even if timestamps are out of order.
                if (prevExemption != null) {
                    int isExemption = prevExemption.getExemption();

                    if (isExemption > 0) {
                        amountExemption += Math.abs((endEvent.getTimestamp() - prevExemption.getTimestamp()) / 3600.0);
                    }
                }

                ApolloLogger.getInstance().d("EventBL", "amountExemption now: " + amountExemption);

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAmountExemption: ", ex.getMessage());
                ApolloLogger.getInstance().e("","Exception",ex);
            }
        }

        return amountExemption;
    }

    public static Event GetBeforeByTractor(int currentDriverId, long timestamp, int vehicleProfileId) {
        Event res = null;
        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            res = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEventByTractor(currentDriverId, "", filterTypeStr, timestamp, vehicleProfileId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static Event GetBeforeEvent(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){
        // Returns null for the first element of the list.
        int pos = eventOnList.indexOf(event);

        //todo: implementar siempre y cuando el evento sea tipo estado
        if(pos == 0)
            return null;
        else if(pos > 0)
        {
            Event beforeEvent = eventOnList.get(pos - 1);
            return beforeEvent;
        }
        else
            return null;
    }

    public static List<Event> GetBeforeExemptionsByTimestamps(int hosDriverId, long shiftStartTimestamp, long dayStartTimestamp) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeStr = String.format("'%s'", EventType.EXEMPTION.getCode());
            String filterTypeStr = eventTypeStr;
            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;


            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", shiftStartTimestamp, dayStartTimestamp, filterStatusStr, null, filterTypeStr, null, null, null, "ASC",0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBeforeExemptionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return events;
    }

    public static List<CMV> GetCMVs(int hosDriverId, List<Event> appactiveEvents, VehicleProfile currentVehicleProfile) {
        List<CMV> cmvs = new ArrayList<>();

        try {
            for (Event activeEvent : appactiveEvents) {
                // Collects other vehicles this driver used, skipping blank tractor numbers or
                // VINs, the current vehicle, and vehicles already listed.
                if (activeEvent.getHosDriverId() == hosDriverId && activeEvent.getTractorNumber().length() > 0 && activeEvent.getTractorVin().length() > 0 &&
                        !isSameVehicleProfileCMV(currentVehicleProfile.getTractorNumber(), currentVehicleProfile.getTractorVin(), activeEvent.getTractorNumber(), activeEvent.getTractorVin()) &&
                        !ExistVehicleProfileCMV(activeEvent, cmvs)) {
                    // Only event types 1 through 3 add a vehicle.
                    if (activeEvent.getEventType() > 0 && activeEvent.getEventType() < 4){
                        CMV cmv = new CMV();
                        cmv.setTractorNumber(activeEvent.getTractorNumber());
                        cmv.setTractorVin(activeEvent.getTractorVin());
                        cmvs.add(cmv);
                    }
                }
            }
            // The current vehicle is always appended last, after the others.
            CMV cmv = new CMV();
            cmv.setTractorNumber(currentVehicleProfile.getTractorNumber());
            cmv.setTractorVin(currentVehicleProfile.getTractorVin());
            cmvs.add(cmv);
        } catch (Exception e) {
        }
        return cmvs;
    }

    public static List<Event> GetCarrierEditEvents(int hosDriverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetCarrierEditEvents(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCarrierEditEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        // Returns null on failure, not an empty list, so callers must check for null.
        return null;
    }

    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int hosDriverId, long startTimestamp, long endTimestamp){
        List<Event> events = new ArrayList<>();

        try {
            String eventTypeStr = "'" + EventType.CERTIFICATION.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.LOG_IN_OUT.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;
            eventTypeStr = ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startTimestamp, endTimestamp, filterStatusStr, null, filterTypeStr, null, null, null, "ASC", 0);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return events;
    }

    /**
     * The close event is looked up using the type, driver and mobile id of the given event.
     */
    private static Event GetCloseEvent(Event closeWithThisEvent, long timestamp, int eventId) {
        Event res = null;
        try {
            res = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCloseEvent(closeWithThisEvent.getEventType(), timestamp, closeWithThisEvent.getHosDriverId(), closeWithThisEvent.getMobileId(), eventId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCloseEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static long GetDayStartTime(long shiftStartTimestamp, long eventTimestamp){
        long result = 0;

        // Counts whole 24-hour periods since the shift start, cut toward zero. With a shift start
        // of 1000 and an event at 91000, 90000 / 86400 = 1.04 gives 1 day, and the result is 1000
        // + 86400 = 87400.
        int days = (int)((eventTimestamp - shiftStartTimestamp) / 3600.0 / 24.0);

        result = (long) (shiftStartTimestamp + days * 24 * 3600.0);

        return result;
    }

    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int hosDriverId){
        List<Core.DiagnosticCode> result = new ArrayList<>();

        try {
            int codes = Core.DiagnosticCode.values().length;

            // Stops one short, so the final DiagnosticCode constant is never checked; reordering
            // the enum changes which code is skipped.
            for (int i = 0; i < codes - 1; i++) { // quito el ultimo
                Core.DiagnosticCode code = Core.DiagnosticCode.values()[i];

                Event diagnostic21or7 = GetLastMalFunctionDiagnostic(mobileId, String.format("'%s'", code.getCode()));

                boolean validDiagnosticUnidentifiedDriving = false;
                // Only the unidentified-driving code can pass through the duration check: it
                // qualifies once the logs in the rule-set window add up to more than 30 * 60 =
                // 1800 seconds, even without a logged diagnostic event.
                if(Objects.equals(code.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())){
                    long recordsDurationInSeconds = computeUnidentifiedDrivingDurationInSeconds(getUnidentifiedDrivingLogsInRuleSetWindow());
                    validDiagnosticUnidentifiedDriving = recordsDurationInSeconds > 30 * 60;
                }

                // A logged diagnostic counts when it belongs to this driver or co-driver, or when
                // it is the unidentified-driving code with no driver (id 0).
                if ((diagnostic21or7 != null && diagnostic21or7.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() && (diagnostic21or7.getHosDriverId() == hosDriverId || diagnostic21or7.getHosCoDriverId() == hosDriverId)) ||
                    (diagnostic21or7 != null && diagnostic21or7.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() && diagnostic21or7.getHosDriverId() == 0 && diagnostic21or7.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())) ||
                    validDiagnosticUnidentifiedDriving)
                    result.add(code);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return result;
    }

    public static String GetDutyStatus(String states) {
        try {
            if (states.length() > 0) {
                // YM maps to ON, while PU and ON-WT map to OFF; any other non-empty status is
                // returned unchanged.
                switch (states) {
                    case "YM":
                        states = "ON";
                        break;
                    case "PU":
                    case "ON-WT":
                        states = "OFF";
                        break;
                }
            } else {
                states = "";
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Get4DutyStatus: ", e.getMessage());
            states = "";
        }
        return states;
    }

    public static Event GetEarlierIgnitionOn(int hosDriverId, Event eventOnDuty) {

        if (eventOnDuty != null ) {

            // An engine event from this device with a malfunction logged or cleared code is
            // returned as is, with no search.
            if ((eventOnDuty.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) && eventOnDuty.getMobileId().equals(MySingleton.getInstance().getMobileId())) { // evento de motor en el mismo dispositivo
                if (eventOnDuty.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() || eventOnDuty.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode())
                    return eventOnDuty;
            }

            Event engineOnEvent = null;

            long minTimestamp = 0;
            long maxTimestamp = eventOnDuty.getTimestamp();

            // Searches from timestamp 0 up to the on-duty event and keeps the latest engine event
            // from this device with code 1 or 2; null when none exists.
            List<Event> eventsOn = GetEventsByTimestamps(hosDriverId, minTimestamp, maxTimestamp);

            if (eventsOn != null) {
                for (int i = eventsOn.size() - 1; i >= 0; i--) {
                    if ((eventsOn.get(i).getEventType() == EventType.ENGINE_ON_OFF.ordinal()) && eventsOn.get(i).getMobileId().equals(MySingleton.getInstance().getMobileId())) { // evento de motor en el mismo dispositivo
                        if (eventsOn.get(i).getEventCode() == 1 || eventsOn.get(i).getEventCode() == 2) {
                            engineOnEvent = eventsOn.get(i);
                            break;
                        }
                    }
                }
            }

            return engineOnEvent;
        }
        else
            return null;
    }

    public static Event GetEvent(int currentDriverId, long timestamp) {

        Event res = null;

        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;

            // Start and end are both the given timestamp, and DESC with limit 1 keeps a single
            // active duty-status or allowed-conditions event.
            List<Event> lista = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(currentDriverId, "", timestamp, timestamp, filterStatusStr, null, filterTypeStr, null, null, null, "DESC", 1);
            if (lista != null && lista.size() > 0)
                res = lista.get(0);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return res;

    }

    public static EventAdditionalData GetEventAdditionalData(Event event) {
        try {
            // Returns null for a null event, null or empty data, or JSON that fails to parse.
            if (event != null && event.getAdditionalData() != null && event.getAdditionalData().length() > 0) {
                EventAdditionalData additionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
                return additionalData;
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventAdditionalData: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return null;
    }

    public static Event GetEventByFields(int hosDriverId, long timestamp, int eventType, String linkedMobileId, int origin){

        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByFields(hosDriverId, timestamp, eventType, linkedMobileId, origin);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByFields: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return null;
    }
}
