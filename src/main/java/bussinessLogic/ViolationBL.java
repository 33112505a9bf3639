/*
 * Static helpers that read, insert, update and delete violation rows through the MySQLClass
 * singleton, which is obtained with the application context, and that queue violations as Transfer
 * records through TransferBL. Every public method catches any exception, reports its message, and
 * returns a fallback instead: 0, null, an empty list or nothing. The insert, queue and update
 * paths first check the active driver held by MySingleton and do nothing when its exemption value
 * is 1 or more, while reads and deletes run regardless. Duplicate removal works on an in-memory
 * list using a timestamp, code and driver signature.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import modelClasses.Transfer;
import modelClasses.Violation;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Takes care of records from Violation table on local database
 */
public class ViolationBL {
    private static final String TAG = "ViolationBL";

    public static int AddViolation(Violation violation) {
        try {

            // With an exemption of 1 or more nothing is written and 0 comes back, the same value a
            // caught failure gives, so callers cannot tell the two apart; if getActiveDriver()
            // returns null, the resulting exception is caught and 0 is returned.
            if(MySingleton.getInstance().getActiveDriver().getExemption() >= 1) return 0;

            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddViolation(violation);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.AddViolation: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return 0;
    }

    public static void AddViolationToTransfer(Violation violation) {
        try {

            if(MySingleton.getInstance().getActiveDriver().getExemption() >= 1) return;

            // The violation travels as Gson JSON in the transfer's data, tagged with its driver id
            // and a motive that TransferBL receives along with it.
            Transfer tr = new Transfer();
            tr.setData(new Gson().toJson(violation));
            tr.setHosDriverId(violation.getHosDriverId());
            // The motive is stored as the enum ordinal, so reordering the TransferMotive constants
            // would change the number written for existing and new transfers.
            tr.setMotive(Core.TransferMotive.ADD_VIOLATION.ordinal());

            TransferBL.AddTransferToTransfer(tr);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.AddDriverToTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Same as AddViolationToTransfer except for the motive, which here is
     * ADD_VIOLATION_BY_DYNAMIC_ALGORITHM.
     */
    public static void AddViolationToTransferByDynamicAlgorithm(Violation violation) {
        try {

            if(MySingleton.getInstance().getActiveDriver().getExemption() >= 1) return;

            Transfer tr = new Transfer();
            tr.setData(new Gson().toJson(violation));
            tr.setHosDriverId(violation.getHosDriverId());
            tr.setMotive(Core.TransferMotive.ADD_VIOLATION_BY_DYNAMIC_ALGORITHM.ordinal());

            TransferBL.AddTransferToTransfer(tr);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.AddDriverToTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    public static void DeleteAll() {
        try {
            // Passes only the table name, with no driver filter, so rows for every driver are
            // removed.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("violation");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteAll: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public static void DeleteViolations(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolations(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.AddViolation: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns the data layer's result, or 0 if the call throws.
     */
    public static int DeleteViolationsAfterEventTimestamp(int hosDriverId, long eventTimestamp) {
        int r = 0;

        try {
            r = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestamp(hosDriverId, eventTimestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsAfterEventTimestamp: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return r;
    }

    /**
     * The codes list is handed to the data layer as is; its contents narrow which violations after
     * the timestamp are deleted.
     */
    public static int DeleteViolationsAfterEventTimestampByCodes(int hosDriverId, long eventTimestamp, List<Integer> codes) {
        int r = 0;

        try {
            r = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestampByCodes(hosDriverId, eventTimestamp, codes);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsAfterEventTimestamp: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return r;
    }

    public static int DeleteViolationsAfterEventTimestampWithRuleSet(int hosDriverId, long eventTimestamp, int ruleSet) {
        int r = 0;

        try {
            r = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, eventTimestamp, ruleSet);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return r;
    }

    public static void DeleteViolationsByLocalId(int localId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsByLocalId(localId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.DeleteViolationsByLocalId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns null both when the data layer finds nothing and when the call throws.
     */
    public static Violation GetViolationByLocalId(int localId) {
        Violation violation = null;
        try {
            violation = MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationByLocalId(localId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolationByLocalId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return violation;
    }

    public static List<Violation> GetViolations(int hosDriverId) {
        ArrayList<Violation> violationList = new ArrayList<Violation>();
        try {
            // The empty list set above is only what a caught exception leaves behind; whatever the
            // data layer returns, including null, replaces it.
            violationList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolations(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolations: ", ex.getMessage());
        }
        return violationList;
    }

    public static ArrayList<Violation> GetViolationsByTimestamp(int hosDriverId, long timestamp) {
        ArrayList<Violation> violationList = new ArrayList<Violation>();
        try {
            violationList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationsByTimestamp(hosDriverId, timestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolations: ", ex.getMessage());
        }
        return violationList;
    }

    /**
     * 0 is returned on failure, the same as a driver with no violations.
     */
    public static int GetViolationsCount(int hosDriverId) {
        ArrayList<Violation> violationList = new ArrayList<Violation>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationsCount(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.GetViolationsCount: ", ex.getMessage());
        }
        return 0;
    }

    /**
     * Keeps the first violation for each signature and preserves the input order; for example,
     * three entries with signatures "1000_3_12", "1000_3_12", "2000_3_12" give a list of the first
     * and third. A null list throws inside the try and yields an empty list, and an exception
     * part-way through returns what was collected up to that point.
     */
    public static List<Violation> RemoveRepeatedViolations(List<Violation> list) {
        List<Violation> newList = new ArrayList<>();

        try {

            // Holds the signatures already seen, so each lookup is a hash check instead of a
            // rescan of newList.
            Set<String> vio = new HashSet<>();

            for (Violation v : list) {
                String currentSignature = getSignatureFromViolation(v);
                if (!vio.contains(currentSignature)) {
                    vio.add(currentSignature);
                    newList.add(v);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.RemoveRepeatedViolations: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return newList;
    }

    public static void UpdateViolation(Violation violation) {
        try {

            // Exempt drivers skip the update entirely, matching the insert and queue paths.
            if(MySingleton.getInstance().getActiveDriver().getExemption() >= 1) return;

            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateViolation(violation);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.UpdateViolation: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Builds the key used for duplicate removal from timestamp, code and driver id joined by
     * underscores, for example timestamp 1000, code 3 and driver 12 give "1000_3_12"; other fields
     * are ignored, so violations differing only elsewhere count as repeats.
     */
    private static String getSignatureFromViolation(Violation v) {
        String sign = "";

        try{
            sign = v.getViolationTimestamp() + "_" + v.getViolationCode() + "_" + v.getHosDriverId();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ViolationBL.getSignatureFromViolation: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return sign;
    }
}
