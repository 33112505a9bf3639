/*
 * Lets a driver add a new duty-status event to the log or change an existing one, then saves it
 * through EventBL. onCreate picks the mode from the intent: with an "event" extra it fills the
 * form from that event and its neighbours (initEditUI), otherwise from the previous event or the
 * vehicle profile (initAddUI). The fields before, next, startCalendar, tractorSelected and
 * trailersSelected are shared state: the date and time pickers, the asset pickers and the location
 * search update them, and the confirm button reads them. Confirm runs editEvent and then addEvent
 * for an edit, or goes straight to addEvent for a new event. addEvent validates, asks
 * EditLogController.checkFromApp for a status code, and on 200 hands off to createEvent or
 * updateEvent; their confirm steps persist the event and may start AdjusterTaskController, whose
 * onAdjustedTask callback finishes the activity with RESULT_OK.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.BluetoothConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IUpdateLocationSelected;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The three interfaces are the callback routes back into this screen: IDelegateDatePicker receives
 * the picked start date and time, IDelegateAdjusterTaskControl is told when the accumulator
 * adjustment has finished, and IUpdateLocationSelected receives the result of the location search
 * dialog.
 */
public class EditLogActivity extends MyActivity implements IDelegateDatePicker, IDelegateAdjusterTaskControl, IUpdateLocationSelected {

    private static final String TAG = "EditLogActivity";
    /**
     * editEvent sets these three flags on each confirm. addEvent reads
     * shouldKeepEventSourceAsOriginal, which is true only when the edited event's origin was
     * ASSUMED_FROM_UNIDENTIFIED_DRIVER and only its location changed; the saved event then keeps
     * that origin.
     */
    private boolean didChangeLocationOnly;
    private boolean isOriginalEventAssumedFromUnidentified;
    private boolean shouldKeepEventSourceAsOriginal;
    /**
     * These three flags are static, so their values outlive the activity instance. editEvent
     * assigns them, and the add path clears them before addEvent reads them for a new event.
     */
    private static boolean isLocationUpdated = false;
    private static boolean isDateUpdated = false;
    private static boolean isStatusUpdated = false;
    /**
     * editEvent computes these change flags by comparing the form with currentEvent. In add mode
     * it never runs, so they keep their false defaults. The tractor and trailer flags are
     * reassigned only when a selection exists, so otherwise they keep the value from an earlier
     * confirm in the same activity.
     */
    private boolean isRemarkUpdated = false;
    private boolean isReasonChange = false;
    private boolean isOdometerUpdated = false;
    private boolean isTractorUpdated = false;
    private boolean areTrailersUpdated = false;
    /**
     * True only when the remark changed and location, status, date and odometer did not. addEvent
     * then gives the new event the existing HosEventId, and the driving clone loop in addEvent is
     * skipped.
     */
    private boolean isRemarkOnlyUpdated = false;
    /**
     * Set to true by initEditUI and updateOdometer. While it is true, addEvent copies the ECM data
     * type from currentEvent when one exists.
     */
    private boolean ifManualEvent = false;

    private Driver driver;
    private VehicleProfile vehicleProfile;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * The driver's time zone, set in onCreate. The start calendar and both formatters use it, so
     * the dates and times shown follow the driver's zone rather than the device's.
     */
    private TimeZone timeZone;
    private Spinner spReason;
    private LinearLayout llReasonStatus;

    private Spinner statusesSpinner;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private TextView tvElapsedTime;
    private TextView tvOdometerLabel;
    private TextView tvDrivenMilesLabel;
    private EditText etOdometer;
    private EditText etDistanceUnit;
    private TextView tvDrivenMiles;
    private EditText etLocation;
    private EditText etTextAreaReason;
    private Button confirmChangesButton;
    private LinearLayout endDateTimeLinearLayout;
    private LinearLayout llDrivenMiles;
    private TextView elapsedTimeTitle;

    private ImageView ivSearchLocation;
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    private ImageView ivSearchTractor;
    private ImageView ivSearchTrailers;
    /**
     * startCalendar holds the start time being entered; its milliseconds divided by 1000 become
     * the event timestamp in seconds. Only initEditUI creates endCalendar. In add mode it stays
     * null, and updateTimeElapsed reads it only while the elapsed-time view is visible, which
     * initAddUI hides.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Backs the status spinner, so a status's index here is its spinner position. initEditUI
     * relies on this when it calls setSelection with indexOf.
     */
    private List<String> statusList;
    /**
     * currentEvent is the event being edited and is null in add mode. before and next are the
     * neighbouring events that EventBL finds around the start time. A date or time pick that
     * passes validation reloads before.
     */
    private Event currentEvent;
    private Event before;
    private Event next;
    /**
     * Seconds, not milliseconds, taken from the "startTimeStamp" and "endTimeStamp" intent extras.
     * Zero means the extra was absent, and initAddUI then falls back to the current time.
     */
    private long startTimestampLogbook = 0;
    private long endTimestampLogbook = 0;

    /**
     * The assets attached to the saved event through EventBL.UpdateEventTractorAndTrailers.
     * updateAsset fills them from the event, the previous event or the vehicle profile, and
     * onActivityResult overwrites them with the picker results.
     */
    private Asset tractorSelected;
    private List<Asset> trailersSelected;

