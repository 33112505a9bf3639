/*
 * Acts as a screenless entry point: it opens the device connection for the configured setup,
 * starts the login screen when the shared start flag is clear, and then finishes itself. The
 * Suntech setup connects without arguments, while the LMU serial setup passes the USB device
 * carried in the launching intent.
 */
package apollo.hos;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ecm.connection.ConnectionManager;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class SunTechActivity extends AppCompatActivity {
    private static final String TAG = "SunTechActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        Intent mainActivityLogin;
        if (Utils.isSuntechConfig()) {
            ConnectionManager.getInstance().connectDevice();
            if (!MySingleton.getInstance().getFlagStartActivity()) {
                mainActivityLogin = new Intent(MyApplication.GetAppContext(), LoginActivity.class);
                startActivity(mainActivityLogin);
            }
        } else if (Utils.isLMUSerialConfig()) {
            // UsbManager.EXTRA_DEVICE is present when the intent comes from a USB attach; any
            // other launch yields null here, and that null is passed to connectDevice as is.
            UsbDevice serialDevice
                    = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
            ConnectionManager.getInstance().connectDevice(serialDevice);
            if (!MySingleton.getInstance().getFlagStartActivity()) {
                mainActivityLogin = new Intent(MyApplication.GetAppContext(), LoginActivity.class);
                startActivity(mainActivityLogin);
            }
        }
        // Called on every path, including when neither setup matches, so the activity does not
        // stay on screen.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent floatingIntent = new Intent(this, FloatingSmallViewService.class);
        stopService(floatingIntent);
    }
}
