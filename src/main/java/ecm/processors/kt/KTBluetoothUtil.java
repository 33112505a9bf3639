package ecm.processors.kt;

import ecm.connection.BluetoothHelper;

/**
 * Classic (RFCOMM serial) link to a KT unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class KTBluetoothUtil {
    private static final String TAG = "KTBluetoothUtil";
    private static final BluetoothHelper.RfcommLink link = new BluetoothHelper.RfcommLink(TAG);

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
