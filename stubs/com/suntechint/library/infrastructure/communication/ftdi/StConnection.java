// Stand-in for the SunTech USB (FTDI) SDK's connection (com.suntechint.library.infrastructure.communication.ftdi.StConnection),
// not served here. It opens no USB port: closing reports back to the caller's listener, and the last
// update result it was given is what it hands back as the last update status.
package com.suntechint.library.infrastructure.communication.ftdi;

import android.content.Context;

public class StConnection {
    private final IUsbConnection.MessageListener listener;
    private int lastUpdateStatus;

    public StConnection(Context context, IUsbConnection.MessageListener listener, String packageName, String appVersion,
                        String imei, boolean isBackgroundWorking, int pollingSeconds) {
        this.listener = listener;
    }

    public void sendUpdateResult(int status) {
        lastUpdateStatus = status;
    }

    public int getLastFirmwareUpdateStatus() {
        return lastUpdateStatus;
    }

    public void checkForUpdate() {
    }

    public void downloadUpdate() {
    }

    public void startFirmwareUpdate() {
    }

    public void closeConnection(boolean isClosing) {
        listener.onConnectionClosed(isClosing);
    }

    public String getEsn() {
        return "";
    }
}
