/*
 * Turns the app identifier path into the human-readable ELD registration name that
 * FMCSAELDInformation stores as the device name. It mirrors the model-identifier and
 * registration-id lookups: the same path keys, an APOLLO fallback for unknown non-empty paths, and
 * an empty string for an empty path or any exception. Several constants here have different names
 * from their counterparts in those lookups, so entries line up across the three files by path key,
 * not by constant name.
 */
package apollo.hos.eld.usa;

import services.ApolloLogger;

import utils.Utils;

public class FMCSARegistrationName {
    private static final String TAG = "FMCSARegistrationName";
    // Maps the app identifier to the ELD's FMCSA registration name.
    public static String getELDRegistrationName() {
        // Left empty when the path is empty or a lookup step throws, so callers can tell those
        // cases from the APOLLO fallback.
        String deviceName = "";
        try {
            String path = Utils.getAppIdentifierPath();
            // A null path would throw on isEmpty and be caught, returning ''. An empty path skips
            // both the switch and its default.
            if(!path.isEmpty()){
                // Matching is on exact, case-sensitive strings: 'flx' does not match 'fl', and
                // 'ats' needs its own label below because there is no prefix matching.
                switch (path) {
                    case "ap":
                        deviceName = APEX_ELD;
                        break;
                    case "int":
                        deviceName = INTANGLES_ELD;
                        break;
                    case "tre":
                        deviceName = TRACK_EASE_ELD;
                        break;
                    case "tx":
                        deviceName = ELDTREX;
                        break;
                    case "b2":
                        deviceName = B2ELD;
                        break;
                    case "ma":
                        deviceName = RAMELD;
                        break;
                    case "am":
                        deviceName = ASSETMONITOR;
                        break;
                    case "fx":
                        deviceName = TRAFFIX_ELD;
                        break;
                    case "sk":
                        deviceName = SKYLABS;
                        break;
                    case "ge":
                        deviceName = GEOSAVI;
                        break;
                    case "ch":
                        deviceName = CLOUDHAWK_ELD;
                        break;
                    case "fk":
                        // Named FLEET_METRIKS_ELD here but FLEET_METRIKS_HOS in the other two
                        // lookups; the key 'fk' is what ties them together.
                        deviceName = FLEET_METRIKS_ELD;
                        break;
                    case "ha":
                        deviceName = HAULIN_ASS_ELD;
                        break;
                    case "rr":
                        deviceName = HOS_REPORTER_PLUS;
                        break;
                    case "e7":
                        deviceName = E7_LOGS;
                        break;
                    case "bs":
                        // BLUE_STAR_ELD here and BLUE_START_ELD elsewhere, both under key 'bs'.
                        deviceName = BLUE_STAR_ELD;
                        break;
                    case "kt":
                        deviceName = TRUCKING_KIT_ELD;
                        break;
                    case "is":
                        deviceName = ISOTRAK_ELD;
                        break;
                    case "fh":
                        deviceName = FLEET_HAWKS_ELD;
                        break;
                    case "mt":
                        // Mondo_ELD here is the MONDO_ELD_HOS entry of the other lookups, reached
                        // by 'mt'.
                        deviceName = Mondo_ELD;
                        break;
                    // The 'as' label shares the 'ats' body, so both return TOTAL_ELD.
                    case "as":
                    case "ats":
                        deviceName = TOTAL_ELD;
                        break;
                    case "se":
                        deviceName = STREETEAGLE_ELD;
                        break;

                    case "tm":
                        deviceName = ETMELD;
                        break;
                    case "tt":
                        deviceName = TOP_TRACKING;
                        break;
                    case "ct":
                        deviceName = ELD365;
                        break;
                    case "su":
                        deviceName = ST20_ELD;
                        break;
                    case "gp":
                        deviceName = GPS_INSIGHT;
                        break;
                    case "pp":
                        deviceName = ISPP_ELD;
                        break;
                    case "ep":
                        deviceName = ELDPLUS;
                        break;
                    case "rd":
                        deviceName = RAND_ELD;
                        break;
                    case "ki":
                        deviceName = KINESIS_ELD;
                        break;
                    case "hl":
                        deviceName = HELIOS;
                        break;
                    case "dg":
                        deviceName = DIGILOG;
                        break;
                    case "ez":
                        deviceName = EZ_ELD;
                        break;
                    case "fl":
                        deviceName = FLEETILLA;
                        break;
                    case "ag":
                        deviceName = ALERT_GPS_INC_ELD;
                        break;
                    case "el":
                        deviceName = ELD305;
                        break;
                    case "in":
                        deviceName = INTELELOGS;
                        break;
                    case "flx":
                        deviceName = FLEX_BOOK_ELD;
                        break;
                    // Any non-empty path without a case, such as 'zz', returns APOLLO, the same
                    // fallback the other two lookups use.
                    default:
                        deviceName = APOLLO;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FMCSARegistrationName.getELDRegistrationName: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception",e);
        }
        return deviceName;
    }


    /**
     * Fallback name. Unlike the id constants, these values contain spaces, punctuation and mixed
     * case, so a consumer cannot assume a code-like format.
     */
    private static final String APOLLO = "Apollo ELD(at.eDash)";
    private static final String INTELELOGS = "INTELELOGS";
    /**
     * FLEET_HAWKS_ELD and STREETEAGLE_ELD differ from the FLEET_HAWKS and STREET_EAGLE_ELD names
     * used elsewhere; keys 'fh' and 'se' link them.
     */
    private static final String FLEET_HAWKS_ELD = "Fleet Hawks ELD";
    private static final String STREETEAGLE_ELD = "StreetEagle ELD";
    private static final String FLEETILLA = "Fleetilla ELD";
    private static final String ALERT_GPS_INC_ELD = "Alert Gps Inc. ELD";
    private static final String ELD305 = "305ELD";
    private static final String ETMELD = "ETM ELD";
    private static final String RAMELD = "Ram Tracking ELD";
    private static final String B2ELD = "2BRO ELD";
    private static final String RAND_ELD = "Rand ELD";
    private static final String TOTAL_ELD = "Total ELD";
    private static final String TRAFFIX_ELD = "Traffix ELD";
    private static final String TOP_TRACKING = "P3TS";
    private static final String Mondo_ELD = "Mondo ELD HOS";
    private static final String APEX_ELD = "Apex Ultima";
    /**
     * Key 'int', while INTELELOGS above is key 'in'.
     */
    private static final String INTANGLES_ELD = "DriveTime ELD";
    private static final String SKYLABS = "VisionTrack ELD";
    private static final String ASSETMONITOR = "AMS ELD";
    private static final String ELDTREX = "ELD TREX";
    private static final String CLOUDHAWK_ELD = "CloudHawk ELD";
    private static final String GEOSAVI = "Geosavi ELD";
    /**
     * TRUCKING_KIT_ELD here and TRUCKING_KIT elsewhere, both under key 'kt'.
     */
    private static final String TRUCKING_KIT_ELD = "Trucking Kit ELD";
    private static final String HAULIN_ASS_ELD = "Haulin' Ass ELD";
    private static final String FLEET_METRIKS_ELD = "FleetMetriks ELD";
    private static final String HOS_REPORTER_PLUS = "HOS Reporter PLUS";
    private static final String BLUE_STAR_ELD = "Blue Star ELD";
    private static final String E7_LOGS = "E7 LOGS";
    private static final String TRACK_EASE_ELD = "TRACKEASE ELD";
    private static final String EZ_ELD = "Ez ELD";
    /**
     * ISOTRAK_ELD, key 'is', appears as ISOTRACK_ELD in the other lookups.
     */
    private static final String ISOTRAK_ELD = "Isotrak ELD";
    private static final String ELD365 = "ELD365 ELOG";
    private static final String GPS_INSIGHT = "ELD Complete";
    private static final String ISPP_ELD = "ISPP ELD DCE";
    private static final String ELDPLUS = "eLogsPlus ELD";
    private static final String HELIOS = "Helios ELD";
    private static final String KINESIS_ELD = "Kinesis ELD";
    private static final String ST20_ELD = "ST20 ELD";
    private static final String FLEX_BOOK_ELD = "FLEX BOOK ELD";
    /**
     * Key 'dg'. Field order does not matter because a method body may reference any static field
     * of its class.
     */
    private static final String DIGILOG = "Digilog";
}
