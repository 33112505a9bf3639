package ecm.processors.gx6;

import ecm.connection.BluetoothHelper;

/**
 * GATT (BLE) link to a GX6 unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class GX6GattBluetooth extends BluetoothHelper.GattLink {
    private static final String TAG = "GX6GattBluetooth";
    private static GX6GattBluetooth instance;

    private GX6GattBluetooth() {
        super(TAG);
    }

    public static synchronized GX6GattBluetooth getInstance() {
        if (instance == null) {
            instance = new GX6GattBluetooth();
        }
        return instance;
    }
}
