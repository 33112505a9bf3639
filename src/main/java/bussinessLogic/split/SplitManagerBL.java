package bussinessLogic.split;

import java.util.ArrayList;
import java.util.List;

import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

/**
 * Finds the earlier half of a split rest. Each search walks the duty-status events in time order,
 * measures every run of consecutive rest statuses up to the event that ends it, and returns that
 * ending event (where the shift restarts under the split) for the latest run that pairs with the
 * current rest. Runs still open at the end of the list are not candidates.
 */
public class SplitManagerBL {
    private static final String TAG = "SplitManagerBL";
    private static final String[] OFF_STATUSES = {"OFF", "SB", "PU"};
    private static final String[] SB_STATUS = {"SB"};
    // USA property carrying: at least 7 h in the sleeper plus at least 2 h off, 10 h together.
    private static final double USA_SB_MIN = 7;
    private static final double USA_OFF_MIN = 2;
    private static final double USA_TOTAL = 10;
    // Texas intrastate: two sleeper periods of at least 2 h, 8 h together.
    private static final double TEXAS_SB_MIN = 2;
    private static final double TEXAS_TOTAL = 8;

    /**
     * The current off run (offHours, at least 2 h) pairs with an earlier sleeper run of at least
     * 7 h that makes 10 h with it.
     */
    public static Event checkSBEventForSplit(double offHours, List<Event> events) {
        try {
            return findLatestRunEnd(events, SB_STATUS, Math.max(USA_SB_MIN, USA_TOTAL - offHours), 0, Long.MAX_VALUE);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SplitManagerBL.checkSBEventForSplit: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * The current sleeper run (sbHours, at least 7 h) pairs with an earlier off run (OFF, SB or
     * PU) of at least 2 h inside the shift that makes 10 h with it.
     */
    public static Event checkOffTimeEventForSplit(long shiftStartTimestamp, double sbHours, List<Event> events) {
        try {
            return findLatestRunEnd(events, OFF_STATUSES, Math.max(USA_OFF_MIN, USA_TOTAL - sbHours), shiftStartTimestamp, Long.MAX_VALUE);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SplitManagerBL.checkOffTimeEventForSplit: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Texas: the current sleeper run pairs with an earlier sleeper run of at least 2 h that makes
     * 8 h with it.
     */
    public static Event checkSBEventForSplitTexas(double sbHours, List<Event> events) {
        try {
            return findLatestRunEnd(events, SB_STATUS, Math.max(TEXAS_SB_MIN, TEXAS_TOTAL - sbHours), 0, Long.MAX_VALUE);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SplitManagerBL.checkSBEventForSplitTexas: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Same as checkSBEventForSplitTexas for the replay, with the earlier run inside
     * [shiftStartTimestamp, endShiftTimestamp].
     */
    public static Event checkSBEventForSplitTexasDynamic(long shiftStartTimestamp, long endShiftTimestamp, double sbHours, List<Event> events) {
        try {
            return findLatestRunEnd(events, SB_STATUS, Math.max(TEXAS_SB_MIN, TEXAS_TOTAL - sbHours), shiftStartTimestamp, endShiftTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SplitManagerBL.checkSBEventForSplitTexasDynamic: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    private static Event findLatestRunEnd(List<Event> events, String[] runStatuses, double minHours, long from, long to) {
        if (events == null) {
            return null;
        }
        List<Event> dutyEvents = new ArrayList<>();
        for (Event event : events) {
            if (event != null && event.getNewDriverStatus() != null && !event.getNewDriverStatus().isEmpty()
                    && event.getTimestamp() >= from && event.getTimestamp() <= to) {
                dutyEvents.add(event);
            }
        }
        dutyEvents.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));

        Event found = null;
        long runStart = -1;
        for (Event event : dutyEvents) {
            boolean inRun = isOneOf(event, runStatuses);
            if (inRun && runStart < 0) {
                runStart = event.getTimestamp();
            } else if (!inRun && runStart >= 0) {
                if ((event.getTimestamp() - runStart) / 3600.0 >= minHours) {
                    found = event;
                }
                runStart = -1;
            }
        }
        return found;
    }

    private static boolean isOneOf(Event event, String[] statuses) {
        String status = event.getNewDriverStatus();
        for (String s : statuses) {
            if (s.equals(status)) {
                return true;
            }
        }
        return false;
    }
}
