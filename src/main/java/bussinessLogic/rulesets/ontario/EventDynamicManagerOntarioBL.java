package bussinessLogic.rulesets.ontario;

import bussinessLogic.rulesets.canada.EventDynamicManagerCanadaBL;

import modelClasses.Driver;

/** Recompute after an edit: the Canadian replay with the tables of the driver's rule set. */
public class EventDynamicManagerOntarioBL {

    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        EventDynamicManagerCanadaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
    }
}
