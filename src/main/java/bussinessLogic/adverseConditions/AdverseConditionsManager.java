package bussinessLogic.adverseConditions;

import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

/**
 * Tells whether the extended (adverse conditions) limits apply to the current shift.
 */
public class AdverseConditionsManager {
    private static final String TAG = "AdverseConditionsManager";
    private static final String ENABLE_ADV_COND = "ENABLE_ADV_COND";
    private static final String DISABLE_ADV_COND = "DISABLE_ADV_COND";
    private static final String NORMAL_COND = "NORMAL_COND";

    private final Driver driver;

    public AdverseConditionsManager(Driver driver) {
        this.driver = driver;
    }

    /**
     * NORMAL_COND when the last duty status does not carry adverse conditions for this rule set;
     * otherwise ENABLE_ADV_COND while the shift is still inside the extended driving and on-duty
     * limits, DISABLE_ADV_COND once they are used up.
     */
    public String getAdverseConditionStatus(int ruleSetId, DriverAcum driverAcum, int jurisdictionCode, Event lastEvent) {
        try {
            if (lastEvent == null || driverAcum == null) {
                return "";
            }
            boolean marked = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSetId, lastEvent.getAdverseConditions())
                    || (driver != null && driver.getAdverseConditions() >= 1);
            if (!marked) {
                return NORMAL_COND;
            }
            boolean shortHaul = driver != null && driver.getShortHaulEnabled() == 1;
            int drivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetId, jurisdictionCode, true);
            int onDutyLimit = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetId, jurisdictionCode, true, shortHaul);
            if (driverAcum.getDrvShiftAcum() < drivingLimit && driverAcum.getOnShiftAcum() < onDutyLimit) {
                return ENABLE_ADV_COND;
            }
            return DISABLE_ADV_COND;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AdverseConditionsManager.getAdverseConditionStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return "";
    }
}
