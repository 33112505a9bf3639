/*
 * Maps a rule set to its violation manager by testing the Utils rule-set checks in a fixed order
 * and returning the first match, with the US manager as the fallback.
 */
package bussinessLogic.violations;

import modelClasses.Driver;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

/**
 * Picks the violation manager of a rule set's family, in the order EventManagerUtil dispatches
 * the rule sets. Mexico has no prediction: null.
 */
public class ViolationFactory {
    private static final String TAG = "ViolationFactory";

    public static ViolationManager MakeViolationManager(int ruleSet, Driver driver, Event event) {
        try {
            // Callers must handle null, which comes back both for Mexico and when an exception is
            // caught.
            if (Utils.isMexico(ruleSet)) {
                return null;
            }
            // Alberta and Ontario are tested before the general Canada test, so they keep their
            // own managers even if that test would also accept them.
            if (Utils.isAlberta(ruleSet)) {
                return new AlbertaViolationManager();
            }
            if (Utils.isOntarioCanada(ruleSet)) {
                return new OntarioViolationManager();
            }
            if (Utils.isOilfieldCanada(ruleSet) || Utils.isCanada(ruleSet)) {
                return new CanadaViolationManager();
            }
            if (Utils.isCalifornia(ruleSet)) {
                return new CaliforniaViolationManager();
            }
            // Any rule set not matched above, including an unknown value, gets the US manager.
            return new USAViolationManager();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationFactory.MakeViolationManager: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }
}
