package bussinessLogic;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {
    /**
     * Lists the malfunction codes whose most recent event for the device is MALFUNCTION_LOGGED. A
     * later event with any other code takes the malfunction off the list.
     */
    public static List<Core.MalfunctionCode> GetMalfunctionsLogged(String deviceId){
        List<Core.MalfunctionCode> malfunctionCodeList = new ArrayList<>();
        try {
            int codesLength =  Core.MalfunctionCode.values().length;
            // The loop bound is codesLength-1, so every code except the last declared one is
            // checked. IsDiagnostic uses the same bound.
            for (int i = 0; i < codesLength-1; i++) {

                Core.MalfunctionCode mCode =  Core.MalfunctionCode.values()[i];

                // The code is wrapped in single quotes because the query takes a quoted,
                // comma-separated list.
                Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" +  mCode.getCode() + "'");
                if (lastEvent != null) {
                    if (lastEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                        malfunctionCodeList.add(mCode);
                    }
                }

            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return malfunctionCodeList;
    }

    /**
     * Maps a stored duty status to the status shown. ON with clientData1 2 becomes "PS". ON with
     * clientData1 1 becomes "ON-WT" for oilfield, asphalt and Canadian oilfield rule sets, and
     * stays "ON" otherwise. A null event, a null status or an exception gives "", never null.
     */
    public static String GetNewDutyStatus(Event eventItem){

        String newDutyStatus = "";
        try{
            if(eventItem != null && eventItem.getNewDriverStatus() != null) {
                if (eventItem.getNewDriverStatus().equals("ON") && eventItem.getClientData1() == 2)
                    newDutyStatus = "PS";
                else if (eventItem.getNewDriverStatus().equals("ON") && eventItem.getClientData1() == 1){
                    Driver driver = DriverBL.GetDriver(eventItem.getHosDriverId());
                    if(driver != null && (Utils.isOilfield(driver.getRuleSet()) || Utils.isAsphalt(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet()))){
                        newDutyStatus = "ON-WT";
                    }
                    else
                        newDutyStatus = eventItem.getNewDriverStatus();
                }
                else
                    newDutyStatus = eventItem.getNewDriverStatus();
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetNewDutyStatus: " , ex.getMessage());
        }

        return newDutyStatus;
    }

    /**
     * Sums the hours of sleeper periods that are long enough to count as a break since the current
     * shift started. The minimum length is 4 hours for team drivers and 2 hours otherwise.
     */
    public static double GetOffTimeFromStartShift(Driver driver, DriverAcum driverAcum, Event eventItem, List<Event> dayEventList)
    {
        double totalOffTime = 0;

        try
        {
            for (int i = 0; i < dayEventList.size(); i++)
            {
                Event curr = dayEventList.get(i);
                double sleepBreakDuration = 0;
                if (DayEventManagerCanada.IsTeamDriver(curr)) {
                    sleepBreakDuration = 4;
                }
                else
                {
                    sleepBreakDuration = 2;
                }

                // Only events from the shift start up to, but not including, eventItem's timestamp
                // are counted. A sleeper span ends at the next entry in the list, or at
                // eventItem's timestamp for the last entry, so dayEventList must be in ascending
                // time order.
                if (curr.getTimestamp() >= driverAcum.getShiftStartTimestamp() && curr.getTimestamp() < eventItem.getTimestamp())
                {
                    Event next = null;
                    if (i < dayEventList.size() - 1)
                    {
                        next = dayEventList.get(i + 1);
                    }
                    if ("SB".equals(GetNewDutyStatus(curr)))
                    {
                        // Seconds are turned into hours. For example, SB at 1000 and the next
                        // event at 11800 gives 10800 / 3600 = 3.0 hours. That counts for a single
                        // driver (at least 2) but not for a team driver (at least 4).
                        double currOffTime = ((double)((next != null ? next.getTimestamp() : eventItem.getTimestamp()) - curr.getTimestamp()))/3600L;
                        // Shorter sleeper spans add nothing at all. They are not counted in part.
                        if (currOffTime >= sleepBreakDuration)
                        {
                            totalOffTime += currOffTime;
                        }
                    }
                }
            }
        }
        catch (Exception ignored) { }

        return totalOffTime;
    }

    /**
     * Returns the oldest duty-status or allowed-conditions event, because the query sorts ASC. If
     * there is none, it returns an OFF event at timestamp 0 so callers get a value. The result is
     * null only when an exception occurs.
     */
    public static Event GetOldActiveDutyStatusChangeWithDriver(int driverId){

        Event event = null;
        try
        {
            String eventPType = "";
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(driverId, eventPType, eventType, "ASC");

            if(event == null)
            {
                event = new Event();
                event.setNewDriverStatus("OFF");
                event.setClientData1(0);
                event.setHosHeaderId(0);
                event.setTimestamp(0);
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOldActiveDutyStatusChangeWithDriver: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return  event;
    }

    /**
     * Returns the first matching active duty-status or allowed-conditions event in ascending
     * order, or null if there is none.
     */
    public static Event GetOriginalActiveForCarrierEdit(int driverId, long eventHeaderId){

        Event event = null;
        try
        {
            String eventPType = "";
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            List<Event> eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, eventPType, eventHeaderId, eventHeaderId, eventStatus, null, eventType, null, null,null, "ASC", 0);
            // If several events match, only the first in ascending order is used.
            if(eventList.size() > 0)
                event = eventList.get(0);

        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOriginalActiveForCarrierEdit: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return  event;
    }

    public static Event GetSecondLastDutyStatusEvent(Driver driver, String crudAction) {
        Event event = null;

        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSecondLastDutyStatusEvent(driver.getHosDriverId(), "" , crudAction, "DESC");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetSecondLastDutyStatusEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception", ex);
        }

        return event;

    }

    /**
     * Builds an Event that holds only a type and a code for a status string. A null, empty or
     * unknown string leaves both unset.
     */
    public static Event GetTypeCodeToEventStatus(String alertCode){
        Event eventItem = null;
        try
        {
            eventItem = new Event();
            if(alertCode != null && alertCode.length() > 0) {
                switch (alertCode) {
                    case "ON":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(4);
                        break;
                    case "D":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(3);
                        break;
                    case "SB":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(2);
                        break;
                    case "OFF":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(1);
                        break;
                    case "YM":
                        eventItem.setEventType(3);
                        eventItem.setEventCode(2);
                        break;
                    case "PU":
                        eventItem.setEventType(3);
                        eventItem.setEventCode(1);
                        break;
                    case "MOV":
                        eventItem.setEventType(2);
                        eventItem.setEventCode(1);
                        break;
                    case "EXE":
                        eventItem.setEventType(24);
                        eventItem.setEventCode(0);
                        break;
                }
                // An exemption on the active driver replaces the event type for every status,
                // while keeping the code.
                if(MySingleton.getInstance().getActiveDriver().getExemption() >= 1){
                    eventItem.setEventType(EventType.EXEMPTION.ordinal());
                }
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetTypeCodeToEventStatus: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            // Null is returned only when an exception occurs, for example when getActiveDriver
            // fails.
            return null;
        }
        return eventItem;
    }

    public static List<Event> GetUnidentifiedEvents(int driverId){
        List<Event> list = new ArrayList<>();
        try
        {
            String eventPType = "";
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventType += ",'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            // Starts one second after the driver's oldest duty-status event, so that event itself
            // is left out. The fallback event at timestamp 0 gives from = 1.
            Event oldActive = GetOldActiveDutyStatusChangeWithDriver(driverId);
            long from = 0;
            if (oldActive != null) {
                from = oldActive.getTimestamp() + 1;
            }
            // Timestamps here are in seconds, not milliseconds.
            long to = System.currentTimeMillis() / 1000L;
            // Driver id 0 selects events that no driver is assigned to.
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, eventPType, from, to, null, null, eventType, null, null, null, "ASC", 0);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEvents: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return list;
    }

    public static List<Event> GetUnidentifiedEventsByTimestampsForReport(String deviceId, long startTS, long endTS) {
        List<Event> list = new ArrayList<>();
        try {
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // Sorted DESC, so the newest events come first.
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, deviceId, startTS, endTS, eventStatus, null, eventType, "'3','4'", null, null, "DESC", 0);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return list;
    }

    /**
     * Groups unidentified events into logs. An active driving event from this phone and tractor
     * starts a log. Later intermediate logs on the same asset are appended to it, and an active
     * on-duty event on the same asset closes it and adds it to the result.
     */
    public static List<UnidentifiedLog> GetUnidentifiedEventsLogsList(int driverId, String mobileSrNoText, String tractorNo)
    {
        List<Event> unidentifiedEvents = GetUnidentifiedEvents(driverId);

        List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
        UnidentifiedLog currentUnidentifiedLog = null;

        for (Event unidentifiedEvent : unidentifiedEvents)
        {
            if (unidentifiedEvent.getEventStatus() == EventStatus.ACTIVE.ordinal() &&
                    unidentifiedEvent.getEventType() == EventType.DUTY_STATUS.ordinal() &&
                    unidentifiedEvent.getEventCode() == EventCode.DRIVING.ordinal())
            {
                if (!isEventFromThisMobileAndTractor(unidentifiedEvent, mobileSrNoText, tractorNo)) {
                    continue;
                }
                currentUnidentifiedLog = new UnidentifiedLog(unidentifiedEvent, null);
            }
            else
            {
                if (currentUnidentifiedLog != null && currentUnidentifiedLog.getDrivingEvent() != null &&
                        unidentifiedEvent.getHosAssetId() == currentUnidentifiedLog.getDrivingEvent().getHosAssetId())
                {
                    if (unidentifiedEvent.getEventStatus() == EventStatus.ACTIVE.ordinal() && unidentifiedEvent.getEventType() == EventType.INTERMEDIATE_LOG.ordinal())
                    {
                        if (currentUnidentifiedLog.getMovementEvents() != null)
                        {
                            if (!isEventFromThisMobileAndTractor(unidentifiedEvent, mobileSrNoText, tractorNo)) {
                                continue;
                            }
                            currentUnidentifiedLog.getMovementEvents().add(unidentifiedEvent);
                        }
                    }
                    else if (unidentifiedEvent.getEventStatus() == EventStatus.ACTIVE.ordinal() &&
                            unidentifiedEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && unidentifiedEvent.getEventCode() == EventCode.ON_DUTY.ordinal())
                    {
                        // The on-duty event is attached before the phone and tractor check.
                        currentUnidentifiedLog.setOnDutyEvent(unidentifiedEvent);
                        if (!isEventFromThisMobileAndTractor(unidentifiedEvent, mobileSrNoText, tractorNo)) {
                            continue;
                        }
                        unidentifiedLogs.add(currentUnidentifiedLog);
                    }
                }
            }
        }

        return unidentifiedLogs;
    }

    /**
     * Converts a time span into an x offset on a chart that covers totalHours over 24 hours. For
     * example, start minus end = 21600 seconds = 6 hours with totalHours 48 gives 12. The result
     * is capped at totalHours and is 0 when start is before end.
     */
    public static float GetXFromTimestamp(long startTimestamp, long endTimestamp, float totalHours)
    {
        float timeToMove = 0;
        if (startTimestamp >= endTimestamp)
        {
            double diff = startTimestamp - endTimestamp;
            diff = diff/3600.0;
            timeToMove = (float)(diff * (totalHours / 24f));
            if (timeToMove >= totalHours) {
                timeToMove = totalHours;
            }
        }
        return timeToMove;
    }

    public static boolean IsDataRecordingMalfunction(String deviceId)
    {
        try
        {
            Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
            if (lastEvent != null)
            {
                if (lastEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode())
                {
                    return true;
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataRecordingMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean IsDataTransferMalfunction(String deviceId) {
        try {
            Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
            if (lastEvent != null) {
                if (lastEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataTransferMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    /**
     * Returns on the first diagnostic that applies. Later codes are never queried once one
     * matches. Any exception returns false.
     */
    public static boolean IsDiagnostic(String deviceId, int driverId) {
        boolean isDiagnostic = false;

        try {
            int codesLength = Core.DiagnosticCode.values().length;
            for (int i = 0; i < codesLength - 1; i++) {
                Core.DiagnosticCode dCode = Core.DiagnosticCode.values()[i];
                Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" + dCode.getCode() + "'");

                if (lastEvent != null) {

                    // A diagnostic counts when it names this driver as either driver or co-driver.
                    if (lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() &&
                            (lastEvent.getHosDriverId() == driverId || lastEvent.getHosCoDriverId() == driverId)) {
                        isDiagnostic = true;
                        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true -  1 " + ((lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastEvent.getHosDriverId() == driverId)) + " " + (lastEvent.getHosCoDriverId() == driverId));
                        return isDiagnostic;
                    }
                }

                if (lastEvent != null) {
                    // A diagnostic logged with no driver (id 0) and code "5" applies to every
                    // driver.
                    if (lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() &&
                            lastEvent.getHosDriverId() == 0 && lastEvent.getMalFunctionDiagnosticCode().equals("5")) {
                        isDiagnostic = true;
                        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true - 2 Unidentified driving " + ((lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastEvent.getHosDriverId() == driverId)) + " " + ((lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastEvent.getHosDriverId() == 0) && (lastEvent.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()))));
                        return isDiagnostic;
                    }
                }

                // Even with no logged diagnostic, unidentified driving counts once its total time
                // in the rule-set window is strictly over 1800 seconds (30 * 60).
                if (Objects.equals(dCode.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())) {
                    List<UnidentifiedLog> unidentifiedLogs = getUnidentifiedDrivingLogsInRuleSetWindow();
                    long unidentifiedDrivingDurationInSeconds = computeUnidentifiedDrivingDurationInSeconds(unidentifiedLogs);
                    if (unidentifiedDrivingDurationInSeconds > (30 * 60)) {
                        isDiagnostic = true;
                        return isDiagnostic;
                    }
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDiagnostic: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with false");
        return isDiagnostic;
    }

    /**
     * Totals how long, within the last calendar day, the device spent between a code 3 engine-sync
     * event and the code 4 event that ends it. It is true once that total reaches half an hour.
     */
    public static boolean IsEngineSynchronizationMalfunction(String deviceId)
    {
        double totalDuration = 0;

        try
        {
            Calendar cal = Calendar.getInstance();
            long to = cal.getTimeInMillis() / 1000L;
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long from = cal.getTimeInMillis() / 1000L;

            String eventPType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            List<Event> lastEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, from, to, eventStatus, null, eventPType, "'3','4'", eventCode, null, "ASC", 0);
            if (lastEvents.size() > 0)
            {
                int index = 0;

                // A code 4 at the head of the window means the state was already open when the
                // window began. The span from the window start to that event is counted.
                if (lastEvents.get(0).getEventCode() == 4)
                {
                    totalDuration += (lastEvents.get(0).getTimestamp() - from);

                    index = 1;
                }

                for (int i = index; i < lastEvents.size(); i++)
                {
                    Event lastEvent = lastEvents.get(i);
                    // Each code 3 is counted up to the first later code 4. If no code 4 follows,
                    // it runs until now.
                    if (lastEvent.getEventCode() == 3)
                    {
                        long tempTo = to;

                        if (i != lastEvents.size() - 1)
                        {
                            for (int j = i + 1; j < lastEvents.size(); j++)
                            {
                                Event nextOneToThisOne = lastEvents.get(j);
                                if (nextOneToThisOne.getEventCode() == 4)
                                {
                                    tempTo = nextOneToThisOne.getTimestamp();
                                    break;
                                }
                            }
                        }
                        totalDuration += (tempTo - lastEvent.getTimestamp());
                    }
                }
                // The threshold below is 0.5 hours, which is 30 minutes. For example, a leading
                // code 4 at from+900 plus a code 3 that lasts 1200 seconds gives 2100 / 3600 =
                // 0.583 hours, which returns true.
                totalDuration /= 3600L;
            }
            else
            {
                // There are no events in the last day. If the most recent earlier event is a code
                // 3, it is still open, so the whole 24 hours count.
                List<Event> moreLastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, 0, from, eventStatus, null, eventPType, "'3','4'", eventCode, null, "DESC", 1);
                if (moreLastEvent.size() > 0)
                {
                    if (moreLastEvent.get(0).getEventCode() == 3)
                    {
                        totalDuration = 24;
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (totalDuration >= 0.50)
            return true;
        else
            return false;
    }

    /**
     * Same as IsEngineSynchronizationMalfunction, except that a code 3 span ends at the very next
     * entry in the list, whatever that entry's code is.
     */
    public static boolean IsEngineSynchronizationMalfunctionOld(String deviceId)
    {

        double totalDuration = 0;

        try
        {
            Calendar cal = Calendar.getInstance();
            long to = cal.getTimeInMillis() / 1000L;
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long from = cal.getTimeInMillis() / 1000L;

            String eventPType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            List<Event> lastEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, from, to, eventStatus, null, eventPType, "'3','4'", eventCode, null, "ASC", 0);
            if (lastEvents.size() > 0)
            {
                int index = 0;

                if (lastEvents.get(0).getEventCode() == 4)
                {
                    totalDuration += (lastEvents.get(0).getTimestamp() - from);

                    index = 1;
                }

                for (int i = index; i < lastEvents.size(); i++)
                {
                    Event lastEvent = lastEvents.get(i);
                    if (lastEvent.getEventCode() == 3)
                    {
                        long tempTo = to;

                        if (i != lastEvents.size() - 1)
                        {
                            // Unlike the current version, this does not look ahead for a code 4.
                            tempTo = lastEvents.get(i + 1).getTimestamp();
                        }
                        totalDuration += (tempTo - lastEvent.getTimestamp());
                    }
                }
                totalDuration /= 3600;
            }
            else
            {
                List<Event> moreLastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, 0, from, eventStatus, null, eventPType, "'3','4'", eventCode, null, "DESC", 1);
                if (moreLastEvent.size() > 0)
                {
                    if (moreLastEvent.get(0).getEventCode() == 3)
                    {
                        totalDuration = 24;
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if(totalDuration >= 0.50)
            return true;
        else
            return false;
    }

    /**
     * Every check runs without short-circuiting, so each active malfunction is logged. An
     * exception returns the result gathered so far.
     */
    public static boolean IsMalFunction(String deviceId)
    {
        boolean isMalFunction = false;
        try
        {
            if (IsEngineSynchronizationMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "EngineSynchronizationMalfunction");
            }
            if (IsPowerMalfunctionNew())
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PowerMalfunctionNew");
            }
            if (IsTimingMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "TimingMalfunction");
            }
            if (IsPositioningMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction"); }
            if (IsDataRecordingMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction"); }
            if (IsDataTransferMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction"); }
            return isMalFunction;
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DataTransferMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return isMalFunction;
    }
}
