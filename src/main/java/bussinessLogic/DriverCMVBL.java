/*
 * Keeps a local list of CMV driver rows through MySQLClass. Every method catches exceptions,
 * reports them to Crashlytics and logs them, so callers never see a failure. AddDriver works as a
 * replace keyed on hosDriverId.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.DriverCMV;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class DriverCMVBL {
    private static final String TAG = "DriverCMVBL";
    /**
     * Deletes any row with the same hosDriverId before inserting, so a driver is never added twice
     * through this method; because DeleteDriverCMVById catches its own errors, the insert still
     * runs even if that delete fails.
     */
    public static void AddDriver(DriverCMV driverCMV) {
        try{
            DeleteDriverCMVById(driverCMV.getHosDriverId() );
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverCMV(driverCMV);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.AddDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    /**
     * Clears the table by its name, "driverCMV", through the generic DeleteTable call.
     */
    public static void DeleteAll(){
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driverCMV");
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    /**
     * Clears driver rows through MySQLClass's own CMV method rather than the generic table delete.
     */
    public static void DeleteAllDriverCMV() {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllDriversCMV();
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteAllDriverCMV: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteDriverCMVById(int hosDriverId) {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDriverCMVById(hosDriverId);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteDriverCMVById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Returns the stored CMV drivers, or a new empty list when the read throws.
     */
    public static List<DriverCMV> GetDriversCMV() {
        List<DriverCMV> drivers = new ArrayList<>();
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllDriversCMV();
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.GetDriversCMV: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return drivers;
        }
    }
}
