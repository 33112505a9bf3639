/*
 * Sets up app-wide state when the process starts. The application context is kept in a static
 * field for GetAppContext, system broadcast receivers are registered, and one device connection
 * path is prepared based on the configuration. Static helpers clear the cache directory and hold
 * one shared MediaPlayer. GetAppContext, and so clearCache, depend on onCreate having run first.
 */
package utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;

import com.pt.sdk.Sdk;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import java.io.File;

import receivers.HosLinkUpdateReceiver;
import receivers.ShutdownReceiver;
import receivers.UtilReceiver;

import services.ApolloLogger;

public final class MyApplication extends Application {

	/**
	 * Starts false and is checked only in onCreate, so that branch connects on its first pass.
	 */
	private Boolean suntechConnected = false;
	private static Context context;
	private static MediaPlayer mediaPlayer;

	public static Context GetAppContext() {
		return context;
	}

	public static void clearCache() {
	    try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {

        }
	}

	/**
	 * Removes a file or a whole tree depth-first, deleting children before their directory, since
	 * File.delete fails on a directory that is not empty. A null path, or one that is neither a
	 * directory nor a file, returns without deleting, and failed deletes are not reported.
	 */
	public static void deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		else if (dir == null || !dir.isFile()) {
			return;
		}

		dir.delete();
	}

	public static MediaPlayer getMediaPlayer() {

		return mediaPlayer;
	}
	public static void setMediaPlayer(MediaPlayer mp) {
		mediaPlayer = mp;
	}


	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			// The context is stored before anything else so that code reached from the later steps
			// can call GetAppContext.
			context = getApplicationContext();

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_LOW);
			filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(new UtilReceiver(), filter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(new UtilReceiver(), filter);
			}

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SHUTDOWN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(new ShutdownReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(new ShutdownReceiver(), intentFilter);
			}
			IntentFilter updateIntentFilter = new IntentFilter();
			updateIntentFilter.addAction("ACTION_UPDATE");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(new HosLinkUpdateReceiver(),updateIntentFilter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(new HosLinkUpdateReceiver(),updateIntentFilter);
			}

			// The three configurations are checked in order, and only the first that matches is
			// set up.
			if (Utils.isBluetoothConfig()) {
				IntentFilter bluetoothFilter = new IntentFilter();
				bluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND);
				bluetoothFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
				bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, bluetoothFilter, Context.RECEIVER_EXPORTED);
				} else {
					registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, bluetoothFilter);
				}

				Sdk.getInstance().initialize(this);
				Sdk.getInstance().setApiKey("YOUR_PT_SDK_API_KEY");
			}
			else if (Utils.isFleetillaLXConfig()) {
				// loadLibrary must run before the service starts calling native code. A missing
				// library throws UnsatisfiedLinkError, an Error that the catch below does not
				// handle.
				System.loadLibrary("serial_port");

				Utils.StartBluetoothService();

			}
			else if (Utils.isSuntechConfig()) {
				if (!suntechConnected) {
					suntechConnected = true;
					ConnectionManager.getInstance().connectDevice();
				}
				else suntechConnected = false;
			}

			ApolloLogger.getInstance().e("MyApplication","onCreate Complete");
		}
		catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MyApplication.onCreate: ", e.getMessage());
			ApolloLogger.getInstance().e("MyApplication","Exception", e);
		}
	}


}
