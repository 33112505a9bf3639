/*
 * Turns the app identifier path into an ELD model identifier string for the USA records that
 * FMCSAELDInformation fills. A switch on the exact path string picks one private constant. Any
 * other non-empty path gets APOLLO, while an empty path, or any exception, yields an empty string.
 * FMCSARegistrationId and FMCSARegistrationName switch on the same set of path keys, so a key
 * added here needs a matching case in both to keep the three fields consistent.
 */
package apollo.hos.eld.usa;

import services.ApolloLogger;

import utils.Utils;

public class FMCSAModelIdentifier {
    private static final String TAG = "FMCSAModelIdentifier";

    /**
     * Keeps no state and reads the path again on every call, so the result follows whatever
     * Utils.getAppIdentifierPath returns at that moment.
     */
    public static String getModelIdentifier() {
        // Starts empty so that both an empty path and a caught exception return '' rather than a
        // model id.
        String modelId = "";
        try {
            String path = Utils.getAppIdentifierPath();
            // If getAppIdentifierPath returned null, isEmpty would throw and the catch below would
            // leave the result as ''. An empty path skips the switch, so it never reaches the
            // APOLLO default.
            if(!path.isEmpty()){
                // The string switch matches whole, case-sensitive values: 'int' and 'in' pick
                // different constants, as do 'fl' and 'flx', and 'AP' would hit the default.
                switch (path) {
                    case "ap":
                        modelId=APEX_ELD;
                        break;
                    case "int":
                        modelId=INTANGLES_ELD;
                        break;
                    case "tre":
                        modelId=TRACK_EASE_ELD;
                        break;
                    case "tx":
                        modelId=ELDTREX;
                        break;
                    case "b2":
                        modelId=B2ELD;
                        break;
                    case "ma":
                        modelId=RAMELD;
                        break;
                    case "am":
                        modelId=ASSETMONITOR;
                        break;
                    case "fx":
                        modelId = TRAFFIX_ELD;
                        break;
                    case "sk":
                        modelId=SKYLABS;
                        break;
                    case "ge":
                        modelId=GEOSAVI;
                        break;
                    case "ch":
                        modelId=CLOUDHAWK_ELD;
                        break;
                    case "fk":
                        modelId=FLEET_METRIKS_HOS;
                        break;
                    case "ha":
                        modelId=HAULIN_ASS_ELD;
                        break;
                    case "rr":
                        modelId=HOS_REPORTER_PLUS;
                        break;
                    case "dg":
                        modelId=DIGILOG;
                        break;
                    case "ez":
                        modelId=EZ_ELD;
                        break;
                    case "ki":
                        modelId=KINESIS_ELD;
                        break;
                    case "rd":
                        modelId=RAND_ELD;
                        break;
                    case "hl":
                        modelId=HELIOS;
                        break;
                    case "ep":
                        modelId=ELDPLUS;
                        break;
                    case "pp":
                        modelId=ISPP_ELD;
                        break;
                    case "gp":
                        modelId=GPS_INSIGHT;
                        break;
                    case "bs":
                        modelId=BLUE_START_ELD;
                        break;
                    case "is":
                        modelId = ISOTRACK_ELD;
                        break;
                    case "kt":
                        modelId=TRUCKING_KIT;
                        break;
                    case "fh":
                        modelId=FLEET_HAWKS;
                        break;
                    case "e7":
                        modelId=E7_ELD;
                        break;
                    case "mt":
                        modelId=MONDO_ELD_HOS;
                        break;
                    // The empty 'as' label falls through to 'ats', so both paths return TOTAL_ELD.
                    case "as":
                    case "ats":
                        modelId=TOTAL_ELD;
                        break;
                    case "se":
                        modelId=STREET_EAGLE_ELD;
                        break;
                    case "ct":
                        modelId=ELD365;
                        break;
                    case "tt":
                        modelId=TOP_TRACKING;
                        break;
                    case "fl":
                        modelId = FLEETILLA;
                        break;
                    case "su":
                        modelId=ST20_ELD;
                        break;
                    case "ag":
                        modelId = ALERT_GPS_INC_ELD;
                        break;
                    case "in":
                        modelId = INTELELOGS;
                        break;
                    case "el":
                        modelId = ELD305;
                        break;
                    case "tm":
                        modelId = ETMELD;
                        break;
                    case "flx":
                        modelId = FLEX_BOOK_ELD;
                        break;
                    // Any non-empty path not listed, for example 'xyz', ends here and returns
                    // APOLLO, so a mistyped key quietly yields the fallback id rather than an
                    // error.
                    default:
                        modelId = APOLLO;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FMCSAModelIdentifier.getELDIdentifier: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception",e);
        }
        return modelId;
    }
    /**
     * Fallback for unknown non-empty paths. Declaring these constants after the method works
     * because a method body may use any static field of its class, whatever the order.
     */
    private static final String APOLLO = "APOLLO";
    private static final String INTELELOGS = "ITELD1";
    private static final String STREET_EAGLE_ELD = "SEELD3";
    private static final String FLEETILLA = "FLELD1";
    private static final String ALERT_GPS_INC_ELD = "ALERT1";
    private static final String ELD305 = "2BR305";
    private static final String ETMELD = "ETMELD";
    /**
     * This value has seven characters and TRACK_EASE_ELD has five, while every other value here
     * has six, so no fixed width can be assumed for a model identifier.
     */
    private static final String FLEX_BOOK_ELD = "FLEX168";
    private static final String RAMELD = "RAMELD";
    private static final String B2ELD = "2BRELD";
    private static final String RAND_ELD = "RMVL21";
    /**
     * The only constant reached by two keys; every other constant except APOLLO has exactly one
     * case.
     */
    private static final String TOTAL_ELD = "TLELD1";
    private static final String TRAFFIX_ELD = "TRAFFX";
    private static final String TOP_TRACKING = "TTSP3T";
    private static final String MONDO_ELD_HOS = "MNEL21";
    private static final String APEX_ELD = "AELD01";
    /**
     * Selected by 'int', not 'in'; 'in' maps to INTELELOGS.
     */
    private static final String INTANGLES_ELD = "INT001";
    private static final String SKYLABS = "VT324U";
    private static final String ASSETMONITOR = "AMSELD";
    private static final String ELDTREX = "TREX02";
    private static final String CLOUDHAWK_ELD = "CELD01";
    private static final String FLEET_METRIKS_HOS = "FMELD1";
    private static final String HAULIN_ASS_ELD = "HAELD3";
    private static final String HOS_REPORTER_PLUS = "XEL003";
    private static final String E7_ELD = "E7LG21";
    private static final String BLUE_START_ELD = "BSE193";
    private static final String GEOSAVI = "GEO100";
    private static final String TRUCKING_KIT = "TRK221";
    private static final String TRACK_EASE_ELD = "TE816";
    private static final String EZ_ELD = "EZFLT1";
    private static final String ISOTRACK_ELD = "IELD01";
    private static final String ELD365 = "ELD365";
    private static final String FLEET_HAWKS = "FHUSA1";
    private static final String GPS_INSIGHT = "GPSI03";
    private static final String DIGILOG = "DGLG23";
    private static final String KINESIS_ELD = "KNSS10";
    private static final String ISPP_ELD = "ISPP22";
    private static final String ELDPLUS = "ELGP22";
    private static final String HELIOS = "HELS22";
    /**
     * Selected by 'su'. Constant names do not always echo their keys, so trace a mapping through
     * the switch rather than by name.
     */
    private static final String ST20_ELD = "SNST20";
}
