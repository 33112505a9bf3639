/*
 * Registers as a GPS listener on create and stores each fix in a static volatile field. The static
 * accessors read that field, so callers need only the app context, not a bound service.
 * getLastGPSLocation falls back to the provider's last known fix while none is stored.
 * getGpsLocation turns that fix into a GPSLocation with a reverse-geocoded city and state. The
 * listener is removed on destroy, but the stored fix stays.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

import modelClasses.GPSLocation;
import modelClasses.geolocation.GeoLocation;

import utils.MyApplication;
import utils.Utils;

/**
 * Follows the GPS provider of Android's LocationManager and keeps the last fix.
 */
public class GPSService extends Service implements LocationListener {
    private static final String TAG = "GPSService";
    /**
     * Updates come at most about every 5 s; the minimum distance of 0 passed with it means there
     * is no distance filter.
     */
    private static final long MIN_TIME_MS = 5000;

    /**
     * Volatile so that a fix written by the listener is seen by readers on any thread.
     */
    private static volatile Location lastLocation;
    private static Geocoder geocoder;

    private static LocationManager locationManager() {
        return (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last fix, or the provider's last known one; null when there is none.
     */
    public static Location getLastGPSLocation() {
        try {
            // The fallback is tried only while no fix is stored; once one is cached, later calls
            // return it without asking the provider. A failure, such as a missing location
            // permission, is logged and the result stays null.
            if (lastLocation == null) {
                LocationManager lm = locationManager();
                if (lm != null) {
                    lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return lastLocation;
    }

    /** The platform's reverse geocoder, made once: the same one answers every lookup. */
    public static synchronized Geocoder getGeocoder() {
        // Synchronized so that concurrent first calls still build only one geocoder.
        if (geocoder == null) {
            geocoder = new Geocoder(MyApplication.GetAppContext());
        }
        return geocoder;
    }

    /**
     * The last fix with its place from the reverse geocoder: city (locality), state (admin area) and
     * the description "City, ST"; city, state and description are "" when the geocoder has no
     * answer. Null when there is no fix.
     */
    public static GPSLocation getGpsLocation() {
        Location location = getLastGPSLocation();
        if (location == null) {
            return null;
        }
        GPSLocation gpsLocation = new GPSLocation();
        gpsLocation.setLatitude(location.getLatitude());
        gpsLocation.setLongitude(location.getLongitude());
        gpsLocation.setTimestamp(location.getTime());
        GeoLocation place = new GeoLocation();
        try {
            // Asks for at most one address. Geocoder answers synchronously, so this call blocks
            // the calling thread until it returns.
            List<Address> addresses = getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                place.setCity(addresses.get(0).getLocality());
                place.setState(addresses.get(0).getAdminArea());
            }
        } catch (Exception e) {
            // On failure the place stays empty, so the fields below fall back to "".
            Utils.SendErrorToFirebaseCrashlytics("GPSService.getGpsLocation: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        // A null locality or admin area becomes "" rather than null.
        gpsLocation.setCity(place.getCity() == null ? "" : place.getCity());
        gpsLocation.setState(place.getState() == null ? "" : place.getState());
        gpsLocation.setGeoLocationDescription(place.GetDescription());
        return gpsLocation;
    }

    public static boolean isProviderEnabled() {
        try {
            LocationManager lm = locationManager();
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            LocationManager lm = locationManager();
            if (lm != null) {
                // With the main looper passed here, onLocationChanged runs on the main thread.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, this, Looper.getMainLooper());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers for updates again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            LocationManager lm = locationManager();
            if (lm != null) {
                // The stored fix is not cleared here, so the getters keep returning the old fix
                // after the service stops.
                lm.removeUpdates(this);
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
