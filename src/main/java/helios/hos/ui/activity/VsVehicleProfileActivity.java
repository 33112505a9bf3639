package helios.hos.ui.activity;

import apollo.hos.VehicleProfileActivity;

/** The vehicle profile in the "Vs" screen family. */
public class VsVehicleProfileActivity extends VehicleProfileActivity {
}
