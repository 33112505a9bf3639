/*
 * Tests of the hours-of-service engine under Robolectric. Each case registers a driver under a
 * rule set and feeds duty statuses one at a time through
 * EventManagerUtil.UpdateValuesForDutyStatusChange. It then checks the returned DriverAcum, the
 * stored violations, the per-event sums and the schedules. The helpers share mutable state: login
 * sets driver, duty reads that driver's rule set and chains each event's old status from last, and
 * every hour offset counts from t0, so login must run before duty and events must be built in time
 * order. The recompute cases compare the clocks text of statuses entered in order with the text
 * left after AdjusterTaskController replays an out-of-order edit.
 */
package bussinessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.AdjusterTaskParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tasks.AdjusterTaskController;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/** Hours-of-service clocks per rule-set family, the recompute after an edit, next violations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HosClocksTest {

    /**
     * Static, so it is not reset with each test instance; the loops bump it after every rule set
     * so each family's events, accumulators and violations stay under their own driver id.
     */
    private static int ID = 41;
    // USA, Florida, Michigan, Wisconsin, Maryland, US sales person, Texas, Passenger, Alaska, Alberta, Asphalt,
    // California, Canada south and north, Mexico, Oilfield, Oilfield Canada, Ontario, Oversized
    private static final int[] FAMILIES = {0, 11, 15, 27, 31, 13, 7, 9, 17, 20, 24, 23, 5, 6, 8, 3, 19, 29, 21};
    /**
     * Seconds in an hour; every timestamp here is in epoch seconds, so an offset of 11.5 hours
     * becomes t0 + 41400.
     */
    private static final long H = 3600;
    private Driver driver;
    private long t0;
    private String mobileId;
    /**
     * Previous status, written as the old status of the next event built; it starts at OFF, so the
     * OFF entered by login reads OFF to OFF.
     */
    private String last = "OFF";

    @Before
    public void setUp() {
        // Midnight UTC three whole days back, in seconds: the division drops today's partial day,
        // the subtraction steps back three days and the product returns to seconds. Tests that
        // need a base near the present overwrite t0 before calling login.
        t0 = (System.currentTimeMillis() / 1000 / 86400 - 3) * 86400;
        mobileId = MySingleton.getInstance().getMobileId();
    }

    /**
     * Registers a fresh driver under ID with the given rule set and short haul off, and makes it
     * the active driver. It also enters an OFF status 30 hours before t0, so every later status
     * has an earlier one to follow.
     */
    private void login(int ruleSet) {
        driver = new Driver();
        driver.setHosDriverId(ID);
        driver.setHosClientId(1);
        driver.setRuleSet(ruleSet);
        driver.setHomeBase(new HomeBase());
        driver.setShortHaulEnabled(0);
        DriverBL.AddDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
        EventBL.AddEvent(duty(-30, "OFF"));
    }

    /**
     * Builds an active, driver-entered duty status at t0 plus the given hours without storing it;
     * the cast truncates to whole seconds. It moves last to the new status, which is why a test
     * that adds an event by hand sets last first.
     */
    private Event duty(double hours, String status) {
        Event e = new Event();
        e.setHosDriverId(ID);
        e.setHosRuleSetId(driver.getRuleSet());
        e.setMobileId(mobileId);
        e.setTimestamp(t0 + (long) (hours * H));
        e.setType(Core.HeaderType.EVENT.ordinal());
        e.setEventType(EventType.DUTY_STATUS.ordinal());
        e.setEventCode(code(status));
        e.setEventStatus(EventStatus.ACTIVE.ordinal());
        e.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        e.setOldDriverStatus(last);
        e.setNewDriverStatus(status);
        last = status;
        return e;
    }

    /**
     * OFF and any other text fall to 1.
     */
    private static int code(String s) {
        switch (s) {
            case "SB": return 2;
            case "D": return 3;
            case "ON": return 4;
            default: return 1;
        }
    }

    /** Enters the statuses in order (hours after t0, status), as the app does on each change; returns the last accumulators. */
    private DriverAcum enter(Object... seq) {
        // Stays null when no pairs are given.
        DriverAcum acum = null;
        // Walks the arguments in pairs, so an odd count throws on the missing status. Each event
        // is paired with the latest active duty status as read before that event is processed.
        for (int i = 0; i < seq.length; i += 2) {
            Event e = duty(((Number) seq[i]).doubleValue(), (String) seq[i + 1]);
            acum = EventManagerUtil.UpdateValuesForDutyStatusChange(e, EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver,
                    new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        return acum;
    }

    private List<Integer> codes() {
        List<Integer> list = new ArrayList<>();
        for (Violation v : ViolationBL.GetViolations(ID)) list.add(v.getViolationCode());
        return list;
    }

    /**
     * Drives one hour past each family's shift limit. An off period half an hour short of the
     * reset must keep the sum, and one half an hour longer must clear it. With a limit of 11 and a
     * reset of 10: D 1-13 is 12 hours, OFF 13-22.5 is 9.5, ON 22.5-23.5, then OFF 23.5-34 is 10.5,
     * so the ON at 34 opens a new shift.
     */
    @Test
    public void everyFamilyCountsDrivingAgainstItsLimitAndResetsAfterItsOffHours() {
        for (int rs : FAMILIES) {
            login(rs);
            int limit = EventManagerUtil.getDrivingShiftHoursAmount(rs, 0, false);
            int reset = EventManagerUtil.getShiftResetHours(rs);
            assertEquals("rule set " + rs, limit + 1, enter(1, "D", 2 + limit, "OFF").getDrvShiftAcum(), 0.01);
            assertTrue("rule set " + rs, codes().contains(EventManagerUtil.getDrivingShiftViolationCode(rs)));
            assertEquals("rule set " + rs, limit + 1, enter(2 + limit + reset - 0.5, "ON").getDrvShiftAcum(), 0.01);
            DriverAcum acum = enter(3 + limit + reset - 0.5, "OFF", 3 + limit + 2 * reset, "ON");
            assertEquals("rule set " + rs, 0, acum.getDrvShiftAcum(), 0.01);
            // The new shift starts at the ON that follows the full reset.
            assertEquals("rule set " + rs, t0 + (3 + limit + 2 * reset) * H, acum.getShiftStartTimestamp());
            ID++;
        }
    }

    /**
     * ON 1-2, D 2-11, ON 11-11.5 and D 11.5-14.5 give 12 hours of driving and 13.5 on duty. Code 4
     * lands at hour 10, eight driving hours after 2. Code 3 lands at hour 13.5, when driving
     * reaches 11 (9 hours up to 11, then 2 more). After 10.5 hours off, ON 25-30 opens a 5-hour
     * shift while the cycle holds 18.5. The 34 hours off before the ON at 64 give it reset type 2
     * and an empty cycle.
     */
    @Test
    public void usaBreakAndDrivingViolationsThenShiftAndCycleResets() {
        login(0);
        DriverAcum acum = enter(1, "ON", 2, "D", 11, "ON", 11.5, "D", 14.5, "OFF");
        assertEquals(12, acum.getDrvShiftAcum(), 0.01);
        assertEquals(13.5, acum.getOnShiftAcum(), 0.01);
        assertTrue(clocks(ID), clocks(ID).endsWith("|4@36000 3@48600 "));
        acum = enter(25, "ON", 30, "OFF");
        assertEquals(5, acum.getOnShiftAcum(), 0.01);
        assertEquals(18.5, acum.getOnCycleAcum(), 0.01);
        acum = enter(64, "ON");
        assertTrue(clocks(ID), clocks(ID).contains(64 * H + " ON on=0.00 d=0.00 r=2|"));
        assertEquals(0, acum.getOnCycleAcum(), 0.01);
    }

    /**
     * D 1-6, SB 6-13, D 13-18, OFF 18-21, D 21-28: the shift start moves to 13, and driving since
     * then is 5 plus 7. Code 3 falls at hour 27 (97200 s), when driving since 13 reaches 11.
     */
    @Test
    public void sleeperSplitMovesTheShiftStartToTheEndOfTheSleeperPeriod() {
        login(0);
        DriverAcum acum = enter(1, "D", 6, "SB", 13, "D", 18, "OFF", 21, "D", 28, "OFF");
        assertEquals(t0 + 13 * H, acum.getShiftStartTimestamp());
        assertEquals(12, acum.getDrvShiftAcum(), 0.01);
        assertEquals("[3]", codes().toString());
        assertTrue(clocks(ID), clocks(ID).endsWith("|3@97200 "));
    }

    /**
     * The flag is set on the driver object between entries, so only the later statuses see it.
     * Driving of 4 plus 7.5 hours ends at 11.5 with no violation, and the ON after 11 hours off
     * leaves the stored driver with the flag back at 0.
     */
    @Test
    public void adverseConditionsAllowTwoMoreDrivingHoursUntilTheReset() {
        login(0);
        enter(1, "D");
        driver.setAdverseConditions(1);
        assertEquals(11.5, enter(5, "OFF", 5.5, "D", 13, "OFF").getDrvShiftAcum(), 0.01);
        assertTrue(codes().isEmpty());
        enter(24, "ON");
        assertEquals(0, DriverBL.GetDriver(ID).getAdverseConditions());
    }

    /**
     * Rule set 8 with D 1-7, OFF 7-8, D 8-12, ON 12-12.5, D 12.5-18. Code 4 appears at hour 6,
     * five hours after driving began at 1. Code 22 appears at hour 16.5. Code 4 appears again at
     * hour 17.5, five hours after driving resumed at 12.5.
     */
    @Test
    public void mexicoNeedsABreakAfterFiveHoursOfDriving() {
        login(8);
        enter(1, "D", 7, "OFF", 8, "D", 12, "ON", 12.5, "D", 18, "OFF");
        assertTrue(clocks(ID), clocks(ID).endsWith("|4@21600 22@59400 4@63000 "));
    }

    /** Clocks of a driver as text: accumulators, each event's sums and reset, the violations. */
    private String clocks(int id) {
        // Reads the stored accumulators, not the ones a call returned.
        DriverAcum a = DriverAcumBL.GetDriverAcum(id);
        StringBuilder b = new StringBuilder(String.format("drv=%.2f on=%.2f cyc=%.2f shift=%d|", a.getDrvShiftAcum(), a.getOnShiftAcum(), a.getOnCycleAcum(), a.getShiftStartTimestamp() - t0));
        // One segment per event from t0 on, so a difference in any sum or reset type makes two
        // texts differ. The violations follow the last '|', which tests cut out with lastIndexOf
        // or endsWith.
        for (Event e : EventBL.GetEventsByTimestamps(id, t0, 0)) {
            b.append(String.format("%d %s on=%.2f d=%.2f r=%d|", e.getTimestamp() - t0, e.getNewDriverStatus(), e.getOnAcum(), e.getdAcum(), e.getResetType()));
        }
        for (Violation v : ViolationBL.GetViolations(id)) b.append(v.getViolationCode()).append('@').append(v.getViolationTimestamp() - t0).append(' ');
        return b.toString();
    }

    /**
     * For each family, one driver gets every status in order. A second driver gets the same
     * statuses except the D at 2, which is then stored directly and replayed from t0. Both texts
     * must match: offsets are relative to t0 and the text carries no driver id.
     */
    @Test
    public void recomputeAfterAnEditGivesTheClocksOfEnteringInOrder() {
        for (int rs : FAMILIES) {
            login(rs);
            enter(1, "ON", 2, "D", 15, "OFF", 27, "ON", 28, "D", 31, "OFF");
            String inOrder = clocks(ID);
            ID++;
            login(rs);
            last = "OFF";
            enter(1, "ON", 15, "OFF", 27, "ON", 28, "D", 31, "OFF");
            // The edited D follows the ON at 1, so its old status must read ON, as the in-order
            // D's did.
            last = "ON";
            Event edited = duty(2, "D");
            // Keeps the id AddEvent returns on the event.
            edited.setHosHeaderId(EventBL.AddEvent(edited));
            assertTrue(new AdjusterTaskController().doInBackground(new AdjusterTaskParams(driver, t0)));
            assertEquals("rule set " + rs, inOrder, clocks(ID));
            ID++;
        }
    }

    /**
     * Driving 1-13 is 12 hours, so a driving violation exists. Replaying from hour 5, inside that
     * first shift, must leave the violation section unchanged.
     */
    @Test
    public void recomputeFromInsideAShiftKeepsTheViolationsBeforeTheNextShift() {
        login(0);
        driver.setStarting24hTime(Core.Starting24hTime.NOON.ordinal());
        enter(1, "D", 13, "OFF", 27, "ON", 28, "D", 31, "OFF");
        String entered = clocks(ID);
        assertTrue(entered, codes().contains(EventManagerUtil.getDrivingShiftViolationCode(0)));
        assertTrue(new AdjusterTaskController().doInBackground(new AdjusterTaskParams(driver, t0 + 5 * H)));
        String replayed = clocks(ID);
        // Only the part from the last '|' on, the violations, is compared.
        assertEquals(entered.substring(entered.lastIndexOf('|')), replayed.substring(replayed.lastIndexOf('|')));
    }

    /**
     * Four days of ON 1-13 give 48 hours, and ON 97-99 plus D 99-108 add 11, making 59 in the
     * cycle. Rechecking from t0 must not count the last shift's hours a second time, which would
     * raise a cycle violation.
     */
    @Test
    public void recheckOfTheShiftCountsItsHoursOnceInTheCycle() {
        // Six days back, not aligned to midnight, so every status up to hour 108 lies in the past.
        t0 = System.currentTimeMillis() / 1000 - 6 * 86400;
        login(0);
        for (int d = 0; d < 4; d++) enter(d * 24 + 1, "ON", d * 24 + 13, "OFF");
        DriverAcum acum = enter(97, "ON", 99, "D", 108, "OFF");
        assertEquals(59, acum.getOnCycleAcum(), 0.01);
        List<Violation> found = new ArrayList<>();
        EventManagerUtil.UpdateEventsForDutyStatusChange(driver, DriverAcumBL.GetDriverAcum(ID), found, t0);
        for (Violation v : found) assertTrue(v.getViolation(), v.getViolationCode() != EventManagerUtil.getOnDutyCycleViolationCode(0));
    }

    /**
     * Eight days of 9 hours ON give 72 in the cycle. With the cycle start forced back to t0, the
     * adjustment moves it three days on and keeps the remaining five days, 45 hours.
     */
    @Test
    public void cycleAdjustDropsTheDaysThatLeaveTheWindow() {
        t0 = System.currentTimeMillis() / 1000 - 9 * 86400;
        login(0);
        for (int d = 0; d < 8; d++) enter(d * 24 + 1, "ON", d * 24 + 10, "OFF");
        DriverAcum acum = DriverAcumBL.GetDriverAcum(ID);
        acum.setCycleStartTimestamp(t0);
        EventManagerUtil.checkAdjustCycle(acum, driver);
        acum = DriverAcumBL.GetDriverAcum(ID);
        assertEquals(t0 + 72 * H, acum.getCycleStartTimestamp());
        assertEquals(45, acum.getOnCycleAcum(), 0.01);
    }

    /**
     * Each schedule as type@minutes after t0 plus its subject; Long.MAX_VALUE takes every stored
     * schedule.
     */
    private List<String> schedules() {
        List<String> list = new ArrayList<>();
        for (Schedule sc : ScheduleBL.GetSchedulesBeforeATime(Long.MAX_VALUE)) {
            list.add(sc.getType() + "@" + Math.round((sc.getOccurrenceTime() - t0) / 60.0) + " " + sc.getSubject());
        }
        return list;
    }

    /**
     * With t0 ten hours ago, ON at 7 and D at 8. Minute 960 is hour 16, eight driving hours after
     * 8; 1140 is hour 19, eleven driving hours; 1260 is hour 21, fourteen hours after the ON at 7;
     * 4020 is hour 67, sixty hours after 7. Each type 0 entry sits 30 minutes before its type 1.
     * The OFF at 9.5 leaves only the 14-hour pair, its type 0 now at minute 1230.
     */
    @Test
    public void nextViolationSchedulesFollowTheLatestStatus() {
        t0 = System.currentTimeMillis() / 1000 - 10 * H;
        login(0);
        enter(7, "ON", 8, "D");
        ScheduleBL.UpdateChangeStatusSchedule(EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver, false);
        List<String> list = schedules();
        assertTrue(list.toString(), list.containsAll(Arrays.asList("0@930 30 minute break required", "1@960 30 minute break required",
                "0@1110 11 hours driving", "1@1140 11 hours driving", "1@1260 14 hours on duty", "1@4020 60 hours on duty in the cycle")));
        enter(9.5, "OFF");
        ScheduleBL.UpdateChangeStatusSchedule(EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver, false);
        assertEquals("[0@1230 14 hours on duty, 1@1260 14 hours on duty]", schedules().toString());
    }

    /**
     * Driving started at hour 8, two hours ago, so time in status is 02:00 and the break at hour
     * 16 is about six hours away. The pattern also accepts 5h 59m, as a minute may pass between
     * setup and the check.
     */
    @Test
    public void widgetShowsTheNextViolationAndTimeInStatus() {
        t0 = System.currentTimeMillis() / 1000 - 10 * H;
        login(0);
        enter(7, "ON", 8, "D");
        bussinessLogic.currentStatus.CurrentStatusManager.UpdateRemainingTimes();
        modelClasses.WidgetStatus widget = MySingleton.getInstance().getWidgetStatus();
        assertTrue(widget.getNextViolation(), widget.getNextViolation().matches("Possible violation in (5h 59m|6h 0m)\\R30 minute break required"));
        assertEquals("02:00", widget.getTimeStatus());
    }

    /**
     * Without a deferral, three codes appear: 6 at hour 22 (13 driving hours, 7 + 6), 30 at hour
     * 23 (14 on duty) and 15 at hour 23.5. With the day-1 deferral event at 0.5, code 15 is absent
     * and the stored deferral day becomes 2.
     */
    @Test
    public void canadaDailyLimitsAndTheDeferralOfOffDutyTime() {
        for (boolean defer : new boolean[] {false, true}) {
            login(5);
            if (defer) {
                Event deferral = duty(0.5, "OFF");
                deferral.setEventType(modelClasses.event.EventType.DEFERRAL.getCode());
                deferral.setEventCode(modelClasses.event.EventCodeDeferral.DAY_1.getCode());
                deferral.setHosRuleSetId(5);
                EventBL.AddEvent(deferral);
                last = "OFF";
            }
            // 14.5 h on duty and 13.5 h driving in the day, 9.5 h off: 10 h are due, 8 h on a deferral day
            enter(1, "D", 8, "OFF", 16, "D", 23.5, "OFF", 25, "ON");
            assertTrue(clocks(ID), clocks(ID).endsWith("|6@79200 30@82800 " + (defer ? "" : "15@84600 ")));
            assertEquals(defer ? 2 : 0, DriverAcumBL.GetDriverAcum(ID).getDeferralDay());
            ID++;
        }
    }

    /**
     * t0 is set once, before the loop, so every family sees the D at hour 8 and should predict its
     * driving limit at minute (8 + limit) * 60.
     */
    @Test
    public void everyFamilyPredictsItsDrivingLimit() {
        t0 = System.currentTimeMillis() / 1000 - 10 * H;
        for (int rs : FAMILIES) {
            login(rs);
            enter(7, "ON", 8, "D");
            ScheduleBL.UpdateChangeStatusSchedule(EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver, false);
            int limit = EventManagerUtil.getDrivingShiftHoursAmount(rs, 0, false);
            // Mexico has no prediction
            assertEquals("rule set " + rs, !Utils.isMexico(rs), schedules().contains("1@" + (8 + limit) * 60 + " " + limit + " hours driving"));
            // Clears the schedules so the next family's list holds only its own.
            ScheduleBL.DeleteSchedulesForDriver(ID);
            ID++;
        }
    }

    /**
     * Rule set 9 with D 1-10, OFF 10-19, D 19-24, SB 24-28, D 28-31, SB 31-35 and ON at 35. The
     * nine hours off give the D at 19 reset type 1 and empty sums. The SB at 24 carries 5 hours,
     * and the cycle holds 9 + 5 + 3 = 17.
     */
    @Test
    public void passengerShiftRestartsItsSumsAndASplitKeepsTheCycle() {
        login(9);
        DriverAcum acum = enter(1, "D", 10, "OFF", 19, "D", 24, "SB", 28, "D", 31, "SB", 35, "ON");
        assertTrue(clocks(ID), clocks(ID).contains(19 * H + " D on=0.00 d=0.00 r=1|" + 24 * H + " SB on=5.00 d=5.00 r=0|"));
        assertEquals(17, acum.getOnCycleAcum(), 0.01);
        assertTrue(acum.getDrvShiftAcum() >= 0 && acum.getOnShiftAcum() >= 0);
    }
}
