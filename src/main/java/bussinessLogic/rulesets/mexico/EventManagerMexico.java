package bussinessLogic.rulesets.mexico;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.ApolloLogger;

import utils.Utils;

/**
 * Mexico hours of service: the US-style clocks with Mexico's limits from EventManagerUtil's tables
 * (break due after 5 h of driving), plus the break helpers of the status screen.
 */
public class EventManagerMexico {
    private static final String TAG = "EventManagerMexico";

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        return DynamicReplayBL.StoreStep(actualDuty, beforeDuty, driver, violations, transferMotive, EventManagerDynamicUSABL::step);
    }

    /** Driving hours in eventList after lastBreakTimestamp; the open status after the last event is left to the caller. */
    public static double getDrivingHoursSince(List<Event> eventList, long lastBreakTimestamp, int hosDriverId) {
        try {
            return DynamicReplayBL.HoursSince(eventList, lastBreakTimestamp, hosDriverId, true);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerMexico.getDrivingHoursSince: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "getDrivingHoursSince", e);
        }
        return 0;
    }

    /**
     * Seconds of the non-driving run that ends at now and began with or before event (counted from
     * fromTimestamp at the earliest), when it is a break of 30 minutes or more; 0 otherwise.
     */
    public static long getLast30BreakAccumulated(long lastBreakTimestamp, long fromTimestamp, Event event, int hosDriverId, long now) {
        try {
            long start = event.getTimestamp();
            List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, fromTimestamp, start);
            for (int i = events.size() - 1; i >= 0 && start > fromTimestamp; i--) {
                Event e = events.get(i);
                if (e.getTimestamp() >= start) continue;
                if ("D".equals(EventBL.GetNewDutyStatus(e))) break;
                start = e.getTimestamp();
            }
            long total = now - Math.max(start, fromTimestamp);
            return total >= 1800 ? total : 0;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerMexico.getLast30BreakAccumulated: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "getLast30BreakAccumulated", e);
        }
        return 0;
    }
}
