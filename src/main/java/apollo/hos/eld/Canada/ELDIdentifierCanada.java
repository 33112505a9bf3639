/*
 * Maps the app identifier path to a fixed ELD identifier, which CanadaELDInformation.fillForCanada
 * stores on ELDInformation. Its case labels match those of the certification and provider lookups,
 * so one key selects the matching entry in all three. A key without its own case falls back to one
 * of two default identifiers, chosen by the connected Bluetooth device type. An empty key or an
 * exception gives an empty string.
 */
package apollo.hos.eld.Canada;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

public class ELDIdentifierCanada
{

    private static final String TAG = "ELDIdentifierCanada";
    /**
     * These two defaults are used only by the fallback branch.
     */
    private static final String APOLLO = "APAX20";
    private static final String APOLLO_GEOMETRIS = "APAG87";
    private static final String ISPP_ELD = "JCP831";
    private static final String FLEET_WAZE_ELD = "ELD FLWZ87";
    private static final String PIONEER_ELD = "PROELD";
    private static final String CLOUDHAWK_ELD = "0CHELD";
    private static final String ISOTRAK_ELD = "ISO100";
    private static final String FLEET_HAWKS = "FH1313";
    private static final String EZ_ELD = "BB0101";
    private static final String KINESIS_ELD = "KNSS10";
    private static final String RAND_ELD = "RMVL21";
    private static final String ELD_MANDATE_PRIME = "EMPRM1";

    public static String getELDIdentifierCanada()
    {
        try
        {
            // A null path throws on isEmpty and ends in the catch. An empty path skips the switch.
            // Both return the empty string at the bottom.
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
                    default:
                        // A GEOMETRIS device gets the second default. Any other type, or null,
                        // gets the first.
                        Core.BTDeviceType deviceType = Utils.GetTypeDeviceConnected();
                        if(deviceType == Core.BTDeviceType.GEOMETRIS){
                            return APOLLO_GEOMETRIS;
                        }else
                            return APOLLO;
                }
            }
        } catch (Exception ex)
        {
            // The error is logged, not rethrown, so the caller receives the empty string below.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getELDIdentifierCanada: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "getELDIdentifierCanada", ex);
        }
        return "";
    }

}
