/*
 * Static methods reach fuel-receipt storage through the MySQLClass singleton, which they get with
 * the application context, or they put a download request on the transfer queue. Every method
 * catches any exception, reports its message to Crashlytics and logs it under TAG, so no failure
 * reaches the caller. ManageFuelReceipt chooses between insert and update by looking up the server
 * id. UpdateFuelReceipt and DeleteFuelReceiptById match on the local row id instead, so callers
 * must pass the right kind of id to each.
 */
package bussinessLogic;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.MySQLClass;

import modelClasses.Transfer;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptUpdateRequest;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Static wrappers over the fuelReceipt table, in the manner of DocumentBL.
 */
public class FuelReceiptBL {
    private static final String TAG = "FuelReceiptBL";

    /**
     * Queues the driver's fuel receipt download (DOWNLOAD task); TransferBL applies the answer.
     */
    public static void AddFuelReceiptToTransfer(FuelReceiptUpdateRequest fuelReceiptUpdateRequest) {
        try {
            Transfer transfer = new Transfer();
            // The whole request is serialized with Gson as the transfer payload, and the HOS
            // driver id is also copied onto the transfer itself. Task and motive are stored as
            // enum ordinals, so reordering those enums would change the stored values.
            transfer.setData(new Gson().toJson(fuelReceiptUpdateRequest));
            transfer.setHosDriverId(fuelReceiptUpdateRequest.getHOSDriverId());
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.AddFuelReceiptToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes by HOS driver id. A database error is only reported and logged, so the caller cannot
     * tell whether any rows were removed.
     */
    public static void DeleteFuelReceiptByDriverId(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteFuelReceiptByDriverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Takes the local row id.
     */
    public static void DeleteFuelReceiptById(int localFuelReceiptId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteFuelReceiptById(localFuelReceiptId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * On an exception the method falls through to the empty list below, so a caller cannot tell a
     * failed read from a table with no receipts.
     */
    public static List<FuelReceipt> GetFuelReceipts() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetFuelReceipts();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.GetFuelReceipts: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return new ArrayList<>();
    }

    /**
     * Upsert keyed by hosFuelReceiptId.
     */
    public static void ManageFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            // The condition short-circuits: an id of 0 or less skips the lookup and always
            // inserts. For example, id 0 inserts, id 57 found updates by that server id, and id 57
            // not found inserts. Calling twice with id 0 therefore adds two rows.
            if (fuelReceipt.getHosFuelReceiptId() > 0 && db.GetFuelReceiptByHosId(fuelReceipt.getHosFuelReceiptId()) != null) {
                db.UpdateFuelReceiptByHosId(fuelReceipt);
            } else {
                db.AddFuelReceipt(fuelReceipt);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.ManageFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Matches the row by its local id.
     */
    public static void UpdateFuelReceipt(FuelReceipt fuelReceipt) {
        // The receipt's local id selects the row; its hosFuelReceiptId plays no part in the match
        // here.
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateFuelReceipt(fuelReceipt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.UpdateFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
