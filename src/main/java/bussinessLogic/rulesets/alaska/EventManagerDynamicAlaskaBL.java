package bussinessLogic.rulesets.alaska;

import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;

/** Recompute after an edit: the US replay with the tables of the driver's rule set. */
public class EventManagerDynamicAlaskaBL {

    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
    }

    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum actualDriverAcum, List<Violation> actualViolations, long startTimestamp) {
        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
    }
}
