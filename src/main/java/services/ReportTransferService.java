/*
 * Runs a repeating background upload of locally stored inspection reports, documents and fuel
 * receipts to the server. Once started, mRunnable fires every 15 seconds on the handler's thread
 * and, when no upload is in progress, starts one worker thread that calls runService. runService
 * works through pending reports, then documents, then fuel receipts, one list after another. The
 * static flags are shared by the timer, the worker and outside callers: isRunning stops a second
 * timer loop from starting, and isWorkerActive and isSendingData stop a second worker from
 * starting. Successful uploads are saved to local storage, records whose files are gone are
 * deleted in some cases, and others stay in place for a later tick.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import bussinessLogic.DocumentBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.ReportBL;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.UploadDocumentResponse;
import modelClasses.responses.UploadFuelReceiptResponse;

import utils.Utils;

import webServices.WebServiceControl;

public class ReportTransferService extends Service {
    private static final String TAG = "ReportTransferService";
    /**
     * Set by startService and cleared only in onDestroy; while true, further start commands do not
     * create another timer loop.
     */
    private static boolean isRunning = false;
    /**
     * True while one of the handle methods is walking its list; the timer starts no worker while
     * it is set, and TransferService reads it through isIsSendingData for logging.
     */
    private static boolean isSendingData = false;
    /**
     * True from the moment the timer starts a worker thread until runService returns on it.
     */
    private static volatile boolean isWorkerActive = false;
    /**
     * Created in startService on the calling thread's looper; onStartCommand runs on the main
     * thread, so the timer ticks there and only the upload work moves to a separate thread.
     */
    private Handler handler;
    /**
     * Timer tick: starts at most one worker and always reschedules itself 15 seconds later.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (!isSendingData && !isWorkerActive) {
                    // Set before the thread starts so that a tick arriving before the worker gets
                    // going sees the flag and skips.
                    isWorkerActive = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                runService();
                            } finally {
                                // Cleared in finally so that an exception escaping runService
                                // still lets later ticks start a new worker.
                                isWorkerActive = false;
                            }
                        }
                    }).start();
                }
            } catch (Exception ex) {
                // Reached only if creating or starting the thread fails; both flags are reset so
                // the next tick can try again.
                isSendingData = false;
                isWorkerActive = false;
                Utils.SendErrorToFirebaseCrashlytics(TAG + ": ", ex.getMessage());
                ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
            }

            // Outside the try so the 15-second loop keeps going after any failure; without this
            // line no further ticks run.
            handler.postDelayed(mRunnable, 15000);
        }
    };

    /**
     * Gives the server id from one uploaded report to every later entry in the list with the same
     * local report id, saving both id and status for each. Example: with x = 2 in a list of five,
     * only indexes 3 and 4 are checked. Exceptions are reported and swallowed, so a failure part
     * way leaves the entries before it updated.
     */
    public static void UpdatePendingDVIR(List<ReportService> pendingReports, int newHosDVIRReportId, ReportService reportService, int x) {
        try {
            for (int i = x + 1; i < pendingReports.size(); i++) {
                if (pendingReports.get(i).getLocalDVIRReportId() == reportService.getLocalDVIRReportId()) {
                    pendingReports.get(i).setHosDVIRReportId(newHosDVIRReportId);
                    ReportBL.updateHosDVIRReportId(pendingReports.get(i));
                    ReportBL.updateHosDVIRReportStatus(pendingReports.get(i));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ":UpdatePendingDVIR: ", ex.getMessage());
            ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
        }
    }

    /**
     * Uploads each document that is not yet COMPLETED and has a file name and a known origin. A
     * null list is only logged. A successful upload is saved as COMPLETED with the server id and
     * timestamp. A null response or a non-positive id leaves the record untouched for the next
     * tick. Any exception while reading, encoding or uploading deletes the local record.
     */
    public static void handleDocumentList(List<Document> documentList) {
        if(documentList==null){
            ApolloLogger.getInstance().i("ReportTransferService","ReportTransferService.handleDocumentList() documentList is null");
            return;
        }
        isSendingData=true;
        ApolloLogger.getInstance().i("ReportTransferService","ReportTransferService.handleDocumentList() documentList count "+documentList.size());
            for (Document document : documentList) {
                if (document.getStatus() != DocUploadStatus.COMPLETED.ordinal()) {
                    if (document.getFileName() != null && !document.getFileName().isEmpty() && document.getOriginDocument() != DocOrigin.UNKNOWN.ordinal()) {
                        File fileToUpload;
                        // An explicit file path wins; otherwise the file is looked up by name in
                        // document media storage.
                        if(document.getFilePath()!=null && !document.getFilePath().isEmpty()){
                            fileToUpload = new File(document.getFilePath());
                        }else{
                            fileToUpload = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                        }
                        // Documents in the UPDATE_DOCUMENT_WITHOUT_IMAGE state are sent without
                        // reading the image bytes.
                        boolean isSendingFullDocument = document.getStatus() != DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal();
                        // The else branch deletes only a full document whose file is non-null and
                        // missing. A metadata-only update, or a null file, passes this check, but
                        // the inner check still needs an existing file. Such a record waits
                        // untouched, for example an image-less update whose file was removed.
                        if (!isSendingFullDocument || fileToUpload == null || fileToUpload.exists()) {
                            if (fileToUpload != null && fileToUpload.exists()) {
                                try {
                                    if (isSendingFullDocument) {
                                        // The buffer is sized from the file length cast to int, so
                                        // the whole file is held in memory before encoding.
                                        byte[] imageData = new byte[(int) fileToUpload.length()];
                                        try (FileInputStream fileInputStream = new FileInputStream(fileToUpload)) {
                                            fileInputStream.read(imageData);
                                        }
                                        document.EncodeDocument(imageData);
                                    }
                                    UploadDocumentResponse uploadDocumentResponse = WebServiceControl.UploadDriverDocument(document);
                                    if (uploadDocumentResponse != null && uploadDocumentResponse.getHosDocumentId() > 0) {
                                        document.setFile("");
                                        document.setHosDocumentId(uploadDocumentResponse.getHosDocumentId());
                                        document.setServerTimestamp(uploadDocumentResponse.getServerTimestamp());
                                        document.setStatus(DocUploadStatus.COMPLETED.ordinal());
                                        DocumentBL.UpdateDocument(document);

                                    }
                                } catch (Exception ex) {
                                    Utils.SendErrorToFirebaseCrashlytics(TAG + ":runService:Documents:", ex.getMessage());
                                    ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
                                    DocumentBL.DeleteDocumentByLocalId(document.getLocalDocumentId());
                                }
                            }
                        }else{
                            DocumentBL.DeleteDocumentByLocalId(document.getLocalDocumentId());
                        }
                    }
                }
            }
            isSendingData = false;
    }

    /**
     * Follows the same flow as handleDocumentList, for fuel receipts, with two differences. A
     * receipt also needs a positive asset id to be considered. A null response or a non-positive
     * id ends the loop, so later receipts wait for the next tick.
     */
    private static void handleFuelReceiptList(List<FuelReceipt> fuelReceiptList){
        if(fuelReceiptList==null){
            ApolloLogger.getInstance().i("ReportTransferService","ReportTransferService.handleFuelReceiptList() fuelReceiptList is null");
            return;
        }
        isSendingData=true;
        ApolloLogger.getInstance().i("ReportTransferService","ReportTransferService.handleFuelReceiptList() fuelReceiptList count "+fuelReceiptList.size());
        for (FuelReceipt fuelReceipt : fuelReceiptList) {
            if (fuelReceipt.getStatus() != DocUploadStatus.COMPLETED.ordinal()) {
                if (fuelReceipt.getHosAssetId() > 0 && fuelReceipt.getFileName() != null && fuelReceipt.getFileName().length() != 0 && fuelReceipt.getOriginDocument() != DocOrigin.UNKNOWN.ordinal()) {
                    File fileToUpload;
                    if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                        fileToUpload = new File(fuelReceipt.getFilePath());
                    } else {
                        fileToUpload = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                    }
                    boolean isSendingFullDocument = fuelReceipt.getStatus() != DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal();
                    if (!isSendingFullDocument || fileToUpload == null || fileToUpload.exists()) {
                        if (fileToUpload != null && fileToUpload.exists()) {
                            try {
                                if (isSendingFullDocument) {
                                    byte[] imageData = new byte[(int) fileToUpload.length()];
                                    try (FileInputStream fileInputStream = new FileInputStream(fileToUpload)) {
                                        fileInputStream.read(imageData);
                                    }
                                    fuelReceipt.EncodeDocument(imageData);
                                }
                                UploadFuelReceiptResponse uploadDocumentResponse = WebServiceControl.UploadDriverFuelReceipt(fuelReceipt);
                                if (uploadDocumentResponse != null && uploadDocumentResponse.getHosFuelReceiptId() > 0) {
                                    fuelReceipt.setReceipt("");
                                    fuelReceipt.setHosFuelReceiptId(uploadDocumentResponse.getHosFuelReceiptId());
                                    fuelReceipt.setServerTimestamp(uploadDocumentResponse.getServerTimestamp());
                                    fuelReceipt.setStatus(DocUploadStatus.COMPLETED.ordinal());
                                    FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);
                                } else {
                                    // Ends the whole pass, so receipts after this one are not
                                    // tried until the next tick; the document pass instead moves
                                    // on.
                                    break;
                                }

                            } catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ":runService:FuelReceipt:", ex.getMessage());
                                ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
                                // A read, encode or upload exception deletes the local receipt,
                                // and the loop continues with the next one.
                                FuelReceiptBL.DeleteFuelReceiptById(fuelReceipt.getLocalFuelReceiptId());
                            }
                        }
                    }else{
                        FuelReceiptBL.DeleteFuelReceiptById(fuelReceipt.getLocalFuelReceiptId());
                    }
                }
            }
        }
        isSendingData = false;
    }

    /**
     * Dispatches each pending report by status: 0 goes to the first-upload path, 1 to the
     * full-file path, and any other value is left alone. The same list is passed to the status-0
     * path so it can update later entries.
     */
    private static void handlePendingReports(List<ReportService> pendingReports){
            if (pendingReports == null) {
                ApolloLogger.getInstance().i("ReportTransferService","ReportTransferService.handlePendingReports() pendingReports are empty");
                return;
            }
            isSendingData = true;
            ApolloLogger.getInstance().i("ReportTransferService","ReportTransferService.handlePendingReports() pendingReports size "+pendingReports.size());
            for (ReportService reportService : pendingReports) {
                if (reportService.getStatus() == 0) {
                  handlePendingReportsStatusEqualToZero(pendingReports, reportService);
                } else if (reportService.getStatus() == 1) {
                   handlePendingReportsStatusEqualToOne(reportService);
                }
            }

            isSendingData = false;
    }

    //Uploads the full file if present, otherwise just marks the report as done
    private static void handlePendingReportsStatusEqualToOne(ReportService reportService) {
        // With the Wi-Fi-only setting on and no Wi-Fi, the report stays at status 1 and is tried
        // on a later tick.
        if (reportService.getWifiOnly() == 0 || Utils.IsWifiConnected()) {
            File fileFullToUpload = Utils.getAlbumStorageDirHOS();
            String fileFullPath = fileFullToUpload.toString() + "/" + reportService.getFileNameFull();

            File fileFull = new File(fileFullPath);
            if (!"".equals(reportService.getFileNameFull()) && fileFull.exists()) {
                byte[] fullFile = new byte[(int) fileFull.length()];
                try {
                    try (FileInputStream fileFullInputStream = new FileInputStream(fileFull)) {
                        fileFullInputStream.read(fullFile);
                    }
                    // A false result leaves the status at 1 so the upload repeats next tick; an
                    // exception is only logged, with the same effect.
                    if (WebServiceControl.UploadFullFile(fullFile, reportService)) {
                        reportService.setStatus(2);
                        ReportBL.updateDVIRReport(reportService);
                        ApolloLogger.getInstance().d("ReportTransferService","Upload complete for 1 record");

                    }
                } catch (Exception ex) {
                    ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
                }
            } else {
                reportService.setStatus(2);
                ReportBL.updateDVIRReport(reportService);
            }
        }
    }

    /**
     * Uploads the report image and gets back a server id. On a positive id, the stored copy is
     * re-read and its report progress compared with the in-memory copy. Only if they match is the
     * status advanced, to 1 when a full file name is set or to 2 otherwise. A zero or negative id
     * changes nothing, so the report is retried next tick.
     */
    private static void handlePendingReportsStatusEqualToZero(List<ReportService> pendingReports,ReportService reportService) {
        File fileToUpload = Utils.getAlbumStorageDirHOS();
        String path = fileToUpload.toString() + "/" + reportService.getFileName();

        File file = new File(path);
        // If the file doesn't exist, fall back to the full file or delete the report from DB
        if (!reportService.getFileName().equals("") && file.exists()) {
            byte[] imageData = new byte[(int) file.length()];
            try {
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    fileInputStream.read(imageData);
                }
                int newHosDVIRReportId =WebServiceControl.UploadDVIRReportWithDefectsSoup(imageData, reportService);
                // Read after the upload so that a change to the stored report made while the
                // request was in flight is noticed.
                ReportService currentReportService = ReportBL.GeDVIRReportById(reportService.getLocalDVIRReportId());
                if (newHosDVIRReportId > 0) {
                    // Later entries that share this local id receive the returned id.
                    UpdatePendingDVIR(pendingReports,newHosDVIRReportId,reportService,pendingReports.indexOf(reportService));
                    if (currentReportService != null && currentReportService.getReportProgress().equals(reportService.getReportProgress())) {
                        if (reportService.getFileNameFull() != null && reportService.getFileNameFull().length() > 0) {
                            reportService.setStatus(1);
                        } else {
                            reportService.setStatus(2);
                        }

                        ReportBL.updateHosDVIRReportStatus(reportService);
                    }
                    // Saved whether or not the progress check passed.
                    reportService.setHosDVIRReportId(newHosDVIRReportId);
                    ReportBL.updateHosDVIRReportId(reportService);
                }

            } catch (Exception ex) {
                ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
            }
        } else {
            String fileFullPath = fileToUpload.toString() + "/" + reportService.getFileNameFull();

            File fileFull = new File(fileFullPath);

            // Promoting the full file to the main file name and emptying fileNameFull means the
            // next tick uploads it through this status-0 path.
            if (!"".equals(reportService.getFileNameFull()) && fileFull.exists()) {
                reportService.setFileName(reportService.getFileNameFull());
                reportService.setFileNameFull("");
                ReportBL.updateDVIRReport(reportService);
            } else {
                ReportBL.delete(reportService.getLocalDVIRReportId());
            }
        }
    }

    /**
     * Polled by TransferService.downloadData for logging.
     */
    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Runs the three passes on the calling thread, each starting only after the one before
     * returns; each handler treats a null list as nothing to do.
     */
    public static void runService() {
            List<ReportService> pendingReports = ReportBL.GetPendingReports();
            ApolloLogger.getInstance().e("ReportTransferService", "PendingReports: " + pendingReports);
            handlePendingReports(pendingReports);

            List<Document> documentList = DocumentBL.GetDocuments();
            ApolloLogger.getInstance().e("ReportTransferService", "documentList : " + documentList);
            handleDocumentList(documentList);
            List<FuelReceipt> fuelReceiptList=FuelReceiptBL.GetFuelReceipts();
            ApolloLogger.getInstance().e("ReportTransferService", "fuelReceiptList: " + fuelReceiptList);
            handleFuelReceiptList(fuelReceiptList);
    }
    /**
     * Only a call made while isRunning is false schedules the tick. Callbacks on any older handler
     * are removed first, then a fresh Handler posts the first tick with no delay.
     */
    private void startService() {
        try {
            if (!isRunning) {
                isRunning = true;
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }
                handler = new Handler();
                handler.postDelayed(mRunnable, 0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": ", ex.getMessage());
            ApolloLogger.getInstance().e("ReportTransferService", "Exception", ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops future ticks and resets the flags. A worker thread already running is not
        // interrupted; it clears isWorkerActive itself when it finishes.
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        isRunning = false;
        isSendingData = false;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService();
        } catch (Exception ex) {
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again and restarts the timer.
        return START_STICKY;
    }
}
