/*
 * Receives odometer changes as an ECMDoubleValue, which carries the value and its timestamp.
 */
package interfaces;

import ecm.data.ECMDoubleValue;

public interface OnECMChangeListener {
    void OnECMOdometerChange(ECMDoubleValue value);
}
