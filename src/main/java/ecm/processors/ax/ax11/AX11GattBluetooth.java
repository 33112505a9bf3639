package ecm.processors.ax.ax11;

import ecm.connection.BluetoothHelper;

import services.ApolloLogger;

/**
 * GATT (BLE) link to an AX11 unit.
 * Only the link is handled here: no data protocol of this unit is known to the app.
 */
public class AX11GattBluetooth extends BluetoothHelper.GattLink {
    private static final String TAG = "AX11GattBluetooth";
    private static AX11GattBluetooth instance;

    private AX11GattBluetooth() {
        super(TAG);
    }

    public static synchronized AX11GattBluetooth getInstance() {
        if (instance == null) {
            instance = new AX11GattBluetooth();
        }
        return instance;
    }

    public void disconnectDevice() {
        disconnect();
    }

    /** No DTC request of this unit is known, so nothing is sent. */
    public void getDTCCodes() {
        ApolloLogger.getInstance().i(TAG, "getDTCCodes: no DTC request known for this unit");
    }
}
