/*
 * Turns the app identifier path into a registration id string, the third value FMCSAELDInformation
 * stores; every mapped value and the fallback are four characters long. The switch holds the same
 * path keys as the model-identifier and registration-name lookups, listed in a different order.
 * Like them, it returns APOLLO for an unrecognised non-empty path and an empty string for an empty
 * path or any exception. Because each lookup matches on the path alone, a key present in one file
 * but not the others would pair a named ELD with fallback values.
 */
package apollo.hos.eld.usa;

import services.ApolloLogger;

import utils.Utils;

public class FMCSARegistrationId {
    private static final String TAG = "FMCSARegistrationId";
    // Maps the app identifier to the ELD's FMCSA registration id.

    public static String getRegistrationId() {
        // Stays empty unless a case or the default assigns it, so the caller can tell an empty
        // path or a failed lookup from the APOLLO fallback.
        String registrationId = "";
        try {
            // Read fresh on each call; nothing is cached between calls, so a different app
            // identifier changes the next result.
            String path = Utils.getAppIdentifierPath();
            // A null path would make isEmpty throw, which the catch turns into ''; an empty path
            // bypasses the switch entirely.
            if(!path.isEmpty()){

                // Matching is exact and case-sensitive: 'fl' and 'flx' are separate keys, as are
                // 'in' and 'int', and a key with stray spaces falls to the default.
                switch (path) {
                    case "ap":
                        registrationId=APEX_ELD;
                        break;
                    case "int":
                        registrationId=INTANGLES_ELD;
                        break;
                    case "tre":
                        registrationId= TRACK_EASE_ELD;
                        break;
                    case "tx":
                        registrationId=ELDTREX;
                        break;
                    case "b2":
                        registrationId=B2ELD;
                        break;
                    case "ma":
                        registrationId=RAMELD;
                        break;
                    case "am":
                        registrationId=ASSETMONITOR;
                        break;
                    case "fx":
                        registrationId = TRAFFIX_ELD;
                        break;
                    case "sk":
                        registrationId=SKYLABS;
                        break;
                    case "ge":
                        registrationId=GEOSAVI;
                        break;
                    case "ch":
                        registrationId=CLOUDHAWK_ELD;
                        break;
                    case "fk":
                        registrationId=FLEET_METRIKS_HOS;
                        break;
                    case "ez":
                        registrationId=EZ_ELD;
                        break;
                    case "ha":
                        registrationId=HAULIN_ASS_ELD;
                        break;
                    case "rr":
                        registrationId=HOS_REPORTER_PLUS;
                        break;
                    case "e7":
                        registrationId=E7_ELD;
                        break;
                    case "bs":
                        registrationId=BLUE_START_ELD;
                        break;
                    case "kt":
                        registrationId=TRUCKING_KIT;
                        break;
                    case "is":
                        registrationId=ISOTRACK_ELD;
                        break;
                    case "fh":
                        registrationId=FLEET_HAWKS;
                        break;
                    case "mt":
                        registrationId=MONDO_ELD_HOS;
                        break;
                    // The empty case label means 'as' runs the 'ats' body, giving TOTAL_ELD for
                    // both.
                    case "as":
                    case "ats":
                        registrationId = TOTAL_ELD;
                        break;
                    case "se":
                        registrationId=STREET_EAGLE_ELD;
                        break;
                    // The cases are ordered differently from the other two lookups. Order has no
                    // effect in a string switch, so compare the lookups by key, not by position.
                    case "tm":
                        registrationId= ETMELD;
                        break;
                    case "tt":
                        registrationId=TOP_TRACKING;
                        break;
                    case "ct":
                        registrationId=ELD365;
                        break;
                    case "su":
                        registrationId=ST20_ELD;
                        break;
                    case "gp":
                        registrationId=GPS_INSIGHT;
                        break;
                    case "pp":
                        registrationId=ISPP_ELD;
                        break;
                    case "ep":
                        registrationId=ELDPLUS;
                        break;
                    case "rd":
                        registrationId=RAND_ELD;
                        break;
                    case "dg":
                        registrationId=DIGILOG;
                        break;
                    case "hl":
                        registrationId=HELIOS;
                        break;
                    case "ki":
                        registrationId=KINESIS_ELD;
                        break;
                    case "fl":
                        registrationId = FLEETILLA;
                        break;
                    case "ag":
                        registrationId = ALERT_GPS_INC_ELD;
                        break;
                    case "el":
                        registrationId = ELD305;
                        break;
                    case "in":
                        registrationId = INTELELOGS;
                        break;
                    case "flx":
                        registrationId = FLEX_BOOK_ELD;
                        break;
                    // Reached by any non-empty path with no case above, and returns the APOLLO id
                    // rather than an empty string.
                    default:
                        registrationId = APOLLO;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FMCSARegistrationId.getFMCSARegistrationId: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception",e);
        }
        return registrationId;
    }

    /**
     * Fallback id for unknown paths. Every value in this block is exactly four characters.
     */
    private static final String APOLLO = "000B";
    private static final String INTELELOGS = "2PR8";
    /**
     * Key 'fk'. Key 'fh' selects FLEET_HAWKS on the next line, so the two keys differ by one
     * letter.
     */
    private static final String FLEET_METRIKS_HOS = "OECB";// FleetMetriks ELD
    private static final String FLEET_HAWKS = "XVB2";
    private static final String STREET_EAGLE_ELD = "IX6N";// StreetEagle ELD
    private static final String FLEETILLA = "EKU5";
    private static final String ALERT_GPS_INC_ELD = "001A";// Alert Gps Inc. ELD
    private static final String ELD305 = "EJLC";// 305ELD
    private static final String ETMELD = "143L";// ETM ELD
    private static final String RAMELD = "DE1D";// Ram Tracking ELD
    private static final String B2ELD = "958L";// 2BRO ELD
    private static final String RAND_ELD = "U7DJ";// Rand ELD
    /**
     * Shared by keys 'as' and 'ats', the only constant here reached from two cases.
     */
    private static final String TOTAL_ELD = "JW25";// Total ELD
    private static final String TRAFFIX_ELD = "CP9B";// Traffix ELD
    private static final String TOP_TRACKING = "986V";
    private static final String MONDO_ELD_HOS = "4G2I";// Mondo ELD HOS
    private static final String APEX_ELD = "SH1Y";// Apex Ultima
    /**
     * Key 'int', whereas INTELELOGS above answers to 'in'.
     */
    private static final String INTANGLES_ELD = "M8S7";// DriveTime ELD
    private static final String SKYLABS = "VCI1";// VisionTrack ELD
    private static final String ASSETMONITOR = "P1LN";// AMS ELD
    private static final String ELDTREX = "V1QU";// ELD TREX
    private static final String CLOUDHAWK_ELD = "STLC";// CloudHawk ELD
    private static final String GEOSAVI = "53G3";// Geosavi ELD
    private static final String HAULIN_ASS_ELD = "AELP";// Haulin' Ass ELD
    private static final String HOS_REPORTER_PLUS = "JSRD";// HOS Reporter PLUS
    /**
     * Key 'bs'. It is spelled BLUE_START_ELD, as in the model lookup, while the name lookup calls
     * it BLUE_STAR_ELD.
     */
    private static final String BLUE_START_ELD = "U7PC";// Blue Star ELD
    private static final String E7_ELD = "T90S";// E7 LOGS
    private static final String TRUCKING_KIT = "Z46E";// Trucking Kit ELD
    private static final String TRACK_EASE_ELD = "5ALO";// TRACKEASE ELD
    private static final String EZ_ELD = "VK8H";// Ez ELD
    private static final String ISOTRACK_ELD = "WLXX";// Isotrak ELD
    private static final String ELD365 = "JH3D";// ELD365 ELOG
    /**
     * Key 'gp'. The registration id is four characters even where the model identifier for the
     * same key is six.
     */
    private static final String GPS_INSIGHT = "BWST";// ELD Complete
    private static final String KINESIS_ELD = "WGDQ";// Kinesis ELD
    private static final String ISPP_ELD = "FJET";// ISPP ELD DCE
    private static final String ELDPLUS = "UXMG";// eLogsPlus ELD
    private static final String HELIOS = "LOFP";// Helios ELD
    private static final String ST20_ELD = "YPLH";// ST20 ELD
    private static final String FLEX_BOOK_ELD = "MTDW";// FLEX BOOK ELD
    /**
     * Key 'dg'. Declaring it last is fine because the method above can reference any static field
     * of the class regardless of order.
     */
    private static final String DIGILOG = "8WIG";// Digilog
}
