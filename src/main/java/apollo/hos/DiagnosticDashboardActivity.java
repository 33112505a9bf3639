/*
 * Runs a start-up self-check of the phone and the engine link, and shows each result twice: as a
 * pass/fail list and as a dashboard of gauges and coloured status tiles. onResume and the
 * pull-to-refresh gesture start a TaskControl background task that calls doDiagnostic about once a
 * second, for up to ten passes, until diagOk holds. Each pass refreshes battery, storage,
 * location, firmware, VIN, Bluetooth and clock state, then recomputes diagOk from the per-check
 * flags. Engine readings arrive separately through the IECMData callbacks registered in onCreate;
 * each one checks the reading's age, sets one of rpmOk, speedOk, odometerOk and engHoursOk, and
 * redraws its tile, and updateEngineState combines those four flags. Continue sends the user to
 * login, to the unidentified or carrier-edit event lists, or to the main screen, depending on the
 * active driver, the launch origin and any pending events.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bussinessLogic.EventBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.event.Event;

import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import tasks.AsyncTaskExecutorService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.StorageSetting;
import utils.Utils;
import utils.VINVerificationKt;

/**
 * The activity is registered with ECMDataManager and BluetoothConnectionManager from onCreate
 * until onDestroy, so engine and Bluetooth callbacks can reach it at any time in that span. Every
 * view field those callbacks touch is assigned in LoadingUI, which runs before registration.
 */
public class DiagnosticDashboardActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, IECMData, IBluetoothListener
{
    private static final String TAG = "DiagnosticDashboardActivity";
    /**
     * Both formats are fixed to Locale.US, so the AM/PM marker does not follow the device
     * language. This one adds the time zone and is used for the timestamps of engine readings;
     * dateFormat2 has no zone and drives the dashboard clock.
     */
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat dateFormat2;
    /**
     * Overall result of the last diagnostic pass. The TaskControl loop stops as soon as it is
     * true, and updateOtherFeatures rewrites it on every pass.
     */
    private boolean diagOk;
    /**
     * Stays null when the activity starts without extras. It becomes "principal" when extras exist
     * but carry no "origin" key. goToNextActivity compares it against fixed strings.
     */
    private String origin;
    private Button btnTest;
    private Button btnContinue;
    private Button btnScan;
    private TextView tvLocationAvailability;
    private TextView tvStorageSpace;
    private TextView tvBatteryLevel;
    private TextView tvBluetooth;
    private TextView tvEngineData;
    private TextView tvRpm;
    private TextView tvOdometer;
    private TextView tvSpeed;
    private TextView tvEngineHours;
    private TextView tvBluetoothLabel;
    private TextView tvFirmware;
    private TextView tvVin;
    /**
     * Non-null while a diagnostic run is in progress. onRefresh uses it to avoid starting a second
     * run, and onStop cancels it and clears it.
     */
    private TaskControl taskControl;
    private Boolean isFromLogin;

    ImageView ivSpeed;
    View viewDashboard;
    ImageView ivRpm;
    View viewSpeedIndicator;
    View viewRpmIndicator;
    TextView tvSpeedDash;
    TextView tvSpeedTime;
    TextView tvClock;
    TextView tvVinText;
    TextView tvRpmDash;
    TextView tvRpmTime;
    TextView tvEngineHoursDash;
    TextView tvEngineTime;
    TextView tvOdometerDash;
    TextView tvOdometerTime;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvFirmwareDash;
    ImageView ivLocation;
    ImageView ivStorage;
    ImageView ivBluetooth;
    ImageView ivBatteryLevelDash;
    ImageView ivEngineState;
    LinearLayout llStatusSpeed;
    LinearLayout llStatusRpm;
    LinearLayout llStatusEngine;
    LinearLayout llStatusEH;
    LinearLayout llStatusOdometer;

    /**
     * Last odometer reading that passed the freshness check in updateLastOdometer, kept as the raw
     * value before any unit conversion. updateLastEngineHours falls back to it for ATBS devices.
     */
    ECMDoubleValue odo = null;
    /**
     * Combined engine result, written only inside updateEngineState as the AND of the four reading
     * flags below. updateOtherFeatures reads it when it computes diagOk.
     */
    boolean engineDataOk;
    boolean rpmOk = false;
    boolean odometerOk = false;
    boolean speedOk = false;
    boolean engHoursOk = false;
    boolean locationOk = false;
    boolean storageOk = false;
    boolean batteryOk = false;
    boolean btConnectionOk = false;
    /**
     * Assigned synchronously by updateBluetoothConnection, not inside a UI runnable. The check in
     * updateOtherFeatures can therefore read it right after that call.
     */
    BluetoothDevice device = null;
    /**
     * Last value the needle was drawn at, used as the start angle of the next animation. lastSpeed
     * is in the displayed unit; lastRpm is in thousands of RPM.
     */
    double lastSpeed = 0;
    double lastRpm = 0;
    /**
     * Static, so the once-per-minute battery log throttle is shared by every instance of this
     * activity. It starts at 0, so the first check in the process always logs.
     */
    private static long batteryLevelStoreTime;
    /**
     * True only between the end of onCreate and onDestroy. updateVin uses it to decide whether to
     * run the VIN match check.
     */
    private boolean viewCreationComplete = false;


    /**
     * Both flags start false, so Continue stays disabled and the first run performs at least one
     * diagnostic pass.
     */
    public DiagnosticDashboardActivity ()
    {
        diagOk = false;
        this.isFromLogin = false;
        dateFormat = new SimpleDateFormat("hh:mm:ss a (z)", Locale.US);
        dateFormat2 = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    }

