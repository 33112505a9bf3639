/*
 * Thin persistence layer over MySQLClass for template entries keyed by type, subtype and template
 * id. Entries are added one at a time, removed all at once or per template id, and looked up by
 * the full key. Each method catches any exception, reports it to Firebase Crashlytics and logs it,
 * so failures never reach the caller.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.dvir.TemplateByTypeAndSubtype;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class TemplateByTypeAndSubtypeBL {
    public static void AddTemplateTypeSubtype(TemplateByTypeAndSubtype templateByTypeAndSubtype) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddTemplateByTypeAndSubtype(templateByTypeAndSubtype);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Removes the entries of every template, unlike the per-template delete below.
     */
    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllTemplateByTypeSubtype();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void DeleteAllTemplateByTypeSubtypeByTemplateId(int hosTemplateId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllTemplateByTypeSubtypeByTemplateId(hosTemplateId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Needs all three keys. Returns null when the query throws; otherwise it returns MySQLClass's
     * result.
     */
    public static TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int hosType, int hosSubtype, int hosTemplateId) {
        TemplateByTypeAndSubtype templateByTypeAndSubtype = null;

        try {
            templateByTypeAndSubtype = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTemplateByTypeSubtype(hosType, hosSubtype, hosTemplateId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return templateByTypeAndSubtype;
    }
}
