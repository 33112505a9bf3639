package ecm.processors.inhandble;

import ecm.connection.BluetoothHelper;

/**
 * GATT (BLE) link to an Inhand BLE unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class InhandBLEGattBluetooth extends BluetoothHelper.GattLink {
    private static final String TAG = "InhandBLEGattBluetooth";
    private static InhandBLEGattBluetooth instance;

    private InhandBLEGattBluetooth() {
        super(TAG);
    }

    public static synchronized InhandBLEGattBluetooth getInstance() {
        if (instance == null) {
            instance = new InhandBLEGattBluetooth();
        }
        return instance;
    }
}
