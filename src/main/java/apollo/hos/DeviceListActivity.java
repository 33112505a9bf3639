/*
 * Lists the Bluetooth devices that BluetoothConnectionManager's discovery finds and connects the
 * one tapped. The activity is the manager's listener only while resumed: every resume clears the
 * list and starts a new scan, and onPause unregisters and stops discovery. Discovery callbacks are
 * moved onto the main thread with runOnUiThread before they touch the lists or views. devices and
 * names are parallel lists, so a tapped position indexes both.
 */
package apollo.hos;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;
import helios.hos.ui.activity.VsDiagnosticActivity;
import services.ApolloLogger;
import utils.MyActivity;
import utils.Utils;

/**
 * Scans for ELD devices, lists those found and connects the one picked, then goes on to the
 * diagnostic dashboard (origin "devices_list", keeping the "login" flag) to check it. Back returns
 * where the "origin" extra says.
 */
public class DeviceListActivity extends MyActivity implements IBluetoothListener {
    private static final String TAG = "DeviceListActivity";
    /**
     * Kept in step with names: index i here is the device whose label is index i there; the
     * adapter shows names and the click reads devices.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        tvStatus = findViewById(R.id.tvDeviceStatus);
        ListView lvDevices = findViewById(R.id.lvDevices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        findViewById(R.id.btnDeviceScan).setOnClickListener(v -> scan());
    }

    @Override
    public void onResume() {
        super.onResume();
        BluetoothConnectionManager.getInstance().addListener(this);
        scan();
    }

    @Override
    public void onPause() {
        BluetoothConnectionManager.getInstance().removeListener(this);
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        super.onPause();
    }

    /**
     * Clearing both lists and notifying the adapter first keeps the last scan's devices off the
     * screen. If discovery fails to start, the error is logged and the status stays at scanning.
     */
    private void scan() {
        try {
            devices.clear();
            names.clear();
            adapter.notifyDataSetChanged();
            tvStatus.setText(R.string.device_list_scanning);
            BluetoothConnectionManager.getInstance().startDiscovery();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DeviceListActivity.scan: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "scan", e);
        }
    }

    /**
     * Discovery is stopped before connecting. The screen moves on as soon as connectDevice
     * returns, without waiting for onDeviceConnected, and finishes so that Back from the
     * diagnostic screen does not return here; on an exception it stays.
     */
    private void connect(BluetoothDevice device) {
        try {
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            BluetoothConnectionManager.getInstance().connectDevice(device);
            Intent intent = new Intent(this, Utils.isWithoutDonutsConfig() ? VsDiagnosticActivity.class : DiagnosticDashboardActivity.class);
            intent.putExtra("origin", "devices_list");
            intent.putExtra("login", getIntent().getBooleanExtra("login", false));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DeviceListActivity.connect: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "connect", e);
        }
    }

    @Override
    public void onBackPressed() {
        // From the diagnostic screen, Back opens it again with origin devices_list. From the main
        // screen it reopens the main screen only when this activity is the task's root, since
        // otherwise the main screen is still beneath it. Any other origin just closes.
        String origin = getIntent().getStringExtra("origin");
        if ("diagnostic".equals(origin)) {
            startActivity(new Intent(this, Utils.isWithoutDonutsConfig() ? VsDiagnosticActivity.class : DiagnosticDashboardActivity.class)
                    .putExtra("origin", "devices_list"));
        } else if ("principal".equals(origin) && isTaskRoot()) {
            startActivity(new Intent(this, PrincipalActivity.mainScreen()));
        }
        super.onBackPressed();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        runOnUiThread(() -> {
            try {
                // Discovery can report one device more than once; contains relies on
                // BluetoothDevice equality, which compares addresses.
                if (device == null || devices.contains(device)) return;
                // getName can throw SecurityException without the Bluetooth permission, caught
                // below; a null name leaves an empty first line above the address.
                String name = device.getName();
                devices.add(device);
                names.add((name != null ? name : "") + "\n" + device.getAddress());
                adapter.notifyDataSetChanged();
            } catch (SecurityException e) {
                ApolloLogger.getInstance().e(TAG, "onDeviceFound", e);
            }
        });
    }

    @Override
    public void onDiscoveryStarted() {
        runOnUiThread(() -> tvStatus.setText(R.string.device_list_scanning));
    }

    @Override
    public void onDiscoveryFinished() {
        // Whether any device arrived during the scan decides between the "none found" and "pick
        // one" texts.
        runOnUiThread(() -> tvStatus.setText(devices.isEmpty() ? R.string.device_list_none : R.string.device_list_pick));
    }

    @Override
    public void onAdapterStateChanged(int state) {
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
    }
}
