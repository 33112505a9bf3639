package ecm;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

/**
 * An ECM device played through Robolectric's Bluetooth shadows, as the stack would report it: its GATT offering the
 * services and connecting, its notifications on a binder thread (the device tests and the start use it).
 */
public final class PlayedDevice {
    public static final String CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    private PlayedDevice() {
    }

    public static BluetoothDevice device(String name, String mac) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** A GATT service whose characteristics notify, take writes and carry a CCCD; readable ones answer reads with their value. */
    public static BluetoothGattService svc(String uuid, boolean readable, String... chrs) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : chrs) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | (readable ? BluetoothGattCharacteristic.PROPERTY_READ : 0), 0);
            BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString(CCCD), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            ch.addDescriptor(cccd);
            s.addCharacteristic(ch);
        }
        return s;
    }

    /** Runs a GATT callback the way the stack does: on a binder thread, not the main one. */
    public static void binder(Runnable r) throws Exception {
        Throwable[] t = new Throwable[1];
        Thread th = new Thread(() -> {
            try { r.run(); } catch (Throwable e) { t[0] = e; }
        });
        th.start();
        th.join();
        if (t[0] != null) throw new AssertionError(t[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BluetoothGattCallback cb(BluetoothGatt gatt) {
        return shadowOf(gatt).getGattCallback();
    }

    /** The GATT the app opened offers the services and the link comes up. */
    public static void link(BluetoothGatt gatt, BluetoothGattService... services) throws Exception {
        for (BluetoothGattService s : services) {
            shadowOf(gatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(gatt).allowCharacteristicNotification(c);
        }
        binder(() -> cb(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Notifications of the bytes, cut into chunks of n with an optional head on each. */
    public static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] bytes, int n, byte[] head) throws Exception {
        for (int i = 0; i < bytes.length; i += n) {
            byte[] part = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + n));
            byte[] value = new byte[head.length + part.length];
            System.arraycopy(head, 0, value, 0, head.length);
            System.arraycopy(part, 0, value, head.length, part.length);
            binder(() -> {
                c.setValue(value);
                cb(gatt).onCharacteristicChanged(gatt, c);
            });
        }
    }
}
