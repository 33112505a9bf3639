// Stand-in for the SunTech USB (FTDI) SDK's connection callbacks
// (com.suntechint.library.infrastructure.communication.ftdi.IUsbConnection), not served here.
package com.suntechint.library.infrastructure.communication.ftdi;

import com.suntechint.library.infrastructure.models.IStMessage;
import com.suntechint.library.infrastructure.models.UpdateProgressMessage;

public interface IUsbConnection {
    interface MessageListener {
        void onConnectionSuccess();

        void onConnectionFailure();

        void onConnectionClosed(boolean isClosing);

        void onException(Exception e);

        void onFirmwareUpgradeStatusChange(int status);

        void onFirmwareUpdateProgress(UpdateProgressMessage message);

        void onStatusMessageReceived(IStMessage statusMessage);

        void onReportMessageErrorReceived();

        void onResendMaximumAttemptExceeded();

        void onBootloaderMessageReceived(String bootloaderMessage);
    }
}
