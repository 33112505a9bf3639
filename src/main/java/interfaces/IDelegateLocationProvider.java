/*
 * A single call that asks the implementer to start location updates.
 */
package interfaces;

public interface IDelegateLocationProvider {
    void startLocationUpdates();
}
