/*
 * Runs a background upload service that sends queued log folders to remote storage. queueLogFile
 * adds folders to a static deque. After getInstance asks the system to start the service,
 * onStartCommand calls startService, which posts runnables that start a worker thread. The worker
 * takes each folder and passes it to uploadToS3. That method walks the driver subfolders and, for
 * each file, gets an upload URL, sends the bytes with useHttpClientToPut and posts a
 * MobileAuditLog record. It then reports the outcome through Utils and deletes the file only when
 * both steps succeed. The deque and the isServiceRunning flag are static, so they are shared by
 * every instance; stopService interrupts the worker and clears the flag.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import modelClasses.MobileAuditLog;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class AmazonS3UploadService extends Service {
    /**
     * TAG is also the lock object in getInstance and onStartCommand, so the two methods serialize
     * their writes to instance.
     */
    private static final String TAG = "AmazonS3UploadService";
    private static boolean isServiceRunning = false;
    /**
     * The deque is unbounded, so add in queueLogFile never blocks, while take in the worker blocks
     * until a folder arrives.
     */
    private static final BlockingDeque<File> logFileBlockingDeque = new LinkedBlockingDeque<>();
    /**
     * Both posted runnables assign this field. mLogThreadRunnable is posted second with the same
     * delay on the same looper, so it runs later and the field ends up holding the upload worker,
     * which is the thread stopService interrupts.
     */
    private Thread amazonS3LogUploadServiceThread;
    private static AmazonS3UploadService instance;
    private Handler handler = null;
    private Handler logThrHandler = null;

    /**
     * Returns a plain object at first. Once the system runs onStartCommand, instance is replaced
     * with the system-created service. Files queued in between are not lost, because queueLogFile
     * only touches the static deque.
     */
    public static AmazonS3UploadService getInstance() {
        synchronized (TAG) {
            if (null == instance) {
                instance = new AmazonS3UploadService();
                MyApplication.GetAppContext().startService(new Intent(MyApplication.GetAppContext(), AmazonS3UploadService.class));
            }
            return instance;
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            amazonS3LogUploadServiceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            amazonS3LogUploadServiceThread.start();
        }
    };

    private Runnable mLogThreadRunnable = new Runnable() {
        @Override
        public void run() {
            amazonS3LogUploadServiceThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    ApolloLogger.getInstance().d(TAG, "Insider Log Uploader service");
                    // The loop ends only on InterruptedException from take. If an interrupt
                    // arrives during an upload, the flag stays set and the next take throws at
                    // once.
                    while (true) {
                        try {
                            File logFileToUpload = logFileBlockingDeque.take();
                            uploadToS3(logFileToUpload);
                        } catch (InterruptedException e) {
                            // Clearing the flag lets a later onStartCommand start a fresh worker
                            // through startService.
                            isServiceRunning = false;
                            ApolloLogger.getInstance().e(TAG, "InterruptedException ", e);
                            break;
                        }

                    }

                }
            });
            amazonS3LogUploadServiceThread.start();
        }
    };

    private boolean isServiceRunning() {
        return isServiceRunning;
    }

    private void startService() {
        try {
            // This guard keeps repeated onStartCommand calls, such as sticky restarts or further
            // startService requests, from starting a second consumer on the same deque.
            if (!isServiceRunning) {
                isServiceRunning = true;
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }
                // The no-argument Handler binds to the calling thread's looper, which here is the
                // thread running onStartCommand. The 10 ms delay makes thread creation happen
                // after onStartCommand returns.
                handler = new Handler();
                handler.postDelayed(mRunnable, 10);

                if (logThrHandler != null) {
                    logThrHandler.removeCallbacks(mLogThreadRunnable);
                }
                logThrHandler = new Handler();
                logThrHandler.postDelayed(mLogThreadRunnable, 10);

            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".startService: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Expects a layout of root/driverFolder/files. A non-directory argument is ignored and left in
     * place. Files that fail any step are not requeued, so they are retried only if their folder
     * is queued again.
     */
    private void uploadToS3(File fileToUpload) {
        if (fileToUpload.isDirectory()) {

            for (File driverFolder : fileToUpload.listFiles()) {
                if (driverFolder.isDirectory()) {
                    // Takes the last path segment as the folder name, so "/logs/Driver/12" becomes
                    // "12". This name is used in every status report.
                    String driverFolderName = driverFolder.getAbsolutePath().substring(driverFolder.getAbsolutePath().lastIndexOf("/") + 1);
                    for (File s3File2Upload : driverFolder.listFiles()) {
                        // Text files are skipped and stay on disk.
                        if (s3File2Upload.getAbsolutePath().endsWith(".txt"))
                            continue;
                        // A name such as "imei_12_7_1000" splits into four parts: IMEI, driver id,
                        // asset id and timestamp. If the last part carries an extension, as in
                        // "1000.zip", the Long parse fails and setTimeStamp is skipped.
                        String[] splitedFileName = s3File2Upload.getName().split("_");
                        if (splitedFileName == null || splitedFileName.length != 4) {
                            // File name is not in the imei_driverId_assetId_timestamp form,
                            // so only the path and size are sent with the audit log.
                            String filePath = "Driver/" + driverFolderName + "/" + s3File2Upload.getName();
                            String blobUpLoadUrl = WebServiceControl.GetMobileAuditLogUploadUrl(filePath);
                            boolean responseBool = false;
                            if (blobUpLoadUrl != null && blobUpLoadUrl.trim().length() > 0) {
                                // Status reports use 3 with UPLOADED on success and -1 with the
                                // step that failed: GET_UPLOAD_URL when no URL is returned,
                                // UPLOAD_ZIP when the PUT fails, and ADD_LOG_INFO when the audit
                                // record is rejected.
                                responseBool = useHttpClientToPut(blobUpLoadUrl, s3File2Upload);

                                if (responseBool) {
                                    ApolloLogger.getInstance().d(TAG, "Invalid file format. Uploading using default MobileAuditLog obj : " + s3File2Upload);
                                    MobileAuditLog mobileAuditLog = new MobileAuditLog();
                                    mobileAuditLog.setFilePath(filePath);
                                    mobileAuditLog.setFileSize(s3File2Upload.length());
                                    Boolean responseAuditLog = WebServiceControl.UploadAuditLog(mobileAuditLog);
                                    if (responseAuditLog != null && responseAuditLog) {
                                        ApolloLogger.getInstance().d(TAG, "Successfully uploaded: " + s3File2Upload + " resp: " + responseAuditLog + " responseBool: " + responseBool);
                                        Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, 3, Core.RTDBMessageProperty.UPLOADED.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                                        // The file is deleted only after both the PUT and the
                                        // audit record succeed.
                                        s3File2Upload.delete();
                                    } else {
                                        ApolloLogger.getInstance().d(TAG, "Failed to upload: " + s3File2Upload + " resp: " + responseAuditLog + " responseBool: " + responseBool);
                                        Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, -1, Core.RTDBMessageErrorType.ADD_LOG_INFO.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                                    }
                                } else {
                                    Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, -1, Core.RTDBMessageErrorType.UPLOAD_ZIP.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                                    ApolloLogger.getInstance().d(TAG, "Could not upload: " + s3File2Upload + " responseBool: " + responseBool);
                                }
                            } else {
                                Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, -1, Core.RTDBMessageErrorType.GET_UPLOAD_URL.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                                ApolloLogger.getInstance().d(TAG, "Could not upload: " + s3File2Upload);
                            }
                            continue;
                        }
                        // This storage path uses the driver id from the file name rather than the
                        // folder name, although status reports still use driverFolderName.
                        String fileUrl = "Driver/" + splitedFileName[1] + "/" + s3File2Upload.getName();
                        String blobUpLoadUrlWithFileName = WebServiceControl.GetMobileAuditLogUploadUrl(fileUrl);
                        boolean responseBool = false;
                        if (blobUpLoadUrlWithFileName != null && blobUpLoadUrlWithFileName.trim().length() > 0) {
                            responseBool = useHttpClientToPut(blobUpLoadUrlWithFileName, s3File2Upload);
                            if (responseBool) {
                                // The asset id stays 0 when its part is not an integer. A driver
                                // id or timestamp that fails to parse simply skips its setter.
                                int assetId = 0;
                                MobileAuditLog mobileAuditLog = new MobileAuditLog();
                                mobileAuditLog.setImeiCode(splitedFileName[0]);

                                try {
                                    assetId = Integer.parseInt(splitedFileName[2]);
                                } catch (Exception e) {
                                }
                                try {
                                    mobileAuditLog.setHOSDriverId(Integer.parseInt(splitedFileName[1]));
                                } catch (Exception e) {
                                }
                                mobileAuditLog.setHOSAssetId(assetId);
                                mobileAuditLog.setFilePath(fileUrl);
                                mobileAuditLog.setFileSize(s3File2Upload.length());
                                try {
                                    mobileAuditLog.setTimeStamp(Long.parseLong(splitedFileName[3]));
                                } catch (Exception e) {

                                }
                                Boolean responseBoolean = WebServiceControl.UploadAuditLog(mobileAuditLog);
                                if (responseBoolean != null && responseBoolean) {
                                    ApolloLogger.getInstance().d(TAG, "Successfully uploaded: " + s3File2Upload + " resp: " + responseBoolean + " responseBool: " + responseBool);
                                    Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, 3, Core.RTDBMessageProperty.UPLOADED.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                                    s3File2Upload.delete();
                                } else {
                                    ApolloLogger.getInstance().d(TAG, "Failed to upload: " + s3File2Upload + " resp: " + responseBoolean + " responseBool: " + responseBool);
                                    Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, -1, Core.RTDBMessageErrorType.ADD_LOG_INFO.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());

                                }
                            } else {
                                Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, -1, Core.RTDBMessageErrorType.UPLOAD_ZIP.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                                ApolloLogger.getInstance().d(TAG, "Could not upload: " + s3File2Upload + " responseBool: " + responseBool);
                            }
                        } else {
                            Utils.updateTheRTDBValuesForUploadingLogs(driverFolderName, -1, Core.RTDBMessageErrorType.GET_UPLOAD_URL.name(), s3File2Upload.getName(), s3File2Upload.length(), MySingleton.getInstance().getDriverName(), MySingleton.getInstance().getClientName());
                            ApolloLogger.getInstance().d(TAG, "Could not upload as no signed url received: " + s3File2Upload);
                        }
                    }
                }
            }

        }
    }

    /**
     * Sends the whole file as a PUT body to the given URL. Only HTTP 200 returns true; any other
     * code, including other 2xx codes, returns false. A malformed URL or an I/O error is caught
     * below and also yields false.
     */
    private boolean useHttpClientToPut(String fileUpLoadURL, File uploadFile) {
        boolean result = true;
        ApolloLogger.getInstance().d(TAG, "Begin upload of file: " + uploadFile.toString());

        try {
            URL url = new URL(fileUpLoadURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = -1;
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");

            OutputStream out = urlConnection.getOutputStream();
            try (InputStream fis = new FileInputStream(uploadFile)) {
                int i;
                // Copies the file one byte per read and write call, from the file stream to the
                // connection stream.
                while ((i = fis.read()) != -1) {
                    out.write(i);
                }
                out.flush();
            } catch (IOException e) {
                // On a read or write failure the connection is dropped and the exception is
                // rethrown to the outer catch, which returns false.
                urlConnection.disconnect();
                throw e;
            }
            out.close();

            // Reading the response code completes the request and waits for the server's reply.
            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = true;
                ApolloLogger.getInstance().d(TAG, "HTTP response code is " + responseCode);
            } else {
                result = false;
                ApolloLogger.getInstance().d(TAG, "HTTP response code is " + responseCode + ". Upload failed for " + uploadFile.getAbsolutePath());
            }
        } catch (IOException e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            result = false;
        }
        return result;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works as a started service only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (TAG) {
            // Records the system-created object so that later getInstance calls return the running
            // service.
            instance = this;
        }
        try {
            startService();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after the process is killed. Queued
        // folders do not survive that, because the deque lives only in memory.
        return START_STICKY;
    }

    /**
     * Duplicates are accepted, so a folder queued twice is walked twice; files deleted on the
     * first pass are simply absent on the second. A null argument makes add throw
     * NullPointerException.
     */
    public void queueLogFile(File zipFile) {
        logFileBlockingDeque.add(zipFile);
    }


    /**
     * Interrupts the worker and clears the flag but does not stop the Android service itself. A
     * later onStartCommand can start a new worker.
     */
    public void stopService() {
        if (null != amazonS3LogUploadServiceThread)
            amazonS3LogUploadServiceThread.interrupt();
        isServiceRunning = false;
    }
}
