/*
 * Lists the active driver's shipments and lets the driver add one through a dialog. When no active
 * driver exists, onCreate sends the user to login; otherwise onCreate and then onResume both run
 * InitUI, LoadingUI and LoadingEvent. That order matters because LoadingEvent uses the list and
 * views the other two fill in. The add dialog shares the calendar, the isStartDate flag and the
 * start and end millis with onDateSet and onTimeSet, which chain a date picker into a time picker.
 * Saving validates the fields, builds a Shipment, stores it, queues it for transfer and reloads
 * the list.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import helios.hos.adapters.VsShipmentsAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.Shipment;

import services.ApolloLogger;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * The activity is the listener for both picker types, so the start and end fields share one
 * callback pair; isStartDate decides which field a picked time goes to.
 */
public class VsShipmentsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private static final String TAG = VsShipmentsActivity.class.getName();

    public static final int DEFAULT_VALUE = 0;

    /**
     * Stays null if onCreate redirected to login before any layout was set, which is why onDestroy
     * checks it.
     */
    private @Nullable
    RecyclerView rvShipments;
    private VsShipmentsAdapter vsShipmentsAdapter;
    private MaterialButton mbBack, mbNewShipment;
    private AlertDialog alertDialog;
    /**
     * Created fresh in the driver's time zone each time the add dialog opens, and changed in place
     * by onDateSet and onTimeSet; both date fields share it, so a picker opens at whatever was
     * last picked.
     */
    private Calendar calendar;
    /**
     * Set by the tapped date field's click listener and read in onTimeSet to choose the target
     * field.
     */
    private boolean isStartDate;
    /**
     * Epoch milliseconds for the dialog's chosen range; they are divided by 1000 into seconds when
     * the shipment is built.
     */
    private long startDateLong, endDateLong;
    private TextInputLayout tilStartDate, tilEndDate, tilShipper, tilDocNumber, tilCommodity, tilComments;

    private List<Shipment> shipments;
    private Driver activeDriver;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language LocaleManager selects.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme provides no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.shipments);

        // Must be registered during onCreate, before the activity starts; the result is ignored
        // because the user only returns from a system settings screen.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {});
        activeDriver = MySingleton.getInstance().getActiveDriver();

        // The cleared task leaves no earlier screen to go back to from login.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.push_out_right);
        } else {
            setContentView(R.layout.activity_vs_shipments);
            InitUI();
            LoadingUI();
            LoadingEvent();
            // Asks for permission to schedule exact alarms only on Android 13 and higher
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // When exact alarms are not yet allowed, opens the system screen where the user
                // can grant that permission.
                if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    launcher.launch(intent);
                }
            }
        }
    }

    /**
     * The parameters are year, zero-based month and day of month; only the date is replaced, and
     * the time picker opens at the calendar's current hour and minute in 12-hour mode.
     */
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        calendar.set(i, i1, i2);
        TimePickerDialog timePickerDialog = new TimePickerDialog(VsShipmentsActivity.this,
                VsShipmentsActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        timePickerDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rvShipments != null) {
            rvShipments.setAdapter(null);
        }
        // Clears the flag that onPause and onResume set to true.
        MySingleton.getInstance().setFlagStartActivity(false);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow behaves like back, though the call still falls through to super.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // Reloads shipments, rebinds views and builds a new adapter on every resume; on first
        // launch this repeats the work onCreate just did.
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    @SuppressLint("SimpleDateFormat")
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        // Only hour and minute change; seconds and milliseconds remain from when the dialog
        // opened, and they are carried into the saved millis.
        calendar.set(Calendar.HOUR_OF_DAY, i);
        calendar.set(Calendar.MINUTE, i1);

        // Uses a 12-hour clock with an AM/PM marker; the time zone is copied so the text shows the
        // driver's zone rather than the device's.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        String date = simpleDateFormat.format(calendar.getTime());

        // Defaults to the end field and switches to the start field only when the start field
        // opened the picker.
        TextInputLayout tilDate = tilEndDate;
        if (isStartDate) {
            startDateLong = calendar.getTimeInMillis();
            tilDate = tilStartDate;
        } else {
            endDateLong = calendar.getTimeInMillis();
        }
        Objects.requireNonNull(tilDate.getEditText()).setText(date);
    }

    private void InitUI() {
        // Reads the driver from the singleton rather than the activeDriver field; "DESC" is passed
        // so the list comes back in descending order.
        shipments = ShipmentBL.GetShipments(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "DESC");
    }

    private void LoadingEvent() {
        // With a null list the adapter is not rebuilt and the view keeps its previous content, but
        // the buttons are still wired.
        if(shipments != null) {
            vsShipmentsAdapter = new VsShipmentsAdapter(shipments, this);
            Objects.requireNonNull(rvShipments).setHasFixedSize(true);
            rvShipments.setLayoutManager(new LinearLayoutManager(this));
            rvShipments.setAdapter(vsShipmentsAdapter);
        }

        // setOnClickListener replaces the previous listener, so repeated calls from onResume or
        // after a save do not stack handlers.
        mbBack.setOnClickListener(view -> onBackPressed());

        mbNewShipment.setOnClickListener(view -> ShowAlertDialogAddShipment());
    }

    private void LoadingUI() {
        rvShipments = findViewById(R.id.rvShipments);
        mbBack = findViewById(R.id.mbBack);
        mbNewShipment = findViewById(R.id.mbNewShipment);
    }

    private void ShowAlertDialogAddShipment() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        // Resets the selection to the current moment in the driver's time zone, discarding any
        // earlier pick.
        calendar = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        calendar.setTimeInMillis(System.currentTimeMillis());
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        View view = getLayoutInflater().inflate(R.layout.dialog_vs_create_shipment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        // Not cancelable, so only Cancel or a successful save closes the dialog.
        builder.setView(view)
                .setCancelable(false);

        tilStartDate = view.findViewById(R.id.tilStartDate);
        tilEndDate = view.findViewById(R.id.tilEndDate);
        tilShipper = view.findViewById(R.id.tilShipper);
        tilDocNumber = view.findViewById(R.id.tilDocNumber);
        tilCommodity = view.findViewById(R.id.tilCommodity);
        tilComments = view.findViewById(R.id.tilComments);

        // Both fields start at the same instant, so the start-before-end check fails until the end
        // is moved later.
        Objects.requireNonNull(tilStartDate.getEditText()).setText(simpleDateFormat.format(calendar.getTime()));
        startDateLong = calendar.getTimeInMillis();
        Objects.requireNonNull(tilEndDate.getEditText()).setText(simpleDateFormat.format(calendar.getTime()));
        endDateLong = calendar.getTimeInMillis();

        Objects.requireNonNull(tilStartDate.getEditText()).setOnClickListener(view1 -> {
            isStartDate = true;
            // Records the calendar's current value before the picker opens; onTimeSet overwrites
            // it once a time is chosen.
            startDateLong = calendar.getTimeInMillis();

            DatePickerDialog datePickerDialog = new DatePickerDialog(VsShipmentsActivity.this,
                    VsShipmentsActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            datePickerDialog.show();
        });

        Objects.requireNonNull(tilEndDate.getEditText()).setOnClickListener(view1 -> {
            isStartDate = false;
            endDateLong = calendar.getTimeInMillis();

            DatePickerDialog datePickerDialog = new DatePickerDialog(VsShipmentsActivity.this,
                    VsShipmentsActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            datePickerDialog.show();
        });

        MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
        mbCancel.setOnClickListener(view1 -> alertDialog.dismiss());

        MaterialButton mbSave = view.findViewById(R.id.mbSave);
        mbSave.setOnClickListener(view1 -> {
            // Clears earlier errors so that only the rule failing on this attempt is shown.
            tilStartDate.setError("");
            tilEndDate.setError("");
            tilDocNumber.setError("");
            tilShipper.setError("");
            tilCommodity.setError("");
            tilComments.setError("");

            try {
                // Only the first failing rule is reported: start empty, end empty, start not
                // before end, then the identifiers. A shipment needs a doc number, or both shipper
                // and commodity. With all three blank the error goes on the doc number; with doc
                // and shipper blank it goes on shipper; with doc and commodity blank it goes on
                // commodity. Equal start and end, such as both at 10:00, fail the third rule on
                // the end field.
                TextInputLayout tilValidation = null;
                String errorText = "";
                if(Objects.requireNonNull(tilStartDate.getEditText()).getText().toString().isEmpty()) {
                    tilValidation = tilStartDate;
                    errorText = getString(R.string.please_provide_start_date);
                } else if(Objects.requireNonNull(tilEndDate.getEditText()).getText().toString().isEmpty()) {
                    tilValidation = tilEndDate;
                    errorText = getString(R.string.please_provide_end_date);
                } else if(startDateLong >= endDateLong){
                    tilValidation = tilEndDate;
                    errorText = getString(R.string.validate_date_shipment);
                } else if(Objects.requireNonNull(tilDocNumber.getEditText()).getText().toString().isEmpty() &&
                        Objects.requireNonNull(tilShipper.getEditText()).getText().toString().isEmpty() &&
                        Objects.requireNonNull(tilCommodity.getEditText()).getText().toString().isEmpty()) {
                    tilValidation = tilDocNumber;
                    errorText = getString(R.string.please_provide_shipment_number);
                } else if(Objects.requireNonNull(tilDocNumber.getEditText()).getText().toString().isEmpty() &&
                        Objects.requireNonNull(tilShipper.getEditText()).getText().toString().isEmpty()) {
                    tilValidation = tilShipper;
                    errorText = getString(R.string.please_provide_shipper);
                } else if(Objects.requireNonNull(tilDocNumber.getEditText()).getText().toString().isEmpty() &&
                        Objects.requireNonNull(tilCommodity.getEditText()).getText().toString().isEmpty()) {
                    tilValidation = tilCommodity;
                    errorText = getString(R.string.please_provide_commodity);
                }

                if(tilValidation != null) {
                    tilValidation.setError(errorText);
                    return;
                }

                Driver activeDriver = this.activeDriver;
                if(activeDriver == null) {
                    Toast.makeText(this, getString(R.string.shipment_not_saved), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Under a Mexico rule set, comments become mandatory.
                if(Utils.isMexico(activeDriver.getRuleSet()) &&
                        Objects.requireNonNull(tilComments.getEditText()).getText().toString().length() == 0) {
                    tilComments.setError(getString(R.string.error_description_empty));
                    return;
                }

                // Seconds since the epoch; the same value is used for the timestamp, last-modified
                // and original timestamp.
                long currentTimeStamp = System.currentTimeMillis()/1000;
                Shipment shipment = new Shipment();
                shipment.setMobileId(MySingleton.getInstance().getMobileId());
                shipment.setHosClientId(this.activeDriver.getHosClientId());
                shipment.setHosDriverId(this.activeDriver.getHosDriverId());
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                // Uses 0 as the co-driver id when no co-driver is set.
                shipment.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                shipment.setTimestamp(currentTimeStamp);

                // Fills the shipment's vehicle profile fields through EventBL before the location
                // and odometer are added.
                EventBL.SetVehicleProfileInfo(shipment, true);

                GPSLocation location = Utils.GetGPSLocation();
                shipment.setCity(location.getCity());
                shipment.setState(location.getState());
                shipment.setLatitude(String.valueOf(location.getLatitude()));
                shipment.setLongitude(String.valueOf(location.getLongitude()));

                shipment.setVehicleMiles(Utils.GetLastReadOdometer());

                // Integer division truncates, e.g. 1700000000999 ms becomes 1700000000 s.
                shipment.setStartTimeStamp(startDateLong/1000);
                shipment.setEndTimeStamp(endDateLong/1000);
                shipment.setShipperName(Objects.requireNonNull(tilShipper.getEditText()).getText().toString());
                shipment.setShipmentNumber(Objects.requireNonNull(tilDocNumber.getEditText()).getText().toString());
                shipment.setCommodity(Objects.requireNonNull(tilCommodity.getEditText()).getText().toString());
                shipment.setDescription(Objects.requireNonNull(tilComments.getEditText()).getText().toString());
                shipment.setLastModified(currentTimeStamp);
                // Enum ordinals are stored, so reordering the constants of HeaderType or
                // ShipmentAction would change the stored meaning.
                shipment.setType(Core.HeaderType.SHIPMENT.ordinal());
                shipment.setOriginalTimeStamp(currentTimeStamp);
                shipment.setAction(Core.ShipmentAction.INSERT.ordinal());
                shipment.setShipmentDeliveryStatus("Loading");

                // Stored locally first, then queued for transfer with the same object.
                ShipmentBL.AddShipment(shipment);
                ShipmentBL.AddShipmentToTransfer(shipment);

                Toast.makeText(this, getString(R.string.shipment_saved), Toast.LENGTH_SHORT).show();
                // Reloads from storage and rebuilds the adapter so the new shipment appears before
                // the dialog closes.
                InitUI();
                LoadingEvent();
                alertDialog.dismiss();

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mbSave.setOnClickListener: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
                Toast.makeText(this, getString(R.string.shipment_not_saved), Toast.LENGTH_SHORT).show();
            }
        });

        // Kept in a field so the Cancel and Save handlers, onPause and onDestroy can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }
}
