/*
 * Each manager builds alarms from a list of violations for one driver, using that driver's time
 * zone for the time shown in the alarm text. The driver id on each alarm comes from the violation
 * when set, otherwise from the driver, otherwise from the event.
 */
package bussinessLogic.schedules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Turns predicted violations into alarm schedules: a POSSIBLE_VIOLATION warning ahead of each
 * violation (or at once when it is nearer than that) and a VIOLATION at its time. Resets (code
 * -1) and past violations give no schedule.
 */
public class ScheduleManager {
    private static final String TAG = "ScheduleManager";
    /**
     * 30 minutes, in seconds.
     */
    private static final long WARNING_SECONDS = 30 * 60;

    private final Driver driver;

    public ScheduleManager(Driver driver) {
        this.driver = driver;
    }

    public List<Schedule> getSchedules(List<Violation> violations, Event event) {
        List<Schedule> schedules = new ArrayList<>();
        try {
            // A null list gives an empty list rather than an error.
            if (violations == null) {
                return schedules;
            }
            // Now is in epoch seconds, the same unit as violation timestamps, which is why they
            // are multiplied by 1000 for Date below.
            long now = System.currentTimeMillis() / 1000;
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm", Locale.US);
            if (driver != null) {
                // Without a driver, the formatter keeps the JVM's default time zone.
                format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            }
            for (Violation violation : violations) {
                long at = violation.getViolationTimestamp();
                if (violation.getViolationCode() == -1 || at <= now) {
                    continue;
                }
                // If neither the violation nor the driver has an id and event is null, the
                // exception is caught and the schedules built so far are returned.
                int driverId = violation.getHosDriverId() != 0 ? violation.getHosDriverId()
                        : (driver != null ? driver.getHosDriverId() : event.getHosDriverId());
                String subject = violation.getViolation();
                String body = subject + " - " + format.format(new Date(at * 1000));
                schedules.add(new Schedule(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), driverId,
                        Math.max(now, at - WARNING_SECONDS), now, subject, body));
                schedules.add(new Schedule(Core.ScheduleType.VIOLATION.ordinal(), driverId, at, now, subject, body));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleManager.getSchedules: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return schedules;
    }
}
