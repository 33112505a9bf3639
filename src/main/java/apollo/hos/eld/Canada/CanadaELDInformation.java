/*
 * Fills an ELDInformation with the Canadian provider name, identifier, certification code and
 * authentication value. The first three come from the sibling lookup classes, which all switch on
 * the same app identifier path. The authentication value is built here from the active driver and
 * HOS client in MySingleton. A driver line and a carrier line are each reduced to a line check
 * value. Both checks and the user name are then combined by Utils.GetELDAuthenticationValue.
 */
package apollo.hos.eld.Canada;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.HosClient;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

public class CanadaELDInformation
{

    private static final String TAG = "CanadaELDInformation";

    public static void fillForCanada(ELDInformation information)
    {
        try
        {
            // If a setter throws, the fields set before it keep their new values and the later
            // ones stay unchanged.
            information.setEldProvider(ELDProviderCanada.getELDProviderCanada());
            information.setEldIdentifier(ELDIdentifierCanada.getELDIdentifierCanada());
            information.setEldCertification(CCMTAIdCanada.getCCMTAIdCanada());
            information.setEldAuthentication(getAuthenticationValueCanada());

        } catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".fillForCanada: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "fillForCanada", ex);
        }
    }

    /**
     * Returns an empty string when there is no active driver or HOS client, or when any step
     * throws.
     */
    public static String getAuthenticationValueCanada()
    {
        try
        {
            Driver currentDriver = MySingleton.getInstance().getActiveDriver();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            if (currentDriver != null && hosAppClient != null)
            {
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());
                TimeZone timeZone = TimeZone.getTimeZone(currentDriver.TimeZone());

                SimpleDateFormat cycleStartDateDF = new SimpleDateFormat("MMddyy", Locale.US);
                cycleStartDateDF.setTimeZone(timeZone);

                SimpleDateFormat cycleStartTimeDF = new SimpleDateFormat("HHmmss", Locale.US);
                cycleStartTimeDF.setTimeZone(timeZone);

                // Dashes are removed from the license number. A null license number throws here,
                // so the method returns an empty string.
                String licenseNumber = currentDriver.getLicenseNumber().replace("-", "");
                // The driver line holds last name, first name, user name, license state and
                // license number, each followed by a comma, the last one included.
                String driverInfo = Utils.cleanString(currentDriver.getLastName()) + ",";
                driverInfo += Utils.cleanString(currentDriver.getFirstName()) + ",";
                driverInfo += Utils.cleanString(currentDriver.getHosUserName()) + ",";
                driverInfo += Utils.cleanString(currentDriver.getLicenseState()) + ",";
                driverInfo += Utils.cleanString(licenseNumber) + ",";
                String driverLineCheck = Utils.CalculateLineCheckValue(driverInfo);

                String carrierInfo = Utils.cleanString(hosAppClient.getCarrierId()) + ",";
                carrierInfo += Utils.cleanString(hosAppClient.getCarrierName()) + ",";
                // The carrier line holds carrier id, carrier name, the cycle length in days for
                // the driver's rule set, the cycle start time and the offset hours, all
                // comma-terminated.
                carrierInfo += EventManagerUtil.getDaysCycle(currentDriver.getRuleSet()) + ",";

                // With no accumulator record the start is 0, which formats as the epoch instant in
                // the driver's zone.
                long cycleStartdateTime = driverAcum != null ? driverAcum.getCycleStartTimestamp() : 0;
                // The offset is taken for the current moment, so daylight saving in force now
                // counts, not the offset at cycle start.
                int timezoneOffset = timeZone.getOffset(System.currentTimeMillis());

                // The stored timestamp is in seconds, and Date needs milliseconds.
                cycleStartdateTime *= 1000L;
                carrierInfo += cycleStartTimeDF.format(new Date(cycleStartdateTime)) + ",";
                // Integer division truncates toward zero and abs drops the sign. For example,
                // -18,000,000 ms gives 5, and a -3:30 zone (-12,600,000 ms) gives 3.
                carrierInfo += Math.abs(timezoneOffset / (60 * 60 * 1000)) + ",";
                String carrierInfoCheck = Utils.CalculateLineCheckValue(carrierInfo);

                return Utils.GetELDAuthenticationValue(currentDriver.getHosUserName(), driverLineCheck, carrierInfoCheck);

            }

        } catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAuthenticationValueCanada: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "getAuthenticationValueCanada", ex);
        }
        return "";
    }

}
