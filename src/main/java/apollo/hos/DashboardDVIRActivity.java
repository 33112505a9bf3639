/*
 * Shows the active driver, the current vehicle and one text row per DVIR report of that driver,
 * rebuilt on every resume so a change made on another screen shows on return. Without an active
 * driver it sends the user to login in a fresh task instead. Tapping a row opens
 * NewDVIRDialogFragment with that row's text, and the two buttons open the vehicle profile or the
 * certify screen with origin "logout".
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import apollo.hos.fragments.NewDVIRDialogFragment;
import bussinessLogic.ReportBL;
import helios.hos.ui.activity.VsVehicleProfileActivity;
import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The main screen of the DVIR setup: the driver, the vehicle and the driver's inspection reports
 * with their upload state; the vehicle can be changed and the driver can log out.
 */
public class DashboardDVIRActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_dvir);
        // Like the vehicle button on PrincipalActivity, this picks the Vs or plain screen by
        // Utils.isWithoutDonutsConfig, read at each tap.
        findViewById(R.id.btnDvirVehicle).setOnClickListener(v -> startActivity(new Intent(this,
                Utils.isWithoutDonutsConfig() ? VsVehicleProfileActivity.class : VehicleProfileActivity.class).putExtra("origin", "principal")));
        findViewById(R.id.btnDvirLogout).setOnClickListener(v -> startActivity(new Intent(this, CertifyRecordListActivity.class).putExtra("origin", "logout")));
    }

    @Override
    public void onResume() {
        super.onResume();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // NEW_TASK with CLEAR_TASK drops every screen of the task, so Back from login cannot come
        // back here without a driver.
        if (driver == null) {
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvDvirDriver)).setText(driver.getHosUserName() + " - " + driver.getFirstName() + " " + driver.getLastName());
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        ((TextView) findViewById(R.id.tvDvirVehicle)).setText(vp != null ? getString(R.string.principal_tractor, vp.getTractorNumber()) : "");
        List<ReportService> reports = ReportBL.GetDVIRReportsByDriverId(driver.getHosDriverId());
        List<String> rows = new ArrayList<>();
        for (ReportService report : reports) rows.add(describe(report));
        ListView lvReports = findViewById(R.id.lvDvirReports);
        lvReports.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The dialog gets the row's display text, not the ReportService it was built from.
        lvReports.setOnItemClickListener((parent, view, position, id) ->
                NewDVIRDialogFragment.newInstance(rows.get(position)).show(getSupportFragmentManager(), NewDVIRDialogFragment.TAG));
        findViewById(R.id.tvDvirEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A row is the dvir_report_row string filled with the file name, the status and the progress,
     * in that order.
     */
    private String describe(ReportService report) {
        return getString(R.string.dvir_report_row, report.getFileName(), report.getStatus(), report.getReportProgress());
    }
}
