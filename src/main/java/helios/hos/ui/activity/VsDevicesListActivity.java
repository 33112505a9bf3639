package helios.hos.ui.activity;

import apollo.hos.DeviceListActivity;

/** The ELD device list in the "Vs" screen family. */
public class VsDevicesListActivity extends DeviceListActivity {
}
