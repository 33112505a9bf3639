/*
 * Works out the current jurisdiction once, from the last GPS fix and the stored state polygons,
 * and then keeps returning the cached value. While the cache is empty, each getLastJurisdiction
 * call retries the lookup. A missing fix or an unmatched position therefore leaves null until a
 * later call succeeds.
 */
package apollo.hos.jurisdiction;

import bussinessLogic.PolygonStateBL;
import modelClasses.GPSLocation;
import modelClasses.PolygonState;
import services.ApolloLogger;
import utils.Core;
import utils.Utils;

/**
 * The jurisdiction the vehicle was last found in, worked out from the last GPS fix and the stored
 * state polygons: Canada north of 60 (YT, NT, NU), the rest of Canada, Alaska, or the USA. The
 * value is kept until cleared with setLastJurisdiction(null).
 */
public class JurisdictionDataManager {
    private static final String TAG = "JurisdictionDataManager";
    private static JurisdictionDataManager instance;
    private Core.JurisdictionCoordinates lastJurisdiction;

    public static synchronized JurisdictionDataManager getInstance() {
        if (instance == null) instance = new JurisdictionDataManager();
        return instance;
    }

    public Core.JurisdictionCoordinates getLastJurisdiction() {
        try {
            if (lastJurisdiction == null) {
                GPSLocation location = Utils.GetGPSLocation();
                // A fix at exactly 0,0 counts as no fix.
                if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                    PolygonState state = PolygonStateBL.GetPolygonStateByLatLng(location.getLatitude(), location.getLongitude());
                    if (state != null) lastJurisdiction = fromState(state.getCountryCode(), state.getStateCode());
                }
            }
        } catch (Exception e) {
            // On failure the error is reported, and the cached value, possibly null, is still
            // returned below.
            Utils.SendErrorToFirebaseCrashlytics("JurisdictionDataManager.getLastJurisdiction: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "getLastJurisdiction", e);
        }
        return lastJurisdiction;
    }

    public void setLastJurisdiction(Core.JurisdictionCoordinates jurisdiction) {
        lastJurisdiction = jurisdiction;
    }

    private static Core.JurisdictionCoordinates fromState(String country, String state) {
        // Country CA or CAN, in any case, goes to Canada: YT, NT or NU count as north, and any
        // other province as south. Every other country, null included, gives ALASKA for state AK
        // and USA otherwise. For example, (can, nu) gives CANADA_NORTH and (US, TX) gives USA.
        if ("CA".equalsIgnoreCase(country) || "CAN".equalsIgnoreCase(country)) {
            return ("YT".equalsIgnoreCase(state) || "NT".equalsIgnoreCase(state) || "NU".equalsIgnoreCase(state))
                    ? Core.JurisdictionCoordinates.CANADA_NORTH : Core.JurisdictionCoordinates.CANADA_SOUTH;
        }
        return "AK".equalsIgnoreCase(state) ? Core.JurisdictionCoordinates.ALASKA : Core.JurisdictionCoordinates.USA;
    }
}
