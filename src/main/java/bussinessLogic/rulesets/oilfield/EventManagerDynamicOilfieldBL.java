package bussinessLogic.rulesets.oilfield;

import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;

import modelClasses.Driver;

/** Recompute after an edit: the US replay with the tables of the driver's rule set. */
public class EventManagerDynamicOilfieldBL {

    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
    }
}
