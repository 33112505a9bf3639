/*
 * Stores polygon states in the geolocation database and resolves which polygon contains a latitude
 * and longitude. The database first returns candidate polygons. Each candidate's JSON coordinate
 * list is then rebuilt into a Polygon and tested for containment. When several polygons match, the
 * one whose country and state codes agree with the current GPS location is preferred. Failures are
 * reported or printed and give null.
 */
package bussinessLogic;

import dataAccess.MySQLGeoLocationClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.GPSLocation;
import modelClasses.Polygon;
import modelClasses.PolygonState;

import org.json.JSONArray;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class PolygonStateBL {

    /**
     * A failure is reported and logged, and nothing is thrown to the caller.
     */
    public static void AddPolygonState(PolygonState polygonState){
        try {
            MySQLGeoLocationClass mySQLGeoLocationClass = MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext());
            mySQLGeoLocationClass.AddPolygonState(polygonState);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("PolygonStateBL.AddPolygonState: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * Returns null both when no polygon has this id and when the lookup throws.
     */
    public static PolygonState GetPolygonById(int id){

        PolygonState polygonState  = null;

        try{
            MySQLGeoLocationClass mySQLGeoLocationClass = MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext());
            polygonState = mySQLGeoLocationClass.GetPolygonById(id);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("PolygonStateBL.GetPolygonById: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return polygonState;
    }


    /**
     * Returns the database's candidates for this point. Containment is tested afterwards by
     * GetPolygonStateByLatLng. A database failure gives null.
     */
    private static List<PolygonState> GetPolygonStatesListByLatLng(double lat, double lng){
        List<PolygonState> polys = null;

        try {
            MySQLGeoLocationClass mySQLGeoLocationClass = MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext());
            polys = mySQLGeoLocationClass.GetPolygonStateByLatitudeAndLongitude(lat, lng);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("PolygonStateBL.GetPolygonStateByLatLng: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return polys;
    }

    /**
     * Returns null when there are no candidates or no polygon contains the point.
     */
    public static PolygonState GetPolygonStateByLatLng(double lat, double lng)
    {
        List<PolygonState> allPoly = GetPolygonStatesListByLatLng(lat,lng);
        if (allPoly == null || allPoly.size() == 0)
            return null;

        JSONArray jsonArray;
        List<PolygonState> matchPoly = new ArrayList<PolygonState>();

        for(PolygonState polygonState:allPoly)
        {
            try {
                // The coordinates are a JSON array whose items are themselves JSON arrays of two
                // numbers. Each item is read as a string and parsed again.
                jsonArray = new JSONArray(polygonState.getCoordinates());
                Polygon polygon = new Polygon();
                for (int i=0; i< jsonArray.length(); i++)
                {
                    JSONArray item = new JSONArray(jsonArray.getString(i));
                    // Each pair's first value is passed as the point's first coordinate and the
                    // second value as its second, in the same order that contains(lat, lng) is
                    // called with below.
                    polygon.addPoint((double) item.getDouble(0), (double) item.getDouble(1));
                }

                if (polygon.contains(lat,lng))
                    matchPoly.add(polygonState);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (matchPoly.size()>0)
            return GetCurrentPolygonFromList(matchPoly);
        else
            return null;
    }

    /**
     * With a single entry, it is returned without reading the GPS location. With several, the
     * first whose country code and state both match the current GPS location, ignoring case, wins.
     * If none match, the first entry is returned.
     */
    public static PolygonState GetCurrentPolygonFromList(List<PolygonState> list)
    {
        if(list == null || list.isEmpty())
            return null;

        GPSLocation gpsLocation = Utils.GetGPSLocation();

        if(list.size()>1) {
            for (PolygonState obj : list) {
                if (obj.getCountryCode().equalsIgnoreCase(gpsLocation.getCountryCode()) && obj.getStateCode().equalsIgnoreCase(gpsLocation.getState())) {
                    return obj;
                }
            }

        }
        // Reached with one entry, or when no entry matches the GPS country and state, so list
        // order decides the fallback.
        return list.get(0);
    }
}
