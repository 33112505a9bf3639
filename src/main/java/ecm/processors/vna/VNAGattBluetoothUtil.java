package ecm.processors.vna;

import ecm.connection.BluetoothHelper;

/**
 * GATT (BLE) link to a BLE VNA unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class VNAGattBluetoothUtil {
    private static final String TAG = "VNAGattBluetoothUtil";
    private static final BluetoothHelper.GattLink link = new BluetoothHelper.GattLink(TAG);

    public static void connectDevice(String address) {
        link.connect(address);
    }

    public static void disconnectDevice() {
        link.disconnect();
    }

    public static boolean isConnected() {
        return link.isConnected();
    }
}
