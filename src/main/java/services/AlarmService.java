/*
 * Runs the app's background heartbeat as a foreground Android service. A Handler re-posts one
 * runnable every 15 seconds; each tick restarts the helper services, seeds the malfunction
 * schedules and starts worker threads for the daily status report and for doJob. doJob copies the
 * active driver, co-driver, GPS fix, odometer and engine hours into fields, runs the version
 * migrations, then reads every due Schedule from the store and hands each one, by type, to a
 * do...Schedule handler on its own thread. Most handlers delete their schedule and, for recurring
 * work, add a new one with a later timestamp, so the schedule table carries the timing between
 * ticks. The handlers share the static and instance fields without locking, apart from the few
 * synchronized methods.
 */
package services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;

import apollo.hos.BuildConfig;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.malfunctions.PowerMalfunctionCoordinator;
import apollo.hos.malfunctions.PowerMalfunctionSetup;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DashboardBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.mpcharlibdraw.Job.CheckStatus;
import com.mpcharlibdraw.Service.DataRequest;

import distance.PUDistanceDataManager;

import ecm.connection.ConnectionManager;
import ecm.connection.VeoSphereConnectionManager;
import ecm.data.ECMDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.exemption.ExemptionType;
import modelClasses.requests.CheckAppVersionRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.SendAppLogDataRequest;
import modelClasses.requests.Version168UpdateRequest;
import modelClasses.requests.Version172UpdateRequest;
import modelClasses.requests.Version197UpdateRequest;
import modelClasses.requests.Version232UpdateRequest;
import modelClasses.requests.VersionUpdateRequest;
import modelClasses.responses.ELDLogResponse;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.ShipmentUtils;
import utils.StatusBroadcastUtils;
import utils.StorageSetting;
import utils.Utils;

public class AlarmService extends Service {

  private static final String TAG = "AlarmService";
  private final String DOUBLE_DIVIDER = "\n\n";
  private final String SINGLE_DIVIDER = "\n";
  /**
   * Only read here: moveLockedDriver compares its HOS driver id with the active driver and the
   * co-driver to decide which of the two becomes the driving one when the truck starts moving with
   * a team logged in.
   */
  public static Driver lockedDriver = null;
  private Driver coDriver = null;
  /**
   * Static and overwritten at the start of every doJob. Handler threads read the field when they
   * run, not when they are created, so a thread started in one tick can see a driver set by a
   * later tick.
   */
  static Driver driver = null;

  private Handler handler;
  private PowerMalfunctionCoordinator powerMalfunctionCoordinator;
  private String mobileId = "";
  /**
   * Cached by doJob for doUnidentifiedDrivingRecordsDiagnosticSchedule, which derives the
   * vehicle's current duty status from it to decide whether unidentified driving is in progress.
   */
  private Event unidentifiedLastDuty = null;
  /**
   * Epoch seconds, not milliseconds. It is written by doJob and initSchedules and read by the
   * static movement check, including calls that come from the Bluetooth service between ticks,
   * which then use the last value doJob stored.
   */
  public static long nowTimestamp = 0;
  private GPSLocation gpsLoc = null;
  private double lastOdometer = 0;
  private double lastEngineHours = 0;
  /**
   * Counts ticks while a widget or floating view exists. It goes 0, 1, 2, 3, 4 and on the tick
   * that finds 4 it resets and refreshes, so remaining times are recomputed every fifth tick,
   * about every 75 seconds at 15 seconds per tick.
   */
  private int timeToRefreshWidget = 0;
  /**
   * Epoch seconds of the last movement evaluation. A value of 0 or one ahead of nowTimestamp is
   * treated as unset and replaced with nowTimestamp.
   */
  static long checkIdleRunningTimestamp = 0;
  /**
   * Epoch seconds of the last status report sent by checkStatus. startService sets it one day in
   * the future so that the first checkStatus treats it as invalid and reports straight away.
   */
  static long checkStatusTimestamp = 0;
  /**
   * Evaluations since the idle snapshot in MovementProcess was last cleared; see the thresholds in
   * checkIdleAndRunningTime.
   */
  static int onDutyCount = 0;
  /**
   * Evaluations since the movement snapshot in MovementProcess was last cleared; it uses the
   * DRIVING_THRESHOLD limit.
   */
  static int onDrivingCount = 0;
  /**
   * Period of the power malfunction checks run by startPeriodicChecks, in milliseconds.
   */
  private long checkInterval = 60 * 1000; // 1 minute
  /**
   * Static so that a repeated onStartCommand on the same process sees that the tick loop already
   * exists and does not post a second one.
   */
  private static boolean isRunning = false;
  /**
   * Makes the shipment calls in mRunnable happen once per service instance, on the first tick that
   * finds a driver, a client and a valid device token.
   */
  private boolean shipmentsStarted = false;

