package bussinessLogic;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.ListEventInDay;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;

import org.jetbrains.annotations.NotNull;
import services.ApolloLogger;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Business-level queries over stored events. Most methods catch every exception, report it to
 * Crashlytics and the logger, and return their starting value (null, 0 or an empty list), so
 * callers cannot tell a failure from "nothing found". The export, GetLastIgnOnEvent and
 * pass-through methods have no try/catch and let exceptions reach the caller. Type and status
 * filters are built as quoted, comma-separated lists of enum ordinals, e.g. "'0','3'", so
 * reordering the constants of EventType or EventStatus changes which rows match.
 */
public class EventBL {

    public static Event GetEventByHeaderId(int id) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHeaderId(id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHeaderId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static Event GetEventByHosEventId(int id) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHosEventId(id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHosEventId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * Returns the earliest ON_PS event among active events newer than the latest driving event, or
     * null if there is none. Events come newest first and the loop stops at the first driving
     * status. Each ON_PS seen overwrites the result, so the oldest one in that stretch wins.
     */
    public static Event GetEventPS(int hosDriverId, long dateIni, long dateEnd) {
        Event eventResult = null;
        try {
            List<Event> events;
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "DESC", 0);
            if (events != null && !events.isEmpty()) {
                // Automatic driving events marked as error are dropped first. Otherwise they would
                // stop the walk at a driving status that no longer counts.
                events = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(events);
                for (Event event : events) {
                    String status = GetNewDutyStatus(event);
                    if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(status)) {
                        break;
                    } else if (EventTypeInfo.DUTY_STATUS_ON_PS.getShortName().equals(status)) {
                        eventResult = event;
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventPSDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventResult;
    }

    /**
     * Static synchronized, so the read, increment and save of the ELD's last sequence id run as
     * one step per class lock. Two events created at the same time therefore never receive the
     * same number.
     */
    public static synchronized int GetEventSequenceId(String device) {
        int sequenceId = 0;
        ELD currentELD = MySingleton.getInstance().getEld();

        if (currentELD != null) {
            try {
                sequenceId = currentELD.getLastSequenceId();
            } catch (Exception ex) {
                sequenceId = 0;
                Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }


        // The id stays within 1..65535: a stored 65535 wraps to 0 and is then incremented to 1. A
        // stored 41 yields 42.
        if (sequenceId >= 65535) {
            sequenceId = 0;
        }
        sequenceId++;
        // The new value is written back and persisted before it is returned, so the next call
        // continues from it.
        currentELD.setLastSequenceId(sequenceId);
        EldBL.AddEld(currentELD);
        return sequenceId;
    }


    /**
     * No status filter is passed, unlike GetEventsByTimestamps, which restricts the same types to
     * ACTIVE.
     */
    public static List<Event> GetEventsAllByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * No exception handling; query failures propagate to the caller.
     */
    public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long dateIni, long dateEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, dateIni, dateEnd);
    }

    public static List<Event> GetEventsByDriverAndELDForExportELDData(int driverId, String eldId, long dateIni, long dateEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByDriverAndELDForExportELDData(driverId, eldId, dateIni, dateEnd);
    }

    public static List<Event> GetEventsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetEventsDeferralCycleJurisdictionByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            // These types use getCode() rather than ordinal(), unlike the other filters in this
            // class.
            String eventTypeCode = "'" + EventType.DEFERRAL.getCode() + "'";
            eventTypeCode += ",'" + EventType.CYCLE.getCode() + "'";
            eventTypeCode += ",'" + EventType.JURISDICTION.getCode() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDeferralCycleJurisdictionByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetEventsDutyAllowIntermediateByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDutyAllowIntermediateByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * Reads ACTIVE and INACTIVE_CHANGED duty and allowed-condition events, keeping only those with
     * verifiedTime 0. A null result from the query throws inside the try and ends as an empty
     * list.
     */
    public static List<Event> GetEventsForCertifiying(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String statusCodes = "'" + EventStatus.ACTIVE.ordinal() + "'";
            statusCodes += ",'" + EventStatus.INACTIVE_CHANGED.ordinal() + "'";

            List<Event> eventsAux = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, statusCodes, null, eventTypeCode, null, null, null, "ASC", 0);
            for (Event event: eventsAux) {
                if (event.getVerifiedTime() == 0){
                    events.add(event);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }


    /**
     * Unlike GetEventsForCertifiying, only ACTIVE events are read, and a null driverAcum returns
     * an empty list without querying.
     */
    public static List<Event> GetEventsForCertifiying2(int hosDriverId, long dateIni, long dateEnd, DriverAcum driverAcum) {
        List<Event> events = new ArrayList<>();
        if (driverAcum == null ) return events;
        try {
            // A dateEnd of 0 means "derive it from the cycle start time of day". Timestamps are in
            // seconds, hence the *1000L and /1000. Time of day uses the device's default time
            // zone.
            if (dateEnd == 0) {
                Date cycleStart = new Date(driverAcum.getCycleStartTimestamp() * 1000L);
                Calendar calendarCycle = Calendar.getInstance();
                calendarCycle.setTime(cycleStart);

                Calendar calendar = Calendar.getInstance();
                Date now = calendar.getTime(); // get current time:
                calendar.set(Calendar.HOUR_OF_DAY, calendarCycle.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendarCycle.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendarCycle.get(Calendar.SECOND));
                // Example: cycle start at 06:00:00. If it is now 14:30, today 06:00 is already
                // past and becomes dateEnd. If it is now 04:00, dateEnd becomes tomorrow 06:00.
                // Leftover milliseconds from the current time are dropped by the division.
                Date date = calendar.getTime();
                // the cycle time of day has not passed yet today, so the end moves to the next day
                if (!date.before(now)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    date = calendar.getTime();
                }
                dateEnd = date.getTime() / 1000;
            }
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String statusCodes = "'" + EventStatus.ACTIVE.ordinal() + "'";

            List<Event> eventsAux = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, statusCodes, null, eventTypeCode, null, null, null, "ASC", 0);
            for (Event event : eventsAux) {
                if (event.getVerifiedTime() == 0) {
                    events.add(event);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * Driver id -1 is passed here and in the malfunction queries, in place of a real driver id.
     * Results are newest first.
     */
    public static List<Event> GetEventsForReport(long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", dateIni, dateEnd, null, null, null, null, null, null, "DESC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForReport: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * When no event precedes the day, beforeDay is a placeholder OFF event with header id 0 and
     * timestamp 0. afterDay is left unset when nothing follows.
     */
    public static ListEventInDay GetEventsInDay(int hosDriverId, long dateIni, long dateEnd) {
        ListEventInDay listEvents = new ListEventInDay();
        try {
            List<Event> events = GetEventsByTimestamps(hosDriverId, dateIni, dateEnd);
            Event eventBefore = GetBefore(hosDriverId, dateIni);
            if (eventBefore == null) {
                eventBefore = new Event();
                eventBefore.setNewDriverStatus("OFF");
                eventBefore.setHosHeaderId(0);
                eventBefore.setTimestamp(0);
            }
            listEvents.setBeforeDay(eventBefore);

            Event eventAfter = GetAfter(hosDriverId, dateEnd);
            if (eventAfter != null) {
                listEvents.setAfterDay(eventAfter);
            }
            listEvents.setEventList(events);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsOff: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return listEvents;
    }


    public static List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV currentCmv, long dateIni, long dateEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsUnidentifiedByCMVForExportELDData(currentCmv, dateIni, dateEnd);
    }

    public static List<Event> GetEventsWithRemark(int hosDriverId) {
        List<Event> events;
        List<Event> eventsWithRemarks = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String statusCodes = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // Both bounds are passed as 0. Only events with a non-null, non-empty remark are kept.
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, statusCodes, null, eventTypeCode, null, null, null, "DESC", 0);
            for (Event event : events) {
                if (event.getRemark() != null && event.getRemark().length() > 0) {
                    eventsWithRemarks.add(event);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvents: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventsWithRemarks;
    }


    public static List<Event> GetExemptionsEventsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            // This call uses the overload with an extra trailing argument; its meaning is defined
            // in MySQLClass.
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, null, "", null, null, "ASC", 0, 11);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetExemptionsEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetIgnitionsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetIntermediateEventsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetIntermediateEventsByTimestampsAndTractor(int hosDriverId, long dateIni, long dateEnd, String onTractor, String offTractor) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsIntermediatesByTimeStampAndTractor(hosDriverId, "", dateIni, dateEnd, eventStatusCode, eventTypeCode, onTractor, offTractor);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static Event GetLastActiveDutyStatus(@NotNull Driver driver, boolean justThisCompany) {
        Event eventResult = null;
        try {
            eventResult = GetLastActiveDutyStatusChangeWithDriver((driver == null) ? 0 : driver.getHosDriverId());
            if (eventResult == null) {
                eventResult = new Event();
                eventResult.setNewDriverStatus("OFF");
                eventResult.setClientData1(0);
                eventResult.setHosHeaderId(0);
                eventResult.setTimestamp(0);
            }
            if (justThisCompany) {
                MySingleton.getInstance().setLastDutyDriver(eventResult);
            } else {
                MySingleton.getInstance().setLastDutyCoDriver(eventResult);
            }
            return eventResult;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    public static Event GetLastActiveDutyStatusChangeUnidentified(String sparrowCMVSerial, String cmvSerial) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastUnidentifiedByCMV(sparrowCMVSerial, cmvSerial);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChangeUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static Event GetLastActiveDutyStatusChangeWithDriver(int hosDriverId) {
        Event eventResult = null;
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            eventResult = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(hosDriverId, "", eventTypeCode, "DESC");

            // With no stored duty event, callers receive an OFF placeholder with header id 0 and
            // timestamp 0 rather than null.
            if (eventResult == null) {
                eventResult = new Event();
                eventResult.setNewDriverStatus("OFF");
                eventResult.setClientData1(0);
                eventResult.setHosHeaderId(0);
                eventResult.setTimestamp(0);
            } else if (EventBL.isEventDrivingAutomatic(eventResult) && eventResult.getClientData1() == 1) { // case that the last duty status was driving marked as error, changed to the previous one manually
                // The previous event may itself be missing, so the same OFF placeholder is applied
                // again.
                eventResult = EventBL.GetBefore(hosDriverId, eventResult.getTimestamp());
                if (eventResult == null) {
                    eventResult = new Event();
                    eventResult.setNewDriverStatus("OFF");
                    eventResult.setClientData1(0);
                    eventResult.setHosHeaderId(0);
                    eventResult.setTimestamp(0);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventResult;
    }

    public static Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastActiveDutyStatusWithDriver(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusWithDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * No status filter and a limit of 1 with DESC, so this returns the newest duty or
     * allowed-condition event whatever its status. GetLastActiveDutyStatusChangeWithDriver instead
     * skips a driving event marked as error.
     */
    public static Event GetLastDutyStatusChange(int hosDriverId) {
        Event eventResult = null;
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, null, null, eventTypeCode, null, null, null, "DESC", 1);
            if (events != null && events.size() > 0) {
                eventResult = events.get(0);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventResult;
    }

    public static Event GetLastIgnOnEvent(String vin, String tractors, long grandDt, long beforeDate, String tractorProtocol) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(vin, tractors, grandDt, beforeDate, tractorProtocol);
    }

    public static Event GetLastIgnition(String vin, String tractortProtocol) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnition(vin, tractortProtocol);

        } catch (Exception ex) {
            // This failure goes only to Crashlytics, not to ApolloLogger.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastIgnition: ", ex.getMessage());
        }
        return event;
    }

    public static Event GetLastMalFunctionDiagnostic(String vehicleNumber, String tractorProtocol) {
        Event event = null;
        try {
            String eventTypeCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleNumber, 0, 0,  null, null, eventTypeCode, null, tractorProtocol, null, "DESC", 1);
            if (events != null && events.size() > 0) {
                event = events.get(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * Same query as GetLastMalFunctionDiagnostic but narrowed to one driver instead of -1.
     */
    public static Event GetLastMalFunctionDiagnosticForDriver(String vehicleNumber, String tractorProtocol, int hosDriverId) {
        Event event = null;
        try {
            String eventTypeCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, vehicleNumber, 0, 0,  null, null, eventTypeCode, null, tractorProtocol, null, "DESC", 1);
            if (events != null && events.size() > 0) {
                event = events.get(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static int GetLastNCertification(int hosDriverId, long since, long until) {
        int countNCertification = 0;
        try {
            countNCertification = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastNCertification(hosDriverId, since, until);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastNCertification: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return countNCertification;
    }

    /**
     * Returns null, not an empty list, when the query throws. The limit argument here is -1, where
     * the other list queries pass 0.
     */
    public static List<Event> GetMalFunctionDiagnostic(String vehicleNumber, long since, long until) {
        List<Event> events = null;
        try {
            String eventTypeCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleNumber, since, until, null, null, eventTypeCode, null, null, null, "ASC", -1);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

}
