package bussinessLogic.adverseConditions;

import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Driver;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

/**
 * Adverse-driving-conditions helpers per rule set.
 */
public class AdverseConditionFactory {
    private static final String TAG = "AdverseConditionFactory";

    /**
     * The adverse-conditions value a rule set marks when it is switched on (the bit its family
     * sets, e.g. 1 for the USA family); 0 for rule sets without adverse conditions.
     */
    public static int getRuleSetCode(int ruleSetId) {
        try {
            return EventManagerUtil.enableAdverseCondition(ruleSetId, 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AdverseConditionFactory.getRuleSetCode: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return 0;
    }

    /**
     * A driver's adverse-conditions flag means nothing under a rule set that marks it otherwise.
     */
    public static boolean shouldResetAdverseConditionsGoingToRuleSet(int newRuleSetId, int oldRuleSetId) {
        return getRuleSetCode(newRuleSetId) != getRuleSetCode(oldRuleSetId);
    }

    public static AdverseConditionsManager MakeAdverseConditionsManager(int ruleSetId, Driver driver, Event event) {
        try {
            if (EventManagerUtil.useAdverseCondition(ruleSetId)) {
                return new AdverseConditionsManager(driver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AdverseConditionFactory.MakeAdverseConditionsManager: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }
}
