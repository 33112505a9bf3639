/*
 * Receives each Location result through a single callback.
 */
package interfaces;

import android.location.Location;

public interface IDelegateLocationResult {
    void onLocationResult(Location location);
}
