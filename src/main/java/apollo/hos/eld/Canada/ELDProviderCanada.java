/*
 * Maps the app identifier path to the ELD provider's display name, which fillForCanada stores on
 * ELDInformation. It uses the same case labels as the identifier and certification lookups. Unlike
 * them, its fallback returns a single default name without checking the connected device type. An
 * empty key, or an exception such as one from a null path, gives an empty string.
 */
package apollo.hos.eld.Canada;

import services.ApolloLogger;

import utils.Utils;

public class ELDProviderCanada
{

    private static final String TAG = "ELDProviderCanada";
    private static final String APOLLO = "Apollo ELD";
    private static final String ISPP_ELD = "ISPP ELD";
    private static final String FLEET_WAZE_ELD = "Fleet Waze ELD";
    private static final String PIONEER_ELD = "Pioneer ELD";
    private static final String CLOUDHAWK_ELD = "CloudHawk ELD";
    private static final String ISOTRAK_ELD = "Isotrak ELD";
    private static final String FLEET_HAWKS = "Fleet Hawks ELD";
    private static final String EZ_ELD = "EzFleet";
    private static final String KINESIS_ELD = "Kinesis ELD";
    private static final String RAND_ELD = "Rand ELD";
    private static final String ELD_MANDATE_PRIME = "ELD Mandate Prime";

    public static String getELDProviderCanada()
    {
        try
        {
            // An empty path skips the switch and falls through to the empty string at the bottom.
            String currentIdentifier = Utils.getAppIdentifierPath();
            if (!currentIdentifier.isEmpty())
            {
                switch (currentIdentifier)
                {
                    case "is":
                        return ISOTRAK_ELD;
                    case "pi":
                        return PIONEER_ELD;
                    case "fh":
                        return FLEET_HAWKS;
                    case "ch":
                        return CLOUDHAWK_ELD;
                    case "fz":
                        return FLEET_WAZE_ELD;
                    case "pp":
                        return ISPP_ELD;
                    case "ez":
                        return EZ_ELD;
                    case "rd":
                        return RAND_ELD;
                    case "em":
                        return ELD_MANDATE_PRIME;
                    case "ki":
                        return KINESIS_ELD;
                    // Any non-empty key without its own case gets the default name.
                    default:
                        return APOLLO;
                }
            }
        } catch (Exception ex)
        {
            // The report and log entry carry the label getELDProvider, so search the logs for that
            // label.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getELDProvider: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "getELDProvider", ex);
        }
        return "";
    }

}
