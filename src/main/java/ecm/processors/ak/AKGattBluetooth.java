package ecm.processors.ak;

import ecm.connection.BluetoothHelper;

/**
 * GATT (BLE) link to an AK unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class AKGattBluetooth extends BluetoothHelper.GattLink {
    private static final String TAG = "AKGattBluetooth";
    private static AKGattBluetooth instance;

    private AKGattBluetooth() {
        super(TAG);
    }

    public static synchronized AKGattBluetooth getInstance() {
        if (instance == null) {
            instance = new AKGattBluetooth();
        }
        return instance;
    }

    public static void disconnectDevice() {
        getInstance().disconnect();
    }
}
