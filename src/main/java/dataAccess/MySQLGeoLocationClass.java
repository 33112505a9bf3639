package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import modelClasses.PolygonState;
import modelClasses.geolocation.GeoLocation;
import services.ApolloLogger;
import utils.Utils;

/**
 * Geolocations (named places) and state polygons, kept in their own database. Polygons are found
 * by their latitude/longitude bounding box.
 */
public class MySQLGeoLocationClass extends SQLiteOpenHelper {
    private static final String TAG = "MySQLGeoLocationClass";
    private static final String DB_NAME = "geolocation.db";
    private static MySQLGeoLocationClass instance;
    private final Context appContext;

    private MySQLGeoLocationClass(Context context) {
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    public static synchronized MySQLGeoLocationClass getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) instance = new MySQLGeoLocationClass(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MyConfig.table_Geolocation + " (" + MyConfig.column_GeolocationId + " integer PRIMARY KEY AUTOINCREMENT, "
                + MyConfig.column_CountryName + " text, " + MyConfig.column_CountryCode + " text, " + MyConfig.column_StateName + " text, "
                + MyConfig.column_StateCode + " text, " + MyConfig.column_Province + " text, " + MyConfig.column_GeographicalName + " text, "
                + MyConfig.column_GenericTerm + " text, " + MyConfig.column_Longitude + " double, " + MyConfig.column_Latitude + " double, "
                + MyConfig.column_Country_Code + " integer, " + MyConfig.column_State_Code + " integer)");
        db.execSQL("CREATE TABLE " + MyConfig.table_Polygons + " (" + MyConfig.column_PolygonId + " integer PRIMARY KEY AUTOINCREMENT, "
                + MyConfig.column_Coordinates + " text not null default '', " + MyConfig.column_Country_Code + " text, " + MyConfig.column_State_Code + " text, "
                + MyConfig.column_MinLatitude + " double, " + MyConfig.column_MaxLatitude + " double, " + MyConfig.column_MinLongitude + " double, "
                + MyConfig.column_MaxLongitude + " double)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void fail(String method, Exception e) {
        Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass." + method + ": ", e.getMessage());
        ApolloLogger.getInstance().e(TAG, method, e);
    }

    /** Stores the polygon with the bounding box of its [lat, lng] points. */
    public void AddPolygonState(PolygonState polygonState) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = MySQLClass.values(db, MyConfig.table_Polygons, polygonState, true);
            JSONArray points = new JSONArray(polygonState.getCoordinates());
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
            for (int i = 0; i < points.length(); i++) {
                JSONArray p = new JSONArray(points.getString(i));
                minLat = Math.min(minLat, p.getDouble(0));
                maxLat = Math.max(maxLat, p.getDouble(0));
                minLng = Math.min(minLng, p.getDouble(1));
                maxLng = Math.max(maxLng, p.getDouble(1));
            }
            cv.put(MyConfig.column_MinLatitude, minLat);
            cv.put(MyConfig.column_MaxLatitude, maxLat);
            cv.put(MyConfig.column_MinLongitude, minLng);
            cv.put(MyConfig.column_MaxLongitude, maxLng);
            db.insertOrThrow(MyConfig.table_Polygons, null, cv);
        } catch (Exception e) {
            fail("AddPolygonState", e);
        }
    }

    public PolygonState GetPolygonById(int id) {
        try {
            List<PolygonState> l = MySQLClass.list(getReadableDatabase(), PolygonState.class, "SELECT * FROM " + MyConfig.table_Polygons + " WHERE "
                    + MyConfig.column_PolygonId + " = ?", id);
            return l.isEmpty() ? null : l.get(0);
        } catch (Exception e) {
            fail("GetPolygonById", e);
            return null;
        }
    }

    /** Polygons whose bounding box holds the point; the caller tests the polygon itself. */
    public List<PolygonState> GetPolygonStateByLatitudeAndLongitude(double latitude, double longitude) {
        try {
            return MySQLClass.list(getReadableDatabase(), PolygonState.class, "SELECT * FROM " + MyConfig.table_Polygons + " WHERE "
                    + MyConfig.column_MinLatitude + " <= ? AND " + MyConfig.column_MaxLatitude + " >= ? AND " + MyConfig.column_MinLongitude
                    + " <= ? AND " + MyConfig.column_MaxLongitude + " >= ?", latitude, latitude, longitude, longitude);
        } catch (Exception e) {
            fail("GetPolygonStateByLatitudeAndLongitude", e);
            return new ArrayList<>();
        }
    }

    public int CountGeoLocationsByCountryCode(String countryCode) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + MyConfig.table_Geolocation + " WHERE " + MyConfig.column_Country_Code
                + " = ? OR " + MyConfig.column_CountryCode + " = ?", new String[]{countryCode, countryCode})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            fail("CountGeoLocationsByCountryCode", e);
            return 0;
        }
    }

    /** Stored places of the country whose name holds the text, by name (at most 100). */
    public List<GeoLocation> GetGeoLocations(String countryCode, String text) {
        try {
            return MySQLClass.list(getReadableDatabase(), GeoLocation.class, "SELECT " + MyConfig.column_GeographicalName + " AS city, "
                    + MyConfig.column_StateName + " AS state, " + MyConfig.column_Country_Code + " AS countryCode, " + MyConfig.column_Latitude
                    + " AS latitude, " + MyConfig.column_Longitude + " AS longitude FROM " + MyConfig.table_Geolocation + " WHERE ("
                    + MyConfig.column_CountryCode + " = ? OR " + MyConfig.column_Country_Code + " = ?) AND " + MyConfig.column_GeographicalName
                    + " LIKE ? ORDER BY " + MyConfig.column_GeographicalName + " LIMIT 100", countryCode, countryCode, "%" + text + "%");
        } catch (Exception e) {
            fail("GetGeoLocations", e);
            return new ArrayList<>();
        }
    }
}
