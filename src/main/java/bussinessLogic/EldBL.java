/*
 * Stores and reads the ELD settings row through MySQLClass and tells whether the ELD cached in
 * MySingleton is configured. It also queues two kinds of ELD transfers through TransferBL: a
 * version-update request marked as a DOWNLOAD task, and a connection report built as a hand-made
 * JSON object. Each method reports exceptions to Crashlytics and the app log. Instead of throwing,
 * it returns a neutral value (null, false or nothing).
 */
package bussinessLogic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Transfer;
import modelClasses.requests.VersionUpdateRequest;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Wrappers for the single eld settings row and the ELD-related transfers.
 */
public class EldBL {
    private static final String TAG = "EldBL";

    /**
     * Stores the row; the table holds only one ELD, so this replaces it.
     */
    public static void AddEld(ELD eld) {
        try {
            // Exceptions are swallowed here, so a failed write is visible only in the logs, never
            // to the caller.
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddEld(eld);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.AddEld: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static ELD GetELD() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetELD();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.GetELD: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * True once a login stored the ELD as configured (configured == 1).
     */
    public static boolean isELDConfigured() {
        try {
            // Reads the in-memory ELD held by MySingleton, not the database row written by AddEld;
            // a null ELD counts as not configured.
            ELD eld = MySingleton.getInstance().getEld();
            return eld != null && eld.getConfigured() == 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.isELDConfigured: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return false;
    }

    /**
     * Queues a version-migration download request. It is a DOWNLOAD task, so the answer goes
     * through TransferBL.processResponseFromDownload.
     */
    public static void AddELDToTransfer(VersionUpdateRequest versionUpdateRequest, int motive) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(versionUpdateRequest));
            // With no active driver the transfer is filed under driver id 0 instead of failing.
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(motive);
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.AddELDToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Reports which ECM device the driver is connected to.
     */
    public static void updateEldConnection(int hosDriverId, int hosClientId, String deviceAddress, String deviceType, String status) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("hosDriverId", hosDriverId);
            data.addProperty("hosClientId", hosClientId);
            data.addProperty("deviceAddress", deviceAddress);
            data.addProperty("deviceType", deviceType);
            data.addProperty("status", status);
            // Time in Unix seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000. The string
            // fields go in as given, and Gson's addProperty stores a null string as JSON null.
            data.addProperty("timestamp", System.currentTimeMillis() / 1000);

            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(hosDriverId);
            // Unlike AddELDToTransfer, no task type is set on this transfer.
            transfer.setMotive(Core.TransferMotive.UPDATE_ELD_CONNECTION.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.updateEldConnection: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
