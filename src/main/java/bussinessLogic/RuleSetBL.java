package bussinessLogic;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Driver;
import modelClasses.RuleSet;

import services.ApolloLogger;

import utils.Utils;

/**
 * Rule-set names and the rule sets a driver may choose. A name is the rule family followed by its
 * cycle, both read from the rule tables (e.g. "USA 70h/8 days").
 */
public class RuleSetBL {
    private static final String TAG = "RuleSetBL";
    private static final int MAX_RULE_SET_ID = 40;

    public static RuleSet getRuleSetName(int ruleSetId) {
        try {
            int hours = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSetId, 0);
            String name = getFamilyName(ruleSetId) + " " + (hours > 0 ? hours + "h/" : "")
                    + EventManagerUtil.getDaysCycle(ruleSetId) + " days";
            return new RuleSet(ruleSetId, name);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RuleSetBL.getRuleSetName: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return new RuleSet(ruleSetId, String.valueOf(ruleSetId));
    }

    /**
     * Every rule set with a cycle in the tables. Canadian ones only where Canada is allowed, the
     * Mexican ones only for a driver already under one; the driver's own rule set is always kept.
     */
    public static List<RuleSet> getRuleSetsForDriver(Driver driver) {
        List<RuleSet> ruleSets = new ArrayList<>();
        try {
            int current = driver != null ? driver.getRuleSet() : -1;
            boolean canada = Utils.isAllowToUseCanada() || (current >= 0 && Utils.isCanada(current));
            boolean mexico = current >= 0 && Utils.isMexico(current);
            for (int id = 0; id <= MAX_RULE_SET_ID; id++) {
                if (EventManagerUtil.getDaysCycle(id) <= 0) {
                    continue;
                }
                if (id != current && ((isCanadian(id) && !canada) || (Utils.isMexico(id) && !mexico))) {
                    continue;
                }
                ruleSets.add(getRuleSetName(id));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RuleSetBL.getRuleSetsForDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return ruleSets;
    }

    private static boolean isCanadian(int id) {
        return Utils.isCanada(id) || Utils.isOntarioCanada(id) || Utils.isAlberta(id) || Utils.isOilfieldCanada(id);
    }

    private static String getFamilyName(int id) {
        if (Utils.isOntarioCanada(id)) return "Ontario";
        if (Utils.isAlberta(id)) return "Alberta";
        if (Utils.isOilfieldCanada(id)) return "Canada Oilfield";
        if (Utils.isCanada(id)) return "Canada";
        if (Utils.isMexico(id)) return "Mexico";
        if (Utils.isTexas(id)) return "Texas";
        if (Utils.isCalifornia(id)) return "California";
        if (Utils.isFlorida(id)) return "Florida";
        if (Utils.isAlaska7DaysOilfield(id)) return "Alaska Oilfield";
        if (Utils.isAlaska(id)) return "Alaska";
        if (Utils.isWisconsin(id)) return "Wisconsin";
        if (Utils.isMichigan(id)) return "Michigan";
        if (Utils.isMaryland7DaysPropertyCarrying(id) || Utils.isMaryland8DaysPropertyCarrying(id)) return "Maryland Property";
        if (Utils.isUS7DaysSalesPerson(id) || Utils.isUS8DaysSalesPerson(id)) return "USA Salesperson";
        if (Utils.isOilfield(id)) return "USA Oilfield";
        if (Utils.isAsphalt(id)) return "USA Asphalt";
        if (Utils.isOversized(id)) return "USA Oversized";
        if (Utils.isPassenger(id)) return "USA Passenger";
        return "USA";
    }
}
