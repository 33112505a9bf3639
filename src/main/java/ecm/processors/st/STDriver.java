/*
 * Drives a Suntech device connection through StConnection and feeds its reports into
 * ECMDataManager. One lazily created instance holds the connection and an anonymous
 * MessageListener. The listener's callbacks update connectionState, pass firmware-upgrade stages
 * and progress to ConnectionManager, and turn type-1 report messages into RPM, engine hours,
 * speed, odometer and VIN values. connectDevice must run first because it builds the StConnection;
 * until then the firmware, ESN and disconnect methods do nothing or return empty text. State
 * changes arrive only through the listener, so isConnected reflects the last callback rather than
 * a live query.
 */
package ecm.processors.st;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.suntechint.library.infrastructure.communication.ftdi.IUsbConnection;
import com.suntechint.library.infrastructure.communication.ftdi.StConnection;
import com.suntechint.library.infrastructure.models.IStMessage;
import com.suntechint.library.infrastructure.models.ReportMessage;
import com.suntechint.library.infrastructure.models.UpdateProgressMessage;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/*

  ERROR CODES:
    FAILED               = 3

*/

public class STDriver
{
  private static final String TAG = "STDriver";

  private static STDriver instance;

  private StConnection mStConnection;

  private String mAppVersion;
  private String mImei;

  // 0 = not connected / disconnected, 2 = connected
  private int connectionState;

  /**
   * Connection callbacks set connectionState: success gives 2, while failure and closing both
   * return it to 0.
   */
  private IUsbConnection.MessageListener mMessageListener = new IUsbConnection.MessageListener()
  {
    @Override
    public void onConnectionSuccess()
    {
      connectionState = 2;
    }

    @Override
    public void onConnectionFailure()
    {
      connectionState = 0;
    }

    @Override
    public void onConnectionClosed(boolean isClosing)
    {
      connectionState = 0;
    }

    @Override
    public void onException(Exception e)
    {
      Utils.SendErrorToFirebaseCrashlytics("onException: ", e.getMessage());
      ApolloLogger.getInstance().e(TAG, ".onException:", e);
    }

    @Override
    public void onFirmwareUpgradeStatusChange(int status)
    {
      String msg = "";

      Utils.CreateECMLogFile(TAG + ":onFirmwareUpgradeStatusChange: " + status);
      ApolloLogger.getInstance().d(getClass().getSimpleName(), TAG + ":onFirmwareUpgradeStatusChange: " + status);

      // Only success (2) and failure (3 or 10) echo the status back through sendUpdateResult; the
      // other stages only notify ConnectionManager. Any unlisted status, for example 4, falls to
      // the default branch and is reported as an upgrade failure.
      switch (status)
      {
        case 2: // success
          msg = "SUCCESS : ";
          ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
          mStConnection.sendUpdateResult(status);
          break;

        case 3: // failed
        case 10:
          msg = "FAILED : ";
          ConnectionManager.getInstance().onFirmwareUpgradeFailed("");
          mStConnection.sendUpdateResult(status);
          break;

        case 5: // update available
          msg = "AVAILABLE : ";
          ConnectionManager.getInstance().onFirmwareAvailable();
          break;

        case 6: // update not necessary
          msg = "NOT_NECESSARY : ";
          ConnectionManager.getInstance().onFirmwareNotNecessary();
          break;

        case 7: // download successful
          msg = "DOWNLOAD_SUCCESSFUL : ";
          ConnectionManager.getInstance().onDownloadSuccessful();
          break;

        case 8: // download failed
          msg = "DOWNLOAD_FAILED : ";
          ConnectionManager.getInstance().onDownloadFailed("Download failed");
          break;

        default:
          ConnectionManager.getInstance().onFirmwareUpgradeFailed("");
          msg = "DEFAULT : ";
      }

      Utils.CreateECMLogFile(msg + status);
      ApolloLogger.getInstance().d(getClass().getSimpleName(), msg + status);
    }

    @Override
    public void onFirmwareUpdateProgress(UpdateProgressMessage message)
    {
      int progressInPercentage = message.getProgressPercentage();
      ConnectionManager.getInstance().onFirmwareUpgradeProgress(progressInPercentage);
    }

    @Override
    public void onStatusMessageReceived(IStMessage statusMessage)
    {
      try
      {
        if (statusMessage != null)
        {
          // Only ReportMessage instances with message type 1 are used; every other message is
          // ignored.
          if (statusMessage instanceof ReportMessage)
          {
            ReportMessage rptMessage = (ReportMessage) statusMessage;

            double value = 0;

            if (rptMessage.getMessageType() == 1)
            {
              // RPM has only a lower bound here, unlike the other values.
              value = rptMessage.getRpm();
              if (value >= ProcessorsUtils.MIN_RPM)
                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(value), true);

              // Engine hours are used as reported, with no minute conversion.
              value = Double.valueOf(rptMessage.getEngineHours());
              if ((value >= ProcessorsUtils.MIN_ENGINE_HOURS) && (value < ProcessorsUtils.MAX_ENGINE_HOURS))
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(value));

              // Speed is converted to mph before the range check, so MIN_SPEED and MAX_SPEED apply
              // to mph.
              value = Utils.ConvertKmhToMPH(Double.valueOf(rptMessage.getSpeed()));
              if ((value >= ProcessorsUtils.MIN_SPEED) && (value < ProcessorsUtils.MAX_SPEED))
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(value));

              // The odometer is converted to miles and checked only against the upper bound; there
              // is no lower bound.
              value = Utils.ConvertKmToMiles(Double.valueOf(rptMessage.getOdometer()));
              if (value < ProcessorsUtils.MAX_ODOMETER)
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(value));

              String vin = rptMessage.getVin();
              if (vin != null)
              {
                if (vin.length() > ProcessorsUtils.MAX_VIN_LENGTH)
                  ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // An exception skips the remaining fields of that message; values already forwarded stay
        // forwarded.
        Utils.SendErrorToFirebaseCrashlytics("STDriver.onStatusMessageReceived:", e.getMessage());
        ApolloLogger.getInstance().e(TAG, ".onStatusMessageReceived:", e);
      }
    }

    @Override
    public void onReportMessageErrorReceived()
    {

    }

    @Override
    public void onResendMaximumAttemptExceeded()
    {

    }

    @Override
    public void onBootloaderMessageReceived(String bootloaderMessage)
    {

    }
  };

