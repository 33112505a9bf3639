package bussinessLogic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import modelClasses.exemption.Exemption;
import modelClasses.exemption.ExemptionType;

import services.ApolloLogger;

import utils.Utils;

/**
 * Exemption reasons offered for a rule set and the kind of change a new choice makes.
 */
public class ExemptionBL {
    private static final String TAG = "ExemptionBL";

    public enum ExemptionTransition {
        EXEMPTION_TRANSITION_NONE,
        EXEMPTION_TRANSITION_SWITCH,
        EXEMPTION_TRANSITION_ACTIVATE,
        EXEMPTION_TRANSITION_DEACTIVATE
    }

    /**
     * Ontario rule sets get the Ontario reasons, every other rule set the others; the custom
     * reason is always the last entry.
     */
    public static List<Exemption> getExemptionList(Context context, int ruleSet) {
        List<Exemption> exemptions = new ArrayList<>();
        try {
            boolean ontario = Utils.isOntarioCanada(ruleSet);
            for (ExemptionType type : ExemptionType.values()) {
                if (type == ExemptionType.UNKNOWN || type == ExemptionType.CUSTOM_REASON_EXEMPTION) {
                    continue;
                }
                if (Utils.IsExemptionOntario(type.getExemptionId()) == ontario) {
                    exemptions.add(new Exemption(type.getExemptionId(), type.getShortName()));
                }
            }
            exemptions.add(new Exemption(ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId(),
                    ExemptionType.CUSTOM_REASON_EXEMPTION.getShortName()));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExemptionBL.getExemptionList: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return exemptions;
    }

    /**
     * 0 means no exemption. From none to one activates, from one to none deactivates, and a
     * different exemption (or reason) while under one switches.
     */
    public static ExemptionTransition getExemptionTransition(int currentExemption, String currentReason,
                                                             int newExemption, String newReason) {
        try {
            boolean wasExempt = currentExemption > 0;
            boolean isExempt = newExemption > 0;
            if (!wasExempt && isExempt) {
                return ExemptionTransition.EXEMPTION_TRANSITION_ACTIVATE;
            }
            if (wasExempt && !isExempt) {
                return ExemptionTransition.EXEMPTION_TRANSITION_DEACTIVATE;
            }
            if (wasExempt && (currentExemption != newExemption
                    || !(currentReason == null ? "" : currentReason).equals(newReason == null ? "" : newReason))) {
                return ExemptionTransition.EXEMPTION_TRANSITION_SWITCH;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExemptionBL.getExemptionTransition: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return ExemptionTransition.EXEMPTION_TRANSITION_NONE;
    }
}
