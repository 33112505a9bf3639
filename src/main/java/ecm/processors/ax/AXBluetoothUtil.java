package ecm.processors.ax;

import ecm.connection.BluetoothHelper;

/**
 * Classic (RFCOMM serial) link to a classic AX unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class AXBluetoothUtil {
    private static final String TAG = "AXBluetoothUtil";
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
