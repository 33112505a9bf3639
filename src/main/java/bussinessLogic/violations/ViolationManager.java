package bussinessLogic.violations;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

/**
 * Predicts the coming violations of a rule family from the last duty status and the
 * accumulators. The limits are in hours, amountExemption in hours added to the deadlines.
 */
public interface ViolationManager {

    Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                               int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                               int drivingDailyHours, int onDutyDailyHours, double amountExemption);

    List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                      int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                      int drivingDailyHours, int onDutyDailyHours, double amountExemption);
}
