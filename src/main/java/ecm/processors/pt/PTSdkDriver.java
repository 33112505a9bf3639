package ecm.processors.pt;

import android.bluetooth.BluetoothDevice;

import com.pt.sdk.Sdk;
import com.pt.sdk.request.GetDiagTroubleCodes;

import ecm.connection.BluetoothHelper;

import services.ApolloLogger;

/**
 * GATT (BLE) link to a PT unit; requests go through the PT SDK.
 * No data protocol of this unit is known to the app: it reports no firmware and offers no upgrade.
 */
public class PTSdkDriver extends BluetoothHelper.GattLink {
    private static final String TAG = "PTSdkDriver";
    private static PTSdkDriver instance;

    private PTSdkDriver() {
        super(TAG);
    }

    public static synchronized PTSdkDriver getInstance() {
        if (instance == null) {
            instance = new PTSdkDriver();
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
        if (isConnected()) {
            Sdk.getInstance().sendRequest(new GetDiagTroubleCodes());
        }
    }

    public String getFirmwareVersion() {
        return "";
    }

    /** Nothing has reported a serial number, so it is empty. */
    public String getSerialNumber() {
        return "";
    }

    public boolean isUpgradeFirmwareAvailable() {
        return false;
    }

    public void upgradeFirmware() {
        ApolloLogger.getInstance().i(TAG, "upgradeFirmware: no upgrade available");
    }
}
