/*
 * Thin wrappers over MySQLClass for the ECM link upgrade record: read, insert, update, clear the
 * upgrade-available flag, and empty the table. Each call gets the database singleton from the
 * application context. Each call reports any exception to Crashlytics and the app log and swallows
 * it, so callers never see a failure. Only GetECMLinkUpgrade signals one, by returning null.
 */
package bussinessLogic;

import dataAccess.MyConfig;
import dataAccess.MySQLClass;

import modelClasses.ECMLinkUpgrade;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Wrappers for the single ecmLinkUpgrade row (firmware upgrade check state).
 */
public class ECMLinkUpgradeBL {
    private static final String TAG = "ECMLinkUpgradeBL";

    public static ECMLinkUpgrade GetECMLinkUpgrade() {
        try {
            // A null result can mean the query threw; otherwise whatever MySQLClass returns is
            // passed through unchanged.
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetECMLinkUpgrade();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.GetECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    public static void AddECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddECMLinkUpgrade(ecmLinkUpgrade);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.AddECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateECMLinkUpgrade(ecmLinkUpgrade);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.UpdateECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Clears the pending-upgrade flag of the stored row, if there is one.
     */
    public static void CleanECMLinkUpgrade() {
        try {
            // Read-modify-write through the wrappers above. If the read failed or found nothing,
            // nothing is written; all other fields go back exactly as read.
            ECMLinkUpgrade ecmLinkUpgrade = GetECMLinkUpgrade();
            if (ecmLinkUpgrade != null) {
                ecmLinkUpgrade.setUpgradeAvailable(0);
                UpdateECMLinkUpgrade(ecmLinkUpgrade);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.CleanECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAll() {
        try {
            // Removes every row through the generic table delete, so the next GetECMLinkUpgrade
            // finds no stored upgrade state.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable(MyConfig.table_ecm_link_upgrade);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
