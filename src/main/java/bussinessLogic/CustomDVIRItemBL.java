/*
 * Static access to custom DVIR items in MySQLClass: insert and update, deletes of all items, by
 * template or by item id, and reads by parent, by template for items without a parent, by id and
 * by last modification. Each method catches and logs its own exceptions under TAG and returns a
 * fallback instead of throwing: 0 for delete statuses, an empty list for list reads and null for
 * single-item reads.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;

import modelClasses.dvir.CustomDVIRItem;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class CustomDVIRItemBL {
    private static final String TAG = "CustomDVIRItemBL";

    /**
     * Insert failures are only logged; nothing tells the caller that the item was not stored.
     */
    public static void AddItem(CustomDVIRItem item) {
        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.AddCustomDVIRItem(item);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.AddItem: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Returns 1 if the bulk delete finished without throwing, otherwise 0.
     */
    public static int DeleteAll() {
        int status = 0;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.DeleteAllCustomDVIRItems();
            status = 1;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteAll: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return status;
    }

    /**
     * Removes the items tied to one template; the 1 or 0 status only reflects whether the call
     * threw.
     */
    public static int DeleteAllCustomDVIRItemsByTemplateId(int templateId) {
        int status = 0;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.DeleteAllCustomDVIRItemsByTemplateId(templateId);
            status = 1;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteAllByTemplateId: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return status;
    }

    /**
     * Deletes by item id through DeleteAllCustomDVIRItemById, with the same 1-or-0 status rule.
     */
    public static int DeleteByItemId(int itemId) {
        int status = 0;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.DeleteAllCustomDVIRItemById(itemId);
            status = 1;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteByItemId: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return status;
    }
   
    /**
     * Returns the children of parentId as chosen by the data layer; the empty list set here is
     * returned unchanged when the query throws.
     */
    public static ArrayList<CustomDVIRItem> GetAllItemsByParent(int parentId) {
        ArrayList<CustomDVIRItem> list = new ArrayList<>();

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            list = mySQLite.GetAllCustomDVIRItemsByParent(parentId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByTemplateId: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return list;
    }

    /**
     * Returns the template's items that have no parent, as decided by
     * GetAllCustomDVIRItemsByTemplateIdWithOutParent; children of an item come from
     * GetAllItemsByParent.
     */
    public static ArrayList<CustomDVIRItem> GetAllItemsByTemplateIdWithOutParent(int templateId) {
        ArrayList<CustomDVIRItem> list = new ArrayList<>();

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            list = mySQLite.GetAllCustomDVIRItemsByTemplateIdWithOutParent(templateId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByTemplateId: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return list;
    }

    /**
     * Returns null when the lookup throws.
     */
    public static CustomDVIRItem GetItemById(int itemId) {
        CustomDVIRItem item = null;

        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            item = mySQLite.GetCustomDVIRItemById(itemId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetSubtypeById: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return item;
    }

    /**
     * Returns straight from the try block, and the trailing null is reached only after an
     * exception, so callers must handle null even when the template has items.
     */
    public static CustomDVIRItem GetLastModifiedItem(int templateId) {
        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            return mySQLite.GetLastModifiedCustomDVIRByTemplateId(templateId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByLastModifiedDateTime: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return null;
    }

    /**
     * Update failures are logged only, so the stored row can stay unchanged without the caller
     * knowing.
     */
    public static void UpdateItem(CustomDVIRItem item) {
        try {
            MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLite.UpdateCustomDVIRItem(item);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.UpdateItem: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}
