/*
 * Wraps a dashboard snapshot and the stored accumulators of the same driver into one JSON payload.
 * It queues that payload through TransferBL under the UPDATE_DRIVER_ACUM_DASHBOARD motive;
 * failures are only reported, never rethrown.
 */
package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Dashboard;
import modelClasses.DriverAcumDashboard;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Queues the periodic dashboard snapshot together with the driver's stored accumulators, the same
 * payload DriverAcumBL.AddDriverAcumDashboardToTransfer sends.
 */
public class DashboardBL {
    private static final String TAG = "DashboardBL";

    public static void AddDashboardToTransfer(Dashboard dashboard) {
        try {
            DriverAcumDashboard driverAcumDash = new DriverAcumDashboard();
            // Accumulators are looked up by the dashboard's own driver id, not the active driver,
            // so each snapshot is paired with its own driver's totals.
            driverAcumDash.setDriverAcum(DriverAcumBL.GetDriverAcum(dashboard.getHosDriverId()));
            driverAcumDash.setDashboard(dashboard);

            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(driverAcumDash));
            transfer.setHosDriverId(dashboard.getHosDriverId());
            // The motive is sent as the enum ordinal, so its value depends on the declaration
            // order of Core.TransferMotive.
            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_ACUM_DASHBOARD.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DashboardBL.AddDashboardToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