  /**
   * Creates the instance on first call with empty version and IMEI and state 0. Exceptions are
   * swallowed and the current instance, possibly still null, is returned.
   */
  public static STDriver getInstance()
  {
    try
    {
      if (instance == null)
      {
        instance = new STDriver();
        instance.mAppVersion = "";
        instance.mImei = "";
        instance.connectionState = 0;
      }
    }
    catch (Exception e)
    {
    }

    return instance;
  }

  /**
   * Reads the app's version name and the mobile id, then builds a new StConnection with background
   * work enabled and a polling value of 2. If the package lookup fails, both strings keep their
   * earlier values, empty on the first run, and the connection is still created.
   */
  private void initializeSDKSuntech()
  {
    boolean isBackgroundWorking = true;
    int pollingSeconds = 2;

    String strPackageName = MyApplication.GetAppContext().getPackageName();

    try
    {
      PackageInfo pInfo1 = MyApplication.GetAppContext().getPackageManager().getPackageInfo(strPackageName, 0);
      mAppVersion = pInfo1.versionName;
      mImei = MySingleton.getInstance().getMobileId();
    }
    catch (PackageManager.NameNotFoundException exception)
    {
      exception.printStackTrace();
    }

    mStConnection = new StConnection(MyApplication.GetAppContext(), mMessageListener, strPackageName, mAppVersion, mImei, isBackgroundWorking, pollingSeconds);
  }

  /**
   * Sends a Crashlytics entry to record the check, then asks the connection for an update check;
   * nothing is returned, and status changes are handled only in the listener's firmware callbacks.
   */
  public void checkFirmwareVersion()
  {
    if (mStConnection != null)
    {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ":" + "checkFirmwareVersion:", " Connection: OK");
      mStConnection.checkForUpdate();
    }
  }

  /**
   * Acts only when the state is 0: any old connection is closed first, then a fresh StConnection
   * replaces it. While the state is 2 the call does nothing.
   */
  public void connectDevice()
  {
    if (connectionState == 0)
    {
      if (mStConnection != null)
        mStConnection.closeConnection(true);
      initializeSDKSuntech();
    }
  }

  /**
   * With a connection, the state is reset later by the onConnectionClosed callback; without one,
   * it is reset here directly.
   */
  public void disconnectDevice()
  {
    if (mStConnection != null)
      mStConnection.closeConnection(true);
    else
      connectionState = 0;
  }

  /**
   * Like the other firmware methods, does nothing before connectDevice has built the connection.
   */
  public void downloadUpdate()
  {
    if (mStConnection != null)
      mStConnection.downloadUpdate();
  }

  public String getEsn()
  {
    String esn = "";
    if (mStConnection != null)
    {
      esn = mStConnection.getEsn();
    }

    return esn;
  }

  /**
   * Returns the last firmware update status as text, not a version string; the result is empty
   * when no connection exists.
   */
  public String getFirmwareVersion()
  {
    String version = "";

    if (mStConnection != null)
      version = String.valueOf(mStConnection.getLastFirmwareUpdateStatus());

    return version;
  }

  public boolean isConnected()
  {
    return (connectionState == 2);
  }

  public void startFirmwareUpdate()
  {
    if (mStConnection != null)
      mStConnection.startFirmwareUpdate();
  }
}
