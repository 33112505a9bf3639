/*
 * Maps the app identifier path to a fixed certification code, which
 * CanadaELDInformation.fillForCanada stores as the ELD certification. Each known key has its own
 * constant. Any other non-empty key falls back to one of two default codes, chosen by the type of
 * Bluetooth device connected. An empty key or an exception gives an empty string.
 */
package apollo.hos.eld.Canada;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

public class CCMTAIdCanada
{
    private static final String TAG = "CCMTAIdCanada";
    /**
     * These two defaults are returned only by the fallback branch. Each other constant pairs with
     * one case label.
     */
    private static final String APOLLO = "6T01";
    private static final String APOLLO_GEOMETRIS = "6T05";
    private static final String ISPP_ELD = "6T22";
    private static final String FLEET_WAZE_ELD = "6T11";
    private static final String PIONEER_ELD = "6T10";
    private static final String CLOUDHAWK_ELD = "6T18";
    private static final String ISOTRAK_ELD = "6T09";
    private static final String FLEET_HAWKS = "6T08";
    private static final String EZ_ELD = "6T23";
    private static final String KINESIS_ELD = "6T30";
    private static final String RAND_ELD = "6T17";
    private static final String ELD_MANDATE_PRIME = "6T28";

    public static String getCCMTAIdCanada()
    {
        try
        {
            // A null path throws on isEmpty, which lands in the catch. An empty path skips the
            // switch. Both end in the empty string at the bottom.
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
                        // Any key without its own case lands here. A GEOMETRIS device gives the
                        // second default, and any other type, null included, gives the first.
                        Core.BTDeviceType deviceType = Utils.GetTypeDeviceConnected();
                        if(deviceType == Core.BTDeviceType.GEOMETRIS){
                            return APOLLO_GEOMETRIS;
                        }else
                            return APOLLO;
                }
            }

        } catch (Exception ex)
        {
            // The error is reported and logged, not rethrown, so the caller gets the empty string
            // below.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getCCMTAIdCanada: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "getCCMTAIdCanada", ex);
        }
        return "";
    }

}
