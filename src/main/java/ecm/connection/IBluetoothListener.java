/*
 * Declares nine callbacks: discovery found, started and finished; adapter state; device name
 * change; bond and unbond; connect and disconnect. An implementer must supply each one, since
 * there are no defaults.
 */
package ecm.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the Bluetooth events that BluetoothConnectionManager relays.
 */
public interface IBluetoothListener {
    void onDeviceFound(BluetoothDevice device);

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onAdapterStateChanged(int state);

    void onNameChanged(BluetoothDevice device, String name);

    void onDeviceBonded(BluetoothDevice device);

    void onDeviceUnbonded(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);
}
