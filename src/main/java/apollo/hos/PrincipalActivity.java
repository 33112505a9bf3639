package apollo.hos;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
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
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.event.Event;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.requests.UpdateAssetRequest;
import services.ApolloLogger;
import services.FloatingSmallViewService;
import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;
import tasks.FirmwareTaskController;
import tasks.UpdateAssetsTaskController;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The main screen after login: the active driver, co-driver, vehicle and current duty status,
 * with one entry for each screen and task of the logbook.
 */
public class PrincipalActivity extends MyActivity implements IDelegateFirmwareTaskControl {
    private static final String TAG = "PrincipalActivity";
    /** ELDDataFile actions: 4 writes the PDF logs, 3 gets the ELD output file only. */
    private static final int ACTION_PDF = 4;
    private static final int ACTION_OUTPUT_FILE = 3;
    private TextView tvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        tvMessage = findViewById(R.id.tvPrincipalMessage);
        boolean vs = Utils.isWithoutDonutsConfig();
        onClick(R.id.btnPrincipalAddLog, () -> startActivity(new Intent(this, EditLogActivity.class)));
        onClick(R.id.btnPrincipalCertify, () -> startActivity(new Intent(this, CertifyRecordListActivity.class)));
        onClick(R.id.btnPrincipalLogout, () -> startActivity(new Intent(this, CertifyRecordListActivity.class).putExtra("origin", "logout")));
        onClick(R.id.btnPrincipalProfile, () -> startActivity(new Intent(this, DriverProfileActivity.class)));
        onClick(R.id.btnPrincipalCarrierEdits, () -> startActivity(new Intent(this, CarrierEditListActivity.class)));
        onClick(R.id.btnPrincipalUnidentified, () -> startActivity(new Intent(this, UnidentifiedListActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalDiagnostic, () -> startActivity(new Intent(this, vs ? VsDiagnosticActivity.class : DiagnosticDashboardActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalDevices, () -> startActivity(new Intent(this, vs ? VsDevicesListActivity.class : DeviceListActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalVehicle, () -> startActivity(new Intent(this, vs ? VsVehicleProfileActivity.class : VehicleProfileActivity.class).putExtra("origin", "principal")));
        onClick(R.id.btnPrincipalShipments, () -> startActivity(new Intent(this, vs ? VsShipmentsActivity.class : ShipmentListActivity.class)));
        onClick(R.id.btnPrincipalCoDriver, () -> startActivity(new Intent(this, CoDriverActivity.class)));
        onClick(R.id.btnPrincipalExport, () -> export(ACTION_PDF));
        onClick(R.id.btnPrincipalFmcsa, () -> export(ACTION_OUTPUT_FILE));
        onClick(R.id.btnPrincipalAssetLink, this::linkAsset);
        onClick(R.id.btnPrincipalFirmware, () -> {
            FirmwareTaskController task = new FirmwareTaskController();
            task.setListener(this);
            task.execute((Void) null);
        });
    }

    /** The main screen of the configured screen family: logbook or DVIR, plain or "Vs". */
    public static Class<?> mainScreen() {
        boolean vs = Utils.isWithoutDonutsConfig();
        if (Utils.isDVIRConfig()) return vs ? VsDVIRReportsActivity.class : DashboardDVIRActivity.class;
        return vs ? VsMainActivity.class : PrincipalActivity.class;
    }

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
            MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver == null) {
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                return;
            }
            ((TextView) findViewById(R.id.tvPrincipalDriver)).setText(describe(driver));
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            ((TextView) findViewById(R.id.tvPrincipalCoDriver)).setText(coDriver != null ? describe(coDriver) : "");
            ((TextView) findViewById(R.id.tvPrincipalStatus)).setText(getString(R.string.principal_status,
                    EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId()))));
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            ((TextView) findViewById(R.id.tvPrincipalVehicle)).setText(vp != null ? getString(R.string.principal_tractor, vp.getTractorNumber()) : "");
            showClocks();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onResume: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onResume", e);
        }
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
            if (lastDuty == null || acum == null) return;
            int rs = driver.getRuleSet();
            int jurisdiction = driver.getJurisdictionCode();
            long now = System.currentTimeMillis() / 1000;
            Event off = new Event();
            off.setTimestamp(now);
            off.setNewDriverStatus("OFF");
            double exemption = EventBL.GetAmountExemption(lastDuty, off, driver);
            boolean normal = "NORMAL_COND".equals(CurrentStatusManager.checkAdverseConditionStatus(rs, jurisdiction, EventBL.GetNewDutyStatus(lastDuty), lastDuty, acum, driver));
            boolean adverse = !normal && driver.getAdverseConditions() >= 1;
            boolean shiftAdverse = adverse && EventManagerUtil.useAdverseCondition(rs);
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(rs, jurisdiction, shiftAdverse);
            int shift = EventManagerUtil.getOnDutyShiftHoursAmount(rs, jurisdiction, shiftAdverse, driver.getShortHaulEnabled() == 1);
            int cycle = EventManagerUtil.getOnDutyCycleHoursAmount(rs, jurisdiction);
            showLeft(R.id.tvPrincipalDriving, R.string.principal_driving_left, driving, CurrentStatusManager.GetDrivingShift(acum, lastDuty, rs, driver, exemption));
            showLeft(R.id.tvPrincipalShift, R.string.principal_shift_left, shift, CurrentStatusManager.GetOnDutyShift(acum, lastDuty, rs, driver, exemption));
            showLeft(R.id.tvPrincipalCycle, R.string.principal_cycle_left, cycle, CurrentStatusManager.GetOnDutyCycle(acum, lastDuty, rs, driver, exemption));
            showLeft(R.id.tvPrincipalBreak, R.string.principal_break_left, EventManagerUtil.GetShiftBreakHoursAmount(rs),
                    CurrentStatusManager.GetHoursSinceBreak(driver, acum, lastDuty, exemption));
            ViolationManager manager = ViolationFactory.MakeViolationManager(rs, driver, lastDuty);
            Violation next = manager == null ? null : manager.getNextViolation(driver, lastDuty, acum, rs, driving, shift, cycle,
                    EventManagerUtil.getDrivingDailyHoursAmount(rs, jurisdiction, acum.getDeferralDay(), adverse),
                    EventManagerUtil.getOnDutyDailyHoursAmount(rs, jurisdiction, adverse), exemption);
            String text = "";
            if (next != null && next.getViolationTimestamp() > now) {
                long at = next.getViolationTimestamp();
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
        super.onPause();
    }

    /** Leaving the app with the overlay permission keeps the small status window on screen. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startService(new Intent(this, FloatingSmallViewService.class));
        }
    }

    /** The driver's logs of today and the seven days before, as a PDF or as the ELD output file. */
    private void export(int action) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
        ELDDataFile file = new ELDDataFile();
        file.setAction(action);
        file.setDriver(driver);
        file.setHosClient(MySingleton.getInstance().getHosAppClient());
        file.setFileComment("");
        file.setEndDate(calendar.getTime());
        calendar.add(Calendar.DATE, -8);
        file.setStartDate(calendar.getTime());
        tvMessage.setText(R.string.principal_working);
        ELDDataFileCreatorTaskController task = new ELDDataFileCreatorTaskController();
        task.setListener(response -> onExported(action, response));
        task.execute(file);
    }

