package bussinessLogic;
import android.content.Context;
import android.os.Build;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

public class EventBL {

    public static void checkTimingMalfunction(long eventTimestamp, long currentTimestamp) {
        Event lastMalFunction = null;

        try {
            if(null != MySingleton.getInstance().getVehicleProfile()) {
                String mobileId = MySingleton.getInstance().getMobileId();
                // The code is wrapped in single quotes because the lookup takes a quoted list of
                // codes.
                lastMalFunction = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.TIMING.getCode() + "'");

                Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
                // Timestamps here are in seconds, and Calendar works in milliseconds.
                currentDate.setTimeInMillis(currentTimestamp * 1000);

                Calendar eventDate = Calendar.getInstance(TimeZone.getDefault());
                eventDate.setTimeInMillis(eventTimestamp * 1000);
                // 1024 weeks in seconds
                long rolloverSeconds = 619315200;
                // Worked example: an event stamped exactly 1024 weeks behind current time gets
                // 619315200 added and lands on current time, giving diffTime 0.
                long adjustedTimestamp = (eventDate.getTimeInMillis() / 1000) + rolloverSeconds;

                // Keep the shifted timestamp only when it is closer to the current time
                if (Math.abs(currentTimestamp - adjustedTimestamp) >= Math.abs(currentTimestamp - eventTimestamp)) {
                    adjustedTimestamp = eventTimestamp;
                }

                long diffTime = Math.abs(currentTimestamp - adjustedTimestamp);
                ApolloLogger.getInstance().d("EventBL", "checkTimingMalfunction diffTime: " + diffTime);

                // 600 seconds is a 10 minute drift. No event is stored when mobileId is empty,
                // even if the drift is large.
                if (diffTime > 600 && mobileId.length() > 0) {
                    // Code 1 is recorded only when there is no prior entry, or when the prior
                    // entry has code 2 and is not newer than this event. This keeps code 1 entries
                    // from repeating.
                    if (null == lastMalFunction || (lastMalFunction.getEventCode() == 2 && lastMalFunction.getTimestamp() <= eventTimestamp)) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double vehicleMiles = Utils.GetLastReadOdometer();
                        double elapsedEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = 0;

                        if(null != activeDriver){
                            hosClientId = activeDriver.getHosClientId();
                        }else if(null != hosAppClient){
                            hosClientId = hosAppClient.getHosClientId();
                        }

                        StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", true);

                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(adjustedTimestamp);
                        event.setHosDriverId((null != activeDriver) ? activeDriver.getHosDriverId() : 0);
                        event.setHosCoDriverId((null != coDriver) ? coDriver.getHosDriverId() : 0);
                        event.setHosRuleSetId((null != activeDriver) ? activeDriver.getRuleSet() : 0);
                        event.setJurisdictionCode((null != activeDriver) ? activeDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(vehicleMiles);
                        event.setElapsedEngineHours(elapsedEngineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(1);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0);
                        event.setMalFunctionDiagnosticCode("T");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobileId));
                        int eventActionType = Core.TransferMotive.ADD_EVENT.ordinal();

                        // The transfer is queued only when the local insert returns a positive
                        // result.
                        if( AddEvent(event) > 0 ) {
                            AddEventToTransfer(event, eventActionType);
                        }
                    }
                } else if (diffTime <= 600 && mobileId.length() > 0 && (null == lastMalFunction || lastMalFunction.getTimestamp() <= eventTimestamp) ) {
                    if( null != lastMalFunction && lastMalFunction.getEventCode() == 1 ) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double vehicleMiles = Utils.GetLastReadOdometer();
                        double elapsedEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = 0;

                        if(null != activeDriver){
                            hosClientId = activeDriver.getHosClientId();
                        }else if(null != hosAppClient){
                            hosClientId = hosAppClient.getHosClientId();
                        }

                        StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", false);

                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(adjustedTimestamp);
                        event.setHosDriverId((null != activeDriver) ? activeDriver.getHosDriverId() : 0);
                        event.setHosCoDriverId((null != coDriver) ? coDriver.getHosDriverId() : 0);
                        event.setHosRuleSetId((null != activeDriver) ? activeDriver.getRuleSet() : 0);
                        event.setJurisdictionCode((null != activeDriver) ? activeDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(vehicleMiles);
                        event.setElapsedEngineHours(elapsedEngineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(2);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0);
                        event.setMalFunctionDiagnosticCode("T");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobileId));
                        int eventActionType = Core.TransferMotive.ADD_EVENT.ordinal();

