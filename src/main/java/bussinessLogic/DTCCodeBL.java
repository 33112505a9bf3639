/*
 * Builds diagnostic trouble code reports from the DTC held by ConnectionManager and compares them
 * with the last report cached in MySingleton. checkDTCImages starts the flow. addDTCReport asks
 * updateLastDTCReport to split the codes into two lists: all codes, which is the new full state,
 * and filter codes, which are new or expired. Only when the filter list is non-empty does it
 * replace the stored report, update the cache, notify ConnectionManager and queue a transfer
 * holding just the changes. The diff, lookup and transfer helpers catch errors, report them to
 * Crashlytics and log them instead of rethrowing.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import dataAccess.MySQLDTCClass;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.GPSLocation;
import modelClasses.Transfer;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCCode;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCCodesResult;
import modelClasses.dtc.DTCItem;
import modelClasses.dtc.DTCReport;

import services.ApolloLogger;
import services.GPSService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DTCCodeBL {
    /**
     * Compares the incoming DTC with the cached last report and rebuilds the stored report only
     * when at least one code is new or has expired. The stored report and the transfer report
     * share the same header values, but only the transfer report is limited to the changed codes.
     */
    private static void addDTCReport(DTC dtc){
        DTCReport lastDTCReport = MySingleton.getInstance().getLastDTCReport();

        DTCCodesResult dtcResult = updateLastDTCReport(lastDTCReport, dtc);

        // An empty filter list means every incoming code was already reported and none has gone
        // stale, so nothing is written, cached or sent.
        if ( dtcResult.getFilterCodes().size() > 0 ) {
            // The report time is in whole seconds since the epoch, unlike the code timestamps,
            // which updateLastDTCReport divides by 1000.
            long date = System.currentTimeMillis() / 1000L;
            int hosDriverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
            // A missing co-driver is stored as 0, and a missing vehicle profile as empty VIN and
            // number strings, rather than as null.
            int hosCoDriverId = ( MySingleton.getInstance().getCoDriver() == null ) ?0 : MySingleton.getInstance().getCoDriver().getHosDriverId();

            String tractorVin = ( MySingleton.getInstance().getVehicleProfile() == null ) ? "" : MySingleton.getInstance().getVehicleProfile().getTractorVin();
            String tractorNumber = ( MySingleton.getInstance().getVehicleProfile() == null ) ? "" : MySingleton.getInstance().getVehicleProfile().getTractorNumber();

            int hosClientId = MySingleton.getInstance().getActiveDriver().getHosClientId();

            // Coordinates stay at 0,0 when GPSService returns no location.
            double latitude = 0;
            double longitude = 0;

            GPSLocation gps = GPSService.getGpsLocation();
            if ( gps != null ){
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }

            MySQLClass mySql = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Both tables are cleared before the insert, so afterwards they hold only the report
            // added below and its codes.
            mySql.DeleteDTCReport();
            mySql.DeleteDTCCodeReport();

            int assetId = 0;
            if (MySingleton.getInstance().getVehicleProfile()!=null){
                assetId=MySingleton.getInstance().getVehicleProfile().getHosAssetId();
            }
            DTCReport dtcReport = new DTCReport(date,hosDriverId,hosCoDriverId,latitude,longitude,
                    tractorVin,tractorNumber,hosClientId,dtcResult.getAllCodes(),dtc.getBusType(),assetId);
            // report holding only the changed codes, for the transfer
            DTCReport dtcReportTransfer = new DTCReport(date,hosDriverId,hosCoDriverId,latitude,longitude,
                    tractorVin,tractorNumber,hosClientId,dtcResult.getFilterCodes(),dtc.getBusType(),assetId);

            int localDTCReportId = mySql.AddDTCReport(dtcReport);

            // A non-positive id is treated as a failed insert: no codes are saved, the cached
            // report stays as it was and nothing is transferred.
            if ( localDTCReportId > 0 ) {

                dtcReport.setDtcReportId(localDTCReportId);

                for ( DTCCodeReport dtcCodeReport : dtcReport.getCodes()){
                    mySql.AddDTCCodeReport(localDTCReportId,dtcCodeReport);
                }

                // The cached report is what the next call compares against, so the next cycle
                // reports only differences from this one.
                MySingleton.getInstance().setLastDTCReport(dtcReport);

                // Listeners receive the full code list, while the transfer below carries only the
                // changes.
                ConnectionManager.getInstance().onDTCCodes(dtcReport);

                // transfer only new or expired codes
                addDTCReportToTransfer(dtcReportTransfer);
            }
        }
    }
    /**
     * Serialises the report with Gson and queues it through TransferBL under the DTC_REPORT
     * motive, tagged with the report's driver; any failure is logged and the report is not queued.
     */
    private static void addDTCReportToTransfer(DTCReport dtcReport){
        try{
            Transfer transfer = new Transfer();

            String data = new Gson().toJson(dtcReport);

            transfer.setData(data);
            transfer.setHosDriverId(dtcReport.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DTC_REPORT.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.AddDriverToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
    /**
     * Does nothing when ConnectionManager holds no DTC, for example right after deleteDTCReport
     * has cleared it.
     */
    public static void checkDTCImages () {
        DTC dtc = ConnectionManager.getInstance().getDtc();
        if ( dtc != null ){
            addDTCReport(dtc);
        }
    }
    /**
     * Builds one report line from a raw item, taking the code name from the DTC catalogue and the
     * FMI text from its description table; a negative FMI gets an empty description and an unknown
     * code an empty name. Returns null on any exception, and callers skip null results.
     */
    private static DTCCodeReport createDTCCodeReport(DTCItem item, MySQLClass mySql){
        try{
            DTCCode dtcCodeItem = getDTCCode(item.getDtcCodeId());
            String dtcCodeName = (dtcCodeItem != null) ? dtcCodeItem.getDtcCodeName() : "";
            String fmiDescription = (item.getFmi() >=0) ? mySql.GetFMIDescription(item.getFmi()) : "";
            return new DTCCodeReport(item.getDtcCodeId(), dtcCodeName, item.getFmi(), fmiDescription, item.getCount(), item.getTimestamp());
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.createDTCCodeReport ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }
    /**
     * Clears both tables, the cached report and the held DTC, so the next checkDTCImages does
     * nothing, and a later DTC is compared against no report, which marks every code as new.
     */
    public static void deleteDTCReport(){
        MySQLClass mySql = MySQLClass.getInstance(MyApplication.GetAppContext());
        mySql.DeleteDTCReport();
        mySql.DeleteDTCCodeReport();

        MySingleton.getInstance().setLastDTCReport(null);

        ConnectionManager.getInstance().setDtc(null);
    }
    /**
     * A match needs both the same code id and the same FMI, so a code seen with a different FMI
     * counts as new. Returns the first match, or null when nothing matches or the scan fails.
     */
    private static DTCCodeReport existDTCInLastReport(DTCItem dtc, List<DTCCodeReport> lastReportCodes){
        try{
            for ( DTCCodeReport dtcReport : lastReportCodes ){
                if( dtc.getDtcCodeId().equals(dtcReport.getDtcCodeId()) && dtc.getFmi() == dtcReport.getFmi() ){
                    return dtcReport;
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.existDTCInLastReport: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    private static DTCCode getDTCCode(String codeId){
        MySQLDTCClass mySQLDTC = MySQLDTCClass.getInstance(MyApplication.GetAppContext());
        return mySQLDTC.GetDTCCode(codeId);
    }
    /**
     * Reads the stored report header and attaches its codes by report id; returns null when no
     * header comes back or the read fails.
     */
    public static DTCReport getLastDTCCodesReport(){
        DTCReport lastDTCReport = null;
        try{
            MySQLClass mySql = MySQLClass.getInstance(MyApplication.GetAppContext());
            lastDTCReport = mySql.GetLastDTCReport();
            if (lastDTCReport != null ) {
                List<DTCCodeReport> codes = mySql.GetDTCCodeReport(lastDTCReport.getDtcReportId());
                lastDTCReport.setCodes(codes);
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.getLastDTCCodesReport: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return lastDTCReport;
    }

    /**
     * With no prior report, every valid incoming code goes into both lists and nothing can expire,
     * because the expiry check runs only in the else branch.
     */
    private static DTCCodesResult updateLastDTCReport(DTCReport lastDTCReport, DTC dtc){

        DTCCodesResult dtcResult = new DTCCodesResult();

        try{
            MySQLClass mySql = MySQLClass.getInstance(MyApplication.GetAppContext());

            if ( lastDTCReport == null ){
                for ( DTCItem dtcItem : dtc.getCodes() ){
                    DTCCodeReport newCode = createDTCCodeReport(dtcItem,mySql);
                    if ( newCode != null ) {
                        dtcResult.getFilterCodes().add(newCode);
                        dtcResult.getAllCodes().add(newCode);
                    }
                }
            }
            else {
                // Codes from the last report carry over even when the incoming DTC no longer
                // contains them; they leave only through the expiry check below.
                dtcResult.getAllCodes().addAll(lastDTCReport.getCodes());
                for ( DTCItem dtcItem : dtc.getCodes() ){
                    DTCCodeReport existCode = existDTCInLastReport(dtcItem,lastDTCReport.getCodes());
                    if ( existCode == null ) {
                        DTCCodeReport newCode = createDTCCodeReport(dtcItem, mySql);
                        if ( newCode != null ) {
                            dtcResult.getFilterCodes().add(newCode);
                            dtcResult.getAllCodes().add(newCode);
                        }
                    }
                    else {
                        int indexInLastReport = dtcResult.getAllCodes().indexOf(existCode);
                        // This changes the object from the cached last report in place, so the
                        // cached report also sees the new timestamp; indexOf finds the object
                        // because allCodes was filled with those same references.
                        existCode.setTimestamp(dtcItem.getTimestamp());
                        dtcResult.getAllCodes().set(indexInLastReport,existCode);
                    }
                }

                // mark codes not seen for more than a day as deleted
                List<DTCCodeReport> codesToDelete = new ArrayList<>();
                long utcTimestamp = System.currentTimeMillis() / 1000L;

                for (DTCCodeReport dtcCode : dtcResult.getAllCodes()) {
                    // Code timestamps are in milliseconds and are divided down to seconds here.
                    // Example: with now at 1,000,000 s and a code at 900,000,000 ms, the code time
                    // is 900,000 s, the gap is 100,000 s, which exceeds 86,400, so the code is
                    // marked DELETE.
                    if (utcTimestamp - dtcCode.getTimestamp() / 1000 > 24*3600) {
                        dtcCode.setStatus(Core.DTCStatus.DELETE.ordinal());
                        // Expired codes go to the transfer list with DELETE status but are dropped
                        // from all codes, so the next stored report no longer holds them.
                        dtcResult.getFilterCodes().add(dtcCode);
                        codesToDelete.add(dtcCode);
                    }
                }

                // Removing after the loop avoids changing allCodes while it is being iterated.
                dtcResult.getAllCodes().removeAll(codesToDelete);
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.updateLastDTCReport(List<String> codes): ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return dtcResult;
    }
}