  /**
   * The 15-second tick. It runs on the looper of the thread that built the handler, which is the
   * main thread when started from onStartCommand, so the heavy work is pushed onto new threads.
   */
  private final Runnable mRunnable = new Runnable() {
    public void run() {
      ApolloLogger.getInstance().d(TAG, "mRunnable triggered now");
      try {
        // These start calls are repeated on every tick rather than made once at creation.
        Utils.StartGPSService();
        Utils.StartBluetoothService();
        Utils.StartTransferService();
        Utils.StartReportService();
        // initSchedules only adds the two malfunction schedules when none of that type exist, so
        // calling it each tick does not pile up duplicates.
        if (!Utils.isDVIRConfig()) {
          initSchedules();
        }

        // Each tick starts a fresh thread, so a doJob that takes longer than 15 seconds can
        // overlap the next one; the shared fields are not guarded against that.
        new Thread(new Runnable() {
          @Override
          public void run() {
            doJob();
          }
        }).start();

        ConnectionManager.getInstance().reconnectDevice();

        if (Utils.isVeosphereConfig()) {
          VeoSphereConnectionManager.getInstance().sendConnectionState();
        }
        // checkStatus reads nowTimestamp, which the doJob thread started just above may not yet
        // have updated for this tick.
        new Thread(new Runnable() {
          @Override
          public void run() {
            checkStatus();
          }
        }).start();
        // The REST device token is kept fresh; with it, shipment tracking (stopped in onDestroy) and the
        // driver's shipment alarms start once per service.
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getHosAppClient() != null) {
          // Without a valid token the tick only requests one, and shipment tracking waits for a
          // later tick that finds the token in place.
          if (!Utils.hasValidDeviceToken()) {
            Utils.getDeviceAuthenticationToken();
          } else if (!shipmentsStarted) {
            shipmentsStarted = true;
            ShipmentUtils.INSTANCE.getShipmentTracking();
            ShipmentUtils.INSTANCE.getShipments();
          }
        }
      } catch (Exception e) {
        // The failure is only reported; the re-post below sits outside the try, so one failing
        // tick does not stop the loop.
        Utils.SendErrorToFirebaseCrashlytics("AlarmService.mRunnable.run: ", e.getMessage());
      }

      // Re-posting at the end keeps the 15-second gap measured from the end of this tick's
      // main-thread work. onDestroy removes the pending post with removeCallbacksAndMessages.
      handler.postDelayed(mRunnable, 15 * 1000); // running every 15 seconds.
    }
  };

  /**
   * Broadcast limited to this app's package by setPackage, carrying the merged violation text
   * built by getAnyViolationFromSchedules under the "message" extra.
   */
  private void SendViolationAlert(String message) {
    Intent intent = new Intent();
    intent.setAction("VIOLATION_ACKNOWLEDGED");
    intent.putExtra("message", message);
    intent.setPackage(MyApplication.GetAppContext().getPackageName());
    MyApplication.GetAppContext().sendBroadcast(intent);
  }

  /**
   * Same package-limited broadcast without extras, sent when a Canadian driver has not yet
   * acknowledged the engine synchronization notice.
   */
  private void SendEngineSyncAlert() {
    Intent intent = new Intent();
    intent.setAction("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED");
    intent.setPackage(MyApplication.GetAppContext().getPackageName());
    MyApplication.GetAppContext().sendBroadcast(intent);
  }

  /**
   * Starts the tick loop once per running period. Any handler left over is stripped of pending
   * ticks and discarded so executeJobUsingHandler builds a new one on the calling thread.
   */
  private void startService() {
    try {
      if (!isRunning) {
        isRunning = true;
        if (handler != null) {
          handler.removeCallbacks(mRunnable);
        }
        handler = null;
        // Placed 86,400 seconds ahead on purpose: checkStatus sees nowTimestamp minus this value
        // as negative, resets it to nowTimestamp, and that equality makes it report on its first
        // run.
        checkStatusTimestamp = (System.currentTimeMillis() / 1000) + (3600 * 24);
        executeJobUsingHandler();
      }
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.startService: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  /**
   * new Handler() binds to the calling thread's looper. A delay of 0 queues the first tick behind
   * the current message instead of running it inside onStartCommand.
   */
  private void executeJobUsingHandler() {
    if (handler == null) {
      handler = new Handler();
    }

    handler.postDelayed(mRunnable, 0);
  }

  public static boolean isRunning() {
    return isRunning;
  }

  /**
   * Needs the handler created by startService, so it must be called after it; onStartCommand keeps
   * that order. The task re-posts itself every checkInterval until onDestroy clears the handler's
   * queue.
   */
  private void startPeriodicChecks() {
    Runnable checkTask = new Runnable() {
      @Override
      public void run() {
        // The coordinator is built in onCreate, which runs before any onStartCommand.
        powerMalfunctionCoordinator.executeChecks();
        handler.postDelayed(this, checkInterval);
      }
    };
    handler.post(checkTask);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Android 10 and later need the foreground service type; Android 8 and 9 take the two-argument
    // form; older versions run without a foreground notification. Notification id 101 is the one
    // stopForeground removes in onDestroy.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
      startForeground(101,
        ServiceNotificationCreator.getNotification(this, R.string.data_sync_channel_id,
            R.string.data_sync_foreground_service_running_content),
        type);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForeground(101,
        ServiceNotificationCreator.getNotification(this, R.string.data_sync_channel_id,
            R.string.data_sync_foreground_service_running_content));
    }

    // The coordinator is built once per service instance and reused by every periodic check.
    PowerMalfunctionSetup setup = new PowerMalfunctionSetup();
    powerMalfunctionCoordinator = setup.createCoordinator();
  }

  /**
   * wasRunning is read before startService flips the flag, so the periodic power checks are posted
   * only by the start that actually created the loop. START_STICKY asks Android to recreate the
   * service after killing it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      boolean wasRunning = isRunning;
      startService();
      if (!wasRunning) {
        startPeriodicChecks();
      }
    } catch (Exception e) {
      // nothing to do, just prevent crash
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    try {
      isRunning = false;
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      ShipmentUtils.INSTANCE.stopLocationPoster();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        stopForeground(true);
      }
      super.onDestroy();
      Utils.StartAlarmService();
    } catch (Exception e) {
      // nothing to do, just prevent crash
    }
  }

  /**
   * Reports driver and device state at most once per 24 hours of nowTimestamp. For example, with
   * the mark at 1,000,000 a tick at 1,086,399 (gap 86,399) sends nothing, while one at 1,086,400
   * sends and moves the mark.
   */
  private void checkStatus() {
    try {
      // Repairs an unset mark or one left in the future, for example after the device clock moved
      // back; the equality check below then makes that run report at once.
      if (checkStatusTimestamp == 0 || (nowTimestamp - checkStatusTimestamp) < 0) {
        checkStatusTimestamp = nowTimestamp;
      }

      if (checkStatusTimestamp == nowTimestamp || (nowTimestamp - checkStatusTimestamp) >= (3600 * 24)) {
        checkStatusTimestamp = nowTimestamp;
        DataRequest dataRequest = new DataRequest();
        // Each id falls back to 0 when no driver is logged in, so the report is still sent without
        // one.
        dataRequest.setDriverId(driver != null ? driver.getHosDriverId() : 0);
        dataRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
        dataRequest.setAccountId(driver != null ? driver.getHOSAccountId() : 0);
        dataRequest.setHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
        dataRequest.setVersion(Utils.GetVersionCode());
        dataRequest.setAction(1);
        // The connection and GPS flags go out as 1 or 0 integers.
        dataRequest.setIsECMConnected(ConnectionManager.getInstance().isDeviceConnected()? 1:0);
        dataRequest.setIsGPSEnabled(Utils.IsGPSProviderEnabled()? 1:0);
        GPSLocation gpsLocation = GPSService.getGpsLocation();
        // Without a GPS fix the location fields are sent as empty strings and 0 coordinates.
        dataRequest.setCity(gpsLocation != null? gpsLocation.getCity() : "");
        dataRequest.setState(gpsLocation != null? gpsLocation.getState() : "");
        dataRequest.setLatitude(gpsLocation != null ? gpsLocation.getLatitude() : 0);
        dataRequest.setLongitude(gpsLocation != null ? gpsLocation.getLongitude() : 0);
        dataRequest.setTimestamp(nowTimestamp);
        dataRequest.setDriverLocationDesc(gpsLocation != null ? gpsLocation.getGeoLocationDescription() : "");
        dataRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
        CheckStatus checkStatus = new CheckStatus(MyApplication.GetAppContext());
        checkStatus.CheckDriverStatus(dataRequest);
      }
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.checkStatus: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  /**
   * Runs one tick's work on a worker thread. The driver field is refreshed before the vehicle
   * profile check, so even without a profile, where nothing else runs, the field tracks the
   * current login.
   */
  private void doJob() {
    try {
      ApolloLogger.getInstance().d(TAG, "Inside doJob");
      VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
      driver = MySingleton.getInstance().getActiveDriver();
      if (vehicleProfile != null) {
        final Date date = Calendar.getInstance().getTime();
        // The same second-resolution value is passed to every schedule handler of this tick, so
        // all events created in one tick share a timestamp.
        nowTimestamp = date.getTime() / 1000;
        coDriver = MySingleton.getInstance().getCoDriver();
        mobileId = MySingleton.getInstance().getMobileId();
        unidentifiedLastDuty = EventBL.GetLastDutyStatusChange(0);
        gpsLoc = Utils.GetGPSLocation();
        lastOdometer = Utils.GetLastReadOdometer();
        lastEngineHours = Utils.GetElapsedEngineHours();

        // A non-zero widget id means a home screen widget exists; either it or a running floating
        // view enables the periodic refresh below.
        int widgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
        //Refresh widget
        if (FloatingSmallViewService.isRunning() || widgetId != 0) {
          if (timeToRefreshWidget == 4) {
            timeToRefreshWidget = 0;
            new Thread(new Runnable() {
              @Override
              public void run() {
                CurrentStatusManager.UpdateRemainingTimes();
              }
            }).start();
          } else {
            timeToRefreshWidget++;
          }
        }

        // The main screen shows the remaining times itself while it is in front
        Activity front = MySingleton.getInstance().getCurrentForegroundActivity();
        // instanceof is false for null, so no foreground activity simply skips the clock update;
        // showClocks runs on that activity's UI thread.
        if (front instanceof PrincipalActivity && MySingleton.getInstance().getWidgetStatus().isPrincipalActivityShow()) {
          front.runOnUiThread(((PrincipalActivity) front)::showClocks);
        }

        //Upgrade to a new Version
        updateDataVersion();

        // The lambda reads the static driver when the thread runs, not the value at this line.
        new Thread(new Runnable() {
          @Override
          public void run() {
            checkAdjustCycle(driver);
          }
        }).start();

        // checkIdleAndRunningTime is static synchronized, so this run and any started by the
        // Bluetooth service take turns. Below Android 8 local notifications are checked here as
        // well.
        new Thread(new Runnable() {
          @Override
          public void run() {
            checkIdleAndRunningTime();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
              if (driver != null && DriverBL.canCheckNotification()) {
                LocalNotificationManager noti = LocalNotificationManager.getInstance();
                noti.checkNotifications();
              }
            }
          }
        }).start();

        new Thread(new Runnable() {
          @Override
          public void run() {
            validateDriverInYM();
            checkPersonalUseDistance();
          }
        }).start();

        //Process the schedules that are due
        final List<Schedule> schedules = ScheduleBL.GetSchedulesBeforeATime(nowTimestamp);

        // Handles the possible-violation and violation schedules in one pass: it deletes them,
        // files inbox notifications and sends one merged alert. The loop below queries the store
        // again instead of reusing this list.
        tryToShowAnyViolationFromSchedules(schedules,nowTimestamp);

        // Every due schedule gets its own thread. A type with no branch here is logged but left in
        // the store untouched.
        for (final Schedule schedule : ScheduleBL.GetSchedulesBeforeATime(nowTimestamp)) {
          ApolloLogger.getInstance().d(TAG,"Schedule found: " + new Gson().toJson(schedule));
          Thread thread = null;
          if (schedule.getType() == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) {
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doPossibleViolation(schedule, nowTimestamp);
              }
            });
          } else if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
            thread = new Thread(() -> {
              doIntermediateLogSchedule(schedule, date, nowTimestamp);
            });
          }else if (schedule.getType() == Core.ScheduleType.DASHBOARD.ordinal()){
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doDashboardSchedule(schedule,nowTimestamp);
              }
            });
          }
          else if(schedule.getType() == Core.ScheduleType.VIOLATION.ordinal()) {
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doViolationSchedule(schedule, nowTimestamp);
              }
            });
          } else if (schedule.getType() == Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal()) {
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doUnidentifiedDrivingRecordsDiagnosticSchedule(schedule, date, nowTimestamp);
              }
            });
          } else if (schedule.getType() == Core.ScheduleType.POWER_MALFUNCTION.ordinal()) {
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doPowerMalfunctionSchedule(schedule, nowTimestamp);
              }
            });
          } else if (schedule.getType() == Core.ScheduleType.UPGRADE_FIRMWARE.ordinal()) {
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doUpgradeFirmwareSchedule(schedule, nowTimestamp);
              }
            });
          } else if (schedule.getType() == Core.ScheduleType.DTC_REPORT.ordinal()) {
            thread = new Thread(new Runnable() {
              @Override
              public void run() {
                doDTCReportSchedule(schedule, nowTimestamp);
              }
            });
          } else if (schedule.getType() == Core.ScheduleType.UPDATE_DATE.ordinal()) {
            thread = new Thread(() -> {
              doUpdateDateSchedule(schedule, nowTimestamp);
            });
          } else if(schedule.getType() == Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal()) {
            thread = new Thread(() -> {
              doDataRecordingMalfunctionSchedule(schedule, nowTimestamp);
            });
          } else if(schedule.getType() == Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal()) {
            // This branch starts its thread itself and leaves thread null. Its handler does not
            // delete the schedule, so the schedule stays due and runs again on each tick.
            new Thread(new Runnable() {
              @Override
              public void run() {
                doEngineSyncNotificationSchedule();
              }
            }).start();
          } else if(schedule.getType() == Core.ScheduleType.UPDATE_APP_VERSION.ordinal()) {
            thread = new Thread(() -> {
              doUpdateAppVersionSchedule(schedule, nowTimestamp);
            });
          } else if(schedule.getType() == Core.ScheduleType.SEND_LOG_APP_DATA.ordinal()) {
            thread = new Thread(() -> {
              doSendLogAppDataSchedule(schedule, nowTimestamp);
            });
          } else if(schedule.getType() == Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal()) {
            thread = new Thread(() -> {
              doCheckEldBootSchedule(schedule);
            });
          }

          // thread stays null for unmatched types and for the engine-sync branch, which has
          // already started its own thread.
          if(thread != null) {
            thread.start();
          }
        }
      }
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doJob: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  /**
   * Does nothing when no driver is logged in or no accumulator row exists for the driver's HOS id.
   */
  private void checkAdjustCycle(Driver driver) {

    if (driver != null) {
      DriverAcum drvAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
      if (drvAcum != null) {
        EventManagerUtil.checkAdjustCycle(drvAcum, driver);
      }
    }
  }

  /**
   * Walks one migration step per app version from the last version recorded in the ELD row up to
   * the installed version code. For example, appVersion 200 and installed 205 run steps 201 to
   * 205: 201 and 203 to 205 only record the version, and 202 rebuilds the update-check schedule.
   */
  private void updateDataVersion() {
    try {
      ELD eld = MySingleton.getInstance().getEld();
      if (eld != null) {
        // An ELD row with appVersion 0 has never recorded a version; setting it to one below the
        // installed code makes only the current version's step run.
        if (eld.getAppVersion() == 0) {
          eld.setAppVersion(Utils.GetVersionCode() - 1);
          EldBL.AddEld(eld);
        }
        int currentAppVersion = Utils.GetVersionCode();
        // A non-zero timestampVersion marks a step that queued a download and paused the walk; the
        // walk resumes only after that field is back to 0.
        if (eld.getTimestampVersion() == 0 && eld.getAppVersion() + 1 <= Utils.GetVersionCode()) {
          List<Transfer> transfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
          boolean thereIsDataForUpdateVersion = false;
          // A pending DOWNLOAD transfer with the version-update motive also pauses the walk, so
          // one migration download is in flight at a time.
          if (transfers != null && transfers.size() > 0) {
            for (Transfer transfer : transfers) {
              if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()) {
                thereIsDataForUpdateVersion = true;
                break;
              }
            }
          }
          if (!thereIsDataForUpdateVersion) {
            HosClient client = MySingleton.getInstance().getHosAppClient();
            for (int i = eld.getAppVersion() + 1; i <= currentAppVersion; i++) {
              // Steps 168, 173 and 197 queue a download, stamp timestampVersion and break without
              // writing appVersion. When the walk resumes it starts again from the same stored
              // version.
              if (i == 168 && driver != null && client != null && client.getForceAssetSelection() == 0) {
                //Send request to recover asset
                Version168UpdateRequest requestData168 = new Version168UpdateRequest();
                requestData168.setHosClientId(client.getHosClientId());
                requestData168.setHosDriverId(driver.getHosDriverId());
                requestData168.setTractorNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                requestData168.setTractorVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());

                // No stored asset sends 0 as the last-modified timestamp.
                Asset lastAsset = AssetBL.GetLastAssets();

                requestData168.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0);
                VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                versionUpdateRequest.setMotive(Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal());
                versionUpdateRequest.setData(requestData168);
                EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                eld.setTimestampVersion(System.currentTimeMillis());
                EldBL.AddEld(eld);
                break;
              } else if (i == 173 && driver != null) {
                //Send request to restore edit requests from server
                Version172UpdateRequest requestData172 = new Version172UpdateRequest();
                requestData172.setHosDriverId(driver.getHosDriverId());

                VersionUpdateRequest versionUpdateRequest172 = new VersionUpdateRequest();
                versionUpdateRequest172.setMotive(Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal());
                versionUpdateRequest172.setData(requestData172);
                EldBL.AddELDToTransfer(versionUpdateRequest172, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                eld.setTimestampVersion(System.currentTimeMillis());
                EldBL.AddEld(eld);
                break;
              } else if (i == 197 && driver != null && driver.getHosClientId() > 0) {
                //Send request to recover hos client
                VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                Version197UpdateRequest request = new Version197UpdateRequest();
                request.setHosClientId(driver.getHosClientId());
                versionUpdateRequest.setMotive(Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal());
                versionUpdateRequest.setData(request);
                EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                eld.setTimestampVersion(System.currentTimeMillis());
                EldBL.AddEld(eld);
                break;
              } else if (i == 202) {
                // Replaces any UPDATE_APP_VERSION schedules with a single one due now, so the
                // app-version check runs on the next tick.
                long now = System.currentTimeMillis() / 1000;
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                for (Schedule schedule : schedules) {
                  ScheduleBL.DeleteSchedule(schedule.getId());
                }
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0,
                        now, 0, "", ""));
                eld.setAppVersion(i);
                eld.setTimestampVersion(0);
                EldBL.AddEld(eld);
              } else if (i == 208) {
                // Step 208 runs with or without a driver. Each of the three checks deletes its
                // schedules only when the last matching event is missing or carries the code
                // tested.
                Event engineSyncEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'");
                if (engineSyncEvent == null || engineSyncEvent.getEventCode() == 4) {
                  //Delete ENGINE_SYNC_DIAGNOSTIC schedules if engSync diagnostic doesn't exist or is already cleared
                  List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                  for (Schedule schedule : schedules) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                  }
                }
                Event powerDiagEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                if (powerDiagEvent == null || powerDiagEvent.getEventCode() == 4) {
                  //Delete POWER_DIAGNOSTIC schedules if power diagnostic doesn't exist or is already cleared
                  List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                  for (Schedule schedule : schedules) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                  }
                }

                Event positioningMalEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                if (positioningMalEvent == null || positioningMalEvent.getEventCode() == 2) {
                  //Delete POSITIONING_MALFUNCTION schedules if positioning malfunction doesn't exist or is already cleared
                  List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                  for (Schedule schedule : schedules) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                  }
                }

                // Integer.valueOf(String.valueOf(i)) gives back i, so this stores i as the other
                // steps do.
                eld.setAppVersion(Integer.valueOf(String.valueOf(i)));
                eld.setTimestampVersion(0);
                EldBL.AddEld(eld);
              } else if (i == 232 && driver != null) {
                //Send request to recover MOA info
                VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                Version232UpdateRequest request232 = new Version232UpdateRequest();
                // The download request lists the driver's HOS id and, when a co-driver is logged
                // in, the co-driver's as well.
                request232.getHosDriverId().add(driver.getHosDriverId());
                if (coDriver != null) {
                  request232.getHosDriverId().add(coDriver.getHosDriverId());
                }
                versionUpdateRequest.setData(request232);
                versionUpdateRequest.setMotive(Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal());
                EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                eld.setAppVersion(i);
                eld.setTimestampVersion(System.currentTimeMillis());
                EldBL.AddEld(eld);
                break;
              } else if (i == 242 && driver != null) {
                // A driver with an HOS account id above 0 downloads templates by account;
                // otherwise by client id.
                if (driver.getHOSAccountId() > 0) {
                  CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), 0, driver.getHOSAccountId(), 0, 0);
                } else {
                  CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), driver.getHosClientId(), 0, 0, 0);
                }
                eld.setAppVersion(i);
                eld.setTimestampVersion(System.currentTimeMillis());
                EldBL.AddEld(eld);
              } else if (i == 252 && driver != null) {
                // For drivers with an exemption value of 1 or more, the stored value is replaced
                // with the id of the type matched by the short name in reasonExemption, if that
                // type is known and differs. The change is saved locally and queued for upload.
                if (driver.getExemption() >= 1) {
                  int oldExemptionValue = driver.getExemption();
                  ExemptionType exemptionType = ExemptionType.getExemptionTypeByShortName(driver.getReasonExemption());
                  if (exemptionType != null && exemptionType != ExemptionType.UNKNOWN &&
                          oldExemptionValue != exemptionType.getExemptionId()) {
                    driver.setExemption(exemptionType.getExemptionId());
                    DriverBL.UpdateDriver(driver);
                    DriverBL.AddDriverToTransfer(driver);
                  }
                }
                eld.setAppVersion(i);
                eld.setTimestampVersion(0);
                EldBL.AddEld(eld);
              } else if (i == 258 && driver != null) {
                // This step moves report files and does not write appVersion or timestampVersion.
                migrateHOSFolderFiles();
              } else {
                // Versions with no migration of their own are recorded as reached.
                eld.setAppVersion(i);
                eld.setTimestampVersion(0);
                EldBL.AddEld(eld);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.updateDataVersion: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  /**
   * Keeps a single daily UPDATE_APP_VERSION schedule: all of that type are deleted and one is
   * added 86,400 seconds after this run.
   */
  private void doUpdateAppVersionSchedule(Schedule schedule, long currentTimestamp) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
      List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
      for (Schedule sch : schedules) {
        ScheduleBL.DeleteSchedule(sch.getId());
      }
      ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0,
              currentTimestamp + (1 * 3600 * 24), 0, "", ""));

      List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
      // A check request is queued only when the transfer store returns an empty list for
      // CHECK_UPDATE_APP. A null list or one pending request skips it, so at most one check is
      // queued at a time.
      if (driver != null && transfers != null && transfers.size() == 0) {
        CheckAppVersionRequest checkAppVersionRequest = new CheckAppVersionRequest();
        checkAppVersionRequest.setHosClientId(driver.getHosClientId());
        checkAppVersionRequest.setHosDriverId(driver.getHosDriverId());
        Gson gson = new Gson();
        String data = gson.toJson(checkAppVersionRequest);
        Transfer transfer = new Transfer();
        transfer.setData(data);
        transfer.setHosDriverId(driver.getHosDriverId());
        transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
        transfer.setMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
        TransferBL.AddTransferToTransfer(transfer);
      }
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpdateDateSchedule: ", e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  /**
   * Static synchronized, so it locks the class and a run from doJob cannot overlap one from the
   * Bluetooth service. A solo driver is evaluated on every call; with a co-driver, only when at
   * least 15 seconds of nowTimestamp have passed. For example, last at 1,000: a call at 1,010 is
   * skipped and one at 1,015 runs.
   */
  private static synchronized void checkIdleAndRunningTime() {

    try {

      // Team driving uses lower limits, so its snapshots are cleared after fewer evaluations.
      int MOVING_THRESHOLD = MySingleton.getInstance().getCoDriver() == null ? 40 : 10;
      int DRIVING_THRESHOLD = MySingleton.getInstance().getCoDriver() == null ? 24 : 6;
      int FIFTEEN_SECONDS_CIRCUIT = 15;
      MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();

      // An unset mark, or one ahead of nowTimestamp, is reset so the 15-second gap is measured
      // from now.
      if ((checkIdleRunningTimestamp == 0) || ((nowTimestamp - checkIdleRunningTimestamp) < 0)) {
        checkIdleRunningTimestamp = nowTimestamp;
      }

      if (((nowTimestamp - checkIdleRunningTimestamp) >= FIFTEEN_SECONDS_CIRCUIT)
              || (MySingleton.getInstance().getCoDriver() == null)) {
        //Update current timestamp
        checkIdleRunningTimestamp = nowTimestamp;

        //Check if driver should go to ON DUTY
        EventInformation onDutyEventInfo = MovementSnapshotBL.shouldGoToOnDuty(movementProcess);
        // The on-duty check goes first; the driving check runs only when no on-duty transition is
        // due.
        if (onDutyEventInfo != null) {
          EventBL.moveToOnDutyWithTimestamp(onDutyEventInfo, nowTimestamp);
        } else {
          //Otherwise check if driver should go to DRIVING
          EventInformation drivingEventInfo = MovementSnapshotBL.shouldGoToDriving(movementProcess);
          if (drivingEventInfo != null) {
            ApolloLogger.getInstance().i("MOV_PROCESS", "Should go to on driving: " + ("true"));
            moveLockedDriver(drivingEventInfo, nowTimestamp);
          }
        }

        // The counter rises by one per evaluation and resets when it reaches the limit. A solo
        // driver's idle snapshot is therefore cleared on every 41st evaluation and a team's on
        // every 11th.
        if (onDutyCount >= MOVING_THRESHOLD) {
          movementProcess.setLastIdleKnownLocation(null);
          movementProcess.setLastIdleOdometer(0);
          movementProcess.setLastIdleEngineHours(0);
          onDutyCount = 0;
        } else {
          onDutyCount++;
        }

        // Same scheme for the movement snapshot: cleared on every 25th evaluation solo, every 7th
        // with a co-driver.
        if (onDrivingCount >= DRIVING_THRESHOLD) {
          movementProcess.setLastMovementKnownLocation(null);
          movementProcess.setLastMovementOdometer(0);
          movementProcess.setLastMovementEngineHours(0);
          onDrivingCount = 0;
        } else {
          onDrivingCount++;
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.checkIdleAndRunningTime: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Runs the same check on a new thread for the Bluetooth service, using the nowTimestamp that
   * doJob last stored rather than the current clock.
   */
  public static void checkIdleAndRunningTimeFromBluetoothService() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        checkIdleAndRunningTime();
      }
    }).start();
  }

  /**
   * Switches to driving when motion is detected. Any sound is stopped and notification id 2 is
   * cancelled first, whatever follows. With a team, both drivers must pass canDriverGoToDriving,
   * and lockedDriver decides which becomes the driver; if lockedDriver is null or matches neither,
   * no move is made. With nobody logged in, an unidentified driving event is written.
   */
  private static void moveLockedDriver(EventInformation eventInformation, long nowTimestamp) {
    ApolloLogger.getInstance().d(TAG, "eventInformation: " + new Gson().toJson(eventInformation) + " nowTimestamp: " + nowTimestamp + " " + new Date(nowTimestamp * 1000));
    // Auto transition to driving
    Driver driver = MySingleton.getInstance().getActiveDriver();
    Driver coDriver = MySingleton.getInstance().getCoDriver();

    ApolloLogger.getInstance().d(TAG, "driver: " + (driver != null ? new Gson().toJson(driver) : "null") + " coDriver :  " + (coDriver != null ? new Gson().toJson(coDriver) : "null"));
    NotificationManager notificationManager = (NotificationManager) MyApplication.GetAppContext().getSystemService(
        Context.NOTIFICATION_SERVICE);
    Utils.StopSound();
    if (notificationManager != null) {
      notificationManager.cancel(2);
    }
    if (driver != null || coDriver != null) {
      boolean lockedDriverCanGoToDriving = Utils.canDriverGoToDriving(driver, nowTimestamp);
      if (lockedDriverCanGoToDriving && (coDriver == null || Utils.canDriverGoToDriving(coDriver, nowTimestamp))) {
        if (coDriver == null || (lockedDriver != null && lockedDriver.getHosDriverId() == driver.getHosDriverId())) {
          EventBL.moveToDriving(driver, coDriver, eventInformation);
        } else if (lockedDriver != null && lockedDriver.getHosDriverId() == coDriver.getHosDriverId()) {
          EventBL.moveToDriving(coDriver, driver, eventInformation);
        }
      }
    } else {
      //No driver logged
      VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
      Event lastDriverEvent = vp != null ? EventBL.GetLastActiveDutyStatusChangeUnidentified(vp.getTractorNumber(), vp.getTractorVin()) : null;

      // A last unidentified event at or after this timestamp means a newer status is already
      // recorded, so nothing is written.
      if (lastDriverEvent != null && lastDriverEvent.getTimestamp() >= nowTimestamp) {
        return;
      }

      String newStatus = EventBL.GetNewDutyStatus(lastDriverEvent);
      // An unidentified status that is already driving is not written again.
      if (!newStatus.equals("D")) {
        EventBL.moveToDriving(null, null, eventInformation);
      }
    }
  }

  /**
   * When a driver is logged in, the ECM speed source is connected and the last speed reading is at
   * least 19.8839, a driver found in yard move is taken out of yard move or personal use for both
   * driver and co-driver.
   */
  private void validateDriverInYM() {
    try {
      if (driver != null && ECMDataManager.getInstance().isSpeedECMConnected()
              && BluetoothService.getLastSpeed() != null && BluetoothService.getLastSpeed().getValue() >= 19.8839) {
        Event lastDutyEvent = EventBL.GetLastActiveDutyStatus(driver, true);
        if (EventBL.isDriverInYM(lastDutyEvent, driver)) {
          EventBL.ExitOfPersonalUseYardMove(driver, MySingleton.getInstance().getCoDriver());
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.validateDriverInYM: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Personal-use distance runs while the active driver's last duty status is PU: it starts from
   * that event's time and stops once the last status is another one.
   */
  private void checkPersonalUseDistance() {
    try {
      Event lastDutyEvent = EventBL.GetLastActiveDutyStatus(driver, true);
      boolean inPU = EventBL.isDriverInPU(lastDutyEvent, driver);
      PUDistanceDataManager puDistance = PUDistanceDataManager.getInstance();
      // Only the edges act: tracking starts when PU is found and not yet tracked, and stops when
      // PU ends. Ticks in between leave the tracker's own state running.
      if (inPU && !puDistance.isInPU()) {
        puDistance.setDriver(driver);
        // Starting from the PU event's timestamp counts distance from when PU began, not from the
        // tick that noticed it.
        puDistance.startPU(lastDutyEvent.getTimestamp(), null);
      } else if (!inPU && puDistance.isInPU()) {
        puDistance.stopPU();
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.checkPersonalUseDistance: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }

  /**
   * Runs only while the schedule's driver is logged in as driver or co-driver, and then re-adds
   * itself 1,200 seconds (20 minutes) later. For other drivers the deleted schedule is not
   * replaced, which ends that chain.
   */
  private void doDashboardSchedule(Schedule schedule, long occurrenceTimestamp){
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
      if((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
              || (coDriver!= null && coDriver.getHosDriverId() == schedule.getHOSDriverId()) ) {
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DASHBOARD.ordinal(),
                schedule.getHOSDriverId(),
                (occurrenceTimestamp + (60 * 20)),
                0, "", ""));

        Driver admDriver;
        if(driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()){
          admDriver = driver;
        }
        else if(coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId()){
          admDriver = coDriver;
        }
        else{
          admDriver = null;
        }

        if(admDriver != null) {
          Event lastActiveEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(admDriver.getHosDriverId());
          String newStatus = EventBL.GetNewDutyStatus(lastActiveEvent);
          if (newStatus.equals("D") || newStatus.equals("ON")) {
            DriverAcum drvAcum = DriverAcumBL.GetDriverAcum(admDriver.getHosDriverId());
            if (drvAcum != null) {
              long lastBreakTimestamp = 0;
              double drivingTime = 0;
              // Hours since the last duty change are added to each accumulator. For example, an
              // event at 10,000 and occurrence at 17,200 give 7,200 seconds, or 2.0 hours, so an
              // on-shift accumulator of 3.5 yields onLimitTime 5.5.
              double onCycleTime = (((double) (occurrenceTimestamp - lastActiveEvent.getTimestamp()) / 60) / 60);
              double onLimitTime = drvAcum.getOnShiftAcum() + onCycleTime;
              double onDutyTime = drvAcum.getOnCycleAcum() + onCycleTime;
              lastBreakTimestamp = drvAcum.getLastBreakTimestamp();
              // gpsLoc is the doJob snapshot, not a fresh fix, and the location is sent as "city,
              // state".
              String city = gpsLoc.getCity();
              String state = gpsLoc.getState();
              String location = city + ", " + state;
              if (newStatus.equals("D")) {
                drivingTime = drvAcum.getDrvShiftAcum() + onCycleTime;
                // While driving, the break time is pushed forward by the rule set's break hours in
                // seconds; for instance, a rule set returning 2 adds 7,200 seconds to the stored
                // last-break timestamp.
                int hourOffBreakThreshold = EventManagerUtil.GetShiftBreakHoursAmount(admDriver.getRuleSet());
                lastBreakTimestamp = drvAcum.getLastBreakTimestamp() + ((hourOffBreakThreshold * 60) * 60);
              } else {
                drivingTime = drvAcum.getDrvShiftAcum();

              }
              Dashboard dashboard = new Dashboard(admDriver.getHosDriverId(),
                      onLimitTime,
                      drivingTime,
                      onDutyTime,
                      lastBreakTimestamp,
                      newStatus,
                      occurrenceTimestamp,
                      location,
                      admDriver);
              DashboardBL.AddDashboardToTransfer(dashboard);
            }
          }
        }
      }

    }
    catch (Exception ex){
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doDashboardSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Synchronized on the service, so two intermediate-log schedules due in the same tick write
   * their events one after the other. The next intermediate schedule, one hour on, is added only
   * while the ECM is connected and the last speed is above VELOCITY_IN_MOTION; otherwise the
   * deleted schedule is not replaced.
   */
  private synchronized void doIntermediateLogSchedule(Schedule schedule, Date date, long nowTimestamp) {
    try {
      ApolloLogger.getInstance().d(TAG,"In doIntermediateLogSchedule schedule: " + new Gson().toJson(schedule) + " date: " + new Gson().toJson(date)+" timestamp: "+nowTimestamp);
      ScheduleBL.DeleteSchedule(schedule.getId());
      if((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
              || (coDriver!= null && coDriver.getHosDriverId() == schedule.getHOSDriverId())){
        Driver admDriver = null, secDriver = null;
        if(driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()){
          admDriver = driver;
          secDriver = coDriver;
        }
        else if(coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId()){
          admDriver = coDriver;
          secDriver = driver;
        }
        ApolloLogger.getInstance().d(TAG,"Trying to set INT/MOV log schedule. Performing mandatory checks 1.");
        // getLastSpeed is dereferenced without a null check here, unlike in validateDriverInYM.
        if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal() && ECMDataManager.getInstance().isECMConnected()
                && BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION) {
          Schedule schedule2 = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                  schedule.getHOSDriverId(), nowTimestamp + (60 * 60),
                  nowTimestamp, "", "");
          ScheduleBL.AddSchedule(schedule2);
          ApolloLogger.getInstance().d(TAG,"Adding a schedule for INT log now 1: item: " + new Gson().toJson(schedule2));
          if (Utils.isBluetoothConfig() && ConnectionManager.getInstance().isDeviceConnected() && admDriver != null) {
            ELD eld = MySingleton.getInstance().getEld();
            if (eld != null && eld.getDeviceName().length() > 0) {
              Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(eld.getDeviceName());
              if (deviceType != Core.BTDeviceType.UNKNOWN) {
                // The ECM_CONNECTION_REPORTED key makes the connection report go out once, until
                // something resets that key.
                String ecmConnected = Utils.GetValue("ECM_CONNECTION_REPORTED");
                if (!"1".equals(ecmConnected)) {
                  Utils.SaveKey("ECM_CONNECTION_REPORTED", "1");
                  EldBL.updateEldConnection(admDriver.getHosDriverId(), admDriver.getHosClientId(), eld.getDeviceAddress(), deviceType.name(), "MOV");
                }
              }
            }
          }
        }
        else if (schedule.getType() == Core.ScheduleType.END_OF_DAY.ordinal() && admDriver != null) {
          // The next END_OF_DAY schedule falls on midnight at the start of the following day in
          // the driver's time zone; a run at 15:40 local time schedules 00:00:00 of the next local
          // day.
          TimeZone currentTimeZone = TimeZone.getTimeZone(admDriver.TimeZone());
          GregorianCalendar cal = new GregorianCalendar(currentTimeZone);
          cal.setTime(date);
          cal.set(Calendar.HOUR_OF_DAY, 0);
          cal.set(Calendar.MINUTE, 0);
          cal.set(Calendar.SECOND, 0);
          cal.add(Calendar.DATE, 1);

          schedule = new Schedule(Core.ScheduleType.END_OF_DAY.ordinal(), admDriver.getHosDriverId(),
                  cal.getTimeInMillis() / 1000, 0, "", "");
          ScheduleBL.AddSchedule(schedule);
        }

        String newStatus = "";
        Event lastActiveEvent = null;
        // The status is read for the active driver, even when the schedule belongs to the
        // co-driver.
        if (driver != null) {
          lastActiveEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
          newStatus = EventBL.GetNewDutyStatus(lastActiveEvent);
        }
        Event newEvent = null;
        // An intermediate log is written only when the last status is driving, was recorded
        // automatically, and the ECM is connected.
        if (lastActiveEvent != null && newStatus != null && newStatus.equals("D") && lastActiveEvent.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
          boolean isECMConnected = ECMDataManager.getInstance() != null && ECMDataManager.getInstance().isECMConnected();
          if (isECMConnected) {
            newEvent = EventBL.buildIntermediateLogEvent(admDriver, secDriver, nowTimestamp);
          }
        }
        if (newEvent != null) {
          if (EventBL.AddEvent(newEvent) > 0) {
            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
          }
        }

        // Under a Canadian rule set with a second driver, a matching event is written for that
        // driver too, with the roles swapped, under the same driving and ECM checks.
        if (secDriver != null && Utils.isRuleSetCanada()) {
          if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
            newEvent = null;
            if (lastActiveEvent != null && newStatus != null && newStatus.equals("D") && lastActiveEvent.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
              boolean isECMConnected = ECMDataManager.getInstance() != null && ECMDataManager.getInstance().isECMConnected();
              if (isECMConnected) {
                newEvent = EventBL.buildIntermediateLogEvent(secDriver, admDriver, nowTimestamp);
              }
            }
            if (newEvent != null) {
              if (EventBL.AddEvent(newEvent) > 0) {
                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
              }
            }
          }
        }
      } else if (driver == null && coDriver == null && schedule.getHOSDriverId() == 0) {
        //No driver logged
        ApolloLogger.getInstance().d(TAG,"Trying to set INT/MOV log schedule. Performing mandatory checks 2.");
        if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal() && ECMDataManager.getInstance().isECMConnected()
                && BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION) {
          Schedule schedule2 = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                  schedule.getHOSDriverId(), nowTimestamp + (60 * 60),
                  nowTimestamp, "", "");
          ScheduleBL.AddSchedule(schedule2);
          ApolloLogger.getInstance().d(TAG,"Adding a schedule for INT log now 2: item: " + new Gson().toJson(schedule2));
          Event newEvent = EventBL.buildIntermediateLogEvent(null, null, nowTimestamp);
          if (newEvent != null && EventBL.AddEvent(newEvent) > 0) {
            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
          }
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doIntermediateLogSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Every logged-in driver's schedule becomes an inbox notification. The popup is added only when
   * the run is at most 300 seconds late: occurrence 1,000 run at 1,299 pops up, run at 1,301 goes
   * to the inbox only.
   */
  private void doPossibleViolation(Schedule schedule, long scheduleTimestamp) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
      if((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
              || (coDriver!= null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
        //Add notification to inbox
        NotificationBL.AddNotification(new Notification(schedule.getHOSDriverId(),
                scheduleTimestamp, schedule.getSubject(), schedule.getBody()));

        if ((scheduleTimestamp - schedule.getOccurrenceTime()) <= 300) {
          Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPossibleViolation: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  private void doViolationSchedule(Schedule schedule, long scheduleTimestamp) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
      if((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
              || (coDriver!= null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
        // Stores "false" under the driver's HOS id as the key.
        Utils.SaveKey(String.valueOf(schedule.getHOSDriverId()), String.valueOf(false));
        //Add violation to notifications
        NotificationBL.AddNotification(new Notification(schedule.getHOSDriverId(),
                scheduleTimestamp, schedule.getSubject(), schedule.getBody()));

        if ((scheduleTimestamp - schedule.getOccurrenceTime()) <= 300) {
          Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEndoViolationScheduledOfDaySchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * While engine sync is compliant, the acknowledgement flag is reset so a later loss of sync
   * warns again. Otherwise only drivers under a Canadian rule set who have not acknowledged get
   * the broadcast.
   */
  private void doEngineSyncNotificationSchedule() {
    try {
      if (Utils.isEngineSynchronizationCompliance()) {
        Utils.resetEngineSyncNotificationAcknowledged();
      } else {
        boolean isCanada = driver != null && Utils.isCanada(driver.getRuleSet());
        boolean hasAcknowledged = Utils.hasEngineSyncNotificationAcknowledged();
        if (isCanada && !hasAcknowledged) {
          SendEngineSyncAlert();
        }
      }
    }
    catch (Exception ex){
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEngineSyncNotificationSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Clears every CHECK_ENG_SYNC_ELD_BOOT schedule, including this one, and does nothing more.
   */
  private void doCheckEldBootSchedule(Schedule schedule) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
      List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
      for (Schedule sch : schedules) {
        ScheduleBL.DeleteSchedule(sch.getId());
      }
    }catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doCheckEldBootSchedule: ",e.getMessage());
      ApolloLogger.getInstance().e("", "Exception", e);
    }
  }

  /**
   * Decides whether to set or clear the unidentified-driving diagnostic. A last diagnostic at or
   * after the schedule time skips the run and keeps the schedule. When the schedule is deleted
   * depends on the branch taken, so some cases leave it due and retry on every tick.
   */
  private void doUnidentifiedDrivingRecordsDiagnosticSchedule(Schedule schedule, Date date, long scheduleTimestamp) {
    try {
      Event lastDiagnostic = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'");	//Last diagnostic 5 code
      if (!(lastDiagnostic != null && lastDiagnostic.getTimestamp() >= scheduleTimestamp)) {
        //Check if there is a diag active "ON"
        if (lastDiagnostic != null && lastDiagnostic.getEventCode() == 3) {
          GregorianCalendar cal = new GregorianCalendar();
          cal.setTime(date);
          cal.set(Calendar.HOUR_OF_DAY, 0);
          cal.set(Calendar.MINUTE, 0);
          cal.set(Calendar.SECOND, 0);
          cal.set(Calendar.MILLISECOND, 0);
          int code = driver == null ? 0 : driver.getJurisdictionCode();
          if(driver == null){
            Core.JurisdictionCoordinates coordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
            code = coordinates != null ? coordinates.getCode() : 1;
          }
          cal.add(Calendar.DATE, (code == Core.JurisdictionCode.USA.getCode() ? -7 : -14));
          double totalDrivingTime = EventBL.CalculateDrivingTime(0, mobileId, cal.getTimeInMillis() / 1000, date.getTime() / 1000);

          // At or below 0.25 a code 4 event is written and the schedule removed. Above it the
          // schedule stays, so the check repeats on each tick.
          if (totalDrivingTime <= 0.25) {
            HosClient client = MySingleton.getInstance().getHosAppClient();
            int clientId = driver != null ? driver.getHosClientId() : (client != null ? client.getHosClientId() : 0);

            StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("unidentifiedDrivingRecordsDataDiagnostic", false);
            // CREATE EVENT
            Event newEvent = new Event();
            newEvent.setMobileId(mobileId);
            newEvent.setHosClientId(clientId);
            newEvent.setTimestamp(scheduleTimestamp);
            newEvent.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
            newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            newEvent.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
            newEvent.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
            EventBL.SetVehicleProfileInfo(newEvent, true);
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setLatitude("");
            newEvent.setLongitude("");
            newEvent.setDistanceLastCoordinates(0);
            newEvent.setVehicleMiles(lastOdometer);
            newEvent.setElapsedEngineHours(lastEngineHours);
            newEvent.setType(Core.HeaderType.EVENT.ordinal());
            newEvent.setOldDriverStatus("");
            newEvent.setNewDriverStatus("DIAG");
            newEvent.setVerifiedTime(0);
            newEvent.setClientData0(0);
            newEvent.setClientData1(0);
            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
            newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
            newEvent.setEventCode(4);
            newEvent.setDriverLocationDesc("");
            newEvent.setDrivenMiles(0);
            newEvent.setMalFunctionDiagnosticCode("5");
            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, driver));
            newEvent.setExemption(Utils.isDriverUnderExemption(driver));
            EventBL.CheckDiagnosticForEvent(newEvent, driver, coDriver);

            // The sequence id is taken after every other field is set, just before the insert, and
            // the transfer is queued only if the insert reports success.
            newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
            if (EventBL.AddEvent(newEvent) > 0) {
              EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            ScheduleBL.DeleteSchedule(schedule.getId());
          }
        }
        //Check if there is a diag active "OFF"
        else if (lastDiagnostic == null || lastDiagnostic.getEventCode() == 4) {
          // Setting path: applies only when the vehicle's unidentified status is driving and more
          // than 0.5 of driving time falls in the last 24 hours. The schedule is kept here, so a
          // later run can clear the diagnostic.
          String newStatus = EventBL.GetNewDutyStatus(unidentifiedLastDuty);
          if (newStatus.equals("D")) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, -1);
            double totalDrivingTime = EventBL.CalculateDrivingTime(0, mobileId, cal.getTimeInMillis() / 1000, date.getTime() / 1000);
            if (totalDrivingTime > 0.5) {
              HosClient client = MySingleton.getInstance().getHosAppClient();
              int clientId = driver != null ? driver.getHosClientId() : (client != null ? client.getHosClientId() : 0);
              StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("unidentifiedDrivingRecordsDataDiagnostic", true);
              // CREATE EVENT
              Event newEvent = new Event();
              newEvent.setMobileId(mobileId);
              newEvent.setHosClientId(clientId);
              newEvent.setTimestamp(scheduleTimestamp);
              newEvent.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
              newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
              newEvent.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
              newEvent.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
              EventBL.SetVehicleProfileInfo(newEvent, true);
              newEvent.setCity("");
              newEvent.setState("");
              newEvent.setLatitude("");
              newEvent.setLongitude("");
              newEvent.setDistanceLastCoordinates(0);
              newEvent.setVehicleMiles(lastOdometer);
              newEvent.setElapsedEngineHours(lastEngineHours);
              newEvent.setType(Core.HeaderType.EVENT.ordinal());
              newEvent.setOldDriverStatus("");
              newEvent.setNewDriverStatus("DIAG");
              newEvent.setVerifiedTime(0);
              newEvent.setClientData0(0);
              newEvent.setClientData1(0);
              newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
              newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
              newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
              newEvent.setEventCode(3);
              newEvent.setDriverLocationDesc("");
              newEvent.setDrivenMiles(0);
              newEvent.setMalFunctionDiagnosticCode("5");
              newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, driver));
              newEvent.setExemption(Utils.isDriverUnderExemption(driver));
              EventBL.CheckDiagnosticForEvent(newEvent, driver, coDriver);
              newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
              if (EventBL.AddEvent(newEvent) > 0) {
                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
              }
            }
          } else {
            //Not driving, only delete schedule
            ScheduleBL.DeleteSchedule(schedule.getId());
          }
        }
        else {
          //Only delete schedule
          ScheduleBL.DeleteSchedule(schedule.getId());
        }
      }
    }
    catch (Exception ex){
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUnidentifiedDrivingRecordsDiagnosticSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Sets or clears the power diagnostic. It sets it with code 1 when either power check reports a
   * malfunction and the last event is missing or has code 2. It clears it with code 2 when neither
   * check fires and the last event has code 1. Only the clearing path deletes the schedule, so it
   * keeps running each tick until then.
   */
  private void doPowerMalfunctionSchedule(Schedule schedule, long scheduleTimestamp) {
    try {
      boolean isPwrMal = EventBL.IsPowerMalfunction(mobileId);
      boolean isPwrMalByOdo = EventBL.IsPowerMalfunctionByOdometer(mobileId);
      Event lastDiag = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.POWER.getCode() + "'"); // last diag malfunction type P

      // A last diagnostic at or after the schedule time means it already covers this moment, so
      // nothing is written.
      if (lastDiag == null || lastDiag.getTimestamp() < scheduleTimestamp) {
        if (isPwrMal || isPwrMalByOdo) {
          if (lastDiag == null || lastDiag.getEventCode() == 2) {
            HosClient client = MySingleton.getInstance().getHosAppClient();
            int clientId = driver != null ? driver.getHosClientId() : (client != null ? client.getHosClientId() : 0);
            // CREATE EVENT
            Event newEvent = new Event();
            newEvent.setMobileId(mobileId);
            newEvent.setHosClientId(clientId);
            newEvent.setTimestamp(scheduleTimestamp);
            newEvent.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
            newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            newEvent.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
            newEvent.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
            EventBL.SetVehicleProfileInfo(newEvent, true);
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setLatitude("");
            newEvent.setLongitude("");
            newEvent.setDistanceLastCoordinates(0);
            newEvent.setVehicleMiles(lastOdometer);
            newEvent.setElapsedEngineHours(lastEngineHours);
            newEvent.setType(Core.HeaderType.EVENT.ordinal());
            newEvent.setOldDriverStatus("");
            newEvent.setNewDriverStatus("DIAG");
            newEvent.setVerifiedTime(0);
            newEvent.setClientData0(0);
            newEvent.setClientData1(0);
            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
            newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
            newEvent.setEventCode(1);
            newEvent.setDriverLocationDesc("");
            newEvent.setDrivenMiles(0);
            newEvent.setMalFunctionDiagnosticCode("P");
            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, driver));
            newEvent.setExemption(Utils.isDriverUnderExemption(driver));
            EventBL.CheckDiagnosticForEvent(newEvent, driver, coDriver);
            newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
            if (EventBL.AddEvent(newEvent) > 0) {
              EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }
          }
        } else {
          if (lastDiag != null && lastDiag.getEventCode() == 1) {
            HosClient client = MySingleton.getInstance().getHosAppClient();
            int clientId = driver != null ? driver.getHosClientId() : (client != null ? client.getHosClientId() : 0);
            // CREATE EVENT
            Event newEvent = new Event();
            newEvent.setMobileId(mobileId);
            newEvent.setHosClientId(clientId);
            newEvent.setTimestamp(scheduleTimestamp);
            newEvent.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
            newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            newEvent.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
            newEvent.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
            EventBL.SetVehicleProfileInfo(newEvent, true);
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setLatitude("");
            newEvent.setLongitude("");
            newEvent.setDistanceLastCoordinates(0);
            newEvent.setVehicleMiles(lastOdometer);
            newEvent.setElapsedEngineHours(lastEngineHours);
            newEvent.setType(Core.HeaderType.EVENT.ordinal());
            newEvent.setOldDriverStatus("");
            newEvent.setNewDriverStatus("DIAG");
            newEvent.setVerifiedTime(0);
            newEvent.setClientData0(0);
            newEvent.setClientData1(0);
            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
            newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
            newEvent.setEventCode(2);
            newEvent.setDriverLocationDesc("");
            newEvent.setDrivenMiles(0);
            newEvent.setMalFunctionDiagnosticCode("P");
            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, driver));
            newEvent.setExemption(Utils.isDriverUnderExemption(driver));
            EventBL.CheckDiagnosticForEvent(newEvent, driver, coDriver);

            newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
            if (EventBL.AddEvent(newEvent) > 0) {
              EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            ScheduleBL.DeleteSchedule(schedule.getId());
          }
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPowerMalfunctionSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Re-adds itself 86,400 seconds on and records only a positive result. This method never writes
   * upgradeAvailable as 0.
   */
  private void doUpgradeFirmwareSchedule(Schedule schedule, long scheduleTimestamp) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
      ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0,
              scheduleTimestamp + (1 * 3600 * 24), 0, "", ""));
      boolean upgradeAvailable = ConnectionManager.getInstance().isUpgradeFirmwareAvailable();

      if (upgradeAvailable) {
        ECMLinkUpgrade ecmLinkUpgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
        if (ecmLinkUpgrade == null) {
          ecmLinkUpgrade = new ECMLinkUpgrade();
          ecmLinkUpgrade.setCheckTimestamp(scheduleTimestamp);
          ecmLinkUpgrade.setUpgradeAvailable(1);
          ECMLinkUpgradeBL.AddECMLinkUpgrade(ecmLinkUpgrade);
        } else {
          ecmLinkUpgrade.setCheckTimestamp(scheduleTimestamp);
          ecmLinkUpgrade.setUpgradeAvailable(1);
          ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmLinkUpgrade);
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpgradeFirmwareSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Only deletes the schedule, so any UPDATE_DATE schedule still stored is cleared when it comes
   * due.
   */
  @Deprecated
  private void doUpdateDateSchedule(Schedule schedule, long scheduleTime) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpdateDateSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Sets or clears the data-recording malfunction from free storage. All schedules of this type
   * are collapsed into one due an hour after this run, or after the configured interval in a
   * testing build. Exceptions here are dropped without a report.
   */
  private void doDataRecordingMalfunctionSchedule(Schedule schedule,long nowTimestamp) {
    try {
      // The threshold of 1024 is in whatever unit StorageAvailable returns; testing builds replace
      // it with the stored setting.
      long spaceRequired = 1024;
      if(BuildConfig.IS_TESTING_BUILD){
        spaceRequired = StorageSetting.INSTANCE.getStorageValue();
      }
      List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
      for (Schedule sch : schedules) {
        ScheduleBL.DeleteSchedule(sch.getId());
      }
      ScheduleBL.DeleteSchedule(schedule.getId());
      long oneHourInSeconds = 3600;
      if(BuildConfig.IS_TESTING_BUILD){
        oneHourInSeconds = StorageSetting.INSTANCE.getStorageMalFunctionCheckTime();
      }
      long newTime = nowTimestamp + oneHourInSeconds;
      ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(),
              0,newTime,
              0, "", ""));

      String mobileId = MySingleton.getInstance().getMobileId();
      Event lastDiag = null;

      double odometer;
      double engineHours;
      int clientId = 0;
      long scheduleTimestamp = nowTimestamp;

      // Low storage sets the malfunction with code 1 if the last one is missing or has code 2,
      // then returns in every case, so a run never both sets and clears.
      if(Utils.StorageAvailable() <= spaceRequired) {
        lastDiag = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
        if (lastDiag == null || lastDiag.getEventCode() == 2) {
          Driver admDriver = MySingleton.getInstance().getActiveDriver();
          Driver secDriver = MySingleton.getInstance().getCoDriver();

          odometer = Utils.GetLastReadOdometer();
          engineHours = Utils.GetElapsedEngineHours();
          HosClient client = MySingleton.getInstance().getHosAppClient();
          clientId = admDriver != null?admDriver.getHosClientId():(client != null?client.getHosClientId():0);

          StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataRecordingComplianceMalfunction",true);
          Event newEvent = new Event();
          newEvent.setMobileId(mobileId);
          newEvent.setHosClientId(clientId);
          newEvent.setTimestamp(scheduleTimestamp);
          newEvent.setHosDriverId(admDriver == null ? 0 : admDriver.getHosDriverId());
          newEvent.setHosCoDriverId(secDriver == null ? 0 : secDriver.getHosDriverId());
          newEvent.setHosRuleSetId(admDriver == null ? 0 : admDriver.getRuleSet());
          newEvent.setJurisdictionCode(admDriver == null ? 0 : admDriver.getJurisdictionCode());
          EventBL.SetVehicleProfileInfo(newEvent, true);
          newEvent.setCity("");
          newEvent.setState("");
          newEvent.setLatitude("");
          newEvent.setLongitude("");
          newEvent.setDistanceLastCoordinates(0);
          newEvent.setVehicleMiles(odometer);
          newEvent.setElapsedEngineHours(engineHours);
          newEvent.setType(Core.HeaderType.EVENT.ordinal());
          newEvent.setOldDriverStatus("");
          newEvent.setNewDriverStatus("DIAG");
          newEvent.setVerifiedTime(0);
          newEvent.setClientData0(0);
          newEvent.setClientData1(0);
          newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
          newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
          newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
          newEvent.setEventCode(1);
          newEvent.setDriverLocationDesc("");
          newEvent.setDrivenMiles(0);
          newEvent.setMalFunctionDiagnosticCode("R");
          newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, admDriver));
          newEvent.setExemption(Utils.isDriverUnderExemption(admDriver));
          EventBL.CheckDiagnosticForEvent(newEvent, admDriver, secDriver);
          newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
          if (EventBL.AddEvent(newEvent) <= 0) {
            return;
          }

          EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        return;
      }

      // StorageAvailable is read again; reaching this line means the first read was above the
      // threshold, so this only returns if the value fell between the two reads.
      if(Utils.StorageAvailable() <= spaceRequired) {
        return;
      }

      lastDiag = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
      // Clearing needs a last event with code 1; otherwise there is nothing to clear.
      if (lastDiag == null || lastDiag.getEventCode() != 1) {
        return;
      }
      Driver admDriver = MySingleton.getInstance().getActiveDriver();
      Driver secDriver = MySingleton.getInstance().getCoDriver();

      odometer = Utils.GetLastReadOdometer();
      engineHours = Utils.GetElapsedEngineHours();
      HosClient client = MySingleton.getInstance().getHosAppClient();
      clientId = admDriver != null?admDriver.getHosClientId():(client != null?client.getHosClientId():0);

      StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataRecordingComplianceMalfunction",false);
      Event newEvent = new Event();
      newEvent.setMobileId(mobileId);
      newEvent.setHosClientId(clientId);
      newEvent.setTimestamp(scheduleTimestamp);
      newEvent.setHosDriverId(admDriver == null ? 0 : admDriver.getHosDriverId());
      newEvent.setHosCoDriverId(secDriver == null ? 0 : secDriver.getHosDriverId());
      newEvent.setHosRuleSetId(admDriver == null ? 0 : admDriver.getRuleSet());
      newEvent.setJurisdictionCode(admDriver == null ? 0 : admDriver.getJurisdictionCode());
      EventBL.SetVehicleProfileInfo(newEvent, true);
      newEvent.setCity("");
      newEvent.setState("");
      newEvent.setLatitude("");
      newEvent.setLongitude("");
      newEvent.setDistanceLastCoordinates(0);
      newEvent.setVehicleMiles(odometer);
      newEvent.setElapsedEngineHours(engineHours);
      newEvent.setType(Core.HeaderType.EVENT.ordinal());
      newEvent.setOldDriverStatus("");
      newEvent.setNewDriverStatus("DIAG");
      newEvent.setVerifiedTime(0);
      newEvent.setClientData0(0);
      newEvent.setClientData1(0);
      newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
      newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
      newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
      newEvent.setEventCode(2);
      newEvent.setDriverLocationDesc("");
      newEvent.setDrivenMiles(0);
      newEvent.setMalFunctionDiagnosticCode("R");
      newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, admDriver));
      newEvent.setExemption(Utils.isDriverUnderExemption(admDriver));
      EventBL.CheckDiagnosticForEvent(newEvent, admDriver, secDriver);
      newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
      if (EventBL.AddEvent(newEvent) <= 0) {
        return;
      }
      EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());

    } catch (Exception ex){

    }
  }

  /**
   * Re-adds itself 900 seconds (15 minutes) on, keeping the schedule's HOS driver id, before
   * asking the device for DTC codes.
   */
  private void doDTCReportSchedule(Schedule schedule, long scheduleTimestamp) {
    try {
      ScheduleBL.DeleteSchedule(schedule.getId());

      ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), schedule.getHOSDriverId(), (scheduleTimestamp + (60 * 15)),
              0, "", ""));

      DTCCodeBL.checkDTCImages();

      ConnectionManager.getInstance().getDTCCodes();

    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doDTCReportSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Uploads app log files on a chain described by the schedule's JSON body. The next run is placed
   * relative to this schedule's occurrence time, not the current clock, so late runs keep the
   * original spacing. The chain ends when the next time would pass the end timestamp or ECM
   * logging is off; ECM logging is then turned off and its log file deleted.
   */
  private void doSendLogAppDataSchedule(Schedule schedule, long scheduleTimestamp) {
    try {
      List<File> files = new ArrayList<>();
      ScheduleBL.DeleteSchedule(schedule.getId());

      List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
      for (Schedule sch : schedules) {
        ScheduleBL.DeleteSchedule(sch.getId());
      }
      if (schedule.getBody() != null && schedule.getBody().length() > 0) {
        Gson gson = new Gson();
        ELDLogResponse eldLogResponse = gson.fromJson(schedule.getBody(), ELDLogResponse.class);

        if (eldLogResponse != null) {
          // The delay defaults to 600 seconds when the response gives none; occurrence 5,000 with
          // no delay chains to 5,600.
          long occurrenceDelay = (10 * 60);
          if (eldLogResponse.getOccurrenceTime() > 0) {
            occurrenceDelay = eldLogResponse.getOccurrenceTime();
          }
          long newTime = schedule.getOccurrenceTime() + occurrenceDelay;
          ELD eld = MySingleton.getInstance().getEld();
          if (newTime <= eldLogResponse.getEndTimestamp() && eld.getLogEcmData() == 1) {
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0,
                    newTime, scheduleTimestamp, "", schedule.getBody()));
          } else {
            eld.setLogEcmData(0);
            EldBL.AddEld(eld);
            Utils.DeleteECMLogFile();
          }
          files = Utils.ReadFilesToSend(eldLogResponse.getTypeFile());
        }
      }

      List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
      // Files are sent only when the transfer store returns an empty list for SEND_APP_LOG_DATA.
      // With one already pending, this run's files are read but not queued, while the chain above
      // still goes on.
      if (transfers != null && transfers.size() == 0) {
        if (files != null && files.size() > 0) {
          List<FilesRequest> requestList = new ArrayList<>();
          for (File f : files) {
            FilesRequest request = new FilesRequest();

            // Each file is read whole into memory in a single read call, so its length must fit in
            // an int.
            byte[] fileContent = new byte[(int) f.length()];
            try (FileInputStream fin = new FileInputStream(f)) {
              fin.read(fileContent);
            }
            request.setDataFile(Base64.encodeToString(fileContent, Base64.DEFAULT));
            request.setFileName(f.getName());

            requestList.add(request);
          }

          SendAppLogDataRequest request = new SendAppLogDataRequest();
          request.setFiles(requestList);

          Gson gson = new Gson();
          String data = gson.toJson(request);
          Transfer transfer = new Transfer();
          transfer.setData(data);
          transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
          transfer.setMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
          TransferBL.AddTransferToTransfer(transfer);
          // The temporary log file is deleted only after the transfer has been queued.
          Utils.DeleteTempLogFile();
        }
      }
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AlarmService.doSendLogAppDataSchedule: ", ex.getMessage());
      ApolloLogger.getInstance().e("", "Exception", ex);
    }
  }

  /**
   * Moves the files of pending reports from the HOSFolder in the public Downloads directory to the
   * app's album directory. A missing folder or no pending report ends the move at once.
   */
  private void migrateHOSFolderFiles() {
    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HOSFolder");
    if (!folder.exists()) {
      return;
    }
    List<ReportService> reportsService = ReportBL.GetPendingReports();
    if (reportsService == null || reportsService.isEmpty()) {
      return;
    }
    for (ReportService reportService : reportsService) {
      migrateReportFile(folder, reportService);
    }
  }

  private void migrateReportFile(File folder, ReportService reportService) {
    File oldFile = new File(folder, reportService.getFileName());
    if (!oldFile.exists()) {
      return;
    }

    File newFile = new File(Utils.getAlbumStorageDirHOS(), reportService.getFileName());
    // An existing file in the new place is never overwritten. renameTo returns false on failure,
    // leaving the old file where it was.
    if (!newFile.exists()) {
      oldFile.renameTo(newFile);
    }
  }


  /**
   * Handles one violation type in three filters. Every schedule of the type is deleted, including
   * other drivers'. The current drivers' schedules become inbox notifications. Only those at most
   * 300 seconds old feed the alert text. Without a co-driver its id is 0, so schedules filed under
   * driver id 0 also pass.
   */
  private String handleViolationsFromSchedules(List<Schedule> violationsSchedules,int scheduleTypeViolation,long scheduleTimestamp){
    List<Schedule> possibleViolationsSchedules = filterSchedulesByType(violationsSchedules, scheduleTypeViolation);
    List<Schedule> violationsSchedulesByDriver = filterSchedulesForDrivers(possibleViolationsSchedules, driver != null?driver.getHosDriverId():0, coDriver != null?coDriver.getHosDriverId():0);
    List<Schedule> violationsSchedulesUpToDate = filterSchedulesUpToDate(violationsSchedulesByDriver, scheduleTimestamp);

    for (final Schedule schedule : possibleViolationsSchedules) {
      ScheduleBL.DeleteSchedule(schedule.getId());
    }

    for (final Schedule schedule : violationsSchedulesByDriver) {
      NotificationBL.AddNotification(new Notification(schedule.getHOSDriverId(),
              scheduleTimestamp, schedule.getSubject(), schedule.getBody()));
    }

    return getViolationsMessageFromSchedules(violationsSchedulesUpToDate,scheduleTypeViolation);
  }

  /**
   * Sends no broadcast when neither violation type produced text.
   */
  private void tryToShowAnyViolationFromSchedules(List<Schedule> schedules, long scheduleTimestamp){
    String alreadyProcessedViolations = getAnyViolationFromSchedules(schedules,scheduleTimestamp);
    if(alreadyProcessedViolations.isEmpty()){
      return;
    }

    SendViolationAlert(alreadyProcessedViolations);
  }

  private String getAnyViolationFromSchedules(List<Schedule> violationsSchedules,long scheduleTimestamp){
    String possibleViolations = handleViolationsFromSchedules(violationsSchedules,Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(),scheduleTimestamp);
    String violations = handleViolationsFromSchedules(violationsSchedules,Core.ScheduleType.VIOLATION.ordinal(),scheduleTimestamp);
    ArrayList<String> array = new ArrayList<>(Arrays.asList(possibleViolations,violations));

    // Returns "" when neither type produced text. Otherwise the non-empty parts are joined with a
    // blank line between them.
    return (possibleViolations.isEmpty() && violations.isEmpty())
                    ? ""
                    : sanitizeArray(array, DOUBLE_DIVIDER);
  }

  /**
   * Drops empty entries before joining, so no stray dividers appear; ["A", "", "B"] joined with
   * "\n\n" gives "A\n\nB". Each item is read with isEmpty, so every entry must be non-null.
   */
  public static String sanitizeArray(List<String> array,String divider){
    List<String> finalList = new ArrayList<>();

    for(String item : array) {
      if(!item.isEmpty()){
        finalList.add(item);
      }
    }
    String result = String.join(divider,finalList);

    return result;
  }

  private List<Schedule> filterSchedulesByType(List<Schedule> arrayToFilter,int scheduleType){
    List<Schedule> finalList = new ArrayList<>();

    for(Schedule item : arrayToFilter) {
      if(item.getType() == scheduleType){
        finalList.add(item);
      }
    }

    return finalList;
  }

  /**
   * Keeps schedules at most 300 seconds old; one whose occurrence is still ahead of the timestamp
   * gives a negative age and is kept too.
   */
  private List<Schedule> filterSchedulesUpToDate(List<Schedule> arrayToFilter,long scheduleTimestamp){
    List<Schedule> finalList = new ArrayList<>();

    for(Schedule item : arrayToFilter) {
      if((scheduleTimestamp - item.getOccurrenceTime() <= 300)){
        finalList.add(item);
      }
    }

    return finalList;
  }

  /**
   * A schedule matching either id is kept once, since the else-if stops at the first match.
   */
  private List<Schedule> filterSchedulesForDrivers(List<Schedule> arrayToFilter,int adminDriverId,int coDriverId) {
    List<Schedule> finalList = new ArrayList<>();

    for (Schedule item : arrayToFilter) {
      if (item.getHOSDriverId() == adminDriverId) {
        finalList.add(item);
      } else if (item.getHOSDriverId() == coDriverId) {
        finalList.add(item);
      }
    }

    return finalList;
  }

  /**
   * Produces the type's title, a blank line, then one subject per line; an empty list, or subjects
   * that are all empty, produce "".
   */
  private String getViolationsMessageFromSchedules(List<Schedule> schedules,int scheduleType){
    if(schedules.isEmpty()){
      return "";
    }

    String title = getViolationDialogTitleForScheduleType(scheduleType);
    String body = getViolationsBodyFromSchedules(schedules);
    if(body.isEmpty()){
      return "";
    }

    List<String> array = new ArrayList(Arrays.asList(title,body));
    return sanitizeArray(array,DOUBLE_DIVIDER);
  }

  /**
   * Types other than the two violation types get an empty title, which sanitizeArray then drops.
   */
  private String getViolationDialogTitleForScheduleType(int scheduleType){
    if(scheduleType == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()){
      return getString(R.string.possible_violation);
    }
    else if(scheduleType == Core.ScheduleType.VIOLATION.ordinal()){
      return getString(R.string.violations);
    }

    return "";
  }

  /**
   * Each non-empty subject ends with a newline, so the body carries a trailing newline.
   */
  private String getViolationsBodyFromSchedules(List<Schedule> schedules) {
    StringBuilder bodyBuilder = new StringBuilder();
    for (Schedule schedule : schedules) {
      if(!schedule.getSubject().isEmpty()) {
        bodyBuilder.append(schedule.getSubject()).append(SINGLE_DIVIDER);
      }
    }
    return bodyBuilder.toString();
  }

  /**
   * Seeds an ENGINE_SYNC_MALFUNCTION and a DATA_RECORDING_MALFUNCTION schedule due now when the
   * store holds none of that type. It also sets nowTimestamp on the handler thread, and any
   * exception is dropped.
   */
  private void initSchedules(){
    try{
      nowTimestamp = Calendar.getInstance().getTime().getTime() / 1000;

      int scheduleType = Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal();
      List<Schedule> schedules = ScheduleBL.GetSchedulesByType(scheduleType);
      if(schedules == null || schedules.size() == 0){
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0,
                nowTimestamp, 0, "", ""));
      }

      scheduleType = Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal();
      schedules = ScheduleBL.GetSchedulesByType(scheduleType);
      if(schedules == null || schedules.size() == 0){
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0,
                nowTimestamp, 0, "", ""));
      }
    } catch(Exception ignored){

    }
  }
}
