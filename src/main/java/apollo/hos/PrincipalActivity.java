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

import bussinessLogic.EventBL;
import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsShipmentsActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;
import interfaces.IDelegateFirmwareTaskControl;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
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
        onClick(R.id.btnPrincipalLogbook, () -> startActivity(new Intent(this, LogbookActivity.class)));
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
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onResume: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onResume", e);
        }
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
