/*
 * Read-only lookups on the place catalogue are delegated to the MySQLGeoLocationClass singleton.
 * Any exception is reported to Crashlytics and logged, and the method then returns a neutral
 * value, 0 or an empty list, instead of throwing.
 */
package bussinessLogic;

import dataAccess.MySQLGeoLocationClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.geolocation.GeoLocation;
import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Lookups over the stored geolocation (place name) catalogue.
 */
public class GeoLocationBL {
    private static final String TAG = "GeoLocationBL";

    /**
     * Number of stored places for a country; 0 also on error.
     */
    public static int CountGeoLocationsByCountryCode(String countryCode) {
        try {
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).CountGeoLocationsByCountryCode(countryCode);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.CountGeoLocationsByCountryCode: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return 0;
    }

    /**
     * The number becomes its decimal string (52 becomes "52") and reuses the String overload, so
     * both overloads share one query and the same error handling.
     */
    public static int CountGeoLocationsByCountryCode(int countryCode) {
        return CountGeoLocationsByCountryCode(String.valueOf(countryCode));
    }

    /**
     * Country code and search text go unchanged to the data layer. A failure yields an empty list,
     * the same result as finding no match.
     */
    public static List<GeoLocation> GetGeoLocations(String countryCode, String text) {
        try {
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).GetGeoLocations(countryCode, text);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetGeoLocations: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return new ArrayList<>();
    }
}
