/*
 * Receives either the GeoLocation the user chose or a cancellation.
 */
package interfaces;

import modelClasses.geolocation.GeoLocation;

public interface IUpdateLocationSelected {
    void OnLocationSelected(GeoLocation geoLocation);

    void CancelLocationSelected();
}
