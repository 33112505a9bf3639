package ecm.processors.vna;

import android.bluetooth.BluetoothDevice;

import ecm.connection.BluetoothHelper;

/**
 * Classic (RFCOMM serial) link to a classic VNA unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class VNABluetoothUtil {
    private static final String TAG = "VNABluetoothUtil";
    private static final BluetoothHelper.RfcommLink link = new BluetoothHelper.RfcommLink(TAG);

    public static void connectDevice(String address) {
        link.connect(address);
    }

    /** Opens the socket once the system reports the bonded unit's ACL link. */
    public static void onDeviceConnected(BluetoothDevice device) {
        link.connect(device);
    }

    public static void disconnectDevice() {
        link.disconnect();
    }

    public static boolean isConnected() {
        return link.isConnected();
    }
}
