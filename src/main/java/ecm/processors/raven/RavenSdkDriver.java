/*
 * Bridges a Raven ELD over Bluetooth into the app's ECM data pipeline. One lazily built instance
 * owns a RavenELD object and registers itself as that object's callback target, so SDK events come
 * back to this same object. Live records and VINs are range-checked, converted and handed to
 * ECMDataManager and the ECM log. Firmware version and serial are cached in fields. Connect,
 * disconnect and status calls go straight to the SDK, and any exception they raise is reported to
 * Crashlytics and the logger instead of reaching the caller.
 */
package ecm.processors.raven;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.raven.ravensdk.RavenDTCList;
import com.raven.ravensdk.RavenELD;
import com.raven.ravensdk.RavenELDRecord;
import com.raven.ravensdk.RavenUnidentifiedDriverTrip;
import com.raven.ravensdk.RavenUnidentifiedDriverTripRecordList;
import com.raven.ravensdk.ble.CommunicationServiceStatus;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.List;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class RavenSdkDriver implements RavenELD.AppCallbacks
{
  private static final String TAG = "RavenSdkDriver";

  /**
   * Shared instance, created on the first getInstance call; its fields are filled there rather
   * than in a constructor.
   */
  private static RavenSdkDriver instance;
  private RavenELD ravenELD;
  private Context context;
  private String firmwareVersion;
  private String serialNumber;

  public static RavenSdkDriver getInstance()
  {
    if (instance == null)
    {
      instance = new RavenSdkDriver();
      instance.context = MyApplication.GetAppContext();
      // The SDK is given the instance itself as its callback handler, so the on... methods below
      // run on this object.
      instance.ravenELD = new RavenELD(instance.context, instance, 0);
      instance.firmwareVersion = "";
      instance.serialNumber = "";
    }

    return instance;
  }

  public void connectDevice(BluetoothDevice device)
  {
    try
    {
      ravenELD.connectToDevice(device);
    }
    catch (Exception e)
    {
      Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.connectDevice: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  public void disconnectDevice()
  {
    try
    {
      ravenELD.disconnect();
    }
    catch (Exception e)
    {
      Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.disconnectDevice: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  public String getFirmwareVersion()
  {
    return firmwareVersion;
  }

  /**
   * Connecting is counted as connected, so callers see true while a link is still being set up; if
   * the SDK throws, the result is false.
   */
  public boolean isConnected()
  {
    boolean connected = false;

    try
    {
      connected = ravenELD.getConnectionStatus() == CommunicationServiceStatus.Connected
          || ravenELD.getConnectionStatus() == CommunicationServiceStatus.Connecting;
    }
    catch (Exception e)
    {
      Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.isConnected: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
      connected = false;
    }

    return connected;
  }

  /**
   * Connection changes are not tracked here; isConnected asks the SDK each time instead.
   */
  @Override
  public void onConnectionUpdated(CommunicationServiceStatus status)
  {
  }

  @Override
  public void onDtcList(RavenDTCList list)
  {
  }

  @Override
  public void onDeviceFound(
      BluetoothDevice bluetoothdevice, int flags)
  {
  }

  /**
   * Only VINs longer than 15 characters are forwarded and written to the ECM log file and the
   * debug log; null or shorter values are dropped without any message.
   */
  @Override
  public void onVinUpdated(String vin)
  {
    try
    {
      if (vin != null)
      {
        if (vin != null && vin.length() > 15)
        {
          ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
          String msgErr = " VIN = " + vin;
          Utils.CreateECMLogFile(msgErr);
          ApolloLogger.getInstance().d(getClass().getSimpleName(), msgErr + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        }
      }
    }
    catch (Exception e)
    {
      Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.onVinUpdated: ", e.getMessage());
    }
  }

  @Override
  public void onRavenFirmwareVersionUpdated(String version)
  {
    if (version != null)
    {
      try
      {
        // Writes through the static instance, which is this same object because the SDK was given
        // it as its callback target.
        instance.firmwareVersion = version;
      }
      catch (Exception e)
      {
        Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.onRavenFirmwareVersionUpdated: ", e.getMessage());
      }
    }

  }

  /**
   * Each field that is present is cut to an integer, range-checked and converted before it is
   * handed to ECMDataManager. Out-of-range values still appear in the log line but are not
   * forwarded.
   */
  @Override
  public void onLiveRecord(RavenELDRecord record)
  {
    if (record != null)
    {
      try
      {
        String msgErr = "ECM data:";
        double val = 0;

        if (record.getTotalEngineRuntime() != null)
        {
          // intValue drops any fraction before the range check. The minute value is divided by 60
          // and the range is checked on the hours, e.g. 6000 minutes becomes 100.0 hours.
          val = Double.valueOf(record.getTotalEngineRuntime().intValue());
          msgErr += " ENG_HOURS = " + val;
          // runtime is reported in minutes
          if ((val / 60.0 >= ProcessorsUtils.MIN_ENGINE_HOURS) && (val / 60.0 < ProcessorsUtils.MAX_ENGINE_HOURS))
            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(val / 60.0));
        }

        if (record.getOdometer() != null)
        {
          val = Double.valueOf(record.getOdometer().intValue());
          msgErr += " ODO = " + val;
          // The range check is on the raw kilometre value; the converted miles value is what gets
          // forwarded.
          if ((val >= 1.0) && (val < ProcessorsUtils.MAX_ODOMETER))
          {
            val = Utils.ConvertKmToMiles(val);
            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(val));
          }
        }

        if (record.getRPM() != null)
        {
          val = Double.valueOf(record.getRPM().intValue());
          msgErr += " RPM = " + val;
          if ((val >= ProcessorsUtils.MIN_RPM) && (val < ProcessorsUtils.MAX_RPM))
            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(val), true);
        }

        if (record.getVehicleSpeed() != null)
        {
          val = Double.valueOf(record.getVehicleSpeed().intValue());
          msgErr += " SPEED = " + val;
          // Accepts 0 to 255 km/h inclusive; the (int) cast then drops any fraction of the
          // converted mph value.
          if ((val >= 0.0) && (val <= 255))
          {
            val = (int) Utils.ConvertKmhToMPH(val);
            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(val));
          }
        }

        // msgErr still equals its starting text only when the record carried none of the four
        // fields, so empty records write no log line.
        if (!"ECM data:".equals(msgErr))
        {
          Utils.CreateECMLogFile(msgErr);
          ApolloLogger.getInstance().d(getClass().getSimpleName(), msgErr + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        }
      }
      catch (Exception e)
      {
        // An exception here reports to Crashlytics only; any values forwarded before it stay
        // forwarded.
        Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.requestEvents: ", e.getMessage());
      }
    }
  }

  @Override
  public void onRavenSerialUpdated(String serial)
  {
    if (serial != null)
    {
      try
      {
        instance.serialNumber = serial;
      }
      catch (Exception e)
      {
        Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.onRavenSerialUpdated: ", e.getMessage());
      }
    }
  }

  /**
   * Trip-list, trip-record, DTC, device-scan and unidentified-driver events are accepted but
   * ignored.
   */
  @Override
  public void onSendTripListRequestComplete(boolean success)
  {
  }

  @Override
  public void onSendTripRecordRequestComplete(boolean success)
  {
  }

  @Override
  public void onUnidentifiedDriverRecordList(RavenUnidentifiedDriverTripRecordList list)
  {
  }

  @Override
  public void onUnidentifiedDriverTripList(List<RavenUnidentifiedDriverTrip> list)
  {
  }
}
