/*
 * Home-base rows are handled through MySQLClass. ManageHomeBase upserts a list by looking up each
 * id, and DeleteAll passes the MyConfig table name to DeleteTable. Every method catches
 * exceptions, reports them to Crashlytics and logs them, so callers never see a failure.
 */
package bussinessLogic;

import java.util.List;

import dataAccess.MyConfig;
import dataAccess.MySQLClass;

import modelClasses.HomeBase;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Wrappers for the carrier's home bases (table_home_base).
 */
public class HomeBaseBL {
    private static final String TAG = "HomeBaseBL";

    /**
     * Inserts without first checking for an existing row. ManageHomeBase is the path that looks up
     * the id before writing.
     */
    public static void AddHomeBase(HomeBase homeBase) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHomeBase(homeBase);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.AddHomeBase: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable(MyConfig.table_home_base);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Upsert of each home base keyed by its id; a null list does nothing.
     */
    public static void ManageHomeBase(List<HomeBase> homeBases) {
        try {
            if (homeBases == null) {
                return;
            }
            // The singleton is fetched once and reused for every element in the loop.
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            for (HomeBase homeBase : homeBases) {
                // For example, with id 3 stored, the list [3, 4] updates 3 and inserts 4. An empty
                // list does nothing. An exception on one element, such as a null entry, stops the
                // loop, so earlier rows stay written and later ones are skipped.
                if (db.GetHomeBaseById(homeBase.getHomeBaseId()) != null) {
                    db.UpdateHomeBase(homeBase);
                } else {
                    db.AddHomeBase(homeBase);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.ManageHomeBase: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