    /**
     * With no active driver, the screen cannot build anything. The flags clear the task so that
     * LoginActivity becomes its only activity. finish does not stop onCreate, so onCreate returns
     * on its own right after this call.
     */
    private void checkLogout() {
        if (this.driver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Binds the views that both modes share and wires the status spinner and the location search.
     * It must run before initAddUI or initEditUI, because they write into these views.
     */
    private void initUI() {
        statusesSpinner = findViewById(R.id.spStatus);
        // Keeps the waiting-time reason in the remark in step with the status. The listener also
        // runs for selections made in code, such as setSelection in initEditUI, so a remark loaded
        // from an event can gain or lose the reason without the user touching it.
        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String strinStatus = String.valueOf(statusesSpinner.getSelectedItem());
                String reason = getString(R.string.waiting_time);
                String prevRemark = etTextAreaReason.getText().toString();
                String newRemark = prevRemark;
                // ON-WT is in statusList only for the rulesets that fillStatusSpinner checks, so
                // for other drivers this branch can only remove the reason.
                if (strinStatus.equals("ON-WT")) {
                    // Add reason if needed
                    if (!prevRemark.contains(reason)) {
                        if (prevRemark.length() > 0) {
                            newRemark = reason + "," + prevRemark;
                        } else {
                            newRemark = reason;
                        }
                    }
                } else {
                    // Delete reason if not needed
                    if (prevRemark.contains(reason)) {
                        // Drops every comma-separated part equal to the reason and keeps the rest
                        // in order.
                        newRemark = createRemarkForNotONWT(prevRemark, reason);
                    }
                }
                etTextAreaReason.setText(newRemark);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        startDateRelativeLayout = findViewById(R.id.rl_start_date);
        startTimeRelativeLayout = findViewById(R.id.rl_start_time);
        tvStartDate = findViewById(R.id.tvPickStartDate);
        tvStartTime = findViewById(R.id.tvPickStartTime);
        tvEndDate = findViewById(R.id.tvPickEndDate);
        tvEndTime = findViewById(R.id.tvPickEndTime);
        tvElapsedTime = findViewById(R.id.tvTimeElapsed);
        tvOdometerLabel = findViewById(R.id.tvOdometerLabel);
        etOdometer = findViewById(R.id.etOdometer);
        // A single space rather than empty text, so addEvent's isEmpty check does not reject a
        // form where no odometer reading was shown. Utils.isNumeric decides whether the text
        // parses; if it does not, the miles value stays 0.
        etOdometer.setText(" ");
        etDistanceUnit = findViewById(R.id.etDistanceUnit);
        tvDrivenMiles = findViewById(R.id.tvDrivenMiles2);
        tvDrivenMilesLabel = findViewById(R.id.tvDrivenMilesLabel);
        llDrivenMiles = findViewById(R.id.llDrivenMiles);
        etLocation = findViewById(R.id.etLocation);
        etTextAreaReason = findViewById(R.id.etReasonTextArea);
        confirmChangesButton = findViewById(R.id.btConfirmChanges);
        endDateTimeLinearLayout = findViewById(R.id.llEndDateTime);
        elapsedTimeTitle = findViewById(R.id.tv_time_elapsed_title);
        // Unit code 1 shows miles and any other code shows kilometers. The conversions elsewhere
        // in this class run only for code 2.
        etDistanceUnit.setText(getString((driver != null && driver.getDistanceUnitCode() == 1) ? R.string.miles : R.string.kilometers));
        etTractorNumber = findViewById(R.id.etTractorNumber);
        etTrailerNumbers = findViewById(R.id.etTrailerNumbers);
        ivSearchTractor = findViewById(R.id.ivSearchTractor);
        ivSearchTrailers = findViewById(R.id.ivSearchTrailers);

        if (MySingleton.getInstance().isNightModeEnabled()) {
            etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
        }

        ivSearchLocation = findViewById(R.id.ivSearchLocation);
        // Shows a loading dialog and then the location search dialog, with this activity as the
        // callback. OnLocationSelected and CancelLocationSelected both hide the dialog again.
        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG, "ivSearchLocation::onClick");
                etLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(EditLogActivity.this, EditLogActivity.this.getString(R.string.text_loading_geolocations), true);
                String title = EditLogActivity.this.getString(R.string.text_hin_search_location);
                Utils.ShowLocationAlert(title, "", 0, 0, driver, EditLogActivity.this, EditLogActivity.this);
            }
        });
    }

    /**
     * Wires the start date, start time and confirm handlers. The handlers read startCalendar and
     * currentEvent only when clicked, so the mode-specific init must have set them first.
     */
    private void initEvents() {
        setStartDateEvent();
        setStartTimeEvent();
        setConfirmChangesEvent();
    }

    /**
     * Sets up the form for a new event. before is the event preceding the logbook start time when
     * one was passed, or preceding now, both in seconds. The end time, elapsed time, driven miles
     * and reason rows are hidden because a new event has no end yet.
     */
    private void initAddUI() {
        before = EventBL.GetBefore(driver.getHosDriverId(), startTimestampLogbook > 0 ? startTimestampLogbook : System.currentTimeMillis() / 1000);
        endDateTimeLinearLayout.setVisibility(View.GONE);
        tvElapsedTime.setVisibility(View.GONE);
        elapsedTimeTitle.setVisibility(View.GONE);
        llDrivenMiles.setVisibility(View.GONE);
        llReasonStatus.setVisibility(View.GONE);

        fillStatusSpinner();
        createSearchAsset();
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);
        if (startTimestampLogbook > 0) {
            startCalendar.setTimeInMillis(startTimestampLogbook * 1000);
        }
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        String location = Utils.getGeoLocation();
        etLocation.setText(location);
        // onCreate calls initAddUI only when currentEvent is null, so the else branch runs here
        // and the location stays editable with the search icon shown.
        if (this.currentEvent!=null && Utils.isLatLongAutomatic(this.currentEvent.getLatitude(), this.currentEvent.getLongitude())) {
            etLocation.setEnabled(false);
            ivSearchLocation.setVisibility(View.GONE);
        }else{
            etLocation.setEnabled(true);
            ivSearchLocation.setVisibility(View.VISIBLE);
        }
        tvOdometerLabel.setText(getString(R.string.manual_odometer));

        // The odometer is display-only here. updateOdometer fills it from the previous driving
        // span when a Bluetooth device is connected.
        etOdometer.setEnabled(false);
        etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
        // Both calls read before, and updateOdometer also reads startCalendar, so they must come
        // after those are set above.
        updateOdometer();
        updateAsset();
    }

    /**
     * Fills the form from currentEvent and its neighbours, then decides which controls may change.
     * The lock rules run in sequence and later ones override earlier ones.
     */
    @SuppressLint("ResourceAsColor")
    private void initEditUI() {

        // The neighbours of the event being edited. editEvent later requires both of them and a
        // new start strictly between their timestamps.
        before = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
        next = EventBL.GetAfter(driver.getHosDriverId(), currentEvent.getTimestamp());

        fillStatusSpinner();
        fillReasonStatusSpinner();
        createSearchAsset();
        // The spinner position is found by looking up the event's duty status in statusList, so
        // this must follow fillStatusSpinner.
        statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(currentEvent)));

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);
        startCalendar.setTimeInMillis(currentEvent.getTimestamp() * 1000);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        etLocation.setText(currentEvent.getLocation());
        // When Utils.isLatLongAutomatic accepts the event's coordinates, the location text cannot
        // be typed over and the search icon is hidden.
        if (this.currentEvent!=null && Utils.isLatLongAutomatic(this.currentEvent.getLatitude(), this.currentEvent.getLongitude())) {
            etLocation.setEnabled(false);
            ivSearchLocation.setVisibility(View.GONE);
        }else{
            etLocation.setEnabled(true);
            ivSearchLocation.setVisibility(View.VISIBLE);
        }
        etOdometer.setEnabled(false);
        ifManualEvent = true;

        // The event's stored reading is shown only while a Bluetooth device is connected. It is
        // stored in miles and converted for unit code 2: for example, 100 miles shows as about
        // 160.9 km. A reading of 0 or less leaves the placeholder space set in initUI.
        if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            double miles = currentEvent.getVehicleMiles();
            if (driver != null){
                if(driver.getDistanceUnitCode() == 2){
                    miles = Utils.ConvertMilesToKm(currentEvent.getVehicleMiles());
                }
            }
            if (miles > 0.0) {
                etOdometer.setText(String.valueOf(miles));
            }
            tvOdometerLabel.setText(getString(R.string.manual_odometer));
        }else{
            etOdometer.setText(" ");
        }

        // The system or user error reason is taken out of the remark shown to the driver, because
        // spReason carries it instead. UpdateNewEventDrivingWithReason adds it back on save when
        // that option is selected.
        String strToReplace = getString(R.string.text_system_or_user_error);
        String currentRemark = currentEvent.getRemark();
        etTextAreaReason.setText(Utils.RemoveReasonFromRemark(currentRemark, strToReplace));
        // This compares the raw new status case-insensitively, while other checks use
        // EventBL.GetNewDutyStatus.
        boolean isDrivingEvent = currentEvent.getNewDriverStatus().equalsIgnoreCase("D");
        int currentEventOrigin = currentEvent.getEventOrigin();
        boolean isEventRecordedAutomatically = (currentEventOrigin == EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        boolean isEventAssumedFromUnidentified =(currentEventOrigin == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());

        // Driving that was recorded automatically or assumed from an unidentified driver keeps its
        // status and start time. The else branch re-enables only the date and time rows; the
        // status spinner keeps its current enabled state.
        if ((isDrivingEvent && (isEventRecordedAutomatically || isEventAssumedFromUnidentified) )) {
            ApolloLogger.getInstance().d(TAG, "Disabling Status dropdown and Start Date.");
            statusesSpinner.setEnabled(false);
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }else{
            ApolloLogger.getInstance().d(TAG, "Enabling Status dropdown and Start Date.");
            startDateRelativeLayout.setEnabled(true);
            startTimeRelativeLayout.setEnabled(true);
        }


        boolean isAllFleetilla = Utils.isAllFleetillaConfig();
        boolean isAutomaticRecordedEvent = EventBL.isEventDrivingAutomatic(currentEvent);
        boolean isEventBeforeExemptionMode = EventBL.isEventBeforeExemptionMode(currentEvent);

        // A second lock on status, date and time, applied for automatic driving, the all-Fleetilla
        // configuration, or an event from before exemption mode. It can override the enabling done
        // just above.
        if (currentEvent != null && (isAutomaticRecordedEvent || isAllFleetilla || isEventBeforeExemptionMode)) {
            statusesSpinner.setEnabled(false);
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        // This local copy shadows the field. If the previous event is driving under the
        // all-Fleetilla configuration, only the start date and time are locked.
        Event before = this.before;
        if (before != null && "D".equals(EventBL.GetNewDutyStatus(before))
                && isAllFleetilla) {
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        // This runs last, so for flavours with full permission it re-enables every control locked
        // above, except for events from before exemption mode.
        if (Utils.isFlavorAllowToUseAllPermission() && !isEventBeforeExemptionMode) {
            statusesSpinner.setEnabled(true);
            startDateRelativeLayout.setEnabled(true);
            startTimeRelativeLayout.setEnabled(true);
        }


        // endCalendar defaults to now and takes next's timestamp when a following event exists.
        // Elapsed time therefore runs either to the next event or to the present moment.
        endCalendar = Calendar.getInstance();
        if (next != null) {
            endCalendar.setTimeInMillis(next.getTimestamp() * 1000);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));
            String currentStatus = EventBL.GetNewDutyStatus(currentEvent);
            // && binds tighter than ||, so the row is hidden unless the status is D, PU or YM and
            // next reports more than 0 driven miles. Example: status SB hides it, and so does
            // status D with 0 driven miles.
            if (!"D".equals(currentStatus) && !"PU".equals(currentStatus) &&
                    !"YM".equals(currentStatus) || !(next.getDrivenMiles() > 0)) {
                llDrivenMiles.setVisibility(View.GONE);
            } else {
                double miles = next.getDrivenMiles();
                String milesUnit = getString(R.string.miles);
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    miles = Utils.ConvertMilesToKm(miles);
                    milesUnit = getString(R.string.kilometers);
                }
                // The distance is rounded to a whole number. For example, 62.4 miles with unit
                // code 2 becomes about 100.4 km and shows as 100.
                tvDrivenMiles.setText(String.valueOf(Math.round(miles)));
                tvDrivenMilesLabel.setText(getString(R.string.driven_distance, milesUnit));

            }
            tvElapsedTime.setText(Utils.FormatDateToString(currentEvent.getTimestamp(), this.next.getTimestamp(), "h", "m"));
        } else {
            llDrivenMiles.setVisibility(View.GONE);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));
            tvElapsedTime.setText(Utils.FormatDateToString(currentEvent.getTimestamp(), endCalendar.getTimeInMillis() / 1000, "h", "m"));
        }
        updateAsset();
    }

    /**
     * Both search icons show a loading dialog before opening the picker. onActivityResult hides it
     * when the picker returns, whatever the result.
     */
    private void createSearchAsset() {
        ivSearchTractor.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), true);
            StartSelectTractorActivity();
        });

        ivSearchTrailers.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), true);
            StartSelectTrailerActivity();
        });

    }

    /**
     * The seven base statuses are always listed in the same order, so their positions are fixed.
     * ON-WT is appended last for the asphalt, oversized, oilfield and oilfield Canada rulesets.
     */
    private void fillStatusSpinner() {
        statusList = new ArrayList<>();
        statusList.add("ON");

        statusList.add("OFF");

        statusList.add("SB");

        statusList.add("PS");

        statusList.add("YM");

        statusList.add("PU");

        statusList.add("D");

        if (Utils.isAsphalt(driver.getRuleSet())|| Utils.isOversized(driver.getRuleSet()) ||
            Utils.isOilfield(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet())) {
            statusList.add("ON-WT");
        }

        ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusList);
        statusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(statusArrayAdapter);
    }

    /**
     * The reason row is shown only for automatically recorded driving events. The two options
     * carry ids 0 (none) and 1 (system or user error). editEvent compares the selected item id
     * with the event's ClientData1 to detect a reason change.
     */
    private void fillReasonStatusSpinner() {
        if(currentEvent!=null && EventBL.isEventDrivingAutomatic(currentEvent)){
            llReasonStatus.setVisibility(View.VISIBLE);
        }else{
            llReasonStatus.setVisibility(View.GONE);
        }
        ArrayList<KeyValue> listReasons = new ArrayList<KeyValue>();
        listReasons.add(new KeyValue(0,getString(R.string.text_remark_none)));
        listReasons.add(new KeyValue(1,getString(R.string.text_system_or_user_error)));
        KeyValueSpinner adapter = new KeyValueSpinner(this, listReasons);
        spReason.setAdapter(adapter);
        // The selection is posted to run after the spinner has processed its new adapter. Option 1
        // is preselected only when ClientData1 is 1 on an automatic driving event. Any failure is
        // reported to Crashlytics and logged, and it does not stop the screen.
        spReason.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(currentEvent!=null && currentEvent.getClientData1()==1 && EventBL.isEventDrivingAutomatic(currentEvent)){ //System or user error
                        spReason.setSelection(1);
                    }else{
                        spReason.setSelection(0);
                    }
                }catch (Exception ex){
                    Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.fillReasonStatusSpinner: ",ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception",ex);
                }
            }
        });
    }

    /**
     * Fills the display-only odometer for a new event. The value is found only when the previous
     * event is driving: the last event for the same tractor between that event and the chosen
     * start time supplies the reading, provided it is positive and higher than the previous
     * event's reading.
     */
    private void updateOdometer() {
        try {
            double miles = 0.0;
            Event before = this.before;
            // A missing previous event is treated as OFF, which skips the driving lookup and
            // leaves miles at 0.
            if (before == null) {
                // A missing previous event is replaced here by a bare OFF event. The field keeps
                // its null, so validateEvent and updateAsset still see that there is no previous
                // event.
                before = new Event();
                before.setNewDriverStatus("OFF"); //Default status for no prev event.
            }
            if (before != null) {
                ifManualEvent = true;
                if ("D".equalsIgnoreCase(before.getNewDriverStatus())) {
                    List<Event> events = EventBL.GetIntermediateEventsByTimestampsAndTractor(driver.getHosDriverId(), before.getTimestamp(), startCalendar.getTimeInMillis() / 1000, before.getTractorNumber(), before.getTractorVin());
                    // Example: the previous driving event reads 1000 and the last intermediate
                    // event reads 1050, so 1050 is used. If the last one reads 1000 or less, miles
                    // stays 0.
                    if (events != null && events.size() > 0 && events.get(events.size() - 1).getVehicleMiles() > before.getVehicleMiles()) {
                        if(events.get(events.size() - 1).getVehicleMiles() > 0){
                            miles = events.get(events.size() - 1).getVehicleMiles();
                        }
                    }
                }
            }
            tvOdometerLabel.setText(getString(R.string.manual_odometer));
            etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
            etOdometer.setEnabled(false);
            // A value appears only while a Bluetooth device is connected, converted to km for unit
            // code 2. When the result is 0, the early return leaves whatever text the field
            // already held, which may be a value from an earlier pick.
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    miles = Utils.ConvertMilesToKm(miles);
                }
                if (miles > 0.0) {
                    etOdometer.setText(String.valueOf(miles));
                } else {
                    return;
                }
            }else{
                etOdometer.setText(" ");
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.updateOdometer: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception", ex);
        }
    }

    /**
     * Recomputes the elapsed time after a start change, from startCalendar to endCalendar in
     * seconds. The visibility check keeps add mode, where endCalendar is null and the view is
     * hidden, out of this path.
     */
    private void updateTimeElapsed() {
        try {
            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {
                String timeElapsed = Utils.FormatDateToString(startCalendar.getTimeInMillis() / 1000, endCalendar.getTimeInMillis() / 1000, "h ", "m");
                tvElapsedTime.setText(timeElapsed);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.updateTimeElapsed: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception", ex);
        }
    }

    /**
     * Returns false and shows a toast at the first rule that fails. If an exception is thrown, it
     * is reported and logged, and the method falls through to return true.
     */
    private boolean validateEvent(long startTimestamp) {
        try {
            Event before = this.before;
            // The stored previous event is used when there is one. Otherwise the previous event is
            // looked up at the candidate time, and without any previous event the change is
            // refused.
            if (before == null) {
                before = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
            }
            if (before == null) {
                Toast.makeText(EditLogActivity.this, getString(R.string.error_cannot_edit_without_before_event), Toast.LENGTH_SHORT).show();
                return false;
            }

            // The start may not fall inside an automatic driving span. Example: automatic driving
            // starts at 10:00 and the next header is at 11:00, so a start at 10:30 is refused.
            if (EventBL.isEventDrivingAutomatic(before)) {
                Header next = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), before.getTimestamp());
                if (next != null && next.getTimestamp() > startTimestamp) {
                    Toast.makeText(EditLogActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // An automatically recorded driving event may be moved earlier but never later than
            // its current timestamp.
            if (currentEvent!=null && EventBL.isEventDrivingAutomatic(currentEvent) && currentEvent.getTimestamp() < startTimestamp) {
                Toast.makeText(EditLogActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                return false;
            }

            // An event must exist after the candidate start, so this screen cannot place an event
            // after the last one in the log.
            if (EventBL.GetAfter(driver.getHosDriverId(), startTimestamp) == null) {
                Toast.makeText(EditLogActivity.this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (EventBL.ValidateEventInsideExemptionMode(driver, startTimestamp)) {
                Toast.makeText(EditLogActivity.this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.validateEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception", ex);
        }
        return true;
    }

    /**
     * The picker gets a copy of startCalendar, so picking does not change the real start time.
     * eventDatePicked validates the result before applying it.
     */
    private void setStartDateEvent() {
        startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDatePicker customDatePicker = new CustomDatePicker();
                Calendar startCalendarCopy = Calendar.getInstance();
                startCalendarCopy.setTimeInMillis(startCalendar.getTimeInMillis());
                startCalendarCopy.setTimeZone(timeZone);
                customDatePicker.initValues(startCalendarCopy);
                customDatePicker.setObserver(EditLogActivity.this);
                customDatePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * As for the date, the picker works on a copy. eventTimePicked applies the result only if
     * validateEvent accepts it.
     */
    private void setStartTimeEvent() {
        startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTimePicker customTimePicker = new CustomTimePicker();
                Calendar startDateCopy = Calendar.getInstance();
                startDateCopy.setTimeInMillis(startCalendar.getTimeInMillis());
                startDateCopy.setTimeZone(timeZone);
                customTimePicker.initValues(startDateCopy);
                customTimePicker.setObserver(EditLogActivity.this);
                customTimePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * The saved "isEventEdit" key records which path ran, as the text "true" or "false". The add
     * path clears the three static flags first because they are static and can still hold values
     * from an earlier edit, while addEvent passes them to buildNewEvent.
     */
    private void setConfirmChangesEvent() {
        confirmChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEvent == null) {
                    Utils.SaveKey("isEventEdit", "false");
                    isLocationUpdated = false;
                    isDateUpdated = false;
                    isStatusUpdated = false;
                    addEvent();
                } else {
                    Utils.SaveKey("isEventEdit", "true");
                    editEvent();
                }
            }
        });
    }

    /**
     * Chooses where the tractor and trailers come from: the edited event first, then the previous
     * event, then the vehicle profile. It writes the numbers into the two text fields and rebuilds
     * trailersSelected. The variable named tractor holds the third trailer, which is why it is
     * joined to the trailers text.
     */
    private void updateAsset() {
        Asset tractor = null, trailer = null, trailer2 = null;
        if (currentEvent != null) {
            tractorSelected = AssetBL.GetAssetsById(currentEvent.getHosAssetId());
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(currentEvent.getTrailerNumber());
                trailer.setPlate(currentEvent.getTrailerPlate());
                trailer.setHosHomeBaseId(this.currentEvent.getHOSHomeBaseId());
            }
            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                trailer2 = new Asset();

                // The second-trailer number can pack two trailers as "T2 & T3". Split on "&", part
                // 0 becomes the second trailer and part 1 the third, and the plates are split at
                // the same indexes.
                if (!currentEvent.getTrailer2Number().contains("&")) {
                    trailer2.setNumber(currentEvent.getTrailer2Number().trim());
                    trailer2.setPlate(getSafeSplitValue(currentEvent.getTrailer2Plate(), "&", 0));
                    trailer2.setHosHomeBaseId(this.currentEvent.getHOSHomeBaseId());
                } else {
                    trailer2.setNumber(getSafeSplitValue(currentEvent.getTrailer2Number(), "&", 0));
                    trailer2.setPlate(getSafeSplitValue(currentEvent.getTrailer2Plate(), "&", 0));
                    trailer2.setHosHomeBaseId(this.currentEvent.getHOSHomeBaseId());

                    tractor = new Asset();
                    tractor.setNumber(getSafeSplitValue(currentEvent.getTrailer2Number(), "&", 1));
                    tractor.setPlate(getSafeSplitValue(currentEvent.getTrailer2Plate(), "&", 1));
                    tractor.setHosHomeBaseId(this.currentEvent.getHOSHomeBaseId());
                }
            }
            // Under a Canadian ruleset, the tractor search is hidden when the event carries a VIN
            // that does not start with "-". onActivityResult adds a leading "-" to a hand-picked
            // tractor's VIN, so such tractors keep the search shown.
            if (Utils.isCanada(this.currentEvent.getHosRuleSetId())){
                if (this.currentEvent.getTractorVin() != null &&
                        !this.currentEvent.getTractorVin().isEmpty() &&
                        !this.currentEvent.getTractorVin().startsWith("-")) {
                    ivSearchTractor.setVisibility(View.GONE);
                }else{
                    ivSearchTractor.setVisibility(View.VISIBLE);
                }
            }


        } else {
            if(before!=null) {
                tractorSelected = AssetBL.GetAssetsById(before.getHosAssetId());
                if (before.getTrailerNumber() != null && !before.getTrailerNumber().isEmpty()) {
                    trailer = new Asset();
                    trailer.setNumber(before.getTrailerNumber());
                    trailer.setPlate(before.getTrailerPlate());
                    trailer.setHosHomeBaseId(before.getHOSHomeBaseId());
                }
                if (before.getTrailer2Number() != null && !before.getTrailer2Number().isEmpty()) {
                    trailer2 = new Asset();
                    if (!before.getTrailer2Number().contains("&")) {
                        trailer2.setNumber(before.getTrailer2Number().trim());
                        // Unlike the split branch, this path trims the plate directly, so it
                        // checks for null first.
                        trailer2.setPlate(before.getTrailer2Plate() == null ? null : before.getTrailer2Plate().trim());
                        trailer2.setHosHomeBaseId(before.getHOSHomeBaseId());
                    } else {
                        trailer2.setNumber(getSafeSplitValue(before.getTrailer2Number(), "&", 0));
                        trailer2.setPlate(getSafeSplitValue(before.getTrailer2Plate(), "&", 0));

                        trailer2.setHosHomeBaseId(before.getHOSHomeBaseId());

                        tractor = new Asset();
                        tractor.setNumber(getSafeSplitValue(before.getTrailer2Number(), "&", 1));
                        tractor.setPlate(getSafeSplitValue(before.getTrailer2Plate(), "&", 1));
                        tractor.setHosHomeBaseId(before.getHOSHomeBaseId());
                    }
                }
            }else{
                // With no event to copy, the vehicle profile supplies the tractor id and up to
                // three trailers, including their VINs, which the event-based paths leave unset.
                tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
                if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                    trailer = new Asset();
                    trailer.setNumber(vehicleProfile.getTrailerNumber());
                    trailer.setVin(vehicleProfile.getTrailerVin());
                    trailer.setPlate(vehicleProfile.getTrailerLicensePlate());
                    trailer.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
                }
                if (vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                    trailer2 = new Asset();
                    trailer2.setNumber(vehicleProfile.getTrailerNumber2());
                    trailer2.setVin(vehicleProfile.getTrailerVin2());
                    trailer2.setPlate(vehicleProfile.getTrailerLicensePlate2());
                    trailer2.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
                }
                if (vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                    tractor = new Asset();
                    tractor.setNumber(vehicleProfile.getTrailerNumber3());
                    tractor.setVin(vehicleProfile.getTrailerVin3());
                    tractor.setPlate(vehicleProfile.getTrailerLicensePlate3());
                    tractor.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
                }
            }
        }
        etTractorNumber.setText(tractorSelected == null ? "" : tractorSelected.getNumber());
        GetTrailersByFields(trailer, trailer2, tractor);
        StringBuilder trailers = new StringBuilder();
        // The numbers here are never null: each asset is built from a non-empty number or from
        // getSafeSplitValue, which returns "" rather than null. Example: "T1", "T2" and "T3" join
        // as "T1 & T2 & T3".
        if (trailer != null && !trailer.getNumber().isEmpty()) {
            trailers.append(trailer.getNumber());
        }

        if (trailer2 != null && !trailer2.getNumber().isEmpty()) {
            trailers.append(" & ").append(trailer2.getNumber());
        }

        if (tractor != null && !tractor.getNumber().isEmpty()) {
            trailers.append(" & ").append(tractor.getNumber());
        }
        etTrailerNumbers.setText(trailers.toString());
    }

    /**
     * Replaces trailersSelected with the stored assets that match each given trailer by home base,
     * number, VIN and plate, in the order first, second, third. Each lookup result is added as
     * returned.
     */
    private void GetTrailersByFields(Asset trailer, Asset trailer2, Asset trailer3) {
        trailersSelected = new ArrayList<>();
        if (trailer != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer.getHosHomeBaseId(), trailer.getNumber(), trailer.getVin(), trailer.getPlate(), null));
        }

        if (trailer2 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer2.getHosHomeBaseId(), trailer2.getNumber(), trailer2.getVin(), trailer2.getPlate(), null));
        }

        if (trailer3 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer3.getHosHomeBaseId(), trailer3.getNumber(), trailer3.getVin(), trailer3.getPlate(), null));
        }
    }

    /**
     * The save path shared by add and edit. It builds the event from the form and the change
     * flags, checks the odometer text, attaches assets, runs validateEvent and then
     * EditLogController.checkFromApp. Only a result of 200 goes on to save; the other known codes
     * show an error, and any other code does nothing.
     */
    private void addEvent() {
        Event newEvent = EventBL.buildNewEvent(currentEvent, before, startCalendar.getTimeInMillis() / 1000, String.valueOf(statusesSpinner.getSelectedItem()), isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());

        // Reusing the existing id happens only for a remark-only edit. Every other add or edit
        // lands in the else branch and logs.
        if (currentEvent != null && currentEvent.getHosEventId() != null && isRemarkOnlyUpdated) {
            newEvent.setHosEventId(currentEvent.getHosEventId());
        } else {
            ApolloLogger.getInstance().e(TAG, "currentEvent or HOS Event ID is null");
        }

        // Only empty text or a lone "." or "," is rejected here. The placeholder space passes this
        // check and then counts as 0 miles if isNumeric refuses it.
        if (etOdometer.getText().toString().isEmpty() ||
                etOdometer.getText().toString().equals(".") ||
                etOdometer.getText().toString().equals(",")) {

            Toast.makeText(EditLogActivity.this, getString(R.string.error_odometer_invalid_format), Toast.LENGTH_SHORT).show();
        } else {
            double miles = 0;
            if (Utils.isNumeric(etOdometer.getText().toString())) {
                miles = Double.parseDouble(etOdometer.getText().toString());
            }
            if (newEvent.getElapsedEngineHours() > 0) { newEvent.setElapsedEngineHours(newEvent.getElapsedEngineHours()); }
            if(ifManualEvent){
                if(currentEvent!=null)
                    newEvent.setECMDataType(currentEvent.getECMDataType());
                else
                    ApolloLogger.getInstance().d(TAG, "CurrentEvent is null");

            }
            // For unit code 2 the field holds kilometers, while events store miles. For example,
            // 160.9 km is saved as about 100 miles.
            if(driver!=null && driver.getDistanceUnitCode() == 2){
                newEvent.setVehicleMiles(Utils.ConvertKmToMiles(miles));
            }else {
                newEvent.setVehicleMiles(miles);
            }
            newEvent.setIsManualOdometerFromAdditionalData(0);
            EventBL.UpdateEventTractorAndTrailers(newEvent,tractorSelected, trailersSelected, driver);
            boolean isValid = validateEvent(startCalendar.getTimeInMillis() / 1000);
            if (isValid) {
                // For an edit, the original timestamp is passed so that the controller can compare
                // it with the new one; a new event passes 0.
                int result = EditLogController.checkFromApp(newEvent, currentEvent!=null? currentEvent.getTimestamp():0, driver);
                if (result == 200) {
                    if (currentEvent == null) {
                        createEvent(newEvent);
                    } else {
                        // Restores the unidentified-driver origin when only the location of such
                        // an event changed, so a pure location fix does not change where the event
                        // came from.
                        if(shouldKeepEventSourceAsOriginal){
                            newEvent.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                        }
                        updateEvent(newEvent);

                        // new event changes to DRIVING
                        if (newEvent.getNewDriverStatus().equals("D") && !isRemarkOnlyUpdated) {
                            for (Event event : EventBL.GetIntermediateEventsByTimestamps(driver.getHosDriverId(),newEvent.getTimestamp(),this.next.getTimestamp())){
                                Event clone = (Event)event.clone();
                                EventBL.disableEvent(event);
                                clone.setHosEventId(0);
                                clone.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                EventBL.UpdateEventTractorAndTrailers(clone,tractorSelected, trailersSelected, driver);
                                EventBL.AddEvent(clone);
                                EventBL.AddEventToTransfer(clone, Core.TransferMotive.ADD_EVENT.ordinal());
                            }
                        }
                        EventBL.CheckDiagnosticForEvent(newEvent, driver, MySingleton.getInstance().getCoDriver());
                    }
                } else if (result == 502 || result == 503) {
                    Toast.makeText(EditLogActivity.this, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                } else if (result == 504) {
                    // Code 504 marks the location field with the "between 5 and 60" message.
                    etLocation.setError(getString(R.string.field_between, 5, 60));
                } else if (result == 505) {
                    etTextAreaReason.setError(getString(R.string.remark_validation));
                } else if (result == 506) {
                    Toast.makeText(EditLogActivity.this, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                } else if (result == 507) {
                    Toast.makeText(EditLogActivity.this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * New driving events need an explicit OK. The message shows the span until the next event or,
     * when there is none, says that driving is the current status. Other statuses are saved at
     * once.
     */
    private void createEvent(Event newEvent) {
        String status = EventBL.GetNewDutyStatus(newEvent);
        if ("D".equals(status)) {
            String message = getString(R.string.current_status_driving);
            Header next = EventBL.GetAfter(driver.getHosDriverId(), newEvent.getTimestamp());
            if (next != null) {
                message = Utils.FormatDateToString(newEvent.getTimestamp(), next.getTimestamp(), "h ", "m");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(EditLogActivity.this);
            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(getString(R.string.create_driving_message) + " " + message);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    confirmAddEvent(newEvent);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            confirmAddEvent(newEvent);
        }
    }

    /**
     * @param currentRemark currentRemark to modify
     * @param reasonDelete reason that the user wants to delete
     */
    public static String createRemarkForNotONWT(String currentRemark, String reasonDelete){
        // Example: "Waiting,Fuel stop" with the reason "Waiting" gives "Fuel stop". Parts are
        // compared exactly without trimming, so " Waiting" with a leading space is kept. An empty
        // remark returns "".
        String newRemark = "";
        if (currentRemark.length() > 0) {
            String[] arraySplit = currentRemark.split(",");
            if (arraySplit != null) {
                for (String str : arraySplit) {
                    if (!str.equals(reasonDelete)) {
                        if (newRemark.length() > 0) {
                            newRemark += ",";
                        }
                        newRemark += str;
                    }
                }
            }

        }
        return newRemark;
    }

    /**
     * Saves the new event, then recalculates the accumulators over the driver's cycle days in
     * AdjusterTaskController. The screen closes in onAdjustedTask when that finishes, not here.
     */
    private void confirmAddEvent(Event newEvent) {
        EventBL.ConfirmAddEvent(newEvent);
        AdjusterTaskController adjusterTask = new AdjusterTaskController();
        adjusterTask.setListener(EditLogActivity.this);
        adjusterTask.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    /**
     * Moving the start time of a driving event, or of an event that follows driving, needs
     * confirmation because it changes the driving span. Other edits go straight to
     * confirmUpdateEvent, and cancelling leaves the log unchanged.
     */
    private void updateEvent(Event newEvent) {
        if (("D".equals(EventBL.GetNewDutyStatus(currentEvent)) || "D".equals(EventBL.GetNewDutyStatus(before))) && isDateUpdated) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditLogActivity.this);
            builder.setTitle(getString(R.string.edit_driving_title));
            builder.setMessage(getString(R.string.edit_driving_message));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    confirmUpdateEvent(newEvent);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            confirmUpdateEvent(newEvent);
        }
    }

    /**
     * Whether to readjust is decided before saving, from the status, date and reason flags. The
     * reason choice is written into the event before either save path runs.
     */
    private void confirmUpdateEvent(final Event newEvent) {
        boolean isDrivingAcumNeedAdjusting = isStatusUpdated || isDateUpdated || isReasonChange;
        boolean isAllFleetilla = Utils.isFlavorAllowToUseAllPermission();
        UpdateNewEventDrivingWithReason(newEvent);
        // With full permission the existing record is updated in place, keeping its sequence and
        // header ids. Otherwise the old event is disabled and the new one added in its place.
        if (isAllFleetilla) {
            newEvent.setEventSequenceId(currentEvent.getEventSequenceId());
            newEvent.setHosHeaderId(currentEvent.getHosHeaderId());
            EventBL.confirmUpdateEvent(newEvent, currentEvent, next, before, isStatusUpdated, isLocationUpdated);
        } else {
            EventBL.disableEvent(currentEvent);
            EventBL.confirmAddEvent(newEvent, currentEvent, next, before, isStatusUpdated, isLocationUpdated);
        }
        // Only status, date or reason changes rerun the adjuster, which finishes the screen
        // through onAdjustedTask. Other changes finish at once with RESULT_OK.
        if (isDrivingAcumNeedAdjusting) {
            AdjusterTaskController adjusterTask = new AdjusterTaskController();
            adjusterTask.setListener(EditLogActivity.this);
            adjusterTask.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Compares the form with currentEvent to set the change flags. It then either saves through
     * addEvent or shows a toast: "no change" when nothing differs, or the specific reason a moved
     * start time was refused.
     */
    private void editEvent() {
        double miles = 0.0;
        if (Utils.isNumeric(etOdometer.getText().toString())) {
            miles = Double.parseDouble(etOdometer.getText().toString());
        }
        String location = etLocation.getText().toString().trim();
        String status = String.valueOf(statusesSpinner.getSelectedItem());
        String remark = etTextAreaReason.getText().toString().trim();
        isLocationUpdated = EditLogController.isLocationUpdated(currentEvent, location);
        isStatusUpdated = EditLogController.isStatusUpdated(currentEvent, status);
        long startTimestamp = startCalendar.getTimeInMillis() / 1000;
        isDateUpdated = EditLogController.isDateUpdated(currentEvent, startTimestamp);
        isRemarkUpdated = EditLogController.isRemarkUpdated(currentEvent, remark);
        // The reason counts as changed when the spinner's selected item id differs from the
        // event's ClientData1.
        long currentReasonPosition = currentEvent.getClientData1();
        int newReasonPosition = (int) spReason.getSelectedItemId();
        isReasonChange = (newReasonPosition != currentReasonPosition);
        isOdometerUpdated = EditLogController.isOdometerUpdated(currentEvent, miles);
        isRemarkOnlyUpdated = isRemarkUpdated && !isLocationUpdated && !isStatusUpdated && !isDateUpdated && !isOdometerUpdated;
        if (tractorSelected != null) {
            isTractorUpdated = EditLogController.isTractorUpdated(currentEvent, tractorSelected);
        }
        if (trailersSelected != null && !trailersSelected.isEmpty()) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(currentEvent, trailersSelected);
        }
        // Location-only means no other tracked field changed. The remark is not in this list, so a
        // location plus remark change still counts as location-only.
        didChangeLocationOnly  = isLocationUpdated && !isStatusUpdated && !isDateUpdated
                && !isOdometerUpdated && !isReasonChange && !isTractorUpdated && !areTrailersUpdated;
        isOriginalEventAssumedFromUnidentified = (currentEvent.getEventOrigin() ==
                EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
        shouldKeepEventSourceAsOriginal =
                isOriginalEventAssumedFromUnidentified && didChangeLocationOnly;

        int errorId = R.string.event_no_edited;
        boolean isEventEdit = isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated || isReasonChange || isOdometerUpdated || isTractorUpdated || areTrailersUpdated;
        if (isEventEdit) {
            // An unchanged start time needs no neighbour checks, so the event is saved at once.
            if (!isDateUpdated) {
                addEvent();
                return;
            } else if (before == null) {
                errorId = R.string.error_cannot_edit_without_before_event;
            } else if (next == null) {
                errorId = R.string.error_cannot_edit_without_next_event;
            } else if (before.getTimestamp() >= startTimestamp) {
                errorId = R.string.error_date_time_lower_before_date;
            } else if (next != null && next.getTimestamp() <= startTimestamp) {
                errorId = R.string.error_date_time_greater_next_date;
            } else {
                addEvent();
                return;
            }
        }
        Toast.makeText(EditLogActivity.this, getString(errorId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the preselected trailer list for the picker. For an edit, trailers are looked up by
     * number alone with home base 0, and the packed second field is split on "&" into the second
     * and third trailers. For a new event, all three come from the vehicle profile. This local
     * list shadows the field.
     */
    public void StartSelectTrailerActivity() {
        List<Asset> trailersSelected = new ArrayList<>();
        if(currentEvent!=null){
            Asset trailer1 = null;
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                trailer1 = AssetBL.GetAssetsByFields(0,currentEvent.getTrailerNumber(), null, null, null);
                if (trailer1 != null) { trailersSelected.add(trailer1); }
            }

            Asset trailer2, trailer3 = null;

            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                String[] values = currentEvent.getTrailer2Number().split("&");
                if (values.length > 0) {
                    trailer2 = AssetBL.GetAssetsByFields(0,values[0].trim(),null,null,null);
                    if (trailer2 != null) { trailersSelected.add(trailer2); }
                    if (values.length > 1) {
                        trailer3 = AssetBL.GetAssetsByFields(0,values[1].trim(),null,null,null);
                        if (trailer3 != null) { trailersSelected.add(trailer3); }
                    }
                }
            }
        }else{ // new event
            Asset trailer1 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(),vehicleProfile.getTrailerVin(),vehicleProfile.getTrailerLicensePlate(),vehicleProfile.getTrailerRegistration());
            if(trailer1!=null){ trailersSelected.add(trailer1);}
            Asset trailer2 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(),vehicleProfile.getTrailerVin2(),vehicleProfile.getTrailerLicensePlate2(),vehicleProfile.getTrailerRegistration2());
            if(trailer2!=null){ trailersSelected.add(trailer2); }
            Asset trailer3 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(),vehicleProfile.getTrailerVin3(),vehicleProfile.getTrailerLicensePlate3(),vehicleProfile.getTrailerRegistration3());
            if(trailer3!=null){ trailersSelected.add(trailer3); }
        }
        Intent intent = new Intent(EditLogActivity.this, SelectTrailerActivity.class);
        intent.setAction("action_select_trailer");
        Bundle bundle = new Bundle();
        bundle.putSerializable("trailer_selected", (Serializable) trailersSelected);
        intent.putExtras(bundle);
        Utils.hideKeyboard(this);
        // Both pickers use request code 200. onActivityResult tells them apart by the intent
        // action, not by the code.
        startActivityForResult(intent, 200);
    }

    /**
     * Splits by a regular expression and returns the trimmed part at index. Example: ("T2 & T3",
     * "&", 1) gives "T3". A null or empty input, or an index outside the parts, gives "".
     */
    public static String getSafeSplitValue(String input, String regex, int index) {
        if (input == null || input.isEmpty()) return "";
        String[] parts = input.split(regex);
        if (index >= 0 && index < parts.length) {
            return parts[index].trim();
        }
        return "";
    }


    /**
     * Builds a candidate from the picked date and the current hour and minute, and applies it only
     * if validateEvent accepts it. After that, before is reloaded for the new time, the odometer
     * is refreshed in add mode only, and the assets are reloaded.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String tag) {
        Calendar calendarInput = Calendar.getInstance();
        calendarInput.setTimeZone(this.timeZone);
        calendarInput.set(year, monthOfYear, dayOfMonth);
        calendarInput.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        calendarInput.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        if (validateEvent(calendarInput.getTimeInMillis() / 1000)) {
            startCalendar.set(year, monthOfYear, dayOfMonth);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
            before = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            if (currentEvent == null) {
                updateOdometer();
            }
            updateAsset();
        }
    }

    /**
     * Like eventDatePicked, but keeps the date and sets seconds and milliseconds to zero. The
     * candidate then matches exactly the timestamp that startCalendar gets if it is accepted.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String tag) {
        Calendar calendarInput = Calendar.getInstance();
        calendarInput.setTimeZone(this.timeZone);
        calendarInput.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        calendarInput.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarInput.set(Calendar.MINUTE, minute);
        calendarInput.set(Calendar.SECOND, 0);
        calendarInput.set(Calendar.MILLISECOND, 0);
        if (validateEvent(calendarInput.getTimeInMillis() / 1000)) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
            before = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            if (currentEvent == null) {
                updateOdometer();
            }
            updateAsset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating small view is stopped while this screen is in front.
        stopService(new Intent(EditLogActivity.this, FloatingSmallViewService.class));
    }

    /**
     * Registers this activity as the current foreground one when it pauses. onDestroy clears the
     * start-activity flag again.
     */
    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(EditLogActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in effect when the layout is
        // inflated below.
        Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        setContentView(R.layout.activity_edit_log);
        setTitle(getString(R.string.edit_log_title));
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        driver = MySingleton.getInstance().getActiveDriver();
        checkLogout();
        // checkLogout has already sent the user to login, and everything after this point needs a
        // driver.
        if (driver == null) {
            return;
        }
        timeZone = TimeZone.getTimeZone(driver.TimeZone());
        // initUI reads driver for the distance label, so it must follow the driver check. The
        // extras and formatters come next, and spReason and llReasonStatus are found before the
        // mode-specific init because both init paths use them.
        initUI();
        // The timestamp extras are cast to Long, so callers must put them as longs.
        if (getIntent().getExtras() != null && getIntent().hasExtra("startTimeStamp")) { startTimestampLogbook = (Long) getIntent().getExtras().get("startTimeStamp"); }
        if (getIntent().getExtras() != null && getIntent().hasExtra("endTimeStamp")) { endTimestampLogbook = (Long) getIntent().getExtras().get("endTimeStamp"); }
        if (getIntent().getExtras() != null && getIntent().hasExtra("event")) { currentEvent = (Event) getIntent().getExtras().get("event");}
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(timeZone);
        timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(timeZone);
        spReason = findViewById(R.id.spReason);
        llReasonStatus = findViewById(R.id.llReasonStatus);
        if (currentEvent != null) {
            initEditUI();
        } else {
            initAddUI();
        }
        initEvents();
    }

    /**
     * Opens the tractor picker with the current choice preselected. The loading dialog shown by
     * createSearchAsset is hidden in onActivityResult.
     */
    public void StartSelectTractorActivity() {
        Intent intent = new Intent(EditLogActivity.this, SelectTractorActivity.class);
        intent.setAction("action_select_tractor");
        Bundle bundle = new Bundle();
        bundle.putSerializable("tractor_selected", tractorSelected);
        intent.putExtras(bundle);
        Utils.hideKeyboard(this);
        startActivityForResult(intent, 200);
    }

    /**
     * Called when AdjusterTaskController finishes. It returns RESULT_OK with the intent that
     * started this screen.
     */
    @Override
    public void onAdjustedTask() {
        setResult(RESULT_OK, getIntent());
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The pickers report success with result code 300. Any other code skips the update,
            // but the loading dialog below is still hidden.
            if (resultCode == 300 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                        tractorSelected = (Asset) bundle.getSerializable("tractor_selected");
                        if (tractorSelected != null) {
                            // Marks a hand-picked tractor by stripping any dashes from its VIN and
                            // adding one leading "-". Example: "AB-12" becomes "-AB12", and a null
                            // VIN becomes "-". updateAsset uses that prefix for its Canada check.
                            tractorSelected.setVin("-" + (tractorSelected.getVin() == null ? "" : tractorSelected.getVin().replace("-", "")));
                            etTractorNumber.setText(tractorSelected.getNumber());
                        }
                    } else if (data.getAction() != null && data.getAction().equals("action_select_trailer")) {
                        // The picker's list replaces trailersSelected. Up to the first three
                        // non-null entries are joined with " & " for display.
                        List<Asset> trailerListSelected  = (List<Asset>) bundle.getSerializable("trailer_selected");
                        trailersSelected = new ArrayList<>();
                        trailersSelected.addAll(trailerListSelected);
                        String trailersStr = "";
                        if (trailersSelected.size() > 0 && trailersSelected.get(0) != null) {
                            trailersStr = trailersSelected.get(0).getNumber();
                        }

                        if (trailersSelected.size() > 1 && trailersSelected.get(1) != null) {
                            trailersStr += " & " + trailersSelected.get(1).getNumber();
                        }

                        if (trailersSelected.size() > 2 && trailersSelected.get(2) != null) {
                            trailersStr += " & " + trailersSelected.get(2).getNumber();
                        }
                        etTrailerNumbers.setText(trailersStr);
                    }
                }
            }
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.updateTimeElapsed: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception", ex);
        }
    }

    /**
     * An empty result only closes the loading dialog and leaves the location text as it was.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        AlertDialogsUtils.HideLoadingDialog(this);
        if (geoLocation != null) {
            if (etLocation != null) {
                etLocation.setText(geoLocation.GetDescription());
            }

        }
    }

    @Override
    public void CancelLocationSelected() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.CancelLocationSelected: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception", ex);
        }
    }

    /**
     * Applies only to automatically recorded driving. Choosing the reason puts its text in front
     * of the remark with ", " and sets ClientData1 to 1. Example: the remark "Fuel" becomes the
     * reason followed by ", Fuel". Choosing none removes the reason text and sets ClientData1 to
     * 0.
     */
    private void UpdateNewEventDrivingWithReason(Event newEvent){
        try {
            if(currentEvent!=null && EventBL.isEventDrivingAutomatic(currentEvent)){
                String remark = "";
                KeyValue value = (KeyValue)spReason.getSelectedItem();
                String strToRemove = getString(R.string.text_system_or_user_error);
                if(value.getId()>0){
                    remark = value.getValue();
                    if(newEvent.getRemark() != null && newEvent.getRemark().length() > 0){
                        remark += ", " + newEvent.getRemark();
                    }
                    newEvent.setRemark(remark);
                    newEvent.setClientData1(1);
                }else{
                    String currentRemark = newEvent.getRemark();
                    newEvent.setRemark(Utils.RemoveReasonFromRemark(currentRemark,strToRemove));
                    newEvent.setClientData1(0);
                }
            }

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.UpdateNewEventDrivingWithReason: ",ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception",ex);
        }
    }
}
