/*
 * Stores per-driver accumulator rows through MySQLClass and queues them for sending as transfers,
 * either on their own or combined with a dashboard. Both transfer kinds serialise with Gson, take
 * their driver id from the accumulator and differ only in payload and motive. Every method catches
 * exceptions, reports them to Crashlytics with a TAG-prefixed label and logs them. GetDriverAcum
 * returns null when the read fails.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import modelClasses.Dashboard;
import modelClasses.DriverAcum;
import modelClasses.DriverAcumDashboard;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class DriverAcumBL {
    private static String TAG = "DriverAcumBL";
    /**
     * Inserts the row as given; a failure is logged and not rethrown.
     */
    public static void AddDriverAcum(DriverAcum acum) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverAcum(acum);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    /**
     * Wraps the accumulator and the dashboard in one DriverAcumDashboard so that both travel in a
     * single transfer under the UPDATE_DRIVER_ACUM_DASHBOARD motive.
     */
    public static void AddDriverAcumDashboardToTransfer(DriverAcum driverAcum, Dashboard dash) {
        try{
            Gson gson = new Gson();
            DriverAcumDashboard driverAcumDash = new DriverAcumDashboard();
            driverAcumDash.setDriverAcum(driverAcum);
            driverAcumDash.setDashboard(dash);
            String data = gson.toJson(driverAcumDash);

            Transfer transfer = new Transfer();

            transfer.setData(data);
            transfer.setHosDriverId(driverAcum.getHosDriverId());

            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_ACUM_DASHBOARD.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverAcumDashboardToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    /**
     * Sends the accumulator on its own under the UPDATE_DRIVER_ACUM motive, keyed to the
     * accumulator's driver.
     */
    public static void AddDriverAcumToTransfer(DriverAcum driverAcum) {
        try{
            Gson gson = new Gson();
            Transfer transfer = new Transfer();

            transfer.setData(gson.toJson(driverAcum));

            transfer.setHosDriverId(driverAcum.getHosDriverId());

            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_ACUM.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverAcumToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    public static void DeleteAll() {
        try{
            // Empties the whole driverAcum table, for all drivers.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driverAcum");
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Removes the accumulator stored for one driver.
     */
    public static void DeleteDriverAcum(int hosDriverId) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDriverAcum(hosDriverId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Returns the stored accumulator for the driver, or null when the read throws.
     */
    public static DriverAcum GetDriverAcum(int hosDriverId) {
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverAcum(hosDriverId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Writes the given accumulator back through MySQLClass; which row is matched is decided there.
     */
    public static void UpdateDriverAcum(DriverAcum driverAcum) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriverAcum(driverAcum);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
