package bussinessLogic.rulesets.canada;

import modelClasses.event.Event;

/** Day rules of the Canadian rule sets that look at one event. */
public class DayEventManagerCanada {

    /** A team driver is recorded with a co-driver on the event. */
    public static boolean IsTeamDriver(Event event) {
        return event != null && event.getHosCoDriverId() > 0;
    }
}
