/*
 * Builds an ELD records export for a driver on a background thread, delivers it according to the
 * request's action code, and hands the outcome to the listener in onPostExecute as a numeric code
 * in an ELDDataFileResponse. doInBackground first gathers the files. Actions 4, 6 and 8 get a PDF
 * alone. Other actions get a CSV built locally under Canadian rules or a file fetched from the
 * FMCSA export web service, plus a PDF for Canadian action 7. It then copies the first file to USB
 * for action 2, or emails the files for actions 5 to 8. Success codes echo the action number, and
 * failures use negative codes.
 */
package tasks;

import android.util.Base64;

import apollo.hos.export.ExportDataManager;

import interfaces.IDelegateELDDataFileCreatorTaskControl;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.requests.FilesRequest;
import modelClasses.responses.ActionResponse;

import services.ApolloLogger;

import utils.FileResult;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class ELDDataFileCreatorTaskController extends AsyncTaskExecutorService<ELDDataFile, String, ELDDataFileResponse> {

    /**
     * Set through setListener; when it is never set, the finished response is dropped.
     */
    private IDelegateELDDataFileCreatorTaskControl listener;

    public ELDDataFileCreatorTaskController() {

    }

    @Override
    public ELDDataFileResponse doInBackground(ELDDataFile par) {
        // -1 is the default result, returned when par is null, when no file was gathered, or after
        // an exception in the outer block.
        ELDDataFileResponse response = new ELDDataFileResponse(-1);
        File toEmail = null;
        List<File> toEmailList = new ArrayList<File>();

        try {
            if (par != null) {
                File exportFile = null;
                // actions 4, 6 and 8 only need the PDF file
                if (par.getAction() == 4 || par.getAction() == 6 || par.getAction() == 8) {
                    toEmail = ExportDataManager.getInstance().CreateELDRecordsPDF(par);
                    // For action 4 a null PDF is left out, so the empty list below ends with -1;
                    // for actions 6 and 8 it is added even when null, and the send loop then
                    // returns -6.
                    if (toEmail != null || par.getAction() != 4)
                        toEmailList.add(toEmail);
                } else {
                    FileResult fileResult = null;
                    // Under Canadian rules the CSV is built locally and wrapped with an empty
                    // error message; otherwise it is fetched from the server using the active
                    // driver from MySingleton rather than par's driver.
                    if (Utils.isCanada(par.getDriver().getRuleSet())) {
                        exportFile = ExportDataManager.getInstance().CreateELDRecordsCSV(par);
                        fileResult = new FileResult(exportFile, "");
                    } else {
                        fileResult = WebServiceControl.getFMCSAELDExportFile(MySingleton.getInstance().getActiveDriver().getHosClientId(),
                                MySingleton.getInstance().getActiveDriver().getHosDriverId(), par.getFileComment(), par.getStartDate(), par.getEndDate());
                    }

                    // A FileResult with no file means the download failed, so its error message is
                    // returned with -6; a null fileResult adds nothing and falls through.
                    if (fileResult != null && fileResult.getFile() == null) { // get error when connecting to the server
                        response.setResponse(-6);// -6 error when connect to server
                        response.setMessageList(Collections.singletonList(fileResult.getErrorMessage()));
                        return response;
                    }
                    if (fileResult != null) {
                        exportFile = fileResult.getFile();
                        toEmailList.add(exportFile);
                    }

                    // also create the pdf file for canada rules
                    if (Utils.isCanada(par.getDriver().getRuleSet()) && par.getAction() == 7) {
                        toEmail = ExportDataManager.getInstance().CreateELDRecordsPDF(par);
                        toEmailList.add(toEmail);
                    }
                }

                // An empty list here returns the default -1 with no files attached.
                if (toEmailList.size() == 0) {
                    return response;
                }

                response.setFilesRequestList(toEmailList);
                // The branches below overwrite this with a negative code on failure. An exception
                // later in this method resets it to -1.
                response.setResponse(par.getAction());

                // Only the first file is copied. Failures are -2 when no mount path is found, -3
                // when space is short and -4 when the copy fails.
                if (par.getAction() == 2) {
                    String driveMountPath = Utils.getFMCSAUSBDir();
                    if (driveMountPath.length() > 0) {
                        if (Utils.spaceAvailableOnUSBMemory(toEmailList.get(0), driveMountPath)) {
                            boolean success = Utils.copyFileToUSBMemory(toEmailList.get(0), driveMountPath + "/");
                            if (!success) {
                                response.setResponse(-4);//failed to copy to usb
                            }
                        } else {
                            response.setResponse(-3); //space not available
                        }
                    } else {
                        response.setResponse(-2);//usb not connected
                    }

                } else if (par.getAction() == 5 || par.getAction() == 6 || par.getAction() == 7 || par.getAction() == 8) {
                    // An empty comment falls back to the first file's name, so a comment of ""
                    // with file "a.csv" gives the subject "a.csv".
                    String subject = par.getFileComment().length() == 0 ? toEmailList.get(0).getName() : par.getFileComment();

                    // Dates in the email body are formatted in the driver's own time zone, not the
                    // device's.
                    TimeZone timeZone = TimeZone.getTimeZone(par.getDriver().TimeZone());
                    DateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                    df.setTimeZone(timeZone);
                    // carrier name + carrier DOT Number + date
                    String body = "Carrier Name: " + ((par.getHosClient() == null) ? "" : par.getHosClient().getCarrierName()) + "\n" +
                            "Carrier DOT Number: " + ((par.getHosClient() == null) ? "" : par.getHosClient().getCarrierId()) +
                            "\n" + "Period: " + df.format(par.getStartDate()) + " - " + df.format(par.getEndDate());
                    try {
                        List<FilesRequest> filesRequestList = new ArrayList<>();
                        for (File exp : toEmailList) {
                            // A single null file aborts the whole send with -6 before any web call
                            // is made.
                            if (exp == null) {
                                response.setResponse(-6);
                                return response;
                            }

                            FilesRequest fr = new FilesRequest();
                            // Each file is read whole into a byte array the size of its length.
                            int size = (int) exp.length();
                            byte[] bytes = new byte[size];
                            try (FileInputStream stream = new FileInputStream(exp)) {
                                stream.read(bytes);
                            }

                            // The Base64 text is filled only under Canadian rules, alongside the
                            // raw bytes that every request carries.
                            if(Utils.isCanada(par.getDriver().getRuleSet()))
                                fr.setDataFile(Base64.encodeToString(bytes, Base64.DEFAULT));

                            fr.setFileByte(bytes);
                            fr.setFileName(exp.getName());
                            filesRequestList.add(fr);
                        }

                        // Canadian actions 7 and 8 send every file and keep the server's messages;
                        // all other cases send only the first file with the body text, and a
                        // return of 0 marks failure as -5.
                        if(Utils.isCanada(par.getDriver().getRuleSet()) && (par.getAction() == 7 || par.getAction() == 8)){
                            ActionResponse res = WebServiceControl.SendEldExportEmailToCanadaWithFilesNew(par.getDriver().getHosClientId(), par.getDriver().getHosDriverId(),
                                    subject, MyApplication.GetAppContext().getPackageName(),par.getRecipient(), filesRequestList, par.getDriver(), par.getIsScheduleMessage());

                            response.setResponse(par.getAction());
                            response.setMessageList(res.getData());
                        }  else {
                            int r = WebServiceControl.SendEmail(par.getDriver().getHosClientId(), par.getDriver().getHosDriverId(),
                                    subject, body, par.getRecipient(), filesRequestList.get(0).getFileByte(), filesRequestList.get(0).getFileName());

                            if (r == 0)
                                response.setResponse(-5);//failed to send the email
                        }
                    } catch (Exception e) {
                        // Any exception while reading or sending becomes -5 here instead of
                        // reaching the outer -1 handler.
                        response.setResponse(-5);//failed to send the email
                    }
                }
            }
        } catch (Exception ex) {
            // Outer failures are logged, and the response code is reset to -1.
            response.setResponse(-1);
            // Outer failures are reported both to Crashlytics and to the local log.
            Utils.SendErrorToFirebaseCrashlytics("ELDDataFileCreatorTaskController.doInBackground:", ex.getMessage());
            ApolloLogger.getInstance().e("ELDDataFileCreatorTaskController", "Exception", ex);
        }
        return response;
    }

    @Override
    public void onPostExecute(ELDDataFileResponse response) {
        // Runs after doInBackground with its result; nothing happens without a listener.
        if (listener != null)
            listener.onResponse(response);
    }

    public void setListener(IDelegateELDDataFileCreatorTaskControl listener) {
        this.listener = listener;
    }
}
