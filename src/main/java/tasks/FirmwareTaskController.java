/*
 * Checks for an ECM link firmware upgrade on a background thread and installs it. A step key is
 * published before each phase, and a numeric result goes to the listener. The result is 1 when no
 * upgrade is available, after clearing upgrade state, 2 after upgradeFirmware returns, and 0 on
 * any exception.
 */
package tasks;

import bussinessLogic.ECMLinkUpgradeBL;

import ecm.connection.ConnectionManager;

import interfaces.IDelegateFirmwareTaskControl;

import services.ApolloLogger;

import utils.Utils;

public class FirmwareTaskController extends AsyncTaskExecutorService<Void, String, Integer> {

    private static final String CHECKING_NEW_FIRMWARE = "CHECKING_NEW_FIRMWARE";
    private static final String DOWNLOADING_FIRMWARE_FILE = "DOWNLOADING_FIRMWARE_FILE";
    private static final String TAG = "FirmwareTaskController";

    private IDelegateFirmwareTaskControl listener;

    @Override
    public Integer doInBackground(Void v) {
        int result = -1;

        try {
            // Published keys arrive in onProgressUpdate, which forwards only the first value to
            // the listener.
            publishProgress(CHECKING_NEW_FIRMWARE);
            if (!ConnectionManager.getInstance().isUpgradeFirmwareAvailable()){
                ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                return 1;
            }

            publishProgress(DOWNLOADING_FIRMWARE_FILE);
            ConnectionManager.getInstance().upgradeFirmware();

            result = 2;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FirmwareTaskController.doInBackground: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            result = 0;
        }

        return result;
    }

    @Override
    public void onPostExecute(Integer response) {

        if (listener != null)
            listener.onPostExecute(response);
    }

    public void onProgressUpdate(String... values) {

        // Null or empty progress calls are ignored, so values[0] below always exists.
        if (values == null || values.length <= 0)
            return;

        if (listener != null)
            listener.onProgressUpdate(values[0]);
    }

    public void setListener(IDelegateFirmwareTaskControl listener) {
        this.listener = listener;
    }
}
