/*
 * Shows the logbook's home screen: each resume reloads the active driver, co-driver, vehicle and
 * duty status, or goes to login when no driver is active, and a broadcast refreshes the status
 * while the screen is started. Most buttons open other screens, picking the Vs or plain variant by
 * configuration. The rest run tasks that report into tvMessage: export with FMCSA sending, asset
 * link, firmware and logout. Logout waits for pending transfers by polling every 5 s on the main
 * Handler before LogoutTaskController runs, and onPause cancels the poll and the task.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;
import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsShipmentsActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;
import interfaces.IDelegateFirmwareTaskControl;
import interfaces.IDelegateLogoutTaskController;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.event.Event;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.FMCSAResponse;
import modelClasses.fmcsa.ValidationError;
import modelClasses.requests.UpdateAssetRequest;
import services.ApolloLogger;
import services.FloatingSmallViewService;
import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;
import tasks.FirmwareTaskController;
import tasks.LogoutTaskController;
import tasks.UpdateAssetsTaskController;
import utils.AlertDialogsUtils;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The main screen after login: the active driver, co-driver, vehicle and current duty status,
 * with one entry for each screen and task of the logbook.
 */
public class PrincipalActivity extends MyActivity implements IDelegateFirmwareTaskControl, IDelegateLogoutTaskController {
    private static final String TAG = "PrincipalActivity";
    /**
     * ELDDataFile actions of ELDDataFileCreatorTaskController: 4 writes the PDF logs, 3 gets the ELD output file (sent
     * on to FMCSA here), 2 copies it to USB, 5 and 6 e-mail it or the PDF, and for Canadian rule sets 7 and 8 e-mail
     * the CSV and PDF or the PDF to the officer (the last two of the list).
     */
    private static final int ACTION_PDF = 4;
    private static final int ACTION_OUTPUT_FILE = 3;
    private static final int ACTION_USB = 2;
    /**
     * EXPORT_ACTIONS and EXPORT_NAMES are parallel: spinner position i is action
     * EXPORT_ACTIONS[i], labelled EXPORT_NAMES[i]. The two Canadian entries must stay last,
     * because askExport drops the last two for other rule sets.
     */
    private static final int[] EXPORT_ACTIONS = {ACTION_PDF, ACTION_OUTPUT_FILE, ACTION_USB, 5, 6, 7, 8};
    private static final int[] EXPORT_NAMES = {R.string.principal_export_pdf, R.string.principal_export_fmcsa, R.string.principal_export_usb,
            R.string.principal_export_email_file, R.string.principal_export_email_pdf, R.string.principal_export_email_officer,
            R.string.principal_export_email_officer_pdf};
    private TextView tvMessage;
    /**
     * Runs logoutPoll on the main thread; onPause removes any poll still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks and the progress dialog refer to the same
     * callback that postDelayed queued.
     */
    private final Runnable logoutPoll = this::pollTransfersBeforeLogout;
    private LogoutTaskController logoutTask;
    /**
     * logoutTries counts polls. initialTransfers is the queue size at the first poll, shown as the
     * progress total, and lastTransfers is the size when the try count was last set back.
     */
    private int logoutTries;
    private int initialTransfers;
    private int lastTransfers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        tvMessage = findViewById(R.id.tvPrincipalMessage);
        // Read once here and captured by the lambdas below, so the configuration at creation
        // decides which screens the buttons open.
        boolean vs = Utils.isWithoutDonutsConfig();
        onClick(R.id.btnPrincipalAddLog, () -> startActivity(new Intent(this, EditLogActivity.class)));
        onClick(R.id.btnPrincipalLogbook, () -> startActivity(new Intent(this, LogbookActivity.class)));
        onClick(R.id.btnPrincipalCertify, () -> startActivity(new Intent(this, CertifyRecordListActivity.class)));
        onClick(R.id.btnPrincipalLogout, this::logout);
        onClick(R.id.btnPrincipalProfile, () -> startActivity(new Intent(this, DriverProfileActivity.class)));
        onClick(R.id.btnPrincipalCarrierEdits, () -> startActivity(new Intent(this, CarrierEditListActivity.class)));
        onClick(R.id.btnPrincipalUnidentified, () -> startActivity(new Intent(this, UnidentifiedListActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalDiagnostic, () -> startActivity(new Intent(this, vs ? VsDiagnosticActivity.class : DiagnosticDashboardActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalDevices, () -> startActivity(new Intent(this, vs ? VsDevicesListActivity.class : DeviceListActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalVehicle, () -> startActivity(new Intent(this, vs ? VsVehicleProfileActivity.class : VehicleProfileActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalShipments, () -> startActivity(new Intent(this, vs ? VsShipmentsActivity.class : ShipmentListActivity.class)));
        onClick(R.id.btnPrincipalCoDriver, () -> startActivity(new Intent(this, CoDriverActivity.class)));
        onClick(R.id.btnPrincipalExport, () -> askExport(ACTION_PDF));
        onClick(R.id.btnPrincipalFmcsa, () -> askExport(ACTION_OUTPUT_FILE));
        onClick(R.id.btnPrincipalAssetLink, this::linkAsset);
        onClick(R.id.btnPrincipalFirmware, () -> {
            FirmwareTaskController task = new FirmwareTaskController();
            task.setListener(this);
            // The task reports back through this activity's onProgressUpdate and onPostExecute.
            task.execute((Void) null);
        });
    }

    /** The main screen of the configured screen family: logbook or DVIR, plain or "Vs". */
    public static Class<?> mainScreen() {
        boolean vs = Utils.isWithoutDonutsConfig();
        // The DVIR configuration takes precedence over the logbook screens; within each,
        // isWithoutDonutsConfig selects the Vs screen.
        if (Utils.isDVIRConfig()) return vs ? VsDVIRReportsActivity.class : DashboardDVIRActivity.class;
        return vs ? VsMainActivity.class : PrincipalActivity.class;
    }

    /**
     * Each button clears the last message first; an exception from its action is logged instead of
     * crashing, and the screen stays as it was.
     */
    private void onClick(int id, Runnable action) {
        findViewById(id).setOnClickListener(v -> {
            try {
                tvMessage.setText("");
                action.run();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onClick: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "onClick", e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Set on every resume and cleared in onPause, so the flag is true only while this
            // screen is resumed.
            MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver == null) {
                // Clearing the whole task keeps Back from login from reaching this screen without
                // a driver.
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                return;
            }
            ((TextView) findViewById(R.id.tvPrincipalDriver)).setText(describe(driver));
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            ((TextView) findViewById(R.id.tvPrincipalCoDriver)).setText(coDriver != null ? describe(coDriver) : "");
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            ((TextView) findViewById(R.id.tvPrincipalVehicle)).setText(vp != null ? getString(R.string.principal_tractor, vp.getTractorNumber()) : "");
            showStatus(driver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onResume: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onResume", e);
        }
    }

    /** The driver's current duty status and the clocks. */
    private void showStatus(Driver driver) {
        ((TextView) findViewById(R.id.tvPrincipalStatus)).setText(getString(R.string.principal_status,
                EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId()))));
        showClocks();
    }

    /** EventBL.refreshPrincipalView's broadcast: the ECM moved the driver to D or ON while this screen is shown. */
    private final BroadcastReceiver refreshPrincipalViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                showStatus(MySingleton.getInstance().getActiveDriver());
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onReceive: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "onReceive", e);
            }
        }
    };

    @Override
    public void onStart() {
        // Registered in onStart and removed in onStop, so status broadcasts arrive only while the
        // screen is visible; the two calls must stay paired, since unregisterReceiver throws for a
        // receiver that is not registered.
        super.onStart();
        ContextCompat.registerReceiver(this, refreshPrincipalViewReceiver, new IntentFilter("refreshPrincipalView"), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshPrincipalViewReceiver);
    }

    /**
     * The remaining driving, on-duty window and cycle time, the time until the break and the next
     * violation, with the limits and clocks that CurrentStatusManager.UpdateRemainingTimes gives the
     * widget (which it skips while this screen is in front). Also run on AlarmService's tick.
     */
    public void showClocks() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Event lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            // Without a duty event or an accumulator there is nothing to count from, and the
            // clocks keep their last text.
            if (lastDuty == null || acum == null) return;
            int rs = driver.getRuleSet();
            int jurisdiction = driver.getJurisdictionCode();
            long now = System.currentTimeMillis() / 1000;
            // A temporary OFF event at now, not saved here, is the end point against which
            // GetAmountExemption measures from the last duty change.
            Event off = new Event();
            off.setTimestamp(now);
            off.setNewDriverStatus("OFF");
            double exemption = EventBL.GetAmountExemption(lastDuty, off, driver);
            boolean normal = "NORMAL_COND".equals(CurrentStatusManager.checkAdverseConditionStatus(rs, jurisdiction, EventBL.GetNewDutyStatus(lastDuty), lastDuty, acum, driver));
            // Adverse hours need both a condition other than normal and the driver's adverse flag;
            // the shift limits use them only where the rule set allows adverse conditions, while
            // the daily limits passed below take adverse directly.
            boolean adverse = !normal && driver.getAdverseConditions() >= 1;
            boolean shiftAdverse = adverse && EventManagerUtil.useAdverseCondition(rs);
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(rs, jurisdiction, shiftAdverse);
            int shift = EventManagerUtil.getOnDutyShiftHoursAmount(rs, jurisdiction, shiftAdverse, driver.getShortHaulEnabled() == 1);
            int cycle = EventManagerUtil.getOnDutyCycleHoursAmount(rs, jurisdiction);
            // Each line gets its limit and the hours used. E.g. a limit of 11 with 7.5 hours used
            // leaves (11 - 7.5) × 3600 = 12600 s, which FormatSecondToString renders, with the
            // limit filling the second placeholder.
            showLeft(R.id.tvPrincipalDriving, R.string.principal_driving_left, driving, CurrentStatusManager.GetDrivingShift(acum, lastDuty, rs, driver, exemption));
            // UpdateRemainingTimes' cases: under Mexico the shift figure is the driving since the last break; Mexico,
            // Alberta and Oilfield Canada have no cycle.
            boolean mexico = Utils.isMexico(rs);
            showLeft(R.id.tvPrincipalShift, R.string.principal_shift_left, shift, mexico ? CurrentStatusManager.GetHoursSinceBreak(driver, acum, lastDuty, exemption)
                    : CurrentStatusManager.GetOnDutyShift(acum, lastDuty, rs, driver, exemption));
            // A limit of 0 makes showLeft print nothing, which blanks the cycle line for the rule
            // sets without a cycle.
            showLeft(R.id.tvPrincipalCycle, R.string.principal_cycle_left, mexico || Utils.isAlberta(rs) || Utils.isOilfieldCanada(rs) ? 0 : cycle,
                    CurrentStatusManager.GetOnDutyCycle(acum, lastDuty, rs, driver, exemption));
            showLeft(R.id.tvPrincipalBreak, R.string.principal_break_left, EventManagerUtil.GetShiftBreakHoursAmount(rs),
                    CurrentStatusManager.GetHoursSinceBreak(driver, acum, lastDuty, exemption));
            ViolationManager manager = ViolationFactory.MakeViolationManager(rs, driver, lastDuty);
            // A rule set with no violation manager gets no next-violation line.
            Violation next = manager == null ? null : manager.getNextViolation(driver, lastDuty, acum, rs, driving, shift, cycle,
                    EventManagerUtil.getDrivingDailyHoursAmount(rs, jurisdiction, acum.getDeferralDay(), adverse),
                    EventManagerUtil.getOnDutyDailyHoursAmount(rs, jurisdiction, adverse), exemption);
            String text = "";
            // Only a violation still ahead is shown; one whose time has passed leaves the line
            // empty.
            if (next != null && next.getViolationTimestamp() > now) {
                long at = next.getViolationTimestamp();
                // Code -1 marks a reset rather than a violation. A wait under 86400 s (one day) is
                // formatted in hours and minutes; a longer one includes days.
                text = getString(next.getViolationCode() == -1 ? R.string.reset_in : R.string.possible_violation_in) + " "
                        + (at - now < 86400 ? Utils.FormatDateToString(at, now, "h ", "m") : Utils.FormatDateWithDaysToString(at, now, "d", "h", "m"))
                        + System.lineSeparator() + next.getViolation();
            }
            ((TextView) findViewById(R.id.tvPrincipalNextViolation)).setText(text);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.showClocks: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "showClocks", e);
        }
    }