    private void onExported(int action, ELDDataFileResponse response) {
        List<File> files = response != null ? response.getFilesRequestList() : null;
        if (response == null || response.getResponse() < 0 || files == null || files.isEmpty() || files.get(0) == null) {
            tvMessage.setText(getString(R.string.principal_task_failed, response != null ? response.getResponse() : -1));
            return;
        }
        if (action == ACTION_PDF) {
            tvMessage.setText(getString(R.string.principal_file_saved, files.get(0).getAbsolutePath()));
            return;
        }
        FMCSAFileSenderTaskController sender = new FMCSAFileSenderTaskController();
        sender.setListener(result -> tvMessage.setText(getString(R.string.principal_fmcsa_result, result != null ? result.getResponse() : -1)));
        sender.execute(new FMCSAFileSenderRequest(files.get(0), "", true));
    }

    private void linkAsset() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        if (vp == null) return;
        new UpdateAssetsTaskController().execute(new UpdateAssetRequest(vp.getHosAssetId(), MySingleton.getInstance().getMobileId(), driver.getHosDriverId()));
        tvMessage.setText(R.string.principal_asset_link_sent);
    }

    @Override
    public void onPostExecute(Integer result) {
        tvMessage.setText(getString(R.string.principal_firmware_result, result != null ? result : -1));
    }

    @Override
    public void onProgressUpdate(String progress) {
        tvMessage.setText(progress);
    }
}
