/*
 * Headers are written through MySQLClass, and CMV lists are searched in memory. AddHeaders builds
 * on AddHeader and relies on its 0 result to skip failed inserts. GetPosition compares values
 * through the private helper same, which trims both values, ignores case and treats null as empty.
 */
package bussinessLogic;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import dataAccess.MySQLClass;

import modelClasses.CMV;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Header rows own the hosHeaderId of every event and shipment.
 */
public class HeaderBL {
    private static final String TAG = "HeaderBL";

    /**
     * Returns the new hosHeaderId, or 0 when the insert fails.
     */
    public static int AddHeader(Header header) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddHeader(header);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.AddHeader: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return 0;
    }

    /**
     * Adds each header and maps the very object passed in to its new id; failed inserts are left
     * out of the map.
     */
    public static Map<Header, Integer> AddHeaders(List<Header> headers) {
        // IdentityHashMap compares keys by reference, not equals, so callers must look up each id
        // with the very instance they passed in.
        Map<Header, Integer> ids = new IdentityHashMap<>();
        try {
            // AddHeader catches its own errors, so exceptions here come from the list itself. A
            // null list yields an empty map, and a failure mid-loop returns the headers mapped so
            // far.
            for (Header header : headers) {
                int hosHeaderId = AddHeader(header);
                // Ids of 0 or less are dropped. For example, inserts returning 10, 0 and 11 give a
                // map of two entries.
                if (hosHeaderId > 0) {
                    ids.put(header, hosHeaderId);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.AddHeaders: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return ids;
    }

    public static void UpdateHeader(Header header) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHeader(header);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.UpdateHeader: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteHeader(int hosHeaderId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHeader(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.DeleteHeader: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAllHeaders() {
        try {
            // The table is named by the literal "header" rather than a constant, so a renamed
            // table would have to be changed here too.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("header");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.DeleteAllHeaders: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Index of the CMV with this tractor number and VIN in the list, -1 when absent.
     */
    public static int GetPosition(List<CMV> cmvs, String tractorNumber, String tractorVin) {
        try {
            // The first match wins. A null list or a null element throws, is caught and yields -1,
            // even if a later element would have matched.
            for (int i = 0; i < cmvs.size(); i++) {
                CMV cmv = cmvs.get(i);
                if (same(cmv.getTractorNumber(), tractorNumber) && same(cmv.getTractorVin(), tractorVin)) {
                    return i;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.GetPosition: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return -1;
    }

    private static boolean same(String a, String b) {
        // For example, " T12 " matches "t12", and null matches both "" and "   " because empty and
        // blank strings trim to the same value.
        return (a == null ? "" : a.trim()).equalsIgnoreCase(b == null ? "" : b.trim());
    }
}
