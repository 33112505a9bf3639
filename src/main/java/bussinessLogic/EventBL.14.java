package bussinessLogic;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;

import bussinessLogic.currentStatus.CurrentStatusManager;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL
{

    public static void onStopEngine()
    {
        try
        {
            // Runs before the vehicle profile check, so it happens even when no profile is set.
            EcmDisconnectionHandlerProvider.INSTANCE.getInstance().handleOnStopEngine();

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile == null)
                return;

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();

            // Engine-sync schedules are deleted before the event is built. They stay deleted even
            // if building or saving fails below.
            deleteScheduleByType(ScheduleBL.GetSchedulesByType(Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal()),
                    Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal());

            // The client id comes from the active driver, else the HOS client, else 0.
            int hosClientId = (activeDriver != null)? activeDriver.getHosClientId() :
                    (hosClient != null)? hosClient.getHosClientId() : 0;

            // Event timestamps are Unix seconds.
            long timestamp = System.currentTimeMillis() / 1000;
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            double lastVehicleMiles = Utils.GetLastReadOdometer();
            double elapsedEngineHours = Utils.GetElapsedEngineHours();

            Event onStopEngine = new Event();
            onStopEngine.setMobileId(mobileId);
            onStopEngine.setHosClientId(hosClientId);
            onStopEngine.setTimestamp(timestamp);
            onStopEngine.setHosDriverId((activeDriver != null)? activeDriver.getHosDriverId() : 0);
            onStopEngine.setHosCoDriverId((coDriver != null)? coDriver.getHosDriverId() : 0);
            SetVehicleProfileInfo(onStopEngine, Boolean.TRUE);
            SetLocationInfoAutomatic(onStopEngine, mobileId, gpsLocation);
            onStopEngine.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            onStopEngine.setVehicleMiles(lastVehicleMiles);
            onStopEngine.setElapsedEngineHours(elapsedEngineHours);
            onStopEngine.setType(Core.HeaderType.EVENT.ordinal());
            onStopEngine.setOldDriverStatus(""); //leave field empty
            onStopEngine.setNewDriverStatus("IGN_OFF");
            onStopEngine.setVerifiedTime(0);
            onStopEngine.setClientData0(0);
            onStopEngine.setClientData1(0);
            onStopEngine.setEventStatus(EventStatus.ACTIVE.ordinal());
            onStopEngine.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            onStopEngine.setEventType(EventType.ENGINE_ON_OFF.ordinal());
            onStopEngine.setEventCode(3);
            onStopEngine.setDrivenMiles(0);
            // Computed from the fields set so far. Exemption, rule set, jurisdiction, diagnostics
            // and sequence id are set after it.
            onStopEngine.setDataCheckValue(Utils.CalculateDataCheckValue(onStopEngine, activeDriver));
            onStopEngine.setExemption(Utils.isDriverUnderExemption(activeDriver));

            onStopEngine.setHosRuleSetId((activeDriver == null)? 0 : activeDriver.getRuleSet());
            onStopEngine.setJurisdictionCode((activeDriver != null) ? activeDriver.getJurisdictionCode() : 0);

            CheckDiagnosticForEvent(onStopEngine, activeDriver, coDriver);

            // The sequence id is taken just before saving, after every other field is filled.
            onStopEngine.setEventSequenceId(GetEventSequenceId(mobileId));

            int eventId = AddEvent(onStopEngine);

            // Queued for transfer only when AddEvent returned a positive id.
            if(eventId > 0)
                AddEventToTransfer(onStopEngine, Core.TransferMotive.ADD_EVENT.ordinal());

        } catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStopEngine: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private static void refreshPrincipalView(int hosDriverId, String status)
    {
        ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView hosDriverId: " + hosDriverId + " status: " + status );

        Intent intent = new Intent();
        intent.setAction("refreshPrincipalView");
        intent.putExtra("hosDriverId", hosDriverId);
        intent.putExtra("status", status);
        // Limits the broadcast to receivers in this app's own package.
        intent.setPackage(MyApplication.GetAppContext().getPackageName());
        MyApplication.GetAppContext().sendBroadcast(intent);

        ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView after broadcast");

        // The widget is updated only when a widget id is registered.
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0)
        {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            String hostEventLocationLong = new Gson().toJson(widgetStatus);
            ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView after getWidgetStatus: " + hostEventLocationLong );

            // All buttons are reset first. Statuses other than "D" and "ON" therefore leave every
            // button off.
            widgetStatus.resetStatus();

            //Update buttons
            if(status.equals("D")){
                widgetStatus.setEnableD(true);
                widgetStatus.setD(true);
            }else if(status.equals("ON")){
                widgetStatus.setON(true);
            }

            hostEventLocationLong = new Gson().toJson(widgetStatus);
            ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView after new WidgetStatus: " + hostEventLocationLong );
            MySingleton.getInstance().setWidgetStatus(widgetStatus);
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            CurrentStatusManager.UpdateRemainingTimes();
        }

    }

    public static void removeNextClearEvent(Event currentEvent)
    {
        Event nextEvent;

        // YM looks up the close event with 2, PU with 1. Any other status disables nothing.
        if("YM".equals(currentEvent.getNewDriverStatus()))
        {
            nextEvent = GetCloseEvent(currentEvent, currentEvent.getTimestamp(), 2);
            if (nextEvent == null)
                return;
        }
        else if("PU".equals(currentEvent.getNewDriverStatus()))
        {
            nextEvent = GetCloseEvent(currentEvent, currentEvent.getTimestamp(), 1);

            if (nextEvent == null)
                return;
        }
        else{
            return;
        }

        disableEvent(nextEvent);
    }

    public static void removeTwiceEventsAllPermission (Driver driver)
    {
        try {

            List<Event> currentEvents = GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            Event current;
            Event previous;

            // On an empty list, size() - 1 is -1 and the loop does not run. The list is not
            // changed, so a disabled event is still compared with the next one. Three "D" in a row
            // disable the second and the third.
            for (int i = 0; i < currentEvents.size() -1; i++)
            {
                previous = currentEvents.get(i);
                current = currentEvents.get(i + 1);

                if(GetNewDutyStatus(previous).equals(GetNewDutyStatus(current)))
                {
                    disableEvent(current);
                }
            }
        }catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.removeTwiceEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static List<Event> removingAutomaticDrivingEventsMarkedAsErrorFromList(List<Event> allEvents)
    {
        List<Event> filteredList = new ArrayList<>();

        // Keeps the input order and builds a new list, leaving allEvents unchanged.
        for (Event event : allEvents) {
            if (!isAutomaticDrivingEventMarkedAsError(event))
                filteredList.add(event);
        }

        return filteredList;
    }

    public static void setAdditionalDataForHOSTransfer(Event event, int transferReferenceId)
    {
        try
        {
            Gson gson = new Gson();
            // Gson returns null for null or empty input, so a fresh object is used then. Existing
            // fields in the JSON are kept. Malformed JSON throws and is caught below.
            EventAdditionalData eventAdditionalData = gson.fromJson(event.getAdditionalData(), EventAdditionalData.class);

            if (eventAdditionalData == null)
                eventAdditionalData = new EventAdditionalData();

            eventAdditionalData.setTransferReferenceId(transferReferenceId);

            event.setAdditionalData(gson.toJson(eventAdditionalData));
        } catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.setAdditionalDataForHOSTransfer: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private static String setManualOdometer(Event currentEvent, int value) {
        // Same merge as for the transfer reference, but malformed JSON throws to the caller here.
        EventAdditionalData eventAdditionalData = (new Gson()).fromJson(currentEvent.getAdditionalData(), EventAdditionalData.class);

        if (eventAdditionalData == null)
            eventAdditionalData = new EventAdditionalData();

        eventAdditionalData.setIsManualOdometer(value);

        return (new Gson()).toJson(eventAdditionalData);
    }

    private static boolean shouldAutomaticOnDutyTimestampBeInThePast()
    {
        return Utils.isGPSInsightConfig();
    }

    private static boolean shouldNotifyDriverToKeepDrivingStatus(Driver driver)
    {
        boolean shouldNotifyDriver = false;

        if (driver != null){
            ApolloLogger.getInstance().d("EventBL", "In shouldNotifyDriverToKeepDrivingStatus");

            Event lastEventDriver = GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            String lastEventDriverStatus = EventBL.GetNewDutyStatus(lastEventDriver);

            boolean isDriving = "D".equals(lastEventDriverStatus);
            int existNotificationDriving = LocalNotificationManager.getInstance().exitNotificationsForDriving();
            // Notifies only when the last active status is "D" and exitNotificationsForDriving
            // returns -1.
            shouldNotifyDriver = (isDriving && existNotificationDriving == -1);

            ApolloLogger.getInstance().d("EventBL", "lastEventDriver: " + ((lastEventDriver == null) ? "null" : new Gson().toJson(lastEventDriver)) + " lastEventDriverStatus: " + lastEventDriverStatus + " isDriving: " + isDriving  + " existNotificationDriving: " + existNotificationDriving );
        }

        return shouldNotifyDriver;
    }

    private static double sumDrivingBetweenTimestamps (List<Event> currentEvents,
                                                       long fromTimestamp,
                                                       long toTimestamp)
    {
        double sumDrivingHours = 0;
        Event currentEvent, nextEvent;
        long eventDuration;
        for (int i = 0; i < currentEvents.size(); i++) {
            currentEvent = currentEvents.get(i);

            if ("D".equals(EventBL.GetNewDutyStatus(currentEvent)))
            {
                // Holds when a later event exists. The last driving event is counted up to
                // toTimestamp instead.
                if (i <= currentEvents.size() - 2)
                {
                    nextEvent = currentEvents.get(i + 1);
                    eventDuration = nextEvent.getTimestamp() - currentEvent.getTimestamp();
                }
                else
                    eventDuration = toTimestamp - currentEvent.getTimestamp();

                // Seconds to hours. D at 1000 and the next event at 4600 gives 1.0.
                sumDrivingHours += (double) eventDuration / 3600.0;
            }
        }

        return sumDrivingHours;
    }

    private static void tryToCloseUnidentifiedEventUsingDriver(Driver driver, VehicleProfile vehicleProfile)
    {
        if (driver == null && vehicleProfile == null)
            return;

        // is driver exempted?
        if (driver != null)
        {
                // Only drivers with a non-zero exemption go on.
                if (driver.getExemption() == 0)
                    return;
        }

        Event lastEventChangeDriver = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
        Event lastEventUnidentified = GetLastActiveDutyStatusChangeUnidentified(
                vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
        String newDutyStatus = EventBL.GetNewDutyStatus(lastEventUnidentified);
        boolean isDriving = "D".equals(newDutyStatus);

        // Closes only when the last unidentified change is driving, exempt, and not older than the
        // driver's last change.
        if (lastEventUnidentified != null && lastEventChangeDriver != null &&
                lastEventUnidentified.getTimestamp() >= lastEventChangeDriver.getTimestamp() &&
                isDriving && lastEventUnidentified.getExemption() >= 1 )
            CheckCloseUnidentifiedEvent(driver, null);
    }

    private static void tryToMoveDriverToOnDuty(final Driver driver, final Driver coDriver,
                                                final long timestamp, final EventInformation eventInformation)
    {
        ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty driver: " + ((driver == null) ? "null" : new Gson().toJson(driver)) + " coDriver: " + ((coDriver == null) ? "null" : new Gson().toJson(coDriver)) );

        if (driver != null)
        {
            Event lastEventDriver = GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            boolean canContinue = isDrivingEvent(lastEventDriver, timestamp);

            ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty canContinue: " + canContinue);

            if (canContinue)
                buildOnDutyAutomatic(driver, coDriver, lastEventDriver, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
        }
    }

    private static void tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(VehicleProfile vehicleProfile,
                                                                              long timestamp,
                                                                              EventInformation eventInformation)
    {
        if (vehicleProfile != null)
        {
            Event lastEventUnidentified = GetLastActiveDutyStatusChangeUnidentified(
                    vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());

            if (lastEventUnidentified != null)
            {
                boolean canContinue = isDrivingEvent(lastEventUnidentified, timestamp);
                // The unidentified event must also belong to the tractor of the current vehicle
                // profile.
                canContinue = lastEventUnidentified.getTractorNumber()
                        .equals(vehicleProfile.getTractorNumber()) && canContinue;

                if (canContinue)
                    buildOnDutyAutomatic(null, null, lastEventUnidentified,
                            EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
            }
            else
                ApolloLogger.getInstance().e("EventBL", "EventBL#tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile() lastEventUnidentified is null");
        }
        else
            ApolloLogger.getInstance().d("EventBL", "vehicleProfile is null");
    }


    private static boolean tryToNotifyDriverToKeepDrivingStatus (final Driver driver, final Driver coDriver,
                                                                 final long timestamp, final EventInformation eventInformation)
    {
        ApolloLogger.getInstance().d("EventBL", "In tryToNotifyDriverToKeepDrivingStatus driver: " + ((driver == null) ? "null" : new Gson().toJson(driver)) + " coDriver: " + ((coDriver == null) ? "null" : new Gson().toJson(coDriver)) + " timestamp: " + timestamp + " eventInformation: " + ((eventInformation == null) ? "null" : new Gson().toJson(eventInformation)) );

        if (shouldNotifyDriverToKeepDrivingStatus(driver))
        {
            DriverBL.ShowNotificationGoToOnDuty(driver);

            ApolloLogger.getInstance().d("EventBL", "Scheduling Move to On Duty");

            // A single-thread scheduler is shut down right after scheduling. The pending 59-second
            // task still runs, and then the thread ends. The method returns true at once, before
            // any move to On Duty happens.
            ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
            scheduledExecutorService.schedule(new Runnable()
            {
                @Override
                public void run() {

                    // Runs 59 seconds later with the original timestamp. The driver's last duty
                    // status is re-read then, so a status change made in the meantime is seen by
                    // isDrivingEvent.
                    tryToMoveDriverToOnDuty (driver, coDriver, timestamp, eventInformation);
                }
            }, 59, TimeUnit.SECONDS);
            scheduledExecutorService.shutdown();

            return true;
        }

        return false;
    }

    /**
     * Returns 1 when an extended reset (resetType 2) is in the window. Returns 2 when an event
     * there already has short haul enabled. Returns 3 when one of the first five normal resets
     * checked is not at home base. Returns 1 in every other case, including a caught exception.
     */
    public static int validateShortHaulIn7Days(Driver currentDriver) {

        try {
            // The window starts 7 days back at local midnight. Called at 15:30, it spans 7 days
            // 15.5 hours. Milliseconds are not cleared, but they drop out in the division by 1000.
            Calendar calendar = Calendar.getInstance();
            long eTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long sTimestamp = calendar.getTimeInMillis() / 1000;

            List<Event> listEvents = GetEventsByTimestamps(currentDriver.getHosDriverId(), sTimestamp, eTimestamp);
            List<Event> listResetEvents = new ArrayList<Event>();

            // An extended reset or a short-haul event anywhere in the window ends the scan at
            // once, even if normal resets were collected before it.
            for (int i = listEvents.size() - 1; i >= 0; i--)
            {
                Event tmp = listEvents.get(i);

                if (tmp.getResetType() == 1) {
                    //Collect normal reset events, newest first
                    listResetEvents.add(tmp);
                }

                if (tmp.getResetType() == 2) {
                    //if there is already an extended reset, short haul mode can't be enabled.
                    return 1;
                }

                EventAdditionalData eventAD = GetEventAdditionalData(tmp);
                if (eventAD != null && eventAD.getShortHaulEnabled() == 1) {
                    //if there is already an short haul event, short haul mode can't be enabled.
                    return 2;
                }
            }

            for (int i = 0; i < listResetEvents.size(); i++)
            {
                // Only the first five collected normal resets are checked against the home base.
                if (i >= 5) {
                    break;
                }

                Event tmp = listResetEvents.get(i);

                if(! isDriverInHomeBase(currentDriver, tmp)){
                    return 3;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.validateShortHaulIn7Days: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return 1;
    }

}
