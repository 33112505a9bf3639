/*
 * Static wrapper around the MySQLClass singleton for stored DVIR inspection reports. Most methods
 * get the database instance from the application context, forward one call, and turn an exception
 * into a neutral result (null, an empty list or zero) or a log entry. The two deletion helpers
 * first read every report. For each report with status code 2 they delete the files it names and
 * then its row through delete; one of them also limits this to reports older than ten days. The
 * two validation methods read the current tractor number from the MySingleton vehicle profile and
 * scan that asset's reports. They return the first one that is still in progress, or certified
 * with open defects, and decide custom-template cases either by looking up each defect's template
 * or by the report's own custom template ids.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.ListAssetDVIRDefect;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class ReportBL
{
    /**
     * Drops the whole dvirReport table through DeleteTable; a failure goes to Crashlytics and the
     * app logger and is not rethrown.
     */
    public static void DeleteAll()
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("dvirReport");
        }catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.DeleteAll: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * There is no try block here, so an exception from a getter or from Utils.DeleteFile reaches
     * the caller; a failed read inside GetDVIRAllReports only yields an empty list, so nothing is
     * deleted.
     */
    public static void DeleteDVIRReportsAndFiles()
    {
        List<ReportService> reportList = GetDVIRAllReports(null);

        for(ReportService item : reportList)
        {
            // Only reports with status code 2 lose their files and rows; reports with any other
            // status are left in place.
            if(item.getStatus() == 2)
            {
                Utils.DeleteFile(item.getFileName());
                // The full file is optional: an empty name skips the second delete, but
                // getFileNameFull must not return null on this path.
                if(item.getFileNameFull().length() > 0)
                    Utils.DeleteFile(item.getFileNameFull());
                // The row goes after its files, and delete swallows its own errors, so a failed
                // row delete can leave a row whose files are already gone.
                delete(item.getLocalDVIRReportId());
            }
        }
    }

    public static void DeleteOldDVIRReportsAndFiles()
    {
        Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
        // Cutoff in epoch seconds ten days back: 10*24*3600*1000 is 864,000,000 ms, which fits in
        // an int; for example, now = 1,700,000,000,000 ms gives (1,700,000,000,000 - 864,000,000)
        // / 1000 = 1,699,136,000.
        long tenDaysEpochSecs = (tsTemp.getTime() - (10 * 24 * 3600 * 1000)) / 1000;

        List<ReportService> reportList = GetDVIRAllReports(null);
        for(ReportService item : reportList)
        {
            // Report timestamps are compared with the cutoff as seconds; a report stamped exactly
            // at the cutoff is kept.
            if(item.getTimestamp() < tenDaysEpochSecs)
            {
                if(item.getStatus() == 2)
                {
                    Utils.DeleteFile(item.getFileName());
                    if(item.getFileNameFull().length() > 0)
                        Utils.DeleteFile(item.getFileNameFull());

                    delete(item.getLocalDVIRReportId());
                }
            }
        }
    }

    /**
     * Any exception becomes null, so callers must null-check the result whether the lookup failed
     * or matched nothing.
     */
    public static ReportService GeDVIRReportById(int reportId)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportById(reportId);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * The status is passed through unchanged, and both deletion helpers pass null; an exception
     * yields an empty list, so callers can loop without a null check.
     */
    public static List<ReportService> GetDVIRAllReports(String status)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReports(status);
        }
        catch(Exception ex)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Used by both validation methods with the profile's tractor number; an empty list on failure
     * means no pending report is found.
     */
    public static List<ReportService> GetDVIRReportsByAssetNumber(String assetNumber)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportsByAssetNumber(assetNumber);
        }
        catch(Exception ex)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern keyed by driver id: an empty list on failure.
     */
    public static List<ReportService> GetDVIRReportsByDriverId(int driverId)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportsByDriverId(driverId);
        }
        catch(Exception ex)
        {
            return new ArrayList<>();
        }
    }

    /**
     * A single report for the driver, or null on failure.
     */
    public static ReportService GetLastDVIRReports(int driverId)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDVIRReports(driverId);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * The tractor number and the start and end times are forwarded as given; null on failure.
     */
    public static ReportService GetLastDVIRReportsByTractor(String trlNumber, long startTime, long endTime)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDVIRReportsByTractor(trlNumber, startTime, endTime);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns whatever GetDVIRReportsForUpload selects; an empty list on failure, so an upload
     * pass simply finds nothing to send.
     */
    public static List<ReportService> GetPendingReports()
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportsForUpload();
        }
        catch(Exception ex)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Zero on failure, which callers cannot tell apart from a real count of zero.
     */
    public static int GetReportsCount(int status)
    {
        try
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetReportsCount(status);
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    /**
     * Returns the first qualifying report for the current tractor in the order the data layer
     * lists them. It returns null when there is no profile, the tractor number is null or empty,
     * nothing qualifies, or an exception occurs.
     */
    public static ReportService ValidateNotExistPendingInspection()
    {
        try
        {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(vehicleProfile != null && vehicleProfile.getTractorNumber() != null && !vehicleProfile.getTractorNumber().isEmpty())
            {
                List<ReportService> reports = GetDVIRReportsByAssetNumber(vehicleProfile.getTractorNumber());

                for (ReportService item : reports)
                {
                    // An in-progress report is returned at once, with no defect or template check.
                    if (item.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode()))
                    {
                        return item;
                    }
                    else
                    {
                        boolean withDefectsFound = false;

                        // Only these three certified states can qualify below; any other progress
                        // code falls through and the loop goes on to the next report.
                        if (item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) ||
                                item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) ||
                                item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()))
                        {
                            withDefectsFound = true;
                        }

                        ListAssetDVIRDefect listAssetDVIRDefect = item.getListAssetDVIRDefect();
                        // existDefect is called only after both the defect wrapper and its list
                        // are known to be non-null.
                        if (listAssetDVIRDefect != null
                                && listAssetDVIRDefect.getAssetDVIRDefects() != null
                                && item.getListAssetDVIRDefect().existDefect())
                        {
                            if (withDefectsFound && item.getListAssetDVIRDefect() != null
                                    && item.getListAssetDVIRDefect().getAssetDVIRDefects() != null)
                            {
                                // Valid only if every custom template referenced by a defect still exists
                                boolean isValid = true;
                                // Example: with three defects, where one has a custom template id
                                // that CustomDVIRTemplateBL cannot find, isValid ends false and
                                // this report is skipped, while later reports in the list can
                                // still match.
                                for (int a = 0; a < listAssetDVIRDefect.getAssetDVIRDefects().size(); a++)
                                {
                                    AssetDVIRDefect defect = listAssetDVIRDefect.getAssetDVIRDefects().get(a);
                                    int templateId = defect.getTemplateId();
                                    if (DVIRFormTemplate.getDDVIRFormTemplate(templateId) == DVIRFormTemplate.CUSTOM_TEMPLATE)
                                    {
                                        if (CustomDVIRTemplateBL.GetCustomDVIRTemplateById(templateId) == null)
                                            isValid = false;
                                    }
                                }

                                if (isValid)
                                    return item;
                            }
                        }
                    }
                }
            }
        }catch (Exception ex)
        {
            // After logging, control falls through to return null, the same result as "nothing
            // pending".
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.ValidateNotExistPendingInspection: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return null;
    }

    /**
     * Variant of ValidateNotExistPendingInspection that judges custom templates by the report's
     * form template name and its custom template id list instead of looking up each defect's
     * template. A CUSTOM_TEMPLATE report with a null or empty id list is skipped by continue, both
     * when in progress and when certified with defects.
     */
    public static ReportService ValidateNotExistPendingInspectionOld()
    {
        try
        {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(vehicleProfile != null && vehicleProfile.getTractorNumber() != null && !vehicleProfile.getTractorNumber().isEmpty())
            {
                List<ReportService> reports = GetDVIRReportsByAssetNumber(vehicleProfile.getTractorNumber());

                for (ReportService item : reports)
                {
                    if (item.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode()))
                    {
                        if (DVIRFormTemplate.getDDVIRFormTemplateByName(item.getFormTemplate()) == DVIRFormTemplate.CUSTOM_TEMPLATE)
                        {
                            if (item.getCustomTemplateIds() == null || item.getCustomTemplateIds().isEmpty())
                                continue;
                        }
                        return item;
                    }
                    else
                    {
                        boolean withDefectsFound = false;

                        if (item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) ||
                                item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) ||
                                item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()))
                        {
                            withDefectsFound = true;
                        }

                        if (item.getListAssetDVIRDefect() != null
                                && item.getListAssetDVIRDefect().getAssetDVIRDefects() != null
                                && item.getListAssetDVIRDefect().existDefect())
                        {
                            if (withDefectsFound && item.getListAssetDVIRDefect() != null
                                    && item.getListAssetDVIRDefect().getAssetDVIRDefects() != null)
                            {
                                // Same custom-template test as for in-progress reports, applied
                                // here to certified reports that have defects.
                                if (DVIRFormTemplate.getDDVIRFormTemplateByName(item.getFormTemplate()) == DVIRFormTemplate.CUSTOM_TEMPLATE)
                                {
                                    if (item.getCustomTemplateIds() == null || item.getCustomTemplateIds().isEmpty())
                                        continue;
                                }
                                return item;
                            }
                        }
                    }
                }
            }
        }catch (Exception ex)
        {
            // Logs under the same label as ValidateNotExistPendingInspection, so Crashlytics
            // entries from both methods look alike.
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.ValidateNotExistPendingInspection: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return null;
    }

    /**
     * Inserts the report, writes the returned local id into the same object and returns it. Any
     * failure returns null without logging, and the object's id is left unchanged.
     */
    public static ReportService addDVIRReport(ReportService reportService)
    {
        try
        {
            int localId = MySQLClass.getInstance(MyApplication.GetAppContext()).AddDVIRReport(reportService);
            reportService.setLocalDVIRReportId(localId);
            return reportService;
        }
        catch(Exception ex)
        {
        }

        return null;
    }

    /**
     * Errors are swallowed without logging, so callers such as the deletion helpers carry on
     * either way.
     */
    public static void delete(int localReportId)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDVIRReport(localReportId);
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Uses DeleteAllDVIRReport instead of dropping the table as DeleteAll does, and ignores
     * failures without logging.
     */
    public static void deleteAll()
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllDVIRReport();
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * The update methods below return no failure to the caller; they only log it.
     */
    public static void updateDVIRReport(ReportService reportService)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDVIRReport(reportService);
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.updateDVIRReport: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Forwards to UpdateHosDVIRReportId with the whole report object.
     */
    public static void updateHosDVIRReportId(ReportService reportService)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosDVIRReportId(reportService);
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.updateHosDVIRReportId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Forwards to UpdateHosDVIRReportStatus with the whole report object.
     */
    public static void updateHosDVIRReportStatus(ReportService reportService)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosDVIRReportStatus(reportService);
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.updateHosDVIRReportStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
}
