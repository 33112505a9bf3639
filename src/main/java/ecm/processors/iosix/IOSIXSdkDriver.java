package ecm.processors.iosix;

import android.bluetooth.BluetoothDevice;

import ecm.connection.BluetoothHelper;

import services.ApolloLogger;

/**
 * GATT (BLE) link to an IOSiX unit.
 * No data protocol of this unit is known to the app: it reports no firmware and offers no upgrade.
 */
public class IOSIXSdkDriver extends BluetoothHelper.GattLink {
    private static final String TAG = "IOSIXSdkDriver";
    private static IOSIXSdkDriver instance;

    private IOSIXSdkDriver() {
        super(TAG);
    }

    public static synchronized IOSIXSdkDriver getInstance() {
        if (instance == null) {
            instance = new IOSIXSdkDriver();
        }
        return instance;
    }

    public void connectDevice(BluetoothDevice device) {
        connect(device);
    }

    public void disconnectDevice() {
        disconnect();
    }

    public void getDTCCodes() {
        ApolloLogger.getInstance().i(TAG, "getDTCCodes: no DTC request known for this unit");
    }

    public String getFirmwareVersion() {
        return "";
    }

    public boolean isUpgradeFirmwareAvailable() {
        return false;
    }

    public void upgradeFirmware() {
        ApolloLogger.getInstance().i(TAG, "upgradeFirmware: no upgrade available");
    }
}