    /** The time left of a limit after the hours used, or nothing where the rule set has no such limit. */
    private void showLeft(int id, int text, int limit, double used) {
        ((TextView) findViewById(id)).setText(limit > 0 ? getString(text, Utils.FormatSecondToString((long) ((limit - used) * 3600)), limit) : "");
    }

    private static String describe(Driver driver) {
        return driver.getHosUserName() + " - " + driver.getFirstName() + " " + driver.getLastName();
    }

    @Override
    public void onPause() {
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(false);
        // Leaving the screen stops a logout under way, as on the certify screen.
        if (logoutTask != null) {
            logoutTask.cancel();
            logoutTask = null;
        }
        // The queued poll is removed and the dialog hidden as well, so after a return, logout
        // starts again from the button.
        handler.removeCallbacks(logoutPoll);
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        super.onPause();
    }

    /** Leaving the app with the overlay permission keeps the small status window on screen. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Below API 23 drawing over other apps needs no runtime grant, so the service starts there
        // without the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startService(new Intent(this, FloatingSmallViewService.class));
        }
    }

    /** Asks the transfer (the given one first), the output-file comment and, for e-mail, the recipient. */
    private void askExport(int action) {
        // Outside Canadian rule sets the last two actions, the officer e-mails, are left out;
        // spinner positions still match EXPORT_ACTIONS indexes because the kept entries form a
        // prefix.
        int count = Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) ? EXPORT_ACTIONS.length : EXPORT_ACTIONS.length - 2;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(getString(EXPORT_NAMES[i]));
        View view = getLayoutInflater().inflate(R.layout.dialog_principal_export, null);
        Spinner spinner = view.findViewById(R.id.spPrincipalExportAction);
        EditText comment = view.findViewById(R.id.etPrincipalExportComment);
        EditText recipient = view.findViewById(R.id.etPrincipalExportRecipient);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // Actions 5 and above are the e-mail ones and need a recipient.
                recipient.setVisibility(EXPORT_ACTIONS[position] >= 5 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 1 holds ACTION_OUTPUT_FILE, so the FMCSA button starts there and every other
        // caller starts on position 0, the PDF.
        spinner.setSelection(action == ACTION_OUTPUT_FILE ? 1 : 0);
        // The recipient starts hidden whatever is selected; the listener shows it for an e-mail
        // action.
        recipient.setVisibility(View.GONE);
        new AlertDialog.Builder(this).setTitle(R.string.principal_export_title).setView(view)
                .setPositiveButton(R.string.principal_export_go, (dialog, which) -> {
                    try {
                        export(EXPORT_ACTIONS[spinner.getSelectedItemPosition()], comment.getText().toString().trim(), recipient.getText().toString().trim());
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.askExport: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "askExport", e);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The driver's logs of today and the seven days before, made and passed on as the action says. */
    private void export(int action, String comment, String recipient) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        // The end is the next midnight in the driver's zone and the start eight days before it.
        // E.g. on a Wednesday the end is Thursday 00:00 and the start is the previous week's
        // Wednesday at 00:00, eight whole days.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
        ELDDataFile file = new ELDDataFile();
        file.setAction(action);
        file.setDriver(driver);
        file.setHosClient(MySingleton.getInstance().getHosAppClient());
        file.setFileComment(comment);
        file.setRecipient(recipient);
        file.setEndDate(calendar.getTime());
        // getTime returns a new Date, so moving the calendar back does not change the end date
        // already set.
        calendar.add(Calendar.DATE, -8);
        file.setStartDate(calendar.getTime());
        tvMessage.setText(R.string.principal_working);
        ELDDataFileCreatorTaskController task = new ELDDataFileCreatorTaskController();
        // The listener closes over file, so onExported still has the comment and recipient the
        // driver typed.
        task.setListener(response -> onExported(file, response));
        task.execute(file);
    }

    private void onExported(ELDDataFile request, ELDDataFileResponse response) {
        // A null response counts as -1, nothing made.
        int code = response != null ? response.getResponse() : -1;
        List<File> files = response != null ? response.getFilesRequestList() : null;
        List<String> messages = response != null ? response.getMessageList() : null;
        // A success code without a first file becomes -1, so every success branch below can read
        // files.get(0).
        if (code >= 0 && (files == null || files.isEmpty() || files.get(0) == null)) code = -1;
        // The output file is not reported as done here; it goes straight to FMCSA with the
        // driver's comment, and the FMCSA reply becomes the message.
        if (code == ACTION_OUTPUT_FILE) {
            FMCSAFileSenderTaskController sender = new FMCSAFileSenderTaskController();
            sender.setListener(result -> tvMessage.setText(fmcsaResult(result)));
            sender.execute(new FMCSAFileSenderRequest(files.get(0), request.getFileComment(), true));
            return;
        }
        // The controller's codes: the action itself when done, else -2 no USB drive, -3 no space on it, -4 copy
        // failed, -5 e-mail not sent, -6 the server's message (none when a file was not made), -1 nothing made.
        switch (code) {
            case -2: tvMessage.setText(R.string.principal_export_no_usb); break;
            case -3: tvMessage.setText(R.string.principal_export_usb_full); break;
            case -4: tvMessage.setText(R.string.principal_export_usb_failed); break;
            case -5: tvMessage.setText(R.string.principal_export_email_failed); break;
            case -6:
                tvMessage.setText(messages == null || messages.isEmpty() ? getString(R.string.principal_export_no_file)
                        : getString(R.string.principal_export_server_error, TextUtils.join("\n", messages)));
                break;
            case ACTION_PDF: tvMessage.setText(getString(R.string.principal_file_saved, files.get(0).getAbsolutePath())); break;
            case ACTION_USB: tvMessage.setText(getString(R.string.principal_export_usb_copied, files.get(0).getName())); break;
            case 5:
            case 6: tvMessage.setText(getString(R.string.principal_export_emailed, files.get(0).getName(), request.getRecipient())); break;
            case 7:
            case 8: {
                List<String> names = new ArrayList<>();
                for (File f : files) names.add(f.getName());
                String sent = getString(R.string.principal_export_emailed, TextUtils.join(", ", names), request.getRecipient());
                tvMessage.setText(messages == null || messages.isEmpty() ? sent : sent + "\n" + TextUtils.join("\n", messages));
                break;
            }
            default: tvMessage.setText(R.string.principal_export_no_file);
        }
    }

    /** The FMCSA reply as the driver reads it: Accepted or Rejected, the submission id, and each error. */
    private String fmcsaResult(FMCSAFileSenderResponse result) {
        FMCSAResponse reply = result != null ? result.getFmcsaResponse() : null;
        // No result, no reply, or a reply without a status all read as not sent.
        if (reply == null || reply.getStatus() == null) return getString(R.string.principal_fmcsa_not_sent);
        StringBuilder text = new StringBuilder(getString(R.string.principal_fmcsa_status, reply.getStatus()));
        if (!TextUtils.isEmpty(reply.getSubmissionId())) text.append('\n').append(getString(R.string.principal_fmcsa_submission, reply.getSubmissionId()));
        if (reply.getErrorCount() > 0) text.append('\n').append(getString(R.string.principal_fmcsa_errors, reply.getErrorCount()));
        // Each error is one line: its detail and a colon when it has a detail, then its message.
        for (ValidationError error : reply.getErrors()) {
            text.append('\n').append(TextUtils.isEmpty(error.getDetail()) ? "" : error.getDetail() + ": ").append(error.getMessage());
        }
        return text.toString();
    }

    private void linkAsset() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        // With no vehicle selected there is nothing to link and no message is shown.
        if (vp == null) return;
        // The request carries the asset, this device's mobile id and the driver. No listener is
        // set, so the message below says the request was sent, not that the link succeeded.
        new UpdateAssetsTaskController().execute(new UpdateAssetRequest(vp.getHosAssetId(), MySingleton.getInstance().getMobileId(), driver.getHosDriverId()));
        tvMessage.setText(R.string.principal_asset_link_sent);
    }

    /** FirmwareTaskController's result: 1 no firmware available, 2 upgraded, 0 failed. */
    @Override
    public void onPostExecute(Integer result) {
        // A null result is read as 0, failure.
        int code = result != null ? result : 0;
        tvMessage.setText(code == 1 ? R.string.principal_firmware_none : code == 2 ? R.string.principal_firmware_upgraded : R.string.principal_firmware_failed);
    }

    @Override
    public void onProgressUpdate(String progress) {
        tvMessage.setText(progress);
    }

    /**
     * Logout: with days left to certify (as the certify screen lists them), through that screen; with none, from here
     * as that screen goes on after Agree: pending transfers are handed to the transfer service and the queue is polled
     * every 5 s, then the logout task runs.
     */
    private void logout() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        // A missing accumulator skips the certify check and goes straight to the transfer check.
        if (acum != null && !EventBL.getDatesForCertifying(acum, driver).isEmpty()) {
            startActivity(new Intent(this, CertifyRecordListActivity.class).putExtra("origin", "logout"));
            return;
        }
        // Only the TRANSFERS_PENDING outcome waits; any other result of ValidateLogoutComplete
        // logs out at once.
        if (DriverBL.TRANSFERS_PENDING.equals(DriverBL.ValidateLogoutComplete(driver, MySingleton.getInstance().getCoDriver()))) {
            Utils.StartTransferService();
            AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.data_to_transfer), false, 0, 0, handler, logoutPoll);
            // A try count of 0 makes the first poll record the starting queue size.
            logoutTries = 0;
            handler.postDelayed(logoutPoll, 5000L);
        } else {
            executeLogout();
        }
    }

    /** As the certify screen polls: ten tries, five more each time while the queue is going down. */
    private void pollTransfersBeforeLogout() {
        try {
            int pending = TransferBL.GetTransfersFromTransfer(MySingleton.getInstance().getActiveDriver().getHosDriverId()).size();
            // Example: 30 pending at the first poll sets both totals to 30. If 20 remain after ten
            // polls, lastTransfers becomes 20 and the count goes back to 5, allowing five more
            // polls; if 20 still remain then, logout is refused.
            if (logoutTries == 0) initialTransfers = lastTransfers = pending;
            if (pending == 0) {
                executeLogout();
                return;
            }
            // The dialog shows progress from initialTransfers down to the number still pending.
            AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.logging_out), false, initialTransfers, pending, handler, logoutPoll);
            if (++logoutTries >= 10) {
                if (pending < lastTransfers) {
                    lastTransfers = pending;
                    logoutTries = 5;
                } else {
                    AlertDialogsUtils.HideProgressLoadingDialog(this);
                    tvMessage.setText(R.string.cannot_logout);
                    return;
                }
            }
            handler.postDelayed(logoutPoll, 5000L);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.pollTransfersBeforeLogout: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "pollTransfersBeforeLogout", e);
        }
    }

    private void executeLogout() {
        // The dialog stays up, showing the queue at 0, while the logout task runs.
        AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.logging_out), false, initialTransfers, 0, handler, logoutPoll);
        logoutTask = new LogoutTaskController();
        logoutTask.setListener(this);
        logoutTask.execute(1);
    }

    @Override
    public void onLogout() {
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        finishLogout();
    }

    @Override
    public void onLogoutFailure() {
        // A failed logout sets the logged-in flag back to true and asks for an asset update before
        // reporting that logout is not possible.
        MySingleton.getInstance().setLoggedIn(true);
        Utils.toUpdateAssets(true);
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        tvMessage.setText(R.string.cannot_logout);
    }

    @Override
    public void onLogoutFailureByTransfers(int transfers) {
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        tvMessage.setText(R.string.cannot_logout);
    }

    /** The co-driver stays logged in: the screen shows who is active now. */
    @Override
    public void onAnotherDriverLogged() {
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        recreate();
    }

    /** Carrier edits wait for the driver's answer (Carrier edits button) before logout. */
    @Override
    public void onCarrierEdit() {
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        tvMessage.setText(R.string.cannot_logout);
    }
}
