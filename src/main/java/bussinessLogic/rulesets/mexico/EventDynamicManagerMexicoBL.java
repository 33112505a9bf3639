package bussinessLogic.rulesets.mexico;

import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;

import modelClasses.Driver;

/** Recompute after an edit: the US-style replay with Mexico's tables, over the last cycle. */
public class EventDynamicManagerMexicoBL {

    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        DynamicReplayBL.ReplayCycle(driver, EventManagerDynamicUSABL::step);
    }
}
