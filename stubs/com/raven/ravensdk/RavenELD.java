// Stand-in for the Raven ELD SDK's device client (com.raven.ravensdk.RavenELD), not served here.
// It connects to nothing: the status stays Disconnected and no callback is ever fired by it.
package com.raven.ravensdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.raven.ravensdk.ble.CommunicationServiceStatus;

import java.util.List;

public class RavenELD {
    public interface AppCallbacks {
        void onConnectionUpdated(CommunicationServiceStatus status);

        void onDtcList(RavenDTCList list);

        void onDeviceFound(BluetoothDevice device, int flags);

        void onVinUpdated(String vin);

        void onRavenFirmwareVersionUpdated(String version);

        void onLiveRecord(RavenELDRecord record);

        void onRavenSerialUpdated(String serial);

        void onSendTripListRequestComplete(boolean success);

        void onSendTripRecordRequestComplete(boolean success);

        void onUnidentifiedDriverRecordList(RavenUnidentifiedDriverTripRecordList list);

        void onUnidentifiedDriverTripList(List<RavenUnidentifiedDriverTrip> list);
    }

    public RavenELD(Context context, AppCallbacks callbacks, int flags) {
    }

    public void connectToDevice(BluetoothDevice device) {
    }

    public void disconnect() {
    }

    public CommunicationServiceStatus getConnectionStatus() {
        return CommunicationServiceStatus.Disconnected;
    }
}