                        if( AddEvent(event) > 0 ) {
                            AddEventToTransfer(event, eventActionType);
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    private static long computeUnidentifiedDrivingDurationInSeconds(final List<UnidentifiedLog> unidentifiedLogs) {
        long totalSecondsDiffTime = 0;

        // Both paths give the same sum. The stream is used only on API 24 and up, where it is
        // available. An empty list gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            totalSecondsDiffTime = unidentifiedLogs.stream()
                    .mapToLong(EventBL::calculateLogTimeDifference)
                    .sum();
        } else {
            for (UnidentifiedLog log : unidentifiedLogs) {
                totalSecondsDiffTime += calculateLogTimeDifference(log);
            }
        }

        return totalSecondsDiffTime;
    }

    public static void confirmAddEvent(Event newEvent, Event oldEvent, Event oldEditedEvent, Event closureEvent,
                                       boolean overriteClosureTimestampToNewTimestamp, boolean setFirstEventDeleted) {
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());

        // The edited event's old status becomes the new event's status, and its clientData0 takes
        // the new event's clientData1, chaining the two.
        if (oldEditedEvent != null) {
            oldEditedEvent.setOldDriverStatus(newEvent.getNewDriverStatus());
            oldEditedEvent.setClientData0(newEvent.getClientData1());
            UpdateEvent(oldEditedEvent);
            AddEventToTransfer(oldEditedEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }

        if (Utils.isFlavorAllowToUseAllPermission()) {
            // In the all-permission flavor oldEvent must be non-null. Events between the old event
            // and the chosen end time are disabled.
            if ("D".equals(oldEvent.getNewDriverStatus())) {
                // With no edited event, the end time defaults to now in seconds.
                long timestamp = null == oldEditedEvent ? System.currentTimeMillis() / 1000L : oldEditedEvent.getTimestamp();

                // Without the override flag, the end moves to the new event's time when the old
                // event is earlier. If the old event is not earlier, nothing is disabled.
                if (!overriteClosureTimestampToNewTimestamp && oldEvent.getTimestamp() < newEvent.getTimestamp()) {
                    timestamp = newEvent.getTimestamp();
                } else if (!overriteClosureTimestampToNewTimestamp) {
                    return;
                }

                disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), oldEvent.getTimestamp(), timestamp);
            } else if (setFirstEventDeleted && closureEvent != null && "D".equals(closureEvent.getNewDriverStatus()) && oldEvent.getTimestamp() > newEvent.getTimestamp()) {
                disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), newEvent.getTimestamp(), oldEvent.getTimestamp());
            }
        }
    }

    /**
     * This records the new event and re-links the edited one as confirmAddEvent does, but disables
     * no intermediate events.
     */
    public static void confirmUpdateEvent(Event newEvent, Event oldEvent, Event oldEditedEvent, Event closureEvent,
                                          boolean overriteClosureTimestampToNewTimestamp, boolean setFirstEventDeleted) {
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());

        if (oldEditedEvent != null) {
            oldEditedEvent.setOldDriverStatus(newEvent.getNewDriverStatus());
            oldEditedEvent.setClientData0(newEvent.getClientData1());
            UpdateEvent(oldEditedEvent);
            AddEventToTransfer(oldEditedEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }
    }

    public static void createChangeCycleEvent(Context context, int cycleCode, String driverRemarks) {
        int eventType = 1;
        // Cycle code 6 maps to event type 2. Every other code maps to 1, and that type is also
        // shown in the remark.
        if (cycleCode == 6) {
            eventType = 2;
        }

        String remark = context.getString(R.string.text_remark_cycle, String.valueOf(eventType));
        Event event = buildCycleEvent(eventType, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                remark, System.currentTimeMillis() / 1000L, cycleCode, driverRemarks);

        if (event != null) {
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }
    }

    private static void createCloseExemptionEventUsingDriver(Driver driver, VehicleProfile vehicleProfile, long eventTimestamp, GPSLocation location) {
        // Any open unidentified event is closed before the exemption-clear event is added with an
        // empty remark.
        tryToCloseUnidentifiedEventUsingDriver(driver, vehicleProfile);
        addExemptionEventFromCode(EventCode.EXEMPTION_CLEAR.getCode(), "", eventTimestamp, location);
    }

    public static void createDeferralEvent(int deferralMode, int eventOrigin, String driverRemarks, long eventTimestamp, int newRuleSetVersion) {
        // Failures are reported and logged, not rethrown, so callers cannot tell if the event was
        // stored.
        try {
            Event event = buildDeferralEvent(deferralMode, eventOrigin, driverRemarks, eventTimestamp, newRuleSetVersion);

            if (event != null) {
                AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                AddEvent(event);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.createDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void createJurisdictionEvent(Context context, int jurisdictionCode, int driverJurisdictionCode, String driverRemarks) {
        String remark = context.getString(R.string.text_remark_jurisdiction, String.valueOf(jurisdictionCode));
        Event event = buildJurisdictionEvent(jurisdictionCode, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                remark, System.currentTimeMillis() / 1000L, driverJurisdictionCode, driverRemarks);

        if (event != null) {
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }

        // Notification 7 is removed and the last jurisdiction cleared even when no event was
        // built.
        LocalNotificationManager.getInstance().removeNotifications(7);
        JurisdictionDataManager.getInstance().setLastJurisdiction(null);
    }

    private static void createOpenExemptionEventFromCode(int exemptionCode, Driver driver, long nextIgnitionOnTime, GPSLocation location, String locationDesc) {
        // Only codes above EXEMPTION_CLEAR open an exemption. Other codes do nothing.
        if (exemptionCode > EventCode.EXEMPTION_CLEAR.getCode()) {
            Event initialEvent = GetBefore(driver.getHosDriverId(), nextIgnitionOnTime);

            if (initialEvent == null) {
                initialEvent = new Event();
                initialEvent.setNewDriverStatus("OFF");
                initialEvent.setHosHeaderId(0);
                initialEvent.setTimestamp(nextIgnitionOnTime);
            }

            // An OFF event of type EVENT_BEFORE_EXEMPT is inserted only when the status before
            // ignition is not already off-time.
            if (!newStatusIsOffTime(initialEvent)) {
                Event offDutyEvent = buildNewEvent(null, initialEvent, nextIgnitionOnTime,
                        "OFF", false, false,
                        Utils.getGeoLocation(), "");
                offDutyEvent.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
                SetLocationInfo(offDutyEvent, locationDesc, location, "");
                EventManagerUtil.UpdateValuesForDutyStatusChange(offDutyEvent, initialEvent, driver, new ArrayList<>(),
                        Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // The exemption is placed 1 second after ignition so it sorts after the OFF event
            // written at the ignition time. For example, ignition at 5000 gives OFF at 5000 and
            // the exemption at 5001.
            addExemptionEventFromCode(exemptionCode, driver.getReasonExemption(), 1 + nextIgnitionOnTime, location);
        }
    }

    public static boolean dayMustBeCertified(Integer driverId, long dayStartTimestamp, long dayEndTimestamp) {
        int certifyTimestamp = GetLastNCertification(driverId, dayStartTimestamp, dayEndTimestamp);

        // A zero timestamp means no certification in the range, so the day always needs one.
        if (certifyTimestamp == 0) {
            return true;
        }

        // When a certification exists, the day still needs one if any events are returned for the
        // range.
        List<Event> eventsForCertifying = GetEventsForCertifiying(driverId, dayStartTimestamp, dayEndTimestamp);
        return eventsForCertifying.size() > 0;
    }

    public static void deleteScheduleByType(List<Schedule> schedules, int eventType) {
        try {
            // An exception ends the loop, and later schedules stay in place.
            for (Schedule schedule : schedules) {
                ScheduleBL.DeleteSchedule(schedule.getId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.deleteScheduleByType: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void disableEvent(Event row) {
        disableEventByDriverId(row, row.getHosDriverId());
    }

    public static void disableEventByDriverId(Event row, int driverId) {
        int actionCode;

        // Outside the all-permission flavor the row is kept but marked INACTIVE_CHANGED, with
        // verification reset and edit time set to now in seconds. In the all-permission flavor it
        // is deleted locally and a server delete is queued.
        if(!Utils.isFlavorAllowToUseAllPermission()) {
            row.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            row.setVerifiedTime(0);
            row.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
            UpdateEvent(row);
            actionCode = Core.TransferMotive.ADD_EVENT.ordinal();
        } else {
            DeleteEvent(row.getHosHeaderId());
            actionCode = Core.TransferMotive.DELETE_EVENT_SERVER.ordinal();
        }

        // A transfer is queued in both branches.
        AddEventToTransfer(row, actionCode);
    }

    public static void disableIntermediateEventsAllPermission(int driverId, long startTimestamp, long endTimestamp) {
        List<Event> intermediateEvents = GetIntermediateEventsByTimestamps(driverId, startTimestamp, endTimestamp);

        for (Event event : intermediateEvents) {
            // Each event goes through disableEvent with its own driver id, so the flavor check
            // applies per event.
            disableEvent(event);
        }
    }

    public static Event existDeferralEventByCodeAndRuleSet(int driverId, long startTimestamp,
                                                           long endTimestamp, String deferralModesList, List<Integer> rulesetIds) {
        try {
            String typesList = "'" + EventType.DEFERRAL.getCode() + "'";
            String statusList = "'" + EventStatus.ACTIVE.ordinal() + "'";
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            List<Event> events = db.GetEvents(driverId, "", startTimestamp, endTimestamp,
                    statusList, null, typesList, deferralModesList, null, null, "DESC", -1);

            // Results come newest first, so the most recent deferral whose rule set is in
            // rulesetIds is returned. Null means no match or an error.
            for (Event evt : events) {
                for (Integer rulesetId : rulesetIds) {
                    if (rulesetId.equals(evt.getHosRuleSetId())) {
                        return evt;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return null;
    }

    public static Event existDeferralEventForCanada(int driverId, long startTimestamp, long endTimestamp) {
        try {
            String typesList = "'" + EventType.DEFERRAL.getCode() + "'";
            String statusList = "'" + EventStatus.ACTIVE.ordinal() + "'";
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            List<Event> events = db.GetEvents(driverId, "", startTimestamp, endTimestamp,
                    statusList, null, typesList, null, null, null, "DESC", -1);

            // Returns the newest active deferral on a Canada-only rule set, or null.
            for (Event evt : events) {
                if (Utils.isCanadaOnly(evt.getHosRuleSetId())) {
                    return evt;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return null;
    }

    private static Event existEventInList(Event searchedEvent, List<Event> allDayEvents) {
        if(allDayEvents == null){
            ApolloLogger.getInstance().d("EventBL", "events in existEventInList are null.");
        }else {
            // A match needs type, timestamp, driver, mobile id and sequence id all equal. The
            // row's mobile id must not be null. Every mismatching row is logged.
            for(Event row : allDayEvents){
                if(row.getEventType() == searchedEvent.getEventType()){
                    if(row.getTimestamp() == searchedEvent.getTimestamp()){
                        if(row.getHosDriverId() == searchedEvent.getHosDriverId()){
                            if(row.getMobileId().equals(searchedEvent.getMobileId())){
                                if(row.getEventSequenceId() == searchedEvent.getEventSequenceId()){
                                    return row;
                                }else {
                                    ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                                }
                            }else {
                                ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                            }
                        }else {
                            ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                        }
                    }else {
                        ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                    }
                }else {
                    ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                }
            }

            ApolloLogger.getInstance().d("EventBL", "row value: null");
        }

        return null;
    }

    public static Event findEventOfShitReset(DriverAcum driverAcum, List<Event> eventsOfDay) {
        // The timestamp must equal the shift start exactly. Only active duty-status or
        // allowed-conditions events qualify.
        for (Event event : eventsOfDay) {
            if (event.getEventStatus() == EventStatus.ACTIVE.ordinal()) {
                if ((event.getEventType() == EventType.DUTY_STATUS.ordinal() || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())) {
                    if (event.getTimestamp() == driverAcum.getShiftStartTimestamp()) {
                        return event;
                    }
                }
            }
        }

        return null;
    }

    private static Event getBeforeEvent(int driverId, long beforeShiftChangeTimestamp) {
        Event beforeEvent = GetBefore(driverId, beforeShiftChangeTimestamp);
        if (beforeEvent != null) {
            return beforeEvent;
        }

        // The fallback OFF event has no timestamp or ids set.
        beforeEvent = new Event();
        beforeEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
        return beforeEvent;
    }

    public static List<Long> getDatesForCertifying(DriverAcum driverAcum, Driver activeDriver) {
        List<Long> initialDates = new ArrayList<>();

        long initialTimestamp;
        Header firstEvent = getFirstEvent(activeDriver.getHosDriverId());
        // Timestamps of 1000 or less are treated as unset, and the start falls back to the cycle
        // length.
        if (firstEvent != null && firstEvent.getTimestamp() > 1000) {
            initialTimestamp = EventManagerUtil.GetStartingCycleTimestamp(activeDriver, firstEvent.getTimestamp());
        } else {
            initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
        }

        Date startDate = new Date(initialTimestamp * 1000);
        Date fromDate = new Date(initialTimestamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date today = Calendar.getInstance().getTime();

        // 7257600 seconds is 84 days. An older start is replaced by the cycle start for today
        // minus 84 days, which caps how far back days are checked.
        if (Math.abs(today.getTime() / 1000 - fromDate.getTime() / 1000) > 7257600) {
            long fromDateTimestamp = EventManagerUtil.GetStartingCycleTimestamp(activeDriver, today.getTime() / 1000) - 7257600;
            fromDate = new Date(fromDateTimestamp * 1000);
            calendar.setTime(fromDate);
        }

        // Days are stepped with Calendar.DATE in the default time zone, so DST days keep local
        // clock alignment. The last, partial day up to now is included. Day boundaries follow the
        // time of day of the start timestamp, not midnight.
        while (fromDate.getTime() <= today.getTime()) {
            calendar.add(Calendar.DATE, 1);
            Date toDate = calendar.getTime();

            if (dayMustBeCertified(activeDriver.getHosDriverId(), fromDate.getTime() / 1000, toDate.getTime() / 1000)) {
                initialDates.add(fromDate.getTime() / 1000);
            }

            fromDate = toDate;
        }

        return initialDates;
    }

    public static List<Long> getDatesForLogbookRecapOld(DriverAcum driverAcum, Driver activeDriver) {
        List<Long> initialDates = new ArrayList<>();

        Long initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
        Date startDate = new Date(initialTimestamp * 1000);
        Date fromDate = new Date(initialTimestamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date today = Calendar.getInstance().getTime();

        // Every day from the cycle start through today is listed, with no certification check.
        while (fromDate.getTime() <= today.getTime()) {
            calendar.add(Calendar.DATE, 1);
            Date toDate = calendar.getTime();

            initialDates.add(fromDate.getTime() / 1000);
            fromDate = toDate;
        }

        return initialDates;
    }

    public static List<Long> getDatesForLogs(Driver activeDriver) {
        List<Long> initialDates = new ArrayList<>();

        // Days are computed in the driver's time zone. For an 8-day cycle the range starts 7 days
        // back at midnight, and the loop yields 8 entries, today included.
        Calendar calendarToday = Calendar.getInstance(TimeZone.getTimeZone(activeDriver.TimeZone()));
        int numberOfDays = EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) - 1;
        Calendar calendarFrom = Calendar.getInstance(TimeZone.getTimeZone(activeDriver.TimeZone()));
        calendarFrom.add(Calendar.DATE, -numberOfDays);
        calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        calendarFrom.set(Calendar.MINUTE, 0);
        // MILLISECOND is not cleared. The division by 1000 drops it from the stored seconds.
        calendarFrom.set(Calendar.SECOND, 0);

        while (calendarFrom.before(calendarToday)) {
            initialDates.add((calendarFrom.getTimeInMillis()) / 1000);
            calendarFrom.add(Calendar.DATE, 1);
        }

        return initialDates;
    }

    public static Event getEarlierIgnitionByCMV(CMV cmvObj, long startIgnitionEvent) {
        List<Event> allIgnitions = GetIgnitionsByTimestamps(-1, 0, startIgnitionEvent);
        Event candidate = null;

        // Walk the ignitions from the latest to the earliest
        for (int index = allIgnitions.size() - 1; index >= 0; index--) {
            Event ignition = allIgnitions.get(index);
            if (ignition.getEventType() == EventType.ENGINE_ON_OFF.ordinal() &&
                    isSameVehicleProfileCMV(cmvObj.getTractorNumber(), cmvObj.getTractorVin(),
                            ignition.getTractorNumber(), ignition.getTractorVin())) {
                if (ignition.getEventCode() == 1) {
                    return ignition;
                } else if (ignition.getEventCode() == 3 && candidate == null) {
                    candidate = ignition;
                }
            }
        }

        return candidate;
    }

    public static Event getFinalEventOfDay(Event event, long todayTimestamp, long tomorrowTimestamp, List<Event> allEvents) {
        // If the event is not in the list, indexOf gives -1. An empty list then returns the event,
        // and a non-empty list compares against its first element.
        int indexOfEvent = allEvents.indexOf(event);

        if (indexOfEvent == allEvents.size() - 1) {
            return event;
        } else if (indexOfEvent < allEvents.size() - 1){
            Event nextEvent = allEvents.get(indexOfEvent + 1);
            // A next event exactly at tomorrowTimestamp does not count as past the day, so the
            // method returns null.
            if (nextEvent.getTimestamp() > tomorrowTimestamp) {
                return event;
            }
        }

        return null;
    }

    public static Event getFirstEvent(int driverId) {
        try {
            // Returns null after reporting any database error.
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            return db.getFirstEvent(driverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.getFirstEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return null;
    }
}
