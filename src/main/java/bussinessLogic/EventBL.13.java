package bussinessLogic;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import ecm.data.ECMDataManager;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.ExtensionsKt;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /*
    Finds the ignition-on among the unidentified events for the CMV's vehicle and keeps it
    only if it is not later than the first matching event of the driver's list.
     */
    public static Event getIgnitionOnBeforeEvents(final CMV cmv, final List<Event> unidentifiedEventList, final List<Event> eventList) {
        // The unidentified ignition-on found first is then checked against the driver's events.
        return getFirstIgnitionOnPreviousFirstDuty(cmv, eventList,
                getFirstIgnitionOnPreviousUnidentifiedEvent(cmv, unidentifiedEventList)
        );
    }

    @Nullable
    private static Event getFirstIgnitionOnPreviousUnidentifiedEvent(final CMV cmv, final List<Event> eventList) {
        for (final Event event : eventList) {
            if (!isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(), event.getTractorVin())) {
                continue;
            }
            // Returns the first ignition-on of this vehicle in list order. An unidentified duty
            // status (driver id 0) for the same vehicle ends the search, so ignition-ons after it
            // are ignored.
            if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal() && event.getEventCode() == 1) {
                return event;
            } else if (event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getHosDriverId() == 0) {
                break;
            }
        }
        return null;
    }

    @Nullable
    private static Event getFirstIgnitionOnPreviousFirstDuty(final CMV cmv, final List<Event> eventList, final Event firstIgnitionOnPreviousUnidentifiedEvent) {
        if (firstIgnitionOnPreviousUnidentifiedEvent == null) {
            return null;
        }

        for (final Event event : eventList) {
            // Event types from CERTIFICATION upward, and other vehicles, are skipped. Only the
            // first remaining driver event decides.
            if (event.getEventType() >= EventType.CERTIFICATION.ordinal()
                    || !isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(), event.getTractorVin())) {
                continue;
            }
            // The ignition-on is kept when it is at or before that event; equal timestamps keep
            // it.
            if (firstIgnitionOnPreviousUnidentifiedEvent.getTimestamp() <= event.getTimestamp()) {
                return firstIgnitionOnPreviousUnidentifiedEvent;
            } else {
                return null;
            }
        }
        // With no comparable driver event, the ignition-on is kept.
        return firstIgnitionOnPreviousUnidentifiedEvent;
    }


    public static boolean newStatusIsOffTime(@Nullable Event event) {
        // OFF, SB and PU count as off time; the PS variant below adds PS.
        return ("OFF".equals(GetNewDutyStatus(event)))
                || ("SB".equals(GetNewDutyStatus(event)))
                || ("PU".equals(GetNewDutyStatus(event)));
    }

    public static boolean newStatusIsOff_PSTime(@Nullable Event event) {
        return ("OFF".equals(GetNewDutyStatus(event)))
                || ("SB".equals(GetNewDutyStatus(event)))
                || ("PU".equals(GetNewDutyStatus(event)))
                || ("PS".equals(GetNewDutyStatus(event)));
    }

    public static boolean hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(final int ruleSId, final int newRuleSId, final int hosDriverId) {
        boolean changingCanadaRuleSets = Utils.isCanada(ruleSId) && Utils.isCanada(newRuleSId);

        boolean canadaOilfieldRuleset = Utils.isOilfieldCanada(ruleSId);
        // Only a change between two Canada rule sets, or one leaving Canada oilfield, needs the
        // off-duty minimum. Every other change is allowed.
        if (!changingCanadaRuleSets && !canadaOilfieldRuleset) {
            return true;
        }

        final Event activeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId);

        final int HoursToRestart = EventManagerUtil.getCycleResetHours(ruleSId, null);
        // With no previous duty status for the driver, the change is allowed.
        if (activeEvent == null) {
            return true;
        }
        long curTimestamp = System.currentTimeMillis() / 1000;
        // Hours since the active off/SB/PU event are added to its stored off accumulation. For
        // example, offAcum 30 plus an off event 8 h old gives 38, which meets a 36 h reset.
        double acumFromEvent = newStatusIsOffTime(activeEvent) ? ((double) (curTimestamp - activeEvent.getTimestamp()) / 3600.0d) : 0;
        return activeEvent.getOffAcum() >= HoursToRestart || (activeEvent.getOffAcum() + acumFromEvent) >= HoursToRestart;

    }

    public static void moveToOnDutyWithTimestamp(@Nullable EventInformation eventInformation, long timestamp) {
        ApolloLogger.getInstance().d("EventBL","In moveToOnDutyWithTimestamp eventInformation: " +  (eventInformation == null ? "null" : (new Gson().toJson(eventInformation))) + " timestamp: " + timestamp);
        final MySingleton mySingleton = MySingleton.getInstance();

        final VehicleProfile vehicleProfile = mySingleton.getVehicleProfile();

        // Drivers are notified before the unidentified driver is moved; eventInformation may be
        // null.
        tryToNotifyDriverToKeepDrivingStatus(
                mySingleton.getActiveDriver(),
                mySingleton.getCoDriver(),
                timestamp,
                eventInformation);

        tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(vehicleProfile, timestamp, eventInformation);
    }


    public static void moveToDriving(
            Driver activeDriver,
            final Driver coDriver,
            final EventInformation eventInformation) {
        // Any failure is reported and swallowed, so callers never see an exception.
        try {

            final VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            Event activeEvent = null;
            if (vp != null) {

                if (activeDriver != null) {
                    if (activeDriver.getExemption() >= 1) {
                        activeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                        final Event activeEventTractor = EventBL.GetLastActiveDutyStatusChangeUnidentified(
                                vp.getTractorNumber(), vp.getTractorVin());

                        // An exempt driver already in D gets no new driving event.
                        if ("D".equals(GetNewDutyStatus(activeEvent)))
                            return;

                    } else {
                        activeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    }
                } else {
                    activeEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(
                            vp.getTractorNumber(), vp.getTractorVin());
                }

                // With ECM speed connected and the last speed below the motion threshold, the
                // movement process is reset and the driver unlocked instead of recording driving.
                if (ECMDataManager.getInstance().isSpeedECMConnected() && BluetoothService.getLastSpeed().getValue() < Core.VELOCITY_IN_MOTION) {
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    return;
                }
                // No second D event is built when the last duty status is already D.
                if (!"D".equals(GetNewDutyStatus(activeEvent))) {
                    EventBL.buildToDrivingAutomatic(
                            activeDriver,
                            coDriver,
                            activeEvent,
                            EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                            eventInformation);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.MoveToDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

    }


    public static void onStartEngine() {
        try {
            ApolloLogger.getInstance().d("EventBL","In onStartEngine");

            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            if (vp != null) {

                long timestamp = System.currentTimeMillis() / 1000;
                // The ECM check is scheduled 60 s after ignition; all timestamps here are in
                // seconds.
                long tVerifyECM = timestamp + 60;

                // Remove all power diagnostic schedules before let create new one
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                // Earlier power diagnostic schedules are removed first so only one is pending
                // after this start.
                for (Schedule oneSchedule : schedules) {
                    ScheduleBL.DeleteSchedule(oneSchedule.getId());
                }

                // Let the ECM disconnection handler run its start-engine logic.
                EcmDisconnectionHandlerProvider.INSTANCE.getInstance().handleOnStartEngine();

                Schedule schedule = new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, tVerifyECM, timestamp, "", "");
                ScheduleBL.AddSchedule(schedule);

                Core.ScheduleType notificationEngineSyncScheduleType = Core.ScheduleType.NOTIFICATION_ENGINE_SYNC;
                // Same for engine sync notifications: old ones are deleted before the new one is
                // added.
                deleteScheduleByType(
                        ScheduleBL.GetSchedulesByType(notificationEngineSyncScheduleType.ordinal()), notificationEngineSyncScheduleType.ordinal());

                schedule = new Schedule(notificationEngineSyncScheduleType.ordinal(), 0, tVerifyECM, timestamp, "", "");
                ScheduleBL.AddSchedule(schedule);

                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                String mobileId = MySingleton.getInstance().getMobileId();

                // The client id comes from the active driver, else the HOS client, else stays 0.
                int hosClientId = 0;

                if (activeDriver != null){
                    hosClientId = activeDriver.getHosClientId();
                } else if (hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                }

                GPSLocation gpsLocation = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                // Driver id 0 marks an event with no driver, the same value treated as
                // unidentified elsewhere in this class.
                event.setHosDriverId((activeDriver == null) ? 0 : activeDriver.getHosDriverId());
                event.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());

                EventBL.SetVehicleProfileInfo(event, true);

                EventBL.SetLocationInfoAutomatic(event, mobileId, gpsLocation);
                event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                event.setVehicleMiles(odometer);
                event.setElapsedEngineHours(engineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("IGN_ON");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.ENGINE_ON_OFF.ordinal());
                event.setEventCode(1);
                event.setDrivenMiles(0);
                // Computed after the location, odometer and status fields are filled, so it must
                // stay below them.
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
                event.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());

                EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);

                // The sequence id is taken just before insertion.
                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                int result = EventBL.AddEvent(event);

                // The event is queued for transfer only when AddEvent reports a positive result.
                if (result > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                // Status is verified only when at least one driver is logged in.
                if (activeDriver != null || coDriver != null) {
                    DriverBL.VerifyDriverStatus();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStartEngine: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    public static void handleExemptionTransition(@NonNull final ExemptionBL.ExemptionTransition transition, int jurisdictionCode) {
        try {
            final Driver driver = MySingleton.getInstance().getActiveDriver();
            final GPSLocation gpsLocation = Utils.GetGPSLocation();
            final String mobileId = MySingleton.getInstance().getMobileId();
            final VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            long timestamp = System.currentTimeMillis() / 1000;
            switch (transition) {
                case EXEMPTION_TRANSITION_SWITCH:
                    // There is no break here on purpose: a switch closes the current exemption and
                    // then falls through to ACTIVATE to open the new one.
                    createCloseExemptionEventUsingDriver(driver, vp, timestamp, gpsLocation);
                case EXEMPTION_TRANSITION_ACTIVATE:
                    createOpenExemptionEventFromCode(jurisdictionCode, driver, timestamp, gpsLocation, mobileId);
                    break;
                case EXEMPTION_TRANSITION_DEACTIVATE:
                    createCloseExemptionEventUsingDriver(driver, vp, timestamp, gpsLocation);
                    break;

            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.handleExemptionTransition: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static long getOff24hTimestampForDriverId(int driverId, int ruleSetId, long currentTimestamp, long recapHosDataReqPrevTimestamp) {
        long minimumMotorCarrierProperties = currentTimestamp;
        int daysCycle = EventManagerUtil.getDaysCycle(ruleSetId);
        // Cycles shorter than 14 days skip the search and return currentTimestamp unchanged.
        if (daysCycle < 14) {
            return minimumMotorCarrierProperties;
        }

        minimumMotorCarrierProperties -= 24 * 3600 * (14 - daysCycle);

        long resultFromQuery = getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(driverId, minimumMotorCarrierProperties, recapHosDataReqPrevTimestamp);

        // A query result of 0 means no qualifying off period, so the window start is returned
        // instead.
        return (resultFromQuery != 0) ? resultFromQuery : minimumMotorCarrierProperties;
    }

    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(int driverId, long startTimestamp, long previousRecapTimestamp) {
        // loads the events of the window and puts the event before startTimestamp in front of them
        List<Event> rulesetWindowlist = removingAutomaticDrivingEventsMarkedAsErrorFromList(GetEventsByTimestamps(driverId, startTimestamp, previousRecapTimestamp));
        // The event preceding the window is put at index 0 so the status in force at the window
        // start is known.
        rulesetWindowlist.add(0, getBeforeEvent(driverId, startTimestamp));

        return getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(rulesetWindowlist, startTimestamp, previousRecapTimestamp);
    }

    // pass a list of event that you are sure that includes the event closest to startTimestamp
    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(@NonNull List<Event> list, long mostPastValidTimestamp, long timestamp) {
        long res = 0L;
        if (list.isEmpty() || mostPastValidTimestamp < 0 || timestamp <= 0) {
            return res;
        }

        Event prevEvent = list.get(0);
        // A head event earlier than the window start makes the whole search return 0, which
        // callers treat as no 24 h off period found.
        if (prevEvent.getTimestamp() < mostPastValidTimestamp) {
            return res;
        }

        boolean prevOff = false;
        prevOff = newStatusIsOffTime(prevEvent);

        long consecutiveOffTime = 0L;
        long startTimestamp = 0L;
        Event event;
        for (int i = 1; i < list.size(); i++) {
            // The first interval starts at mostPastValidTimestamp, not at the head event's own
            // time. Off time before the window is never counted. Later intervals start at the
            // previous event.
            startTimestamp = (prevOff) ? ((i == 1) ? mostPastValidTimestamp : prevEvent.getTimestamp()) : 0L;
            event = list.get(i);

            if (prevOff) {
                // Off time only accumulates across consecutive off statuses; any other status
                // resets it. For example, off from window start 1000 to the next event at 87400
                // gives 86400 s, so that event's timestamp becomes the result.
                consecutiveOffTime += event.getTimestamp() - startTimestamp;
                if (consecutiveOffTime >= 24 * 3600.0) {
                    res = event.getTimestamp();
                }
            } else {
                consecutiveOffTime = 0L;
            }

            prevOff = newStatusIsOffTime(event);

            prevEvent = event;
        }

        // A trailing off period runs up to the passed timestamp. If it completes 24 h, the result
        // is that timestamp itself.
        if (prevOff)
            if ((consecutiveOffTime + (timestamp - ((list.size() > 1) ? prevEvent.getTimestamp() : mostPastValidTimestamp))) >= 24 * 3600.0d) {
                res = timestamp;
            }
        return res;
    }

    @Nullable
    public static Event getNextEventFromList(@NonNull final List<Event> eventList, long timestamp) {
        // Returns the first event strictly later than timestamp in list order, or null.
        for (Event event : eventList) {
            if (event.getTimestamp() > timestamp) {
                return event;
            }
        }
        return null;
    }

    public static Event getPreviousIgnitionOn(@NonNull final List<Event> eventList,
                                              long timestamp,
                                              final String tractorNumber,
                                              final String tractorVin) {
        Event previousIgnitionOn = null;
        for (final Event event : eventList) {
            if (event.getEventType() != EventType.ENGINE_ON_OFF.ordinal() || event.getEventCode() != 1 || !isSameVehicleProfileCMV(tractorNumber, tractorVin, event.getTractorNumber(), event.getTractorVin())) {
                continue;
            }

            // The list is read as ascending by time. The last ignition-on at or before timestamp
            // is returned, or null.
            if (event.getTimestamp() > timestamp) {
                break;
            }

            previousIgnitionOn = event;
        }
        return previousIgnitionOn;
    }

    /**
     * D events at or after the cutoff timestamp are not counted as driving.
     */
    private static boolean isDrivingEvent(final Event event, final long currentTimestampDivTwo) {
        return ("D".equals(GetNewDutyStatus(event))) &&
                !(event != null && event.getTimestamp() >= currentTimestampDivTwo);
    }


    @NonNull
    private static List<UnidentifiedLog> getUnidentifiedDrivingLogsInRuleSetWindow() {
        // Requires an active driver and a vehicle profile; a null one throws here.
        return ExtensionsKt.filterListWithOnlyLegallyRequiredData(EventBL.GetUnidentifiedEventsLogsList(
                MySingleton.getInstance().getActiveDriver().getHosDriverId(),
                MySingleton.getInstance().getMobileId(),
                MySingleton.getInstance().getVehicleProfile().getTractorNumber()));
    }

    public static boolean isFirstDrivingAfterResetShift(@NonNull Event currentEvent, @NonNull DriverAcum da, @NonNull Driver driver) {
        try {
            // The window ends one second before the current event so that event itself is
            // excluded. On any failure the method answers true.
            List<Event> eventList = GetActiveEventsByTimestamp(driver.getHosDriverId(), da.getShiftStartTimestamp(), currentEvent.getTimestamp() - 1);

            for (Event event : eventList) {
                if ("D".equals(GetNewDutyStatus(event))) {
                    return false;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isFirstDrivingAfterResetShift: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return true;
    }

    public static boolean isEventBeforeExemptionMode(Event event) {
        try {
            if (event != null) {
                // Only OFF events stored with the before-exempt header type qualify.
                boolean isDutyStatusExempted = "OFF".equals(GetNewDutyStatus(event));
                boolean isEventBeforeExemptionClientData =
                        (event.getType() == Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());

                return isDutyStatusExempted && isEventBeforeExemptionClientData;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isEventBeforeExemptionMode: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean isPointLogbookBeforeExemptionMode(PointLogbook pointLogbook, Driver driver) {
        try {
            if (pointLogbook != null) {
                // Looks up the event at the point's exact timestamp; with none found the answer is
                // false.
                Event event = GetEvent(driver.getHosDriverId(), pointLogbook.getTimestamp());
                if (event != null) {
                    return isEventBeforeExemptionMode(event);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isPointLogbookBeforeExemptionMode: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean isDriverInPU(Event event, Driver driver) {
        return (driver != null && event != null && "PU".equals(GetNewDutyStatus(event)));
    }

    public static boolean isDriverInYM(Event event, Driver driver) {
        return (driver != null && event != null && "YM".equals(GetNewDutyStatus(event)));
    }

    public static boolean isDriverInHomeBase(Driver driver, Event event) {
        // With no home base, an empty address, missing coordinates or unparsable coordinates, the
        // driver counts as in home base.
        boolean driverInHomeBase = true;
        if (driver.getHomeBase() != null && !"".equals(driver.getHomeBase().getHomeBaseAddress())) {
            final Location newLocation = new Location("newLocation");
            newLocation.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            newLocation.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

            final Location eventLocation = new Location("eventLocation");
            if (event.getLatitude() != null && event.getLatitude().length() > 1) {
                try {
                    double latitude = Double.parseDouble(event.getLatitude());
                    double longitude = Double.parseDouble(event.getLongitude());

                    eventLocation.setLatitude(latitude);
                    eventLocation.setLongitude(longitude);

                    // Location.distanceTo is in metres, so "in home base" means within 2 km.
                    driverInHomeBase = eventLocation.distanceTo(newLocation) <= 2000.0F;
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("EventBL.isDriverInHomeBase: ", e.getMessage());
                }
            }
        }
        return driverInHomeBase;
    }

    private static boolean isEventFromThisMobileAndTractor(Event event, String mobileId, String tractorNumber) {
        return event != null && event.getMobileId() != null && event.getTractorNumber() != null
                && event.getTractorNumber().equals(tractorNumber) && event.getMobileId().equals(mobileId);
    }

    /**
     * Check's if vehicle profile exist in the given cmv.
     *
     * @param cmvTractorNum tractor number of the CMV object.
     * @param cmvTractorVin tractor VIN of the CMV object.
     * @param vTractorNum   tractor number of the VP object.
     * @param vTractorVin   tractor VIN of the VP object.
     * @return true if CMV vehicle profile and the given vp are consistent.
     */
    public static Boolean isSameVehicleProfileCMV(String cmvTractorNum, String cmvTractorVin,
                                                  String vTractorNum, String vTractorVin) {

        // VINs match ignoring dashes and case, while tractor numbers must match exactly.
        // cmvTractorNum and both VINs must be non-null or this throws.
        vTractorVin = vTractorVin.replace("-", "");
        cmvTractorVin = cmvTractorVin.replace("-", "");

        return (cmvTractorNum.equals(vTractorNum) && cmvTractorVin.equalsIgnoreCase(vTractorVin));
    }

    /**
     * Checks if the event is a driving or personal use event and also if its origin is 1 or 4
     *
     * @return true only if it is such an event and its origin is 1 or 4
     */
    public static boolean isEventDrivingAutomatic(Event event) {
        if (event != null) {
            try {
                boolean isDriving = "D".equals(GetNewDutyStatus(event)) || "PU".equals(GetNewDutyStatus(event));
                // Only origins 1 and 4 count as automatic, and both D and PU count as driving.
                boolean isAutoOrigin = (event.getEventOrigin() == 1) ||
                        (event.getEventOrigin() == 4);

                return isDriving && isAutoOrigin;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
        return false;
    }

    public static boolean isAutomaticDrivingEventMarkedAsError(Event event) {
        // clientData1 equal to 1 is the error mark on an automatic driving event.
        return (isEventDrivingAutomatic(event) && event.getClientData1() == 1);
    }


    public static boolean isActivePersonalUse(@Nullable Event event) {
        if (event == null) {
            return false;
        }
        return event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() &&
                event.getEventCode() == EventCode.PERSONAL_USE.getCode() &&
                event.getEventStatus() == EventStatus.ACTIVE.ordinal();
    }

    public static boolean isDiagnosticActive(@NonNull Core.DiagnosticCode code) {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            // Without an active driver, no diagnostic is reported as active.
            if (activeDriver == null) {
                ApolloLogger.getInstance().i("EventBL", "isDiagnosticActive:: Unable to fetch active driver");
                return false;
            }

            int activeDriverId = activeDriver.getHosDriverId();

            Event event = EventBL.GetLastMalFunctionDiagnostic(
                    MySingleton.getInstance().getMobileId(), "'" + code.getCode() + "'");

            // Only the latest entry for the code is checked; it is active only if that entry is a
            // logged diagnostic.
            if (event != null && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                if (event.getHosDriverId() == activeDriverId || event.getHosCoDriverId() == activeDriverId) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic " + code + " is active for driver.");
                    return true;
                } else if (code == Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS
                        && event.getHosDriverId() == 0
                        && event.getMalFunctionDiagnosticCode().equals("5")) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic " + code + " is active for unidentified driving.");
                    return true;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isDiagnosticActive: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception in isDiagnosticActive", e);
        }
        return false;
    }

}
