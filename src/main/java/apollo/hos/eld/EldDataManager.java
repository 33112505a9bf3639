/*
 * Decides which regional ELD fields a driver's ELDInformation receives, based on the driver's rule
 * set number. getInstance hands out one lazily created instance. GetEldInformation sends Canadian
 * rule sets to CanadaELDInformation.fillForCanada and the selected US-style rule sets to
 * FMCSAELDInformation.fillForUSA. Every other rule set gets an ELDInformation with no fields set.
 */
package apollo.hos.eld;

import apollo.hos.eld.Canada.CanadaELDInformation;
import apollo.hos.eld.usa.FMCSAELDInformation;

import modelClasses.Driver;
import modelClasses.ELDInformation;

import services.ApolloLogger;

import utils.Utils;

public class EldDataManager
{

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static EldDataManager _eldDataManager;
    private static final String TAG = "EldDataManager";

    public static EldDataManager getInstance()
    {
        try
        {
            if (_eldDataManager == null)
            {
                _eldDataManager = new EldDataManager();
            }
        } catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "getInstance", ex);
        }
        return _eldDataManager;
    }

    /**
     * The ELDInformation created here is returned even when the driver is null or a step throws.
     * In those cases it is empty or only partly filled.
     */
    public ELDInformation GetEldInformation(Driver driver)
    {
        ELDInformation eldInformation = new ELDInformation();
        if (driver != null)
        {
            try
            {
                int currentRulesetCountry = driver.getRuleSet();

                // Rule sets below 3 and the Florida, Michigan, Oilfield and Texas ones always get the USA information
                if (currentRulesetCountry >= 3 && !Utils.isFlorida(currentRulesetCountry)
                        && !Utils.isMichigan(driver.getRuleSet()) && !Utils.isOilfield(currentRulesetCountry)
                        && !Utils.isTexas(currentRulesetCountry))
                {
                    // Canada is tested first inside this branch, so a Canadian rule set never
                    // reaches the USA fill.
                    if (Utils.isCanada(currentRulesetCountry))
                    {
                        CanadaELDInformation.fillForCanada(eldInformation);
                        return eldInformation;
                    }
                    // A rule set of 3 or more that matches none of these six checks gets no
                    // regional information.
                    if (!Utils.isMexico(currentRulesetCountry) && !Utils.isPassenger(currentRulesetCountry) &&
                            !Utils.isAsphalt(currentRulesetCountry) && !Utils.isCalifornia(currentRulesetCountry) &&
                            !Utils.isAlaska(currentRulesetCountry) && !Utils.isOversized(driver.getRuleSet()))
                    {
                        // Returns early, skipping fillForUSA, so the result has no fields set.
                        return eldInformation;
                    }
                }
                // Reached by rule sets below 3, the four exclusions above and the six matches
                // listed before.
                FMCSAELDInformation.fillForUSA(eldInformation);

            } catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEldInformation: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "GetEldInformation", ex);
            }
        }

        return eldInformation;
    }
}
