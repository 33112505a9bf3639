/*
 * Runs a repeating transfer loop that exchanges queued transfer records with the server through
 * WebServiceControl.ExecuteJSON. Every 15 seconds mRunnable counts transferServiceTime down and,
 * when it is zero, starts separate threads for downloadData and sendData, each skipped while its
 * own flag shows a pass in progress. Both passes walk their queue in order and stop at the first
 * response whose code is not 1; a code of 2 logs out the transfer's driver through Logout. Some of
 * the shared static state is reset when the service is destroyed.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import helios.hos.ui.activity.VsMainActivity;

import java.util.List;

import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

public class TransferService extends Service {
    private static String TAG = "TransferService";
    private static boolean isDownloadingData = false;
    private static boolean isSendingData = false;
    private static boolean isRunning = false;
    private Handler handler;
    public static int countTransferFail = -1;
    /**
     * Countdown in ticks: each tick lowers a positive value by one, and transfers start only on a
     * tick where it is 0. Example: set to 4, successive ticks lower it to 3, 2, 1 and then 0, so
     * the fourth tick, about a minute later, starts both passes. A negative value never reaches 0,
     * so no pass starts.
     */
    public static int transferServiceTime;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (transferServiceTime > 0)
                transferServiceTime--;
            try {
                // Download and upload run on separate threads and can overlap; each is guarded
                // only by its own flag.
                if (!isDownloadingData && transferServiceTime == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadData();
                        }
                    }).start();
                }
            } catch (Exception ex) {
                isDownloadingData = false;
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run DownloadingData: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }

            try {
                if (!isSendingData && transferServiceTime == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendData();
                        }
                    }).start();
                }
            } catch (Exception ex) {
                isSendingData = false;
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run: sendData", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }

            // Rescheduled outside both try blocks so that a failure on one tick does not end the
            // loop.
            handler.postDelayed(mRunnable, 15000);
        }
    };

    /**
     * Logs the driver out, then opens the main screen when exactly one driver remains in the
     * stored list, or otherwise the login screen with origin and server message extras. Both
     * intents clear the task, and FLAG_ACTIVITY_NEW_TASK lets the activity start from the
     * application context that the callers here pass. Failures are reported and swallowed.
     */
    public static void Logout(Context context, int hosDriverId, String origin, String MessageFromServer) {
        try {
            DriverBL.Logout(hosDriverId);
            Intent intent;
            if (DriverBL.GetDrivers().size() == 1) {
                // The configuration check decides which main screen opens.
                if (!Utils.isWithoutDonutsConfig()) {
                    intent = new Intent(MyApplication.GetAppContext(), PrincipalActivity.class);
                }else{
                    MenuItem diagnosticMenuItem = VsMainActivity.diagnosticMenuItem;
                    intent = new Intent(MyApplication.GetAppContext(), VsMainActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(MyApplication.GetAppContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("origin", origin);
                intent.putExtra("MessageFromServer", MessageFromServer);
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".Logout: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public static boolean isIsDownloadingData() {
        return isDownloadingData;
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Processes the DOWNLOAD queue in order while online. Code 1 hands the response data to
     * TransferBL, code 2 logs out a non-zero driver, and any other code, including 0 for a null
     * response, ends the pass so the rest wait for the next tick. The flag is cleared after the
     * catch, so it resets on every path.
     */
    public static void downloadData() {
        try {
            ExecuteJsonResponse response;
            int code = 0;
            ApolloLogger.getInstance().i(TAG," isRunning(): "+ReportTransferService.isRunning()+" isIsSendingData(): "+ReportTransferService.isIsSendingData());
            if (Utils.IsOnline()) {
                List<Transfer> transfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                if (transfers != null && transfers.size() > 0) {
                    isDownloadingData = true;
                    for (int i = 0; i < transfers.size(); i++) {
                        Transfer transfer = transfers.get(i);
                        response = WebServiceControl.ExecuteJSON(transfer);
                        code = response != null ? response.getCode() : 0;
                        if (code == 1) {
                            TransferBL.processResponseFromDownload(transfer, response.getData());
                        } else {
                            if (code == 2) {
                                if (transfer.getHosDriverId() != 0)
                                    Logout(MyApplication.GetAppContext(), transfer.getHosDriverId(), "transfer", "");
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".downloadData: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        isDownloadingData = false;
    }


    // Uploads the pending unload transfers in order, stopping at the first one that fails
    public static void sendData() {
        ApolloLogger.getInstance().i(TAG, "Inside TransferService#sendData()");
        ExecuteJsonResponse response;
        int code = 0;
        int transfersParam = 0;
        String data = "";

        // The offline, null and empty cases return before the flag is set, so they leave it false.
        try {
            if (Utils.IsOnline()) {
                List<Transfer> unloadTransfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());
                if (unloadTransfers == null) {
                    ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: unloadTransfers is null");
                    return;
                }
                if (unloadTransfers.size() != 0) {
                    isSendingData = true;
                    ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: isSendingData set to true and unloadTransfers.size() is " + unloadTransfers.size());
                    for (int i = 0; i < unloadTransfers.size(); i++) {
                        Transfer transfer = unloadTransfers.get(i);
                        response = WebServiceControl.ExecuteJSON(transfer);

                        if (response != null) {
                            ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: code = " + response.getCode()
                                    + ", data = " + response.getData() + ", transfers = " + response.getTransfers());
                            code = response.getCode();
                            data = response.getData();
                            transfersParam = response.getTransfers();
                            // Runs only for non-null responses, passing the current time in epoch
                            // seconds.
                            EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, false);

                        } else {
                            ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: response is null");
                            // data and transfersParam keep their values from the previous transfer
                            // here, but with code 0 they are not read.
                            code = 0;
                        }
                        // A code 1 response with bit 0 of its transfers value set queues one
                        // driver download transfer, but only when the motive lookup returns an
                        // empty list. Example: transfers 3 gives 3 & 1 = 1 and queues one;
                        // transfers 2 gives 0 and does not; a null lookup does not either.
                        Core.TransferMotive motive = Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER;
                        List<Transfer> existingTransfers = TransferBL.GetTransfersByMotive(motive.ordinal());
                        if (code == 1 && (transfersParam & 1) == 1 && (existingTransfers != null && existingTransfers.size() == 0)) {
                            TransferBL.AddTransferToDownload(motive.ordinal(), transfer.getHosDriverId());
                        }

                        if (code == 1) {
                            ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: processing response from unload");
                            // Receives the whole unload list along with the response data.
                            TransferBL.processResponseFromUnload(transfer, data, unloadTransfers);
                        } else {
                            if (code == 2) {
                                if (transfer.getHosDriverId() != 0) {
                                    ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: Calling Logout");
                                    Logout(MyApplication.GetAppContext(), transfer.getHosDriverId(), "transfer", "");
                                }
                            }
                            // Stopping at the first transfer whose code is not 1 keeps the later
                            // uploads in queue order.
                            break;
                        }
                    }
                } else {
                    ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: unloadTransfers is empty");
                    return;
                }
            } else {
                ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: Device is offline");
                return;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".sendData: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: isSendingData set to false");
        isSendingData = false;
    }

    /**
     * Starts the tick loop once per isRunning period, removing callbacks from any older handler
     * and posting the first tick immediately on the caller's thread.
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
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".startService: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops ticks and resets the countdown and the fail counter. Threads already running
        // finish on their own, and the download and send flags are left as they are.
        isRunning = false;
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        transferServiceTime = 0;
        countTransferFail = -1;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService();
        } catch (Exception ex) {
        }
        // START_STICKY has the system recreate the service after it is killed, which restarts the
        // loop.
        return START_STICKY;
    }
}
