package bussinessLogic.schedules;

import modelClasses.Driver;
import modelClasses.event.Event;

/**
 * Every rule family uses the same warning scheme; a schedule needs a driver to belong to.
 */
public class ScheduleFactory {

    public static ScheduleManager MakeScheduleManager(int ruleSet, Driver driver, Event event) {
        return driver != null ? new ScheduleManager(driver) : null;
    }
}
