package start;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform geocoder as the start plays it: it answers the place given with a `gps` fix (locality and admin area)
 * for coordinates nearest that fix, to every Geocoder the app makes. Robolectric's ShadowGeocoder answers only the
 * instance it was handed (setFromLocation), and the app makes its own instances.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> places = new CopyOnWriteArrayList<>();

    /** The place at a fix: an Address with locality = city and admin area = state. */
    static void place(double latitude, double longitude, String city, String state) {
        Address a = new Address(Locale.US);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setLocality(city);
        a.setAdminArea(state);
        places.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        float best = Float.MAX_VALUE;
        float[] d = new float[1];
        for (Address a : places) {
            Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), d);
            if (d[0] < best) {
                best = d[0];
                nearest = a;
            }
        }
        List<Address> answer = new ArrayList<>();
        if (nearest != null && maxResults > 0) answer.add(nearest);
        return answer;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}
