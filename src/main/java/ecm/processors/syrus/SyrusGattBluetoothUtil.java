package ecm.processors.syrus;

import ecm.connection.BluetoothHelper;

/**
 * GATT (BLE) link to a Syrus unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class SyrusGattBluetoothUtil {
    private static final String TAG = "SyrusGattBluetoothUtil";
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
