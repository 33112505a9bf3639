package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MyConfig;
import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Wrappers for the carrier (hosClient) rows.
 */
public class HosClientBL {
    private static final String TAG = "HosClientBL";

    /**
     * Queues the client (e.g. canadaEnabled switched on) for the server, on behalf of the driver.
     */
    public static void AddHosClientToTransfer(HosClient hosClient, Driver driver) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(hosClient));
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(Core.TransferMotive.UPDATE_HOS_CLIENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.AddHosClientToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAllHosClient() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable(MyConfig.table_hosClient);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.DeleteAllHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static HosClient GetHosClientById(int hosClientId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientById(hosClientId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * The first stored client, used when no driver is logged in.
     */
    public static HosClient GetHosClientTop() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientTop();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientTop: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Upsert keyed by hosClientId.
     */
    public static void ManageHosClient(HosClient hosClient) {
        try {
            if (GetHosClientById(hosClient.getHosClientId()) != null) {
                UpdateHosClient(hosClient);
            } else {
                MySQLClass.getInstance(MyApplication.GetAppContext()).AddHosClient(hosClient);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.ManageHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void UpdateHosClient(HosClient hosClient) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosClient(hosClient);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.UpdateHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