    /**
     * Wires the three buttons. Test reruns the diagnostic, Continue leaves the screen if the GPS
     * provider is on, and Scan opens the device list.
     */
    private void LoadingEvent ()
    {
        btnTest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                ApolloLogger.getInstance().d(TAG, "btnTest::onClick");
                // diagOk is cleared before onRefresh because the TaskControl loop only runs while
                // diagOk is false. A true value left over from the previous run would end the new
                // run after zero passes. If a run is already active, onRefresh only shows the
                // spinner.
                diagOk = false;
                cleanUI();
                onRefresh();
                // Unlike onResume, this enables Continue at once, without waiting for the refresh
                // run to finish.
                btnContinue.setEnabled(true);

                ApolloLogger.getInstance().d(TAG, "UpdateCarrierEditLogs clicked");
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                ApolloLogger.getInstance().d(TAG, "btnContinue::onClick");
                // Continue checks only the GPS provider at tap time, not diagOk. The user can move
                // on even when other checks failed, as long as GPS is on. When GPS is off, the
                // location row is marked failed and Continue is disabled until the next run
                // finishes.
                if (Utils.IsGPSProviderEnabled())
                {
                    goToNextActivity();
                }
                else
                {
                    Toast.makeText(DiagnosticDashboardActivity.this, DiagnosticDashboardActivity.this.getString(R.string.enable_gps_provider), Toast.LENGTH_LONG).show();
                    tvLocationAvailability.setText(R.string.failure);
                    tvLocationAvailability.setTextColor(Color.RED);
                    btnContinue.setEnabled(false);
                }
            }
        });
        btnScan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                ApolloLogger.getInstance().d(TAG, "btnScan::onClick");
                Intent intent = new Intent(DiagnosticDashboardActivity.this, DeviceListActivity.class);
                intent.putExtra("origin", "diagnostic");
                startActivity(intent);
                // The device list is told it was opened from the diagnostic screen, and this
                // screen closes instead of staying on the back stack.
                finish();
            }
        });

    }

    /**
     * Looks up every view, sets up pull-to-refresh and starts the needle animations. It must run
     * before LoadingEvent and before listener registration, because both use these fields.
     */
    private void LoadingUI ()
    {
        tvLocationAvailability = findViewById(R.id.tvLocationAvailavility);
        tvStorageSpace = findViewById(R.id.tvStorageSpace);
        tvBatteryLevel = findViewById(R.id.tvBatteryLevel);
        tvBluetooth = findViewById(R.id.tvBluetooth);
        tvEngineData = findViewById(R.id.tvEngineData);
        tvRpm = findViewById(R.id.tvRPM);
        tvOdometer = findViewById(R.id.tvOdometer);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvEngineHours = findViewById(R.id.tvEngineHours);
        tvFirmware = findViewById(R.id.tvFirmware);
        btnTest = findViewById(R.id.btnTest);
        btnContinue = findViewById(R.id.btnContinue);
        btnScan = findViewById(R.id.btnScan);
        tvBluetoothLabel = findViewById(R.id.textView4);
        tvVin = findViewById(R.id.tvVin);

        // The dashboard widgets are looked up inside viewDashboard because ids such as tvSpeed,
        // tvOdometer and tvFirmware also name the list rows above. Searching from the dashboard
        // view picks its own copies.
        viewDashboard = findViewById(R.id.viewDashboard);
        ivSpeed = viewDashboard.findViewById(R.id.ivSped);
        ivRpm = viewDashboard.findViewById(R.id.ivRpm);
        viewSpeedIndicator = viewDashboard.findViewById(R.id.viewSpeedIndicator);
        viewRpmIndicator = viewDashboard.findViewById(R.id.viewRpmIndicator);
        tvSpeedDash = viewDashboard.findViewById(R.id.tvSpeed);
        tvSpeedTime = viewDashboard.findViewById(R.id.tvSpeedTime);
        tvClock = viewDashboard.findViewById(R.id.tvClock);
        tvVinText = viewDashboard.findViewById(R.id.tvVinText);
        tvRpmDash = viewDashboard.findViewById(R.id.tvRpm);
        tvRpmTime = viewDashboard.findViewById(R.id.tvRpmTime);
        tvEngineHoursDash = viewDashboard.findViewById(R.id.tvEngine);
        tvEngineTime = viewDashboard.findViewById(R.id.tvEngineTime);
        tvOdometerDash = viewDashboard.findViewById(R.id.tvOdometer);
        tvOdometerTime = viewDashboard.findViewById(R.id.tvOdometerTime);
        tvFirmwareDash = viewDashboard.findViewById(R.id.tvFirmware);
        ivLocation = viewDashboard.findViewById(R.id.ivLocation);
        ivStorage = viewDashboard.findViewById(R.id.ivStorage);
        ivBluetooth = viewDashboard.findViewById(R.id.ivBluetooth);
        ivBatteryLevelDash = viewDashboard.findViewById(R.id.ivBatteryLevel);
        ivEngineState = viewDashboard.findViewById(R.id.ivEngineState);

        llStatusSpeed = viewDashboard.findViewById(R.id.llStatusSpeed);
        llStatusRpm = viewDashboard.findViewById(R.id.llStatusRpm);
        llStatusEngine = viewDashboard.findViewById(R.id.llStatusEngine);
        llStatusEH = viewDashboard.findViewById(R.id.llStatusEH);
        llStatusOdometer = viewDashboard.findViewById(R.id.llStatusOdometer);


        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(100);
        // Plays the speed and RPM needle animations from the anim resources when the screen first
        // builds.
        this.startAnimation(0, 270);
        // The Scan button only appears when Bluetooth is configured. updateBluetoothConnection and
        // onCreateOptionsMenu use the same switch.
        btnScan.setVisibility(Utils.isBluetoothConfig() ? Button.VISIBLE : Button.GONE);

    }

    /**
     * Blanks the list rows and turns every dashboard tile white, so a new run starts from a
     * neutral state rather than the previous pass/fail colours. The VIN line keeps only its label.
     */
    private void cleanUI()
    {
        tvLocationAvailability.setText("");
        tvStorageSpace.setText("");
        tvBatteryLevel.setText("");
        tvBluetooth.setText("");
        tvSpeedDash.setText("");
        tvSpeedDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusSpeed.setBackgroundColor(Color.rgb(255, 255, 255));
        tvSpeedTime.setText("");
        tvRpmDash.setText("");
        tvRpmDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusRpm.setBackgroundColor(Color.rgb(255, 255, 255));
        tvRpmTime.setText("");
        tvOdometerDash.setText("");
        tvOdometerDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusOdometer.setBackgroundColor(Color.rgb(255, 255, 255));
        tvOdometerTime.setText("");
        tvEngineHoursDash.setText("");
        tvEngineHoursDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusEH.setBackgroundColor(Color.rgb(255, 255, 255));
        tvEngineTime.setText("");
        llStatusEngine.setBackgroundColor(Color.rgb(255, 255, 255));
        tvVin.setText(getString(R.string.text_dash_vin) + ":");

    }

    /**
     * Called from TaskControl's background thread. Each update method posts its view changes
     * through runOnUiThread, and errors are logged and sent to Crashlytics instead of ending the
     * loop.
     */
    private void doDiagnostic()
    {
        // Cleared first so a pass that throws before updateOtherFeatures finishes counts as not
        // passed, and the loop tries again.
        diagOk = false;
        try
        {
            updateEngineState();
            updateOtherFeatures();
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".doDiagnostic: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "doDiagnostic", e);
        }
    }

    /**
     * Chooses the next screen after the diagnostic. With no active driver it shows a
     * non-cancelable dialog that leads to login. Otherwise it routes by launch origin and pending
     * events.
     */
    private void goToNextActivity ()
    {
        Driver driver = MySingleton.getInstance().getActiveDriver();

        // Only a connected ECM device triggers the Realtime Database update for this mobile id.
        // The key string is passed exactly as written.
        if (BluetoothConnectionManager.getInstance().isDeviceConnected())
        {
            ApolloLogger.getInstance().d(TAG,"Initiated the firebase RTDB node creation");
             Utils.updateTheRTDBValues(MySingleton.getInstance().getMobileId(),"ECM_DISCONNNECT",0);
        } else {
            ApolloLogger.getInstance().d(TAG,"Not connected with ECM, so no firebase RTDB node will be created");
        }

        // The asset update flag is set on every Continue, whether or not a driver is logged in.
        Utils.toUpdateAssets(true);
        // The dialog has no negative button and cannot be cancelled, so OK is the only way
        // forward, and it always opens LoginActivity with origin "diagnostic".
        if (driver == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false).setTitle("").setMessage(getString(R.string.device_ready)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick (DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();

                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "diagnostic");
                    Intent intent = new Intent(DiagnosticDashboardActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else
        {
            Intent intent;

            // A screen opened from principal, vehicle_profile or devices_list, and not from login,
            // goes straight back to the main screen. Example: origin "principal" with isFromLogin
            // true skips this branch and checks pending events. A null origin also falls through
            // to the event checks.
            if (!isFromLogin && ("principal".equals(origin) || "vehicle_profile".equals(origin) || "devices_list".equals(origin)))
            {
                intent = new Intent(this, PrincipalActivity.class);

            }
            else
            {
                String mobileId = MySingleton.getInstance().getMobileId();
                String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
                // Unidentified events for this driver, mobile and tractor number take priority.
                // Carrier edit events are only looked at when there are none.
                if (EventBL.GetUnidentifiedEventsLogsList(driver.getHosDriverId(), mobileId, tractorNumber).size() > 0)
                {
                    intent = new Intent(this, UnidentifiedListActivity.class);
                }
                else
                {
                    // A null list is treated the same as an empty one, which leads to
                    // PrincipalActivity.
                    List<Event> carrierEventList = EventBL.GetCarrierEditEvents(driver.getHosDriverId());
                    if (carrierEventList != null && carrierEventList.size() > 0)
                    {
                        intent = new Intent(this, CarrierEditListActivity.class);
                    }
                    else
                    {
                        intent = new Intent(this, PrincipalActivity.class);
                    }
                }
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads the battery level and colours the row and dashboard icon. The read and the view
     * changes both happen inside the UI runnable, so batteryOk is set on the UI thread.
     */
    private void updateBatteryLevel ()
    {
        try
        {
            runOnUiThread(() ->
            {
                int batteryLevel = Utils.BatteryLevel();
                // Logs the level at most once per 60000 ms. Example: a check 30 seconds after the
                // last log skips the log but still updates the display.
                if (System.currentTimeMillis() - batteryLevelStoreTime > 60000)
                {
                    ApolloLogger.getInstance().d(TAG, "Battery Level: " + batteryLevel);
                    batteryLevelStoreTime = System.currentTimeMillis();
                }

                // Below 15 fails and exactly 15 passes. batteryOk is rewritten on every check, so
                // a level that recovers turns the row green again.
                if (batteryLevel < 15)
                {
                    tvBatteryLevel.setText(getString(R.string.failure));
                    tvBatteryLevel.setTextColor(Color.RED);
                    batteryOk = false;
                    ivBatteryLevelDash.setImageResource(R.drawable.battery_down);
                }
                else
                {
                    tvBatteryLevel.setText(getString(R.string.passed));
                    tvBatteryLevel.setTextColor(Color.rgb(0, 153, 0));
                    batteryOk = true;
                    ivBatteryLevelDash.setImageResource(R.drawable.battery_ok);
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateBatteryLevel: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateBatteryLevel", e);
        }
    }

    /**
     * Hides the Bluetooth row when Bluetooth is not configured; otherwise shows the state of the
     * manager's device. btConnectionOk is only refreshed when a device exists.
     */
    private void updateBluetoothConnection ()
    {
        // Hiding only changes visibility. It leaves the engine flags as they are, and diagOk then
        // depends on engineDataOk alone.
        if (!Utils.isBluetoothConfig())
        {
            tvBluetooth.setVisibility(TextView.GONE);
            tvBluetoothLabel.setVisibility(TextView.GONE);
            ivBluetooth.setVisibility(ImageView.GONE);
        }
        else
        {
            ivBluetooth.setVisibility(ImageView.VISIBLE);
            // With no device there is nothing to connect, so the row shows failure and
            // updateBluetoothState clears all four engine flags.
            device = BluetoothConnectionManager.getInstance().getDevice();
            if (device == null)
            {
                updateBluetoothState(false);
            }
            else
            {
                // The connection state is stored in btConnectionOk and passed on in the same
                // expression.
                updateBluetoothState(btConnectionOk = BluetoothConnectionManager.getInstance().isDeviceConnected());
            }
        }
    }

    /**
     * A connected link only turns the Bluetooth row green; engine flags are left for the reading
     * callbacks to set. A lost link also resets every engine tile to missing and the engine state
     * to failure.
     */
    private void updateBluetoothState (boolean connected)
    {
        if (connected)
        {
            runOnUiThread(() ->
            {
                tvBluetooth.setText(getString(R.string.passed));
                tvBluetooth.setTextColor(Color.rgb(0, 153, 0));
                ivBluetooth.setImageResource(R.drawable.bluetooth_ok);
            });
        }
        else
        {
            // The flags are cleared on the calling thread before any runnable is posted. The
            // updateEngineState runnable queued below therefore sees all four as false and shows
            // failure.
            speedOk = false;
            rpmOk = false;
            odometerOk = false;
            engHoursOk = false;
            runOnUiThread(() ->
            {
                tvBluetooth.setText(getString(R.string.failure));
                tvBluetooth.setTextColor(Color.RED);
                ivBluetooth.setImageResource(R.drawable.bluetooth_error);
            });
            updateLastSpeedStatus(false, 0, getString(R.string.mph), "");
            updateLastRPMStatus(false, 0, "");
            updateLastOdometerStatus(false, 0, getString(R.string.miles), "");
            updateEngineHoursStatus(false, 0, "");
            // Runs after the four status resets, so the engine tile is redrawn from the cleared
            // flags.
            updateEngineState();
        }
    }

    /**
     * Shows the current time on the dashboard clock. It only advances when a diagnostic pass or a
     * speed reading calls it.
     */
    private void updateClockTime()
    {
        try
        {
            runOnUiThread(() ->
            {
                String txt = dateFormat2.format(System.currentTimeMillis());
                tvClock.setText(txt);
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateClockTime: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateClockTime", e);
        }
    }

    /**
     * Shared drawer for the engine hours list row and dashboard tile. Both get the same text and
     * colour; when the value is unavailable, the time line is blanked and the tile turns red.
     */
    private void updateEngineHoursStatus(boolean available, double engineHours, String time)
    {
        runOnUiThread(() ->
        {
            String txt = getString(R.string.missing);
            String timeTxt = time;
            int color;
            if (available)
            {
                // One decimal in US format. Example: 1234.56 becomes "1234.6" followed by the
                // hours label.
                txt = String.format(Locale.US, "%.1f", engineHours) + " " + getString(R.string.hours);
                color = Color.rgb(0, 153, 0);
            }
            else
            {
                timeTxt = "";
                color = Color.RED;
            }
            tvEngineHours.setText(txt);
            tvEngineHours.setTextColor(color);
            tvEngineHoursDash.setText(txt);
            tvEngineHoursDash.setTextColor(color);
            tvEngineTime.setText(timeTxt);
            llStatusEH.setBackgroundColor(color);
        });
    }

    /**
     * Recomputes the combined engine result and colours the engine tile and icon. The computation
     * runs inside the UI runnable, so it reads the flags as they stand when the runnable executes.
     */
    private void updateEngineState()
    {
        try
        {
            runOnUiThread(() ->
            {
                // All four readings must be fresh. Example: fresh speed, RPM and odometer with no
                // engine hours still gives failure.
                engineDataOk = rpmOk && odometerOk && speedOk && engHoursOk;
                if (engineDataOk)
                {
                    tvEngineData.setText(getString(R.string.passed));
                    tvEngineData.setTextColor(Color.rgb(0, 153, 0));
                    ivEngineState.setImageResource(R.drawable.check_engine_ok);
                    llStatusEngine.setBackgroundColor(Color.rgb(0, 153, 0));
                }
                else
                {
                    tvEngineData.setText(getString(R.string.failure));
                    tvEngineData.setTextColor(Color.RED);
                    ivEngineState.setImageResource(R.drawable.check_engine);
                    llStatusEngine.setBackgroundColor(Color.RED);
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateEngineState: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateEngineState", e);
        }
    }

    /**
     * Shows the firmware version reported by ConnectionManager, or not available with a dash on
     * the dashboard when the version string is empty.
     */
    private void updateFirmware ()
    {

        try
        {
            runOnUiThread(() ->
            {
                String firmwareVersion = ConnectionManager.getInstance().getFirmwareVersion();
                if (firmwareVersion.isEmpty())
                {
                    tvFirmware.setText(getString(R.string.not_available));
                    tvFirmwareDash.setText(String.format("%s: -", getString(R.string.firmware)));
                }
                else
                {
                    tvFirmware.setText(firmwareVersion);
                    tvFirmwareDash.setText(String.format("%s: %s", getString(R.string.firmware), firmwareVersion));
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateFirmware: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateFirmware", e);
        }
    }

    /**
     * Updates engine hours from a reading and nowSec, the current time in seconds. A fresh reading
     * returns early with a green display. Otherwise ATBS devices may borrow from the odometer, and
     * every other case ends in the missing display that clears engHoursOk.
     */
    private void updateLastEngineHours(ECMDoubleValue engineHours, long nowSec)
    {
        try
        {
            runOnUiThread(() ->
            {
                // A zero or negative timestamp counts as no reading, unlike speed, RPM and
                // odometer, which only reject exactly zero.
                if (engineHours != null && engineHours.getTimestamp().getTime() > 0)
                {
                    // The list row is written before the age check. When the reading turns out
                    // stale, the missing display at the end replaces this text.
                    tvEngineHours.setText(String.format("%s - %s %s", dateFormat.format(engineHours.getTimestamp().getTime()), engineHours.getValue(), getString(R.string.hours)));
                    // A reading counts as fresh only if its timestamp is within 120 seconds of
                    // nowSec. Example: nowSec 1000 and a sample at 900 s passes, because 880 <
                    // 900; a sample at 870 s fails. A stale reading falls through to the missing
                    // display below, which clears engHoursOk.
                    if (nowSec - 120 < engineHours.getTimestamp().getTime() / 1000)
                    {
                        tvEngineHours.setTextColor(Color.rgb(0, 153, 0));
                        engHoursOk = true;
                        tvEngineHoursDash.setText(String.format("%s %s", String.format(Locale.US, "%.1f", engineHours.getValue()), getString(R.string.hours)));
                        tvEngineHoursDash.setTextColor(Color.rgb(0, 153, 0));
                        tvEngineTime.setText(dateFormat.format(engineHours.getTimestamp().getTime()));
                        llStatusEH.setBackgroundColor(Color.rgb(0, 153, 0));
                        return;
                    }
                }
                else
                {
                    // Reached only when the reading has no usable timestamp. For ATBS devices the
                    // hours come from odo instead; any other device type goes straight to missing.
                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType("");
                    if (deviceType == Core.BTDeviceType.ATBS)
                    {
                        if (odo != null)
                        {
                            // The hours are odo divided by 30, shown with odo's timestamp.
                            // Example: odo 3000 shows 100.0. The dashboard uses plain %s without
                            // the one-decimal format, so 3001 shows 100.03333333333333. odo was
                            // fresh when stored but is not rechecked here.
                            tvEngineHours.setText(String.format("%s - %s %s", dateFormat.format(odo.getTimestamp().getTime()), (odo.getValue() / 30), getString(R.string.hours)));
                            tvEngineHours.setTextColor(Color.rgb(0, 153, 0));
                            engHoursOk = true;
                            tvEngineHoursDash.setText(String.format("%s %s", odo.getValue() / 30, getString(R.string.hours)));
                            tvEngineHoursDash.setTextColor(Color.rgb(0, 153, 0));
                            tvEngineTime.setText(dateFormat.format(odo.getTimestamp().getTime()));
                            llStatusEH.setBackgroundColor(Color.rgb(0, 153, 0));
                            return;
                        }
                    }
                }
                // Shared fallback for stale readings, readings without a timestamp, non-ATBS
                // devices and a missing odo.
                engHoursOk = false;
                updateEngineHoursStatus(false, 0, "");
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastEngineHours: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastEngineHours", e);
        }
    }

    /**
     * Converts the reading to the driver's unit, truncates it to a whole number and shows it if
     * fresh. A fresh reading is also kept in odo for the engine hours fallback.
     */
    private void updateLastOdometer(ECMDoubleValue odometer, long nowSec)
    {
        try
        {
            runOnUiThread(() ->
            {
                String distanceLabel = getString(R.string.miles);
                int distance;

                // A reading with a zero timestamp shows missing, but odometerOk keeps its previous
                // value because only the age check below writes it.
                if (odometer != null && odometer.getTimestamp().getTime() != 0)
                {
                    distance = (int)odometer.getValue();
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    // Unit code 2 switches to kilometers. The cast truncates rather than rounds:
                    // 1000.9 miles shows 1000, and with code 2 the converted kilometers are cut
                    // the same way.
                    if (driver != null && driver.getDistanceUnitCode() == 2)
                    {
                        distanceLabel = getString(R.string.kilometers);
                        distance = (int)Utils.ConvertMilesToKm(odometer.getValue());
                    }

                    // Same 120 second window as engine hours. The comparison is >=, so a sample
                    // exactly 120 seconds old counts as stale. A stale sample shows missing and
                    // clears odometerOk.
                    if (nowSec - 120 >= odometer.getTimestamp().getTime() / 1000)
                    {
                        odometerOk = false;
                        updateLastOdometerStatus(false, 0, distanceLabel, "");
                    }
                    else
                    {
                        odometerOk = true;
                        // The unconverted reading is kept, so the engine hours fallback always
                        // divides the raw value, whatever the driver's unit.
                        this.odo = odometer;
                        updateLastOdometerStatus(true, distance, distanceLabel, dateFormat.format(odometer.getTimestamp().getTime()));
                    }
                }
                else
                {
                    updateLastOdometerStatus(false, 0, distanceLabel, "");
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastOdometer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastOdometer", e);
        }
    }

    /**
     * Shared drawer for the odometer row and tile. The list line prefixes the timestamp, for
     * example "10:15:02 AM (UTC) - 1000 miles", while the dashboard shows only the distance and
     * puts the time on its own line.
     */
    private void updateLastOdometerStatus(boolean available, int distance, String distanceLabel, String time)
    {
        runOnUiThread(() ->
        {
            String txt = getString(R.string.missing);
            String txtD = getString(R.string.missing);
            String timeTxt = time;
            int color;
            if (available)
            {
                txt = time + " - " + distance + " " + distanceLabel;
                txtD = distance + " " + distanceLabel;
                color = Color.rgb(0, 153, 0);
            }
            else
            {
                timeTxt = "";
                color = Color.RED;
            }
            tvOdometer.setText(txt);
            tvOdometer.setTextColor(color);
            tvOdometerDash.setText(txtD);
            tvOdometerDash.setTextColor(color);
            tvOdometerTime.setText(timeTxt);
            llStatusOdometer.setBackgroundColor(color);
        });
    }

    /**
     * Shows the RPM reading if it is fresh and moves the RPM needle. The window here is 60
     * seconds, half that of the other readings: with nowSec 1000 a sample at 941 s passes and one
     * at 940 s is stale.
     */
    private void updateLastRPM(ECMDoubleValue rpm, long nowSec)
    {
        try
        {
            runOnUiThread(() ->
            {
                if (rpm != null && rpm.getTimestamp().getTime() != 0)
                {
                    if (nowSec - 60 >= rpm.getTimestamp().getTime() / 1000)
                    {
                        rpmOk = false;
                        updateLastRPMStatus(false, 0, "");
                    }
                    else
                    {
                        rpmOk = true;
                        updateLastRPMStatus(true, (int)rpm.getValue(), dateFormat.format(rpm.getTimestamp().getTime()));
                        // Angles are worked out in thousands of RPM at 38.57143 degrees each, so
                        // about 7000 RPM reaches the 270 degree end of the dial. Example: going
                        // from 1500 to 2100 RPM animates from about 57.9 to 81.0 degrees.
                        double newRpm = rpm.getValue() / 1000;
                        float startAngle = (float)lastRpm * 38.57143f, endAngle = (float)newRpm * 38.57143f;

                        // A value past 270 degrees sweeps only up to 270 and leaves lastRpm
                        // unchanged, so the next animation still starts from the last in-range
                        // value. A negative angle draws nothing.
                        if (endAngle >= 0 && endAngle <= 270)
                        {
                            // When RPM falls, the two angles are swapped so the from angle is
                            // always the smaller one. Example: 3000 to 2000 RPM runs from about
                            // 77.1 to 115.7 degrees.
                            if (lastRpm <= newRpm)
                            {
                                startRotateRpm(startAngle, endAngle);
                            }
                            else
                            {
                                startRotateRpm(endAngle, startAngle);
                            }
                            lastRpm = newRpm;
                        }
                        else if (newRpm * 38.57143f > 270)
                        {
                            startRotateRpm(startAngle, 270);
                        }
                    }
                }
                else
                {
                    updateLastRPMStatus(false, 0, "");
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastRPM: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastRPM", e);
        }
    }

    /**
     * Shared drawer for the RPM row and tile. The value is shown as the truncated integer RPM with
     * the RPM label; when unavailable, both show missing and the tile turns red.
     */
    private void updateLastRPMStatus(boolean available, int rpm, String time)
    {
        runOnUiThread(() ->
        {
            String txt = getString(R.string.missing);
            String txtD = getString(R.string.missing);
            String timeTxt = time;
            int color;
            if (available)
            {
                txtD = rpm + " " + getString(R.string.rpm);
                txt = time + " - " + rpm + " " + getString(R.string.rpm);
                color = Color.rgb(0, 153, 0);
            }
            else
            {
                timeTxt = "";
                color = Color.RED;
            }
            tvRpm.setText(txt);
            tvRpm.setTextColor(color);
            tvRpmDash.setText(txtD);
            tvRpmDash.setTextColor(color);
            tvRpmTime.setText(timeTxt);
            llStatusRpm.setBackgroundColor(color);
        });
    }

    /**
     * Shows the speed reading if it is fresh and moves the speed needle. The needle scale uses the
     * displayed integer s, so km/h drivers get a different needle position for the same road speed
     * than mph drivers.
     */
    private void updateLastSpeed(ECMDoubleValue speed, long nowSec)
    {
        try
        {
            runOnUiThread(() ->
            {
                int s;

                if (speed != null && speed.getTimestamp().getTime() != 0)
                {
                    String speedLabel = getString(R.string.mph);
                    s = (int)speed.getValue();
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    // As with the odometer, unit code 2 converts to km/h and the cast truncates
                    // the result.
                    if (driver != null && driver.getDistanceUnitCode() == 2)
                    {
                        speedLabel = getString(R.string.kmh);
                        s = (int)Utils.ConvertMilesToKm(speed.getValue());
                    }
                    // The window is 120 seconds with >=: with nowSec 1000 a sample at 881 s passes
                    // and one at 880 s is stale.
                    if (nowSec - 120 >= speed.getTimestamp().getTime() / 1000)
                    {
                        speedOk = false;
                        updateLastSpeedStatus(false, 0, speedLabel, "");
                    }
                    else
                    {
                        speedOk = true;
                        updateLastSpeedStatus(true, s, speedLabel, dateFormat.format(speed.getTimestamp().getTime()));
                        // Each unit of s is 2.0833333 degrees. Example: going from 40 to 55
                        // animates from about 83.3 to 114.6 degrees.
                        float startAngle = (float)lastSpeed * 2.0833333f, endAngle = s * 2.0833333f;

                        // With integer s, 129 still fits at about 268.75 degrees while 130 lands
                        // near 270.8. That value is clamped to 270 and lastSpeed is left
                        // unchanged.
                        if (endAngle >= 0 && endAngle <= 270)
                        {
                            if (lastSpeed <= s)
                            {
                                startRotateSpeed(startAngle, endAngle);
                            }
                            else
                            {
                                startRotateSpeed(endAngle, startAngle);
                            }
                            lastSpeed = s;
                        }
                        else if (endAngle > 270)
                        {
                            startRotateSpeed(startAngle, 270);
                        }
                    }
                }
                else
                {
                    updateLastSpeedStatus(false, 0, getString(R.string.mph), "");
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastSpeed: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLastSpeed", e);
        }
    }

    /**
     * Shared drawer for the speed row and tile, in the same layout as the odometer: the list line
     * is "time - value label", the dashboard shows the value with the time on its own line, and
     * unavailable shows missing in red.
     */
    private void updateLastSpeedStatus(boolean available, int speed, String speedLabel, String time)
    {
        runOnUiThread(() ->
        {
            String txt = getString(R.string.missing);
            String txtD = getString(R.string.missing);
            String timeTxt = time;
            int color;
            if (available)
            {
                txt = time + " - " + speed + " " + speedLabel;
                txtD = speed + " " + speedLabel;
                color = Color.rgb(0, 153, 0);
            }
            else
            {
                timeTxt = "";
                color = Color.RED;
            }
            tvSpeed.setText(txt);
            tvSpeed.setTextColor(color);
            tvSpeedDash.setText(txtD);
            tvSpeedDash.setTextColor(color);
            tvSpeedTime.setText(timeTxt);
            llStatusSpeed.setBackgroundColor(color);
        });
    }

    /**
     * Passes only when the GPS provider is on and the GPS service holds a location. A longitude of
     * exactly 0 is treated the same as no location.
     */
    private void updateLocation ()
    {
        try
        {
            runOnUiThread(() ->
            {
                GPSLocation location = GPSService.getGpsLocation();
                if (!Utils.IsGPSProviderEnabled() || location == null || location.getLongitude() == 0)
                {
                    tvLocationAvailability.setText(getString(R.string.failure));
                    tvLocationAvailability.setTextColor(Color.RED);
                    locationOk = false;
                    ivLocation.setImageResource(R.drawable.location_error);
                }
                else
                {
                    tvLocationAvailability.setText(getString(R.string.passed));
                    tvLocationAvailability.setTextColor(Color.rgb(0, 153, 0));
                    locationOk = true;
                    ivLocation.setImageResource(R.drawable.location_on);
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLocation: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateLocation", e);
        }
    }

    /**
     * One diagnostic pass over the device checks, ending in the diagOk computation.
     */
    private void updateOtherFeatures ()
    {

        updateBatteryLevel();
        updateStorageSpace();
        updateLocation();
        updateFirmware();
        // When BluetoothService has no VIN yet, an empty string is passed as the cached VIN.
        updateVinAfterConnection(BluetoothService.getLastVINValue() == null ? "" : BluetoothService.getLastVINValue().getValue());
        updateBluetoothConnection();
        updateClockTime();

        // With Bluetooth not configured, the engine data must pass. With Bluetooth configured but
        // no device chosen, the engine result is not required. With a device present, it must pass
        // again. Example: Bluetooth configured, no device, location, storage and battery all
        // passed gives diagOk true even though the engine tile is red.
        boolean check = (!Utils.isBluetoothConfig() && engineDataOk) || (Utils.isBluetoothConfig() && device == null) ||
                (Utils.isBluetoothConfig() && device != null && engineDataOk);
        // locationOk, storageOk and batteryOk are set again on each pass, so a later failure
        // clears an earlier pass.
        diagOk = locationOk && storageOk && batteryOk && check;
    }

    /**
     * Compares the value from Utils.StorageAvailable against a threshold of 1024. Testing builds
     * take the threshold from StorageSetting instead. Example: 800 against 1024 fails.
     */
    private void updateStorageSpace ()
    {
        try
        {
            runOnUiThread(() ->
            {
                ImageView iv;
                // Only BuildConfig.IS_TESTING_BUILD decides which threshold applies; the threshold
                // is read again on every pass.
                long size = BuildConfig.IS_TESTING_BUILD ? StorageSetting.INSTANCE.getStorageValue() : 1024;
                long gbAvailable = Utils.StorageAvailable();
                if (gbAvailable < size)
                {
                    tvStorageSpace.setText(getString(R.string.failure));
                    tvStorageSpace.setTextColor(Color.RED);
                    storageOk = false;
                    iv = ivStorage;
                    iv.setImageResource(R.drawable.storage_error);
                }
                else
                {
                    tvStorageSpace.setText(getString(R.string.passed));
                    tvStorageSpace.setTextColor(Color.rgb(0, 153, 0));
                    storageOk = true;
                    iv = ivStorage;
                    iv.setImageResource(R.drawable.storage_ok);
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateStorageSpace: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateStorageSpace", e);
        }
    }

    /**
     * Redraws the VIN from BluetoothService's last value 300 ms after a VIN callback. The delay
     * puts the work on the main looper.
     */
    private void updateVin ()
    {
        try
        {
            // The VIN is read inside the delayed runnable, not when the callback arrives, so a
            // newer VIN stored within the 300 ms is the one shown.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
            {
                if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && !BluetoothService.getLastVINValue().getValue().isEmpty())
                {
                    String msnCode = BluetoothService.getLastVINValue().getValue();
                    // Only a VIN accepted by Utils.validateVin is displayed. Any other non-empty
                    // value shows not available in gray with a dash on the dashboard.
                    if (Utils.validateVin(msnCode))
                    {
                        tvVin.setText(msnCode);
                        tvVinText.setText(String.format("%s: %s", getString(R.string.text_dash_vin), msnCode));
                        tvVinText.setTextColor(Color.WHITE);
                        // The match check only runs once onCreate has finished and before
                        // onDestroy, which is exactly when viewCreationComplete is set.
                        if (viewCreationComplete) VINVerificationKt.isVINMatches(DiagnosticDashboardActivity.this, msnCode);
                    }
                    else
                    {
                        String firstMsg = getString(R.string.not_available);
                        tvVin.setTextColor(Color.GRAY);
                        tvVin.setText(firstMsg);
                        tvVinText.setText(String.format("%s: - ", getString(R.string.text_dash_vin)));
                    }
                }
                else
                {
                    tvVin.setText(getString(R.string.not_available));
                    tvVin.setTextColor(Color.GRAY);
                    tvVinText.setText(String.format("%s: -", getString(R.string.text_dash_vin)));
                }
            }, 300);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateVin: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateVin", e);
        }
    }

    /**
     * Sets the dashboard VIN text and colour during each diagnostic pass. The background is red
     * unless BluetoothService holds a VIN that passes validation, and vinFromCache is used when no
     * VIN object exists at all.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVinAfterConnection (String vinFromCache)
    {
        try
        {
            String msnCode = getString(R.string.not_available);
            // Starts red; it only switches to the normal background when a non-empty VIN passes
            // validateVin.
            int markedColor = ContextCompat.getColor(DiagnosticDashboardActivity.this, R.color.backgroundRed);
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && BluetoothService.getLastVINValue().getValue().length() > 0)
            {
                msnCode = BluetoothService.getLastVINValue().getValue();
                if (Utils.validateVin(msnCode)) markedColor = ContextCompat.getColor(DiagnosticDashboardActivity.this, R.color.backgroundColor);
            }
            String finalMsnCode = msnCode;
            // An existing VIN object with an empty value still takes this branch and shows the not
            // available text. Only a missing VIN object or a null value falls back to
            // vinFromCache.
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null)
            {
                runOnUiThread(() -> tvVinText.setText(String.format("%s: %s ", getString(R.string.text_dash_vin), finalMsnCode)));
            }
            else
            {
                runOnUiThread(() -> tvVinText.setText(vinFromCache));
            }
            int finalMarkedColor = markedColor;
            // The colour and visibility are applied 300 ms later on the main looper, after the
            // text runnable above. Unlike updateVin, the match check here is given vinFromCache
            // and is not gated by viewCreationComplete.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
            {
                tvVinText.setTextColor(finalMarkedColor);
                tvVinText.setVisibility(TextView.VISIBLE);
                VINVerificationKt.isVINMatches(DiagnosticDashboardActivity.this, vinFromCache);
            }, 300);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateVin: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The on flag is not read; the engine tile is rebuilt from the four reading flags.
     */
    @Override
    public void OnEngineState (boolean on)
    {
        updateEngineState();
    }

    /**
     * Null readings are dropped without touching the display. Otherwise the age is judged against
     * the current time in whole seconds, and the engine result is recomputed.
     */
    @Override
    public void OnOdometer (ECMDoubleValue odometer)
    {
        if (odometer == null)
        {
            return;
        }
        // updateLastOdometer's runnable is queued before updateEngineState's, so when the calls
        // come from another thread the combined result sees the new odometerOk.
        updateLastOdometer(odometer, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    /**
     * The running flag is not used. Only the reading and its timestamp decide the RPM tile.
     */
    @Override
    public void OnRPM (ECMDoubleValue rpm, boolean running)
    {
        if (rpm == null)
        {
            return;
        }
        updateLastRPM(rpm, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    /**
     * Speed readings also drive a full device-check pass, so battery, storage, location, firmware,
     * VIN, Bluetooth, the clock and diagOk refresh with each speed update, even when no diagnostic
     * run is active.
     */
    @Override
    public void OnSpeed (ECMDoubleValue speed)
    {
        if (speed == null)
        {
            return;
        }
        // lastSpeed still holds the previous reading here, so updateLastSpeed builds the start
        // angle from it and then stores the new value.
        updateLastSpeed(speed, System.currentTimeMillis() / 1000);
        updateOtherFeatures();
        updateEngineState();
    }

    /**
     * Null readings are ignored. Otherwise the hours tile and the engine result are refreshed
     * using the current time in seconds.
     */
    @Override
    public void OnTotalEngineHours (ECMDoubleValue engineHours)
    {
        if (engineHours == null)
        {
            return;
        }
        updateLastEngineHours(engineHours, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    /**
     * The value passed in is only checked for null. updateVin reads the VIN again from
     * BluetoothService after its delay.
     */
    @Override
    public void OnVIN(ECMStringValue vin)
    {
        if (vin == null)
        {
            return;
        }
        updateVin();
    }

    /**
     * Only the adapter turning off or being off is handled: the GATT connection is closed and the
     * link is shown as failed, which clears the engine flags. Turning on does nothing here.
     */
    @Override
    public void onAdapterStateChanged (int state)
    {
        switch (state)
        {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                BluetoothConnectionManager.closeGattBluetooth();
                updateBluetoothState(false);
                break;
        }
    }

    /**
     * Back is swallowed, so the user can only leave through Continue, Scan or the devices menu.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Builds the screen, reads the launch extras and only then registers the data and Bluetooth
     * listeners, so callbacks never find unassigned views. The first diagnostic run is started by
     * onResume, not here.
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_diagnostic_dashboard);
        setTitle(getString(R.string.diagnostic));
        // Without extras, origin stays null and isFromLogin stays false.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            Bundle bundle = getIntent().getExtras();
            origin = bundle.getString("origin", "principal");
            isFromLogin = bundle.getBoolean("login", false);
        }
        LoadingUI();
        LoadingEvent();
        // Pairs with the removals in onDestroy; this activity is the registered object in both
        // places.
        ECMDataManager.getInstance().addDataListener(this);
        BluetoothConnectionManager.getInstance().addListener(this);

        // Set last so updateVin runs the VIN match check only after the whole setup is done.
        viewCreationComplete = true;
    }

    /**
     * The devices menu exists only when Bluetooth is configured. Returning true shows whatever was
     * inflated, including an empty menu.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        if (Utils.isBluetoothConfig())
        {
            inflater.inflate(R.menu.diagnostic, menu);
        }
        return true;
    }

    /**
     * Unregisters from both managers and resets the VIN verification state so the next screen
     * starts fresh.
     */
    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // Cleared so a delayed updateVin runnable that fires after destruction skips the match
        // check.
        viewCreationComplete = false;
        VINVerificationKt.resetVars();
        ECMDataManager.getInstance().removeDataListener(this);
        BluetoothConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public void onDeviceBonded (BluetoothDevice device)
    {
    }

    /**
     * Only the asset update flag is set; the Bluetooth row changes on the next diagnostic pass or
     * speed reading.
     */
    @Override
    public void onDeviceConnected (BluetoothDevice device)
    {
        Utils.toUpdateAssets(true);
    }

    /**
     * Handled like the adapter turning off: the GATT connection is closed, the link is marked
     * failed with all engine tiles reset, and assets are flagged for update.
     */
    @Override
    public void onDeviceDisconnected (BluetoothDevice device)
    {
        BluetoothConnectionManager.closeGattBluetooth();
        updateBluetoothState(false);
        Utils.toUpdateAssets(true);
    }

    @Override
    public void onDeviceFound (BluetoothDevice device)
    {
    }

    @Override
    public void onDeviceUnbonded (BluetoothDevice device)
    {
    }

    @Override
    public void onDiscoveryFinished ()
    {
    }

    @Override
    public void onDiscoveryStarted ()
    {
    }

    @Override
    public void onNameChanged (BluetoothDevice device, String name)
    {
    }

    /**
     * The devices item opens the device list with origin "diagnostic" and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.DevicesMenu)
        {
            Intent intent = new Intent();
            intent.setClass(this, DeviceListActivity.class);
            intent.putExtra("origin", "diagnostic");
            startActivity(intent);
            finish();
        }

        // Every item is reported as handled, including ids other than DevicesMenu.
        return true;
    }

    @Override
    public void onPause ()
    {
        super.onPause();
    }

    /**
     * Starts a diagnostic run unless one is already active. Called by the swipe gesture, the Test
     * button and onResume.
     */
    @Override
    public void onRefresh ()
    {
        // The spinner turns on before the active-run check, so a swipe during a run still shows
        // it. onPostExecute of the running task turns it off.
        swipeRefreshLayout.setRefreshing(true);
        if (taskControl != null)
        {
            return;
        }

        taskControl = new TaskControl(getString(R.string.doing_automatic_diagnostic));
        taskControl.execute(0);
    }

    /**
     * Each return to the screen runs a fresh diagnostic, since onStop dropped any previous task.
     */
    @Override
    public void onResume ()
    {
        super.onResume();
        // Continue stays disabled until the run's onPostExecute enables it. That happens whether
        // or not the diagnostic passed.
        btnContinue.setEnabled(false);

        onRefresh();
    }

    /**
     * The task is cancelled and dropped before the activity stops, so the next onResume can start
     * a new run instead of being blocked by the old one.
     */
    @Override
    public void onStop ()
    {
        if (taskControl != null)
        {
            taskControl.cancel();
            taskControl = null;
        }
        super.onStop();
    }

    /**
     * Plays the preset speed and RPM needle animations from the anim resources.
     */
    public void startAnimation(float startAngle, float endAngle)
    {
        Animation speedAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_indicator_speed);
        Animation rpmAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_indicator_rpm);
        viewSpeedIndicator.startAnimation(speedAnimation);
        viewRpmIndicator.startAnimation(rpmAnimation);
    }

    /**
     * Swings both needles between 61 and 300 degrees in one second; clk picks the direction.
     */
    public void startRotate(boolean clk)
    {
        Animation rotate;
        if (clk)
        {
            rotate = new RotateAnimation(61f, 300f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        else
        {
            rotate = new RotateAnimation(300f, 61f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setInterpolator(new LinearInterpolator());// requires an interpolator
        rotate.setStartOffset(0);
        rotate.setDuration(1000);                        // rotation speed
        viewRpmIndicator.startAnimation(rotate);
        // One Animation object is shared by both needles, so they move together.
        viewSpeedIndicator.startAnimation(rotate);
    }

    /**
     * Rotates the RPM needle about its centre from startAngle to endAngle in one second. With
     * infinite repeats and the default restart mode, it jumps back to startAngle every second
     * until a new animation replaces it.
     */
    public void startRotateRpm(float startAngle, float endAngle)
    {
        Animation rotate = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Repeats until the next RPM reading starts a replacement animation on the same view.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());// requires an interpolator
        rotate.setStartOffset(0);
        rotate.setDuration(1000);                        // rotation speed
        viewRpmIndicator.startAnimation(rotate);
    }

    /**
     * Same sweep as startRotateRpm, applied to the speed needle, with infinite one-second repeats
     * until the next speed reading replaces it.
     */
    public void startRotateSpeed(float startAngle, float endAngle)
    {
        Animation rotate = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());// requires an interpolator
        rotate.setStartOffset(0);
        rotate.setDuration(1000);                        // rotation speed
        viewSpeedIndicator.startAnimation(rotate);
    }

    /**
     * Background runner for the diagnostic loop. It shares diagOk, taskControl and the views with
     * the activity, and hands control back through onPostExecute, which re-enables Continue and
     * stops the spinner.
     */
    public class TaskControl extends AsyncTaskExecutorService<Integer, Void, Integer>
    {
        private final int action;

        public TaskControl(String message)
        {
            action = 0;
        }

        /**
         * Returns its parameter unchanged; callers only rely on onPostExecute running.
         */
        @Override
        public Integer doInBackground(Integer param)
        {
            try
            {
                // Retry the diagnostic up to 10 times, once per second, until it passes
                for (int i = 0; i < 10 && !diagOk; i++)
                {
                    doDiagnostic();

                    // The sleep follows every pass, including one that has just passed, so even a
                    // first-pass success takes about a second. A run that never passes lasts about
                    // ten seconds plus the work.
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        ApolloLogger.getInstance().e(TAG, "TaskControl.doInBackground", e);
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".TaskControl.doInBackground: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "TaskControl.doInBackground", e);
            }
            // Errors escaping the loop are logged and reported, and the parameter is still
            // returned so onPostExecute runs as usual.
            return param;
        }

        /**
         * Re-enables Continue whether or not diagOk is true, and stops the refresh spinner.
         */
        @Override
        public void onPostExecute(Integer result)
        {
            // If onStop has dropped this task, or a newer one has replaced it, the newer reference
            // is left alone and only the UI is reset.
            if (taskControl == this)
            {
                taskControl = null;
            }
            // After any finished run, the user can press Continue even if some checks failed.
            btnContinue.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Keeps the screen on from the start of the run so the device does not sleep during the
         * diagnostic passes.
         */
        @Override
        public void onPreExecute()
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
