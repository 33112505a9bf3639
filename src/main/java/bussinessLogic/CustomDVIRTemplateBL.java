/*
 * Static access to custom DVIR templates in MySQLClass, plus downloadCustomDVIRTemplates, which
 * requests templates for an account and client with a last-modified timestamp. Each method catches
 * and logs its own exceptions under TAG and falls back to 0, an empty list or null. The download
 * builds a Transfer with a JSON payload and either runs it at once through
 * WebServiceControl.ExecuteJSON and TransferBL.processResponseFromDownload, or hands it to
 * TransferBL.AddTransferToTransfer.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.dvir.CustomDVIRTemplate;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

public class CustomDVIRTemplateBL {
    private static final String TAG = "CustomDVIRTemplateBL";

    public static void AddTemplate(CustomDVIRTemplate template) {
        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.AddCustomDVIRTemplate(template);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.AddTemplate: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Returns 1 if DeleteAllCustomDVIRTemplates finished without throwing, else 0.
     */
    public static int DeleteAll() {
        int status = 0;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.DeleteAllCustomDVIRTemplates();
            status = 1;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.DeleteAllTemplates: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return status;
    }

    /**
     * Returns 1 when deleting this template id did not throw, else 0.
     */
    public static int DeleteByTemplateId(int templateId) {
        int status = 0;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.DeleteCustomDVIRTemplateById(templateId);
            status = 1;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.DeleteAll: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return status;
    }

    /**
     * Filters on type, subtype and language together; an empty list comes back when the query
     * throws.
     */
    public static List<CustomDVIRTemplate> GetAllTemplatesByTypeAndSubtype(int type, int subtypeId, int languageId) {
        List<CustomDVIRTemplate> list = new ArrayList<>();

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            list = mySQLite.GetAllCustomDVIRTemplates(type, subtypeId, languageId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetAllSubtypesByFields: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return list;
    }

    /**
     * Returns null when the lookup throws.
     */
    public static CustomDVIRTemplate GetCustomDVIRTemplateById(int templateId) {
        CustomDVIRTemplate template = null;

        try {

            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            template = mySQLite.GetCustomDVIRTemplateById(templateId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetSubtypeById: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return template;
    }

    /**
     * Returns whatever MySQLClass.GetLastCustomDVIRTemplate treats as the last template, or null
     * after an exception.
     */
    public static CustomDVIRTemplate GetLastCustomDVIRTemplate() {
        CustomDVIRTemplate template = null;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            template = mySQLite.GetLastCustomDVIRTemplate();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetSubtypeById: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return template;
    }

    /**
     * Calls the same data-layer method as GetLastCustomDVIRTemplate, so both give the same
     * template; this one returns from inside the try and reaches the final null only after an
     * exception.
     */
    public static CustomDVIRTemplate GetTemplateByLastModifiedDateTime() {
        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            return mySQLite.GetLastCustomDVIRTemplate();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetAllTemplatesByLastModifiedDateTime: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return null;
    }

    /**
     * Update failures are logged only; the caller gets no signal.
     */
    public static void UpdateTemplate(CustomDVIRTemplate template) {
        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.UpdateCustomDVIRTemplate(template);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.UpdateTemplate: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Sends hosAccountId, hosClientId and lastModifiedTimeStamp as a JSON string in the Transfer
     * data, marked as a DOWNLOAD task with the DOWNLOAD_CUSTOM_DVIR_TEMPLATES motive for
     * hosDriverId. With executeNow 1 the request runs in this call and its response data is
     * processed at once; any other value, for example 0, only queues the transfer.
     */
    public static void downloadCustomDVIRTemplates(int hosDriverId, int hosClientId, int hosAccountId, long lastModifiedTimeStamp, int executeNow) {
        try {
            JSONObject json = new JSONObject();
            json.put("hosAccountId", hosAccountId);
            json.put("hosClientId", hosClientId);
            json.put("lastModifiedTimeStamp", lastModifiedTimeStamp);
            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(hosDriverId);
            // Task and motive are stored as enum ordinals, so reordering Core.TypeTaskTransfer or
            // Core.TransferMotive would change their meaning.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_CUSTOM_DVIR_TEMPLATES.ordinal());

            // Execute the download right away, or queue it as a pending transfer
            if (executeNow == 1) {
                TransferBL.processResponseFromDownload(transfer, WebServiceControl.ExecuteJSON(transfer).getData());
            } else {
                TransferBL.AddTransferToTransfer(transfer);
            }

        } catch (Exception e) {
            // If the immediate request or its processing throws, the error is only logged and
            // nothing is queued in its place, so the download is not retried from here.
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL::addNewVINToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
