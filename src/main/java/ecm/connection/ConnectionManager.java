/*
 * Sends each device operation to one of three back ends, chosen by the Utils config checks. The
 * isSuntechConfig path goes to the STDriver singleton and the Bluetooth path to
 * BluetoothConnectionManager; only isDeviceConnected reads the USB connection held by
 * connectDevice(UsbDevice). Nearly every operation catches its exceptions, reports and logs them,
 * and returns false or "" instead of throwing. For firmware, isUpgradeFirmwareAvailable starts a
 * check whose answer comes back later through the on* callbacks, which set firmwareAvailable.
 * upgradeFirmware downloads the update, onDownloadSuccessful starts it, and
 * onFirmwareUpgradeCompleted clears the flag.
 */
package ecm.connection;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import ecm.processors.st.STDriver;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCReport;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Facade over the ECM links: the SunTech unit over USB (STDriver), an LMU over a USB serial port,
 * and the Bluetooth units (BluetoothConnectionManager). It also keeps the last DTC read and the
 * firmware state the SunTech SDK reports.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Created lazily by getInstance, which is synchronized on the class so that concurrent first
     * calls still create a single instance.
     */
    private static ConnectionManager instance;

    /**
     * Read and written only through the synchronized getDtc and setDtc; updateDTCCodes writes it
     * through setDtc.
     */
    private DTC dtc;
    private UsbDeviceConnection usbConnection;
    /**
     * Starts false, so until an SDK answer arrives isUpgradeFirmwareAvailable reports no update.
     */
    private boolean firmwareAvailable;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * With neither config set, nothing happens; the USB serial link is opened through the
     * UsbDevice overload instead.
     */
    public void connectDevice() {
        try {
            if (Utils.isSuntechConfig()) {
                STDriver.getInstance().connectDevice();
            } else if (Utils.isBluetoothConfig()) {
                BluetoothConnectionManager.getInstance().connectDevice(BluetoothConnectionManager.getDevice());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.connectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Opens the USB device the system handed over (LMU serial). No data protocol of the unit is
     * known, so only the connection is held.
     */
    public void connectDevice(UsbDevice device) {
        try {
            if (device == null) {
                return;
            }
            // The previous handle is closed before it is replaced, so attaching the device again
            // does not leave the old connection open.
            if (usbConnection != null) {
                usbConnection.close();
            }
            UsbManager usbManager = (UsbManager) MyApplication.GetAppContext().getSystemService(Context.USB_SERVICE);
            // Null when the USB service is missing or openDevice fails; under isLMUSerialConfig,
            // isDeviceConnected then returns false.
            usbConnection = usbManager != null ? usbManager.openDevice(device) : null;
            ApolloLogger.getInstance().i(TAG, "USB device " + device.getDeviceName() + " opened: " + (usbConnection != null));
        } catch (Exception e) {
            // Cleared so that a failed open reads as disconnected rather than keeping a stale
            // handle.
            usbConnection = null;
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.connectDevice(UsbDevice): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public void reconnectDevice() {
        try {
            if (Utils.isSuntechConfig()) {
                // Skips the connect while STDriver already reports a link; the Bluetooth path
                // leaves that decision to BluetoothConnectionManager.
                if (!STDriver.getInstance().isConnected()) {
                    STDriver.getInstance().connectDevice();
                }
            } else if (Utils.isBluetoothConfig()) {
                BluetoothConnectionManager.getInstance().reconnectDevice();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.reconnectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public boolean isDeviceConnected() {
        try {
            // The order of checks matters: any config that is neither Suntech nor LMU serial falls
            // through to the Bluetooth answer.
            if (Utils.isSuntechConfig()) {
                return STDriver.getInstance().isConnected();
            } else if (Utils.isLMUSerialConfig()) {
                return usbConnection != null;
            }
            return BluetoothConnectionManager.getInstance().isDeviceConnected();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.isDeviceConnected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return false;
    }

    public Core.BTDeviceType getDeviceType(String deviceName) {
        // Unlike the other operations, this one has no try/catch, so exceptions from getDeviceType
        // reach the caller.
        return BluetoothConnectionManager.getDeviceType(deviceName);
    }

    public String getFirmwareVersion() {
        try {
            if (Utils.isSuntechConfig()) {
                return STDriver.getInstance().getFirmwareVersion();
            }
            return BluetoothConnectionManager.getInstance().getFirmwareVersion();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.getFirmwareVersion: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return "";
    }

    /**
     * For SunTech the SDK answers asynchronously (onFirmwareAvailable / onFirmwareNotNecessary), so
     * this asks again and returns what the last answer said.
     */
    public boolean isUpgradeFirmwareAvailable() {
        try {
            if (Utils.isSuntechConfig()) {
                // The check answers asynchronously, so this call returns the flag left by an
                // earlier answer. For example, the first call returns false even when an update
                // exists, and a later call returns true once onFirmwareAvailable has run.
                STDriver.getInstance().checkFirmwareVersion();
                return firmwareAvailable;
            }
            return BluetoothConnectionManager.getInstance().isUpgradeFirmwareAvailable();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.isUpgradeFirmwareAvailable: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return false;
    }

    /**
     * SunTech: downloads the update; onDownloadSuccessful then starts it.
     */
    public void upgradeFirmware() {
        try {
            if (Utils.isSuntechConfig()) {
                // Every non-Suntech config goes to Bluetooth here, while connectDevice also
                // requires isBluetoothConfig.
                STDriver.getInstance().downloadUpdate();
            } else {
                BluetoothConnectionManager.getInstance().upgradeFirmware();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.upgradeFirmware: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public void getDTCCodes() {
        try {
            // Under the Suntech and LMU serial configs, nothing is requested.
            if (Utils.isBluetoothConfig()) {
                BluetoothConnectionManager.getInstance().getDTCCodes();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ConnectionManager.getDTCCodes: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Keeps the codes a processor read; DTCCodeBL.checkDTCImages turns them into a report.
     */
    public void updateDTCCodes(DTC dtc) {
        setDtc(dtc);
        // The log shows the code count, or 0 when dtc or its code list is null.
        ApolloLogger.getInstance().i(TAG, "DTC codes updated: " + (dtc != null && dtc.getCodes() != null ? dtc.getCodes().size() : 0));
    }

    public synchronized DTC getDtc() {
        return dtc;
    }

    public synchronized void setDtc(DTC dtc) {
        this.dtc = dtc;
    }

    public void onDTCCodes(DTCReport dtcReport) {
        // The report is only logged, not kept; the logged id is 0 when the report is null.
        ApolloLogger.getInstance().i(TAG, "DTC report stored: " + (dtcReport != null ? dtcReport.getDtcReportId() : 0));
    }

    public void onFirmwareAvailable() {
        firmwareAvailable = true;
        ApolloLogger.getInstance().i(TAG, "Firmware available");
    }

    public void onFirmwareNotNecessary() {
        firmwareAvailable = false;
        ApolloLogger.getInstance().i(TAG, "Firmware update not necessary");
    }

    public void onDownloadSuccessful() {
        ApolloLogger.getInstance().i(TAG, "Firmware downloaded; starting the update");
        // This is outside any try/catch, so an exception from startFirmwareUpdate reaches whoever
        // delivered the callback.
        STDriver.getInstance().startFirmwareUpdate();
    }

    public void onDownloadFailed(String message) {
        // firmwareAvailable is left unchanged, so an available update still reports true
        // afterwards.
        ApolloLogger.getInstance().e(TAG, "Firmware download failed: " + message);
    }

    public void onFirmwareUpgradeProgress(int percentage) {
        ApolloLogger.getInstance().i(TAG, "Firmware upgrade progress: " + percentage + "%");
    }

    public void onFirmwareUpgradeCompleted() {
        // After an upgrade, availability reads false until the next check answers.
        firmwareAvailable = false;
        ApolloLogger.getInstance().i(TAG, "Firmware upgrade completed");
    }

    public void onFirmwareUpgradeFailed(String message) {
        // The flag stays as it was, so the update can still be offered again.
        ApolloLogger.getInstance().e(TAG, "Firmware upgrade failed: " + message);
    }
}
