/*
 * Wraps LocationManager for the IDelegateLocationProvider contract. The constructor builds one
 * listener that forwards every fix to the delegate, and startLocationUpdates registers it with the
 * GPS provider on the main looper. A failure, such as a missing permission, is reported and the
 * call returns without updates.
 */
package services.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Location updates from Android's LocationManager (GPS provider), each handed to the delegate.
 */
public class GoogleLocationProvider implements IDelegateLocationProvider {
    private static final String TAG = "GoogleLocationProvider";
    /**
     * Ten seconds at least between updates, with no distance filter.
     */
    private static final long MIN_TIME_MS = 10000;
    private final IDelegateLocationResult delegate;
    private final LocationListener listener;

    public GoogleLocationProvider(IDelegateLocationResult delegate) {
        this.delegate = delegate;
        // One listener per provider object, so repeated starts register the same listener.
        // LocationManager then replaces the earlier request instead of adding a second one.
        this.listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                GoogleLocationProvider.this.delegate.onLocationResult(location);
            }
        };
    }

    @Override
    public void startLocationUpdates() {
        try {
            LocationManager lm = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GoogleLocationProvider.startLocationUpdates: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
