package bussinessLogic;

import com.google.gson.Gson;
import dataAccess.MySQLClass;
import ecm.connection.BluetoothConnectionManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.ECMDataType.ECMDataType;
import modelClasses.GPSLocation;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;
import services.AlarmService;
import services.ApolloLogger;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import android.content.Context;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;
import distance.NoLocationDistanceChecker;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import modelClasses.CMV;
import modelClasses.Coordinates;
import modelClasses.DriverAcum;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.event.EventAdditionalData;
import utils.StatusBroadcastUtils;
import ecm.data.ECMDataManager;
import java.util.Objects;
import modelClasses.event.EventAnnotationData;
import services.BluetoothService;
import modelClasses.ELD;
import modelClasses.ListEventInDay;
import modelClasses.event.EventTypeInfo;
import org.jetbrains.annotations.NotNull;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import modelClasses.UnidentifiedLog;
import android.os.Build;
import java.util.stream.Collectors;
import modelClasses.Asset;
import modelClasses.MovementProcess;
import modelClasses.Violation;
import modelClasses.event.EventInformation;
import modelClasses.responses.TransferEvent;
import modelClasses.HosClient;
import org.json.JSONObject;
import android.content.Intent;
import modelClasses.Dashboard;
import modelClasses.DriverCMV;
import modelClasses.Shipment;
import java.util.TimeZone;
import android.location.Location;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;
import utils.ExtensionsKt;
import android.appwidget.AppWidgetManager;
import apollo.hos.widget.AppWidget;
import bussinessLogic.currentStatus.CurrentStatusManager;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import modelClasses.WidgetStatus;


public class EventBL {
   private static final String TAG = "EventBL";

    public static boolean ValidateEventInsideExemptionMode(long eventTimestamp, List<Event> exemptions){
        try {
            for (int i = 0; i < exemptions.size(); i++) {
                Event exemption = exemptions.get(i);
                Event nextExemption = null;
                if (i < exemptions.size() - 1) {
                    nextExemption = exemptions.get(i + 1);
                }

                // The list is read in ascending time order. An exemption covers the event when it
                // starts at or before the event and the next element, of any code, starts at or
                // after it. The last element has no upper bound, and an empty list gives false.
                if (exemption.getEventCode() == EventCode.EXEMPTION.getCode() && exemption.getTimestamp() <= eventTimestamp &&
                (nextExemption==null || nextExemption.getTimestamp()>=eventTimestamp)) {
                    return true;
                }

            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateEventInsideExemptionMode: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    public static boolean ValidateEventInsideExemptionMode(Driver activeDriver, long eventTimestamp){
        try {
            return ValidateEventInsideExemptionMode(eventTimestamp, GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), 0, 0));
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateEventInsideExemptionMode2: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    /**
     * Scans backwards for a type 1 diagnostic-logged event and returns the element right after it.
     * A match in the final position has no successor, so the scan moves on to an earlier match.
     * Returns null when no match has a successor.
     */
    private static Event getNextToFirstPreviousDriving(List<Event> events){
        for (int i = events.size() - 1; i >= 0; i--) {
            Event diagnostic = events.get(i);

            if (diagnostic.getEventType() == 1 &&
                    diagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                if(i != events.size()-1){
                    return events.get(i+1);
                }

            }

        }

        return null;
    }

    public static Event getNextToFirstPreviousDriving(int hosDriverId,long fromTimestamp, long toTimestamp) {
        List<Event> events = GetEventsByTimestamps(hosDriverId, fromTimestamp, toTimestamp);
       return getNextToFirstPreviousDriving(events);
    }

    /**
     * Bounds are inclusive and list order is kept, so the backward scan sees the same sequence as
     * the full list.
     */
    public static Event getNextToFirstPreviousDriving(List<Event> events, long fromTimestamp, long toTimestamp) {
        List<Event> localEvents = new ArrayList<>();
        for (Header t : events) {
            if (t.getTimestamp() >= fromTimestamp && t.getTimestamp() <= toTimestamp ) {
                localEvents.add((Event) t);
            }
        }
        return getNextToFirstPreviousDriving(localEvents);
    }


    /**
     * The following duty status is relinked to the new event before the new event is stored. Its
     * old status takes the new event's new status, and its ClientData0 takes the new event's
     * ClientData1. Both are queued as ADD_EVENT.
     */
    public static void ConfirmAddEvent(Event event, Event tmpDutyStatus){
        if (tmpDutyStatus!=null){
            tmpDutyStatus.setOldDriverStatus(event.getNewDriverStatus());
            tmpDutyStatus.setClientData0(event.getClientData1());
            UpdateEvent(tmpDutyStatus);
            AddEventToTransfer(tmpDutyStatus, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    public static void ConfirmAddEvent(Event event) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        // Runs before AddEvent, so anything it sets on the event is stored and transferred.
        CheckDiagnosticForEvent(event, activeDriver, MySingleton.getInstance().getCoDriver());

        Event after = GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());

        if (after!=null){
            //if there is a duty status at future and if its duty statues changes the past duty status, then the future duty status must change
            after.setOldDriverStatus(event.getNewDriverStatus());
            after.setClientData0(event.getClientData1());
            UpdateEvent(after);
            AddEventToTransfer(after, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }

        AddEvent(event);

        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    public static Event GetAfter(int driverId, long timestamp, List<Event> listOfEvents) {
        try {
            for (Event event : listOfEvents) {
                // Returns the first later event in list order, not the nearest in time. The
                // comparison is strict, so an event at the same second is not "after".
                if ((event.getHosDriverId() == driverId) && (event.getTimestamp() > timestamp) &&
                        ((event.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue()) || (event.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()))) {
                    return event;
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return null;
    }

    public static Event GetAfter(int driverId, long timestamp) {
            Event event = null;
        try {
            // Builds a quoted, comma-separated type list of the form '<DUTY_STATUS
            // ordinal>','<ALLOWED_CONDITIONS ordinal>' for the query. On an exception the error is
            // reported and null is returned.
            String filterString = "'" + EventType.DUTY_STATUS.ordinal() + "'";

           filterString +=  ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

           event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEvent(driverId, filterString, timestamp);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ",ex.getMessage());
        }
        return event;
    }

   public static Event GetAfter(int driverId, String filterString, long timestamp) {
       Event event = null;
       try {
           event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEvent(driverId, filterString, timestamp);
       }catch (Exception ex){
           Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ",ex.getMessage());
       }
       return event;
    }


    public static Event GetBefore(int driverId, long timestamp) {
        Event event = null;
        try {

            String filterString = "'" + EventType.DUTY_STATUS.ordinal() + "'";

            filterString +=  ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            // The type list goes in the typeFilter slot, with an empty filterString.
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEvent(driverId, "", filterString, timestamp);

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ",ex.getMessage());
        }
        return event;
    }

    public static Event GetBefore(int driverId, String filterString, String typeFilter, long timestamp) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEvent(driverId, filterString,typeFilter,timestamp);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ",ex.getMessage());
        }
        return event;
    }

    /**
     * Copies vehicle identity only; mileage fields are not touched.
     */
    public static void SetVehicleProfileInfo(Header event, Header refEvent) {
        event.setTractorNumber(refEvent.getTractorNumber());
        event.setTractorVin(refEvent.getTractorVin());
        event.setTractorPlate(refEvent.getTractorPlate());
        event.setTrailerNumber(refEvent.getTrailerNumber());
        event.setTrailerPlate(refEvent.getTrailerPlate());
        event.setTrailer2Number(refEvent.getTrailer2Number());
        event.setTrailer2Plate(refEvent.getTrailer2Plate());
        event.setHosAssetId(refEvent.getHosAssetId());
    }

    public static void SetVehicleProfileInfo(Header event, Boolean isRoad) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // Without a vehicle profile the event is left unchanged.
        if (vehicleProfile != null) {
            event.setTractorNumber(vehicleProfile.getTractorNumber());
            event.setTractorVin(vehicleProfile.getTractorVin());
            event.setTractorPlate(vehicleProfile.getTractorLicensePlate());
            event.setTrailerNumber(vehicleProfile.getTrailerNumber());
            event.setTrailerPlate(vehicleProfile.getTrailerLicensePlate());
            event.setTrailer2Number(vehicleProfile.getTrailerNumber2());
            event.setTrailer2Plate(vehicleProfile.getTrailerLicensePlate2());
            event.setHosAssetId(vehicleProfile.getHosAssetId());

            String trailer3 = vehicleProfile.getTrailerNumber3();
            if (trailer3!=null && trailer3.length()>0){
                // A third trailer is appended to the second trailer fields with "&", for example
                // number "T2&T3" and plate "P2&P3".
                event.setTrailer2Number(event.getTrailer2Number() + "&"+ trailer3);
                event.setTrailer2Plate(event.getTrailer2Plate() + "&"+ vehicleProfile.getTrailerLicensePlate3());
            }

            // isRoad is unboxed here and must not be null. Mileage is copied only for road events.
            if (isRoad) {
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            }
        }
    }


    public static int AddEvent(Event event) {
        int hosHeaderId = 0;
        try {
            // Unless the isEventEdit flag is "true", the ECM data type is overwritten. It becomes
            // SET_FROM_ECM only when a Bluetooth device is connected and the origin is automatic
            // or assumed from an unidentified driver, and SET_MANUALLY otherwise. With the flag
            // set, the type already on the event is kept.
            if (!Utils.GetValue("isEventEdit").equalsIgnoreCase("true")) {
                event.setECMDataType(ECMDataType.SET_MANUALLY.ordinal());

                if(BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                    if (event.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() || event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                        ApolloLogger.getInstance().d(TAG, "As ECM connected. ECM DATA Type: 2 (From ECM)");
                        event.setECMDataType(ECMDataType.SET_FROM_ECM.ordinal());
                    }
                }

            }

            // The flag is cleared on every call, edit or not. It therefore governs a single
            // AddEvent and has to be set again before each edited insert.
            Utils.SaveKey("isEventEdit", "");

            hosHeaderId = HeaderBL.AddHeader(event);

            // The event row is written only after its header row exists, and it carries that
            // header id. 0 is returned when the header insert yields no id or anything throws.
            if (hosHeaderId > 0) {
                event.setHosHeaderId(hosHeaderId);
                MySQLClass.getInstance(MyApplication.GetAppContext()).AddEvent(event);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddDutyStatus: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return hosHeaderId;
    }

    public static void AddEventToTransfer(Event event, int motive) {
        try {

            // The event is serialized once for the log and again for the transfer payload.
            ApolloLogger.getInstance().d(TAG, "Event created for transfer: " + new Gson().toJson(event) + " motive: " + motive );

            String eventData = new Gson().toJson(event);
            Transfer transfer = new Transfer();
            transfer.setData(eventData);
            transfer.setHosDriverId(event.getHosDriverId());
            transfer.setMotive(motive);
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddDriverToTransfer: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public static void AddEventsInBatch(List<Event> events) {
        try {
            List<Header> headers = new ArrayList<Header>();

            for (Event event : events) {
                // Read for every event; this method leaves the flag as it is.
                if (!Utils.GetValue("isEventEdit").equalsIgnoreCase("true")) {
                    event.setECMDataType(ECMDataType.SET_MANUALLY.ordinal());

                    if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                        if (event.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() || event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                            ApolloLogger.getInstance().d(TAG, "As ECM connected. ECM DATA Type: 2 (From ECM)");
                            event.setECMDataType(ECMDataType.SET_FROM_ECM.ordinal());
                        }
                    }

                }

                headers.add(event);
            }

            Map<Header, Integer> dicHeaderIdHosHeaderId = HeaderBL.AddHeaders(headers);

            for (Event event : events) {
                // Header ids are looked up by event object, relying on Header's equals and
                // hashCode. Events with no entry keep their current id, and all events are stored
                // either way.
                Integer hosHeaderId = dicHeaderIdHosHeaderId.get(event);

                if (hosHeaderId != null) {
                    event.setHosHeaderId(hosHeaderId);
                }
            }

            MySQLClass.getInstance(MyApplication.GetAppContext()).AddEvents(events);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddEvents: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public static void AssignEventToCoDriver(int eventId, Event correctionDutyStatusEvent, Driver mainDriver, Driver coDriver, String remark) {
        try {
            // Acts only on automatic driving events that have a co-driver; anything else returns
            // without change. Two events are built with driver and co-driver swapped: a copy of
            // the corrected event, then the duty status following it.
            if (isEventDrivingAutomatic(correctionDutyStatusEvent) && (correctionDutyStatusEvent.getHosCoDriverId() > 0)) {
                Event eventCoDriverCopy = (Event)correctionDutyStatusEvent.clone();
                List<Event> eventList = new ArrayList<Event>();
                eventCoDriverCopy.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                eventCoDriverCopy.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                eventCoDriverCopy.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                eventCoDriverCopy.setHosEventId(0);
                eventCoDriverCopy.setHosEventReferenceId(correctionDutyStatusEvent.getHosEventId());
                eventCoDriverCopy.setHosDriverId(correctionDutyStatusEvent.getHosCoDriverId());
                eventCoDriverCopy.setHosCoDriverId(correctionDutyStatusEvent.getHosDriverId());
                eventCoDriverCopy.setRemark(remark);
                eventCoDriverCopy.setDataCheckValue("00");
                eventList.add(eventCoDriverCopy);

                String filterString = "'" + EventType.DUTY_STATUS.ordinal() + "'";
                filterString +=  ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

                Event eventCoDriver =  GetAfterEventWithOutStatus(mainDriver.getHosDriverId(), filterString,null,null, correctionDutyStatusEvent.getTimestamp());
                if (eventCoDriver != null) {
                    eventCoDriver.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                    eventCoDriver.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventCoDriver.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    // The reference id must be copied from this event's own id before that id is
                    // reset to 0. If these two lines are swapped, the stored reference becomes 0.
                    eventCoDriver.setHosEventReferenceId(eventCoDriver.getHosEventId());
                    eventCoDriver.setHosEventId(0);

                } else {
                    // With no later status for the main driver, an OFF status stamped now is used.
                    // 12345678 ms becomes 12345 s, truncated.
                    eventCoDriver = new Event();
                    eventCoDriver.setNewDriverStatus("OFF");
                    eventCoDriver.setHosEventId(0);
                    eventCoDriver.setTimestamp((long) (System.currentTimeMillis() / 1000.0));
                    eventCoDriver.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                    eventCoDriver.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventCoDriver.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    eventCoDriver.setHosEventReferenceId(0);
                    eventCoDriver.setRemark(remark);
                }

                eventCoDriver.setHosDriverId(correctionDutyStatusEvent.getHosCoDriverId());
                eventCoDriver.setHosCoDriverId(correctionDutyStatusEvent.getHosDriverId());
                eventCoDriver.setDataCheckValue("00");
                eventList.add(eventCoDriver);

                // When the co-driver is logged in on this ELD, both events are stored locally and
                // reference header ids. Otherwise they travel as one HOS transfer addressed to
                // coDriver but queued under the main driver, so coDriver must be non-null on that
                // path.
                if (DriverBL.isDriverLoggedInThisELD(correctionDutyStatusEvent.getHosCoDriverId(), -1) > 0) {
                    eventCoDriverCopy.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                    eventCoDriverCopy.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventCoDriverCopy.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    eventCoDriverCopy.setHosEventReferenceId(correctionDutyStatusEvent.getHosHeaderId());
                    EventBL.AddEvent(eventCoDriverCopy);

                    eventCoDriver.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                    eventCoDriver.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventCoDriver.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    eventCoDriver.setHosEventReferenceId(eventCoDriver.getHosHeaderId());
                    EventBL.AddEvent(eventCoDriver);
                } else {
                    Gson gson = new Gson();

                    HOSTransfer hosTransfer = new HOSTransfer<>();
                    hosTransfer.setHosDriverId(coDriver.getHosDriverId());
                    hosTransfer.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
                    hosTransfer.setStatus(Core.TransferStatus.UNKNOWN.ordinal());

                    TransferEventType4 transferEventType4 = new TransferEventType4();
                    transferEventType4.setEventList(eventList);
                    hosTransfer.setData(gson.toJson(transferEventType4));

                    Transfer transfer = new Transfer();
                    transfer.setData(gson.toJson(hosTransfer));
                    transfer.setHosDriverId(mainDriver.getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    TransferBL.AddTransferToTransfer(transfer);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AssignEventToCoDriver: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    public static double CalculateDrivingTime(int driverId, String filterString, long fromTimestamp, long toTimestamp) {

        long _fromDate = fromTimestamp;
        long _toDate = toTimestamp;

        String filterType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
        String filterStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";

        // Only active duty status events, in ascending time. Timestamps are seconds and the result
        // is hours.
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, filterString, fromTimestamp, toTimestamp, filterStatus,null, filterType,null,null,null, "ASC",0);

        Event eventBefore = EventBL.GetBefore(driverId,filterString, filterType, _fromDate);

        double totalDriving = 0;

        if (eventBefore != null && "D".equals(GetNewDutyStatus(eventBefore)) && events.size() > 0) {
            totalDriving += (events.get(0).getTimestamp() - _fromDate) / 3600.0;
        }


        if (events != null && events.size() > 0) {
            // When events exist, sumDrivingBetweenTimestamps adds the driving inside the window.
            totalDriving += sumDrivingBetweenTimestamps(events, _fromDate, _toDate);
        } else if (eventBefore != null && "D".equals(GetNewDutyStatus(eventBefore))) {
            // With no events in range and driving already in progress, the whole window counts.
            // For example, 3600 to 10800 gives 2.0 hours.
            totalDriving += (toTimestamp - _fromDate) / 3600.0;
        }

        return totalDriving; //return in hour
    }

    public static double CalculateDistanceToday(Driver driver, long _fromDate, long _toDate) {
        double eventsDistance = 0;
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Returns 0 when there is no vehicle profile or anything throws.
            if (vehicleProfile != null) {
                LogbookCMV logbookCMV = new LogbookCMV();
                logbookCMV.setNumber(vehicleProfile.getTractorNumber());
                logbookCMV.setVin(vehicleProfile.getTractorVin());

                List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), _fromDate, _toDate);

                if (eventList != null && eventList.size() > 0) {
                    // The last list element is taken. If its tractor differs from the current
                    // profile, its number and VIN are used for the distance.
                    Event firstEvent = eventList.get(eventList.size() - 1);
                    if (!EventBL.isSameVehicleProfileCMV(logbookCMV.getNumber(), logbookCMV.getVin(), firstEvent.getTractorNumber(), firstEvent.getTractorVin())) {
                        logbookCMV.setNumber(firstEvent.getTractorNumber());
                        logbookCMV.setVin(firstEvent.getTractorVin());
                    }
                }

                ExportBL.SetOdometerAndEngineHoursInformation(eventList, logbookCMV, _fromDate, _toDate, driver.getHosDriverId());

                logbookCMV.CalculateDistanceToday();

                eventsDistance =  logbookCMV.getDistanceToday();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CalculateDistanceToday: ",ex.getMessage());
        }

        return eventsDistance;
    }

    public static boolean ChangeJurisdiction(Driver driver, Event beforeEvent){
        try {
            // A null previous event never counts as a change.
            return beforeEvent == null ? false : beforeEvent.getJurisdictionCode()!=driver.getJurisdictionCode();
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ChangeJurisdiction: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    public static void CheckCloseUnidentifiedEvent(Driver driver, DriverConfig driverConfig) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            GPSLocation lastGPSLocation = Utils.GetGPSLocation();
            double odometer = Utils.GetLastReadOdometer();
            double eh = Utils.GetElapsedEngineHours();

            // Runs on every call, before the check for open driving.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            AlarmService.lockedDriver=null;

            Event event = null;
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            if (vehicleProfile!=null){
                event = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            }

            // An open unidentified driving status on this vehicle is closed by an automatic D to
            // ON event. It is stamped now, with driver ids 0.
            if (EventBL.GetNewDutyStatus(event).equals("D")) {

                Event clsEvent = new Event();
                clsEvent.setMobileId(MySingleton.getInstance().getMobileId());
                clsEvent.setHosClientId(event.getHosClientId());
                clsEvent.setTimestamp(timestamp);
                clsEvent.setHosDriverId(0);
                clsEvent.setHosCoDriverId(0);

                EventBL.SetVehicleProfileInfo(clsEvent, event);
                EventBL.SetLocationInfoAutomatic(clsEvent, MySingleton.getInstance().getMobileId(), lastGPSLocation);
                clsEvent.setDistanceLastCoordinates(lastGPSLocation.getDistanceLastCoordinates());
                clsEvent.setVehicleMiles(odometer);
                clsEvent.setElapsedEngineHours(eh);

                clsEvent.setOffsetVehicleMiles(event.getOffsetVehicleMiles());
                clsEvent.setVisualVehicleMiles(event.getVisualVehicleMiles());

                clsEvent.setType(Core.HeaderType.EVENT.ordinal());
                clsEvent.setOldDriverStatus("D");
                clsEvent.setNewDriverStatus("ON");
                clsEvent.setVerifiedTime(0L);
                clsEvent.setClientData0(0);
                clsEvent.setClientData1(0);
                clsEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                clsEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                clsEvent.setEventType(EventType.DUTY_STATUS.ordinal());
                clsEvent.setEventCode(4);

                // After a cycle change the previous rule set and jurisdiction apply.
                if (driverConfig != null && driverConfig.changeCycle()) {
                    clsEvent.setHosRuleSetId(driverConfig.getOldRuleSet());
                    clsEvent.setJurisdictionCode(driverConfig.getOldJurisdiction());
                } else {
                    clsEvent.setHosRuleSetId(driver.getRuleSet());
                    clsEvent.setJurisdictionCode(driver.getJurisdictionCode());
                }
                // Seconds since the driving event, in hours. For example, 1000 to 8200 gives 2.0.
                clsEvent.setDurationTime((double) (timestamp - event.getTimestamp()) / 3600);
                clsEvent.setDriverLocationDesc("");

                // Set only when both odometers are positive and increasing. For example, 1500.5 -
                // 1200.0 gives 300.5.
                if (clsEvent.getVehicleMiles() > 0  && event.getVehicleMiles() > 0 && event.getVehicleMiles() < clsEvent.getVehicleMiles()) {
                    clsEvent.setDrivenMiles(clsEvent.getVehicleMiles() - event.getVehicleMiles());
                }

                // Computed from the fields set so far, before the exemption, diagnostic,
                // malfunction and sequence id fields are set below.
                clsEvent.setDataCheckValue(Utils.CalculateDataCheckValue(clsEvent, null));
                clsEvent.setExemption(Utils.isDriverUnderExemption(driver));

                CheckDiagnosticForEvent(clsEvent, null, null);

                clsEvent.setDiagnosticIndicator(EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), clsEvent.getHosDriverId()) ? 1 : 0);
                clsEvent.setMalFunctionIndicator(EventBL.IsMalFunction(MySingleton.getInstance().getMobileId()) ? 1 : 0);
                clsEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));

                int hosHeaderId = EventBL.AddEvent(clsEvent);
                // Queued for transfer only when the header was stored.
                if (hosHeaderId > 0) {
                    EventBL.AddEventToTransfer(clsEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CheckCloseUnidentifiedEvent: ",ex.getMessage());
        }
    }

    public static void CheckDiagnosticForEvent(Event item, Driver driver, Driver driver2) {
        /*
        En el caso que no tenga Perfil de Vehiculo no hago ningun tipo de check para eventos
        ya que no podria registrar ningun evento en el registro
         */
        ApolloLogger.getInstance().d("EventBL", "Inside CheckDiagnosticForEvent item: " + new Gson().toJson(item));
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                //verifica si hubo perdida de datos
                if (item.getEventStatus() == EventStatus.ACTIVE.ordinal() && item.getEventType() != EventType.CERTIFICATION.ordinal()) {
                    ApolloLogger.getInstance().d("EventBL", "Inside CheckDiagnosticForEvent item.getEventStatus() == EventStatus.ACTIVE.ordinal() && item.getEventType() != EventType.CERTIFICATION.ordinal()");
                    boolean fired = false;
                    // The code is wrapped in single quotes, the same quoted form Exist uses for
                    // its event type filter. The result is the latest diagnostic of that code for
                    // this mobile id, or null if there is none.
                    Event lastDiag = EventBL.GetLastMalFunctionDiagnostic(item.getMobileId(), "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                    boolean isDutyStatus = item.getEventType() == EventType.DUTY_STATUS.ordinal() || item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal();
                    ApolloLogger.getInstance().d("EventBL", "Utils.GetLastSpeed(): " + Utils.GetLastSpeed() + " isDutyStatus: " + isDutyStatus + " (driver == null || driver.getExemption() == 0): " + (driver == null || driver.getExemption() == 0) + " Utils.isMissingData(item): " + Utils.isMissingData(item) + " lastDiag: " + new Gson().toJson(lastDiag));
                    // A new diagnostic with event code 3 is only recorded when there is no earlier
                    // one or the latest one has event code 4. This keeps two code 3 diagnostics
                    // from being recorded back to back. Every other condition must also hold: the
                    // speed is at or above the in-motion threshold, the event is a duty status or
                    // allowed conditions event, there is no driver or the driver's exemption is 0,
                    // and the event has missing data or no GPS over the distance window.
                    if (Utils.GetLastSpeed() >= Core.VELOCITY_IN_MOTION && isDutyStatus && (driver == null || driver.getExemption() == 0) &&
                            //chequea si no tiene geoposicion en los ultimos 8 km o 5 mi
                            (Utils.isMissingData(item) || NoLocationDistanceChecker.noGPSForMinimum8KmOr5Mi()) &&
                            (lastDiag == null || lastDiag.getEventCode() == 4)) {
                        ApolloLogger.getInstance().d("EventBL", "Inside CheckDiagnosticForEvent fired MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC");
                        fired = true;
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("missingRequiredDataElementsDataDiagnostic", true);
                        Event event = new Event();
                        event.setMobileId(item.getMobileId());
                        event.setHosClientId(item.getHosClientId());
                        event.setTimestamp(item.getTimestamp());
                        event.setHosDriverId(item.getHosDriverId());
                        event.setHosCoDriverId(item.getHosCoDriverId());
                        event.setHosRuleSetId(item.getHosRuleSetId());
                        event.setJurisdictionCode(item.getJurisdictionCode());
                        SetVehicleProfileInfo(event, item);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(item.getVehicleMiles());
                        event.setElapsedEngineHours(item.getElapsedEngineHours());
                        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
                        if (vp != null) {
                            event.setOffsetVehicleMiles(vp.getOffsetVehicleMile());
                            event.setVisualVehicleMiles(vp.getVisualVehicleMile());
                        }
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventSequenceId(GetEventSequenceId(item.getMobileId()));
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(3);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0);
                        event.setDiagnosticIndicator(0);
                        event.setMalFunctionIndicator(0);
                        event.setMalFunctionDiagnosticCode("3");
                        // The data check value is computed from the event as filled up to this
                        // point.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                        event.setExemption(item.getExemption());
                        int res = AddEvent(event);
                        // A result of 0 or less means nothing was stored. In that case fired is
                        // reset so the clearing check below can still run for this item.
                        if (res > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                            //A modo de que pueda hacer el chequeo de POSITIONING diagnostic pongo el schedule a 1 min
                            // de distancia
                            Core.ScheduleType scheduleType = Core.ScheduleType.POSITIONING_MALFUNCTION;
                            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(scheduleType.ordinal());
                            if (schedules == null || schedules.size() == 0) {
                                // The schedule is only added when none of this type exists yet, so
                                // repeated diagnostics do not stack schedules. Timestamps are in
                                // seconds, so an item at 1000 schedules the check at 1060.
                                ScheduleBL.AddSchedule(new Schedule(scheduleType.ordinal(), 0, item.getTimestamp() + 60, 0, "" , "") );
                            }
                        } else {
                            fired = false;
                        }
                    }
                    // The !fired guard stops a diagnostic recorded in this same call from being
                    // cleared right away.
                    if ( lastDiag != null && lastDiag.getEventCode() == 3 && !fired ) {
                        // Si desde el ultimo diagnostico ningun evento de estado tiene datos faltantes se dispara
                        // la correccion del diagnostico, de lo contrario se sigue en estado de diagnostico.
                        List<Event> events = GetEventsByTimestamps( (driver != null) ? driver.getHosDriverId() : 0, lastDiag.getTimestamp(),0);
                        // The current item is added here so that its own missing data also keeps
                        // the diagnostic open.
                        if (item.getEventType() == EventType.DUTY_STATUS.ordinal() || item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() )
                            events.add(item);
                        for (Event evt : events) {
                            if ( Utils.isMissingData(evt) )
                                return;
                        }
                        checkMissingDataDiagnostic(); // corrección del diag
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in this method is only logged, and the caller never sees it.
            ApolloLogger.getInstance().e("EventBL", "Exception", e);
        }
    }
    /**
     * Confirma la modificacion de un evento: actualiza el evento modificado con el estado del nuevo
     * evento, agrega el nuevo evento y envia ambos a transferir
     * @param modiEvent
     */
    public static void ConfirmAddEventOld(Event event, Event modiEvent) {
        if (modiEvent != null) {
            // The modified event takes the new event's status and client data as its previous
            // ones. It is updated and queued for transfer before the new event is added.
            modiEvent.setOldDriverStatus(event.getNewDriverStatus());
            modiEvent.setClientData0(event.getClientData1());
            UpdateEvent(modiEvent);
            AddEventToTransfer(modiEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    /*
    Si el ruleset anterior o el nuevo es de Canada crea un evento de cambio de jurisdiccion
     */
    public static void CreateChangeJurisdiction(DriverConfig item, String remark) {
        try {
            // This only runs when the old or the new rule set is Canadian.
            if (Utils.isCanada(item.getOldRuleSet()) || Utils.isCanada(item.getNewRuleSet())) {
                Event event = buildJurisdictionEvent(item.getNewJurisdiction(),
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                        MyApplication.GetAppContext().getString(R.string.text_remark_jurisdiction, String.valueOf(item.getNewJurisdiction())),
                        System.currentTimeMillis() / 1000,
                        item.getNewRuleSet(),
                        remark);
                if (event != null) {
                    // Here the event is queued for transfer before it is stored.
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    EventBL.AddEvent(event);
                }
                // Notification 7 is removed and the last jurisdiction is cleared even when no
                // event could be built.
                LocalNotificationManager.getInstance().removeNotifications(7);
                JurisdictionDataManager.getInstance().setLastJurisdiction(null);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateChangeCycleAndJurisdiction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static PointLogbook CreatePointLogbookFromEvent(Event event, Driver driver, Context context, long startTimestamp, long endTimestamp, float startX, float middleY) {
        // The driver must not be null, because it is read outside the try block.
        PointLogbook pointLogbook = new PointLogbook(context, driver.getHosDriverId(), event.getHosCoDriverId());
        try {
            float coordinateX = GetXFromTimestamp(event.getTimestamp(), startTimestamp, startX);
            float newMiddleY = pointLogbook.getNewMiddleYFromEventCode(middleY, event.getEventCode(), event.getEventType(), event.getClientData1(), driver, event);
            Coordinates coordinates = new Coordinates(coordinateX, newMiddleY);
            pointLogbook.setCoordinates(coordinates);
            pointLogbook.setMotionAction(0);
            pointLogbook.setEventType(event.getEventType());
            pointLogbook.setEventCode(event.getEventCode());
            pointLogbook.setEventOrigin(event.getEventOrigin());
            pointLogbook.setEventStatus(event.getEventStatus());
            pointLogbook.setEventName(event.getNewDriverStatus());
            pointLogbook.setMiddleY(newMiddleY);
            pointLogbook.setTimestamp(event.getTimestamp());
            pointLogbook.setHosHeaderId(event.getHosHeaderId());
            pointLogbook.setIsMiddlePoint(false);
            pointLogbook.setRemark(event.getRemark());
            pointLogbook.setLocation(event.getLocation());
            pointLogbook.setDurationTime(event.getDurationTime());
        } catch (Exception e) {
        }
        return pointLogbook;
    }

    /**
     * Borra todos los eventos
     */
    public static void DeleteAllEvents() {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteAllEvents();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteAllEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void DeleteDriverEvents(int driverId) {

        List<Event> deleteEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDelete(driverId);
        for (Event item : deleteEvents) {
            int res = DeleteEvent(item.getHosHeaderId());
            // The header is only deleted when the event delete reports at least one row.
            if (res > 0)
                HeaderBL.DeleteHeader(item.getHosHeaderId());
        }
    }

    /**
     * Borra los eventos de conductor a eliminar en la carga inicial, al hacer un login nuevo de un conductor
     */
    public static void DeleteDriverEventsInLogin() {
        List<Event> deleteEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDeleteInLogin();
        for (Event item : deleteEvents) {
            int res = DeleteEvent(item.getHosHeaderId());
            if (res > 0)
                HeaderBL.DeleteHeader(item.getHosHeaderId());
        }
    }

    /**
     * Borra los eventos ELD mas viejos de 15 días, en la carga inicial, al hacer un login nuevo de un conductor
     */
    public static void DeleteELDEventsInLogin() {
        int days = 15;
        Calendar c = Calendar.getInstance();
        // The cutoff moves back 15 calendar days in local time, then is converted to seconds.
        c.add(Calendar.DATE, -days);
        long fromSeconds = c.getTimeInMillis() / 1000;
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).getELDEventsToDeleteInLogin(fromSeconds);
        for (Event item : events) {
            int res = DeleteEvent(item.getHosHeaderId());
            if (res > 0)
                HeaderBL.DeleteHeader(item.getHosHeaderId());
        }
    }

    /**
     * Borra el evento con el hosHeaderId indicado
     *
     * @param hosHeaderId
     * @return resultado del borrado, 0 si falla
     */
    private static int DeleteEvent(int hosHeaderId) {
        int res = 0;
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            res = db.DeleteEvent(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return res;
    }

    /**
     * Borra el evento con el hosHeaderId indicado
     *
     * @param hosHeaderId
     */
    public static void DeleteEventByHosHeaderId(int hosHeaderId) {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteEventByHosHeaderId(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEventByHosHeaderId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void DeleteEventsAndHeaders(int driverId) {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteDriverEventsAndHeaders(driverId);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEventsAndHeaders: ", e.getMessage());
        }
    }

    public static void DeleteUnidentifiedEventsOlderThanRuleSetRegulations(int hosRuleSetId) {
        try {
            long regulationDays = EventManagerUtil.getDaysCycle(hosRuleSetId);
            // For example, 8 cycle days give a cutoff of now minus 691200 seconds.
            long pastTimestamp = (System.currentTimeMillis() / 1000) - (regulationDays * 86400);
            // The formatted date is only used in the log line below.
            String pastDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(new Date(pastTimestamp * 1000));

            ApolloLogger.getInstance().i("EventBL",
                    "Deleting unidentified driving records older than " + regulationDays + " days " +
                            "(Rule Set: " + hosRuleSetId + "). " +
                            "Timestamp cutoff: " + pastTimestamp + " (" + pastDate + ")");

            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteUnidentifiedEventsOlderThanTimestamp(pastTimestamp);
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "Exception while deleting old unidentified events", e);
        }
    }

    /**
     * Indica si el ultimo evento del conductor tiene un ruleset diferente al registrado actualmente
     *
     * @param item
     * @return
     */
    public static boolean DriverChangeCycle(Driver driver, Event item) {
        try {
            if (item != null) {
                // The result is true only when the rule set differs and both the old and the
                // current rule sets are Canadian. A null item, or any exception, gives false.
                boolean hasChangedRuleSet = item.getHosRuleSetId() != driver.getRuleSet();
                boolean eventRuleSetIsCanadian = Utils.isCanada(item.getHosRuleSetId());
                boolean currentRuleSetIsCanadian = Utils.isCanada(driver.getRuleSet());
                if (hasChangedRuleSet && eventRuleSetIsCanadian && currentRuleSetIsCanadian) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DriverChangeCycle: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    /**
     * Indica si el conductor en el periodo de ciclo uso un short haul
     *
     * @param driver
     * @param cycleTimestamp
     * @return
     */
    public static boolean DriverUsedShortHaul(Driver driver, long cycleTimestamp) {
        try {
            if (driver != null) {
                List<Event> eventsInCycle = GetEventsByTimestamps(driver.getHosDriverId(), cycleTimestamp, System.currentTimeMillis() / 1000);
                // The list is walked from its last element to its first.
                for (int i = eventsInCycle.size() - 1; i >= 0; i--) {
                    Event event = eventsInCycle.get(i);
                    // A reset type of 1 or 2 stops the search with false, so a short haul enabled
                    // before that reset is not counted.
                    if (event.getResetType() == 1 || event.getResetType() == 2) {
                        return false;
                    }
                    EventAdditionalData shortHaulEnabled = GetEventAdditionalData(event);
                    if (shortHaulEnabled != null &&
                            shortHaulEnabled.getShortHaulEnabled() == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.EnabledShortHaulInDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static List<Event> DumpAllEvents(int hosDriverId, String mobileId) {
        List<Event> events = null;
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            events = db.DumpAllEvents(hosDriverId, mobileId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
        }
        // This is null when the query fails.
        return events;
    }

    public static void EditEventCarrierEdit(Event baseEvent, Event event, Event nextEvent, List<Event> changedEvents) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (Utils.isFlavorAllowToUseAllPermission()) {
            // Intermediate events are only disabled in flavors allowed to use all permissions.
            if ("D".equals(baseEvent.getNewDriverStatus())) { // Caso 1: editar cambio a D
                Header nextHeader = GetAfter(baseEvent.getHosDriverId(), baseEvent.getTimestamp());
                if (nextHeader != null) {
                    if (!event.getNewDriverStatus().equals(baseEvent.getNewDriverStatus())) {
                        disableIntermediateEventsAllPermission(baseEvent.getHosDriverId(), baseEvent.getTimestamp(), nextHeader.getTimestamp());
                    } else if (baseEvent.getTimestamp() < event.getTimestamp()) {
                        disableIntermediateEventsAllPermission(baseEvent.getHosDriverId(), baseEvent.getTimestamp(), event.getTimestamp());
                    }
                }
            } else {  // Caso 2: editar cambio desde D
                if (baseEvent.getTimestamp() > event.getTimestamp() && nextEvent != null) {
                    if ("D".equals(nextEvent.getNewDriverStatus())) {
                        //si hay cambios de estado intermedios marcado como INACTIVE_CHANGED
                        disableIntermediateEventsAllPermission(baseEvent.getHosDriverId(), event.getTimestamp(), baseEvent.getTimestamp());
                    }
                }
            }
        }

        Calendar cal = Calendar.getInstance();
        // The base event is marked inactive and stored before GetAfter runs, and every edit in
        // this call shares the same edited time.
        baseEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
        baseEvent.setEditedTime(cal.getTimeInMillis() / 1000);
        UpdateEvent(baseEvent);
        changedEvents.add(baseEvent);

        // The edited event takes its previous status and client data from nextEvent.
        if (nextEvent != null) { // El estado anterior del evento editado pasa a ser el nuevo estado de nextEvent
            event.setOldDriverStatus(nextEvent.getNewDriverStatus());
            event.setClientData0(nextEvent.getClientData1());
        }
        Event ev = GetAfter(baseEvent.getHosDriverId(), event.getTimestamp());
        // A following event with the same duty status as the edited one would duplicate it, so it
        // is made inactive.
        if (ev != null && GetNewDutyStatus(ev).equals(GetNewDutyStatus(event))) { // Si el evento siguiente tiene el mismo estado que el editado se inactiva
            ev.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            ev.setEditedTime(cal.getTimeInMillis() / 1000);
            UpdateEvent(ev);
            changedEvents.add(ev);
        } else if (ev != null && !GetNewDutyStatus(nextEvent).equals(GetNewDutyStatus(event))) {
            // El evento siguiente toma como estado anterior el del evento editado
            ev.setOldDriverStatus(event.getNewDriverStatus());
            ev.setClientData0(event.getClientData1());
            UpdateEvent(ev);
            changedEvents.add(ev);
        }
        if (isEventDrivingAutomatic(baseEvent)) {
            Event ev2 = (Event) event.clone();
            // The clone gets event id 0, is marked inactive, and has its own sequence id before it
            // is added. This keeps a record of the edit next to the active event.
            ev2.setHosEventId(0);
            ev2.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            ev2.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            ev2.setEditedTime(event.getEditedTime());
            ev2.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            ev2.setDataCheckValue(Utils.CalculateDataCheckValue(ev2,driver));
            ev2.setAdditionalData(baseEvent.getAdditionalData());
            ev2.setRemark("");
            changedEvents.add(ev2);
            AddEvent(ev2);
            // The edited event keeps the origin of the base event.
            event.setEventOrigin(baseEvent.getEventOrigin());
        }
        // El evento editado queda activo con un nuevo sequence id
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        event.setAdditionalData(baseEvent.getAdditionalData());
        // The edited time is cleared only after it has been copied into the clone.
        event.setEditedTime(0);
        UpdateEvent(event);
        changedEvents.add(event);
    }

    public static void EnabledShortHaulInDriver(Driver driver, boolean isDriverActive) {
        try {
            if (driver != null) {
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                if (driverAcum != null) {
                    // The search covers the driver's current shift, from shift start to now. It
                    // returns without changes when there is no accumulator.
                    List<Event> eventsInCycle = GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), System.currentTimeMillis() / 1000);
                    for (int i = eventsInCycle.size() - 1; i >= 0; i--) {
                        Event event = eventsInCycle.get(i);
                        // A reset type of 1 or 2 stops the search and leaves the driver unchanged.
                        if (event.getResetType() == 1 || event.getResetType() == 2) {
                            return;
                        }
                        EventAdditionalData shortHaulEnabled = GetEventAdditionalData(event);
                        if (shortHaulEnabled != null &&
                                shortHaulEnabled.getShortHaulEnabled() == 1) {
                            driver.setShortHaulEnabled(shortHaulEnabled.getShortHaulEnabled());
                            driver.setShortHaulTimestamp(shortHaulEnabled.getShortHaulTimestamp());
                            DriverBL.UpdateDriver(driver);
                            // The updated driver replaces the active driver or the co-driver in
                            // the singleton, depending on the flag.
                            if (isDriverActive)
                                MySingleton.getInstance().setActiveDriver(driver);
                            else
                                MySingleton.getInstance().setCoDriver(driver);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.EnabledShortHaulInDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Indica si el evento pertenece al rango de dia (medianoche a medianoche)
     *
     * @param item
     * @param startTime  long en segundos
     * @param finishTime long en segundos
     * @return
     */
    public static boolean EventInsideOfDay(Event item, long startTime, long finishTime) {
        // Both bounds are inclusive and are given in seconds.
        return (item.getTimestamp() >= startTime && item.getTimestamp() <= finishTime);
    }

    /**
     * Busca si el evento item existe en la DB
     *
     * @param item
     * @return
     */
    public static Event Exist(Event item) {
        try {
            String eventType = "'" + item.getEventType() + "'";
            // Only events of the same driver, mobile id, exact timestamp and event type are read.
            // A match also needs the same sequence id. The result is null if nothing matches or
            // the query fails.
            for (Event event : MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(item.getHosDriverId(), item.getMobileId(), item.getTimestamp(), item.getTimestamp(), null, null, eventType, null, null, null, "DESC", 0))
                if (event.getEventSequenceId() == item.getEventSequenceId())
                    return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Exist: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    /**
     * Me fijo si eventBase existe por secuenceId dentro de una lista de eventos
     *
     * @param eventBase
     * @return
     */
    public static int ExistEventBySequenceId(Event eventBase, List<Event> eventList) {
        try {
            // The index of the first event with the same sequence id is returned. The result is -1
            // if there is none or on error.
            for (int i = 0; i < eventList.size(); i++) {
                Event itemBase = eventList.get(i);
                if (eventBase.getEventSequenceId() == itemBase.getEventSequenceId())
                    return i;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExistEventBySequenceId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return -1;
    }

    /**
     * Indica si alguno de los CMV coincide con el vehiculo del evento
     *
     * @param vp
     * @return
     */
    public static Boolean ExistVehicleProfileCMV(Event vp, List<CMV> CMVs) {
        // An empty list gives false.
        for (CMV item : CMVs) {
            if (isSameVehicleProfileCMV(item.getTractorNumber(), item.getTractorVin(), vp.getTractorNumber(), vp.getTractorVin())) {
                return true;
            }
        }
        return false;
    }

    public static void ExitOfPersonalUseYardMove(Driver currentDriver, Driver otherDriver){
        try {
            ApolloLogger.getInstance().d("EventBL", "In ExitOfPersonalUseYardMove"
                    + " driver: " + new Gson().toJson(currentDriver)
                    + " coDriver: " + (otherDriver != null ? new Gson().toJson(otherDriver) : "null"));

            // Only Canadian rule sets leave PU or YM automatically; for any other rule set nothing
            // is recorded.
            if(Utils.isCanada(currentDriver.getRuleSet())) {
                // Stays true unless the co-driver's last active status is "D", so automatic
                // driving is recorded for this driver only when the co-driver is not already shown
                // as driving.
                boolean otherDriverIsDriving = true;

                Event eventDriver = GetLastActiveDutyStatus(currentDriver, true);

                boolean currentIsPU = "PU".equals(eventDriver.getNewDriverStatus());
                boolean currentIsYM = "YM".equals(eventDriver.getNewDriverStatus());

                if (currentIsPU || currentIsYM) {
                    if (otherDriver != null) {
                        Event eventCoDriver = GetLastActiveDutyStatus(otherDriver, false);

                        if (eventCoDriver != null && "D".equals(eventCoDriver.getNewDriverStatus())) {
                            otherDriverIsDriving = false;
                        }
                    }

                    // Driving is chosen only when the ECM speed source is connected and the last
                    // speed is at or above Core.VELOCITY_IN_MOTION; every other case falls back to
                    // on duty.
                    if (ECMDataManager.getInstance().isSpeedECMConnected() &&
                            BluetoothService.getLastSpeed().getValue() >= Core.VELOCITY_IN_MOTION
                            && otherDriverIsDriving) {

                        EventBL.buildToDrivingAutomatic(currentDriver, otherDriver, eventDriver,
                                EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);

                    } else {
                        EventBL.buildOnDutyAutomatic(currentDriver, otherDriver, eventDriver,
                                EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExitOfPersonalUseYardMove: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
    }

    public static boolean FinalEventOfDay(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){
        boolean result = true;

        int eventPosition = eventOnList.indexOf(event);
        int eventCantElements = eventOnList.size();

        // The last element of the list always counts as the final event of the day.
        if (eventPosition == eventCantElements-1)
        {
            result = true;
        }
        else if(eventPosition < eventOnList.size()-1)
        {
            Event nextEvent = eventOnList.get(eventPosition + 1);

            if(nextEvent.getTimestamp() <= dayStartTimestamp)
                result = false;
        }
        else
        {
            result = false;
        }

        return result;
    }

    public static Event FindEventDriving(Driver driver, long today0, Event eventOnDuty) {

        Event engineOnEvent = null;
        try {
            // Returns null when the driver or on-duty event is null or no matching event lies
            // between today0 and the on-duty time.
            if (driver != null && eventOnDuty != null) {
                long minTimestamp = today0;
                long maxTimestamp = eventOnDuty.getTimestamp();


                List<Event> eventsOn = GetEventsByTimestamps(driver.getHosDriverId(), minTimestamp, maxTimestamp);

                // Walks from the end of the list, so the first match is the last one in list
                // order.
                for (int i = eventsOn.size() - 1; i >= 0; i--) {
                    Event event = eventsOn.get(i);
                    if (event.getEventType() == 1 && event.getEventCode() == 3) {
                        engineOnEvent = event;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.FindEventDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return engineOnEvent;
    }

    public static long FindNextShift(Driver driver, long shiftStartTimestamp) {
        // Defaults to the current time in seconds when the driver is null, no reset follows, or
        // the query fails.
        long nextShiftTimestamp = (long) (System.currentTimeMillis() / 1000L);
        try {
            if (driver != null) {
                // Starting one second after the shift start leaves out the event that opened the
                // current shift.
                List<Event> eventOnList = GetEventsByTimestamps(driver.getHosDriverId(), shiftStartTimestamp + 1, 0);

                for (Event event : eventOnList) {
                    // The first later event with reset type 1 or 2 marks the next shift start.
                    if (event.getResetType() == 1 || event.getResetType() == 2) {
                        nextShiftTimestamp = event.getTimestamp();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.FindNextShift: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return nextShiftTimestamp;
    }

    public static boolean FirstEventOfDay(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){
        boolean result = true;

        int eventPosition = eventOnList.indexOf(event);

        if (eventPosition == 0)
        {
            result = true;
        }
        else if(eventPosition > 0)
        {
            // The event is not the first of the day when the one before it starts at or after
            // shiftStartTimestamp; an event at index 0 always counts as first.
            Event previousEvent = eventOnList.get(eventPosition - 1);

            if(previousEvent.getTimestamp() >= shiftStartTimestamp)
                result = false;
        }
        else
        {
            result = false;
        }

        return result;
    }

    public static List<Event> GetActiveEventsByTimestamp(int hosDriverId, long startTimestamp, long endTimestamp) {
        List<Event> events = new ArrayList<>();

        try {
            // Only active events are returned, sorted ascending, with an empty list on failure.
            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;


            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startTimestamp, endTimestamp, filterStatusStr, null, null, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return events;
    }

    public static List<Event> GetActiveEventsByTimestampForPDF(int hosDriverId, long startTimestamp, long endTimestamp) {
        List<Event> events = new ArrayList<>();

        try {
            // Builds a quoted, comma-separated type list, e.g. 'a','b', from getCode() values for
            // the GetEvents type filter.
            String eventTypeStr = String.format("'%s'", EventType.DUTY_STATUS.getCode());
            String filterTypeStr = eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.ALLOWED_CONDITIONS.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.INTERMEDIATE_LOG.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.LOG_IN_OUT.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.ENGINE_ON_OFF.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            eventTypeStr = String.format(",'%s'", EventType.CERTIFICATION.getCode());
            filterTypeStr = filterTypeStr + eventTypeStr;
            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;


            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startTimestamp, endTimestamp, filterStatusStr, null, filterTypeStr, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return events;
    }

    public static String GetAdditionalData(Driver driver, DriverAcum driverAcum, Event currentEvent, Event previousEvent) {
        try {
            Gson gson = new Gson();
            EventAdditionalData additionalData = new EventAdditionalData();

            int isManualOdometer = 0;

            // The manual-odometer flag is read from the current event's own additional data and
            // carried into the rebuilt JSON; missing or empty data leaves it at 0.
            EventAdditionalData previousAdditionalData = new Gson().fromJson(currentEvent.getAdditionalData(), EventAdditionalData.class);

            if (previousAdditionalData != null) {
                isManualOdometer = previousAdditionalData.getIsManualOdometer();
            }

            additionalData.setIsManualOdometer(isManualOdometer);

            double changeStatusTimestampInHrs = 0.0;

            if (previousEvent != null)
                changeStatusTimestampInHrs = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;

            // Rounds to two decimals: 7.456 * 100 = 745.6, rounds to 746, then 7.46.
            double onShiftHours = Math.round(driverAcum.getOnShiftAcum() * 100.0) / 100.0;
            double onCycleHours = Math.round(driverAcum.getOnCycleAcum() * 100.0) / 100.0;
            // Remaining cycle is the rule-set limit minus the rounded accumulation, e.g. 70 -
            // 12.35 = 57.65; it goes negative once the limit is passed.
            double remainingCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode()) - onCycleHours;

            additionalData.setOnAcumShift(onShiftHours);
            additionalData.setOnAcumCycle(onCycleHours);
            additionalData.setRemainingOnAcumCycle(remainingCycleHours);

            EventAnnotationData eventAnnotationData = new EventAnnotationData();
            eventAnnotationData.setEventSequenceId(currentEvent.getEventSequenceId());
            eventAnnotationData.setEpochTimestamp(currentEvent.getTimestamp());

            additionalData.setEventAnnotationData(eventAnnotationData);

            // Miles driven under an allowed condition are stored only when positive.
            if (previousEvent != null && previousEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                double miles = currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles();

                if (miles > 0.0) {
                    additionalData.setDeltaInAllowCondition(miles);
                }
            }
            int shortHaulMaxHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false, false);
            // Short-haul fields are copied only when short haul is enabled, the previous status is
            // not off time, and shift hours plus elapsed time reach the limit, e.g. 10.5 + 1.5 =
            // 12 against a limit of 12.
            if ( driver.getShortHaulEnabled() == 1 && !EventBL.newStatusIsOffTime(previousEvent) && (onShiftHours + changeStatusTimestampInHrs) >= shortHaulMaxHours) {
                additionalData.setShortHaulEnabled(driver.getShortHaulEnabled());
                additionalData.setShortHaulTimestamp(driver.getShortHaulTimestamp());
            }

            return gson.toJson(additionalData);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAdditionalData: ", ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
        // Callers get an empty string, not null, when building the JSON fails.
        return "";
    }

    public static Event GetAfterEvent(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){

        int pos = eventOnList.indexOf(event);

        if(pos < eventOnList.size()-1)
        {
            Event afterEvent = eventOnList.get(pos+1);
            return afterEvent;
        }
        else
            return null;
    }

    public static Event GetAfterEventWithOutStatus(int hosDriverId, String mobileId, String tractorVin, String tractorNumber, long timestamp){
        Event res = null;
        try {
            res = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEventWithOutStatus(hosDriverId, mobileId, tractorVin, tractorNumber, timestamp);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterEventWithOutStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static Event GetAfterWithOutStatus(int currentDriverId, long timestamp) {
        Event res = null;
        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            // No status filter is given, so inactive events can be returned; timestamp + 1
            // excludes an event at the given time, and ASC with limit 1 keeps the nearest later
            // one.
            List<Event> lista = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(currentDriverId, "", timestamp+1, 0, null, null, filterTypeStr, null, null, null, "ASC", 1);
            if (lista != null && lista.size() > 0){
                res = lista.get(0);
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterWithOutStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long startTimestamp, long endTimestamp) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, startTimestamp, endTimestamp);
    }

    public static List<Event> GetAllEventsByTimestamps(int currentDriverId, long startTimestamp, long endTimestamp){
        List<Event> events = new ArrayList<>();

        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;
            eventTypeStr = ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(currentDriverId, "", startTimestamp, endTimestamp, null, null, filterTypeStr, null, null, null, "ASC", 0);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAllEventsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return events;
    }

    public static double GetAmountExemption(Event startEvent, Event endEvent, Driver driver) {
        // Returns 0.0 when any argument is null, when the range has no exemption events, or when
        // the query throws.
        double amountExemption = 0.0;

        if (startEvent != null && endEvent != null && driver != null) {
            try {
                List<Event> exemptionsList = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startEvent.getTimestamp(), endEvent.getTimestamp());
                Event prevExemption = null;
                // Each exemption event's flag applies to the time until the next exemption event,
                // so an interval is added only when the previous event has a flag above zero.
                for (int e = 0; e < exemptionsList.size(); e++) {
                    Event actualExemption = exemptionsList.get(e);
                    ApolloLogger.getInstance().d("EventBL", "GetAmountExemption::actualExemption: " + new Gson().toJson(actualExemption));

                    if (prevExemption != null) {
                        int isExemption = prevExemption.getExemption();
                        if (isExemption > 0) {
                            amountExemption += Math.abs((actualExemption.getTimestamp() - prevExemption.getTimestamp()) / 3600.0);
                            ApolloLogger.getInstance().d("EventBL", "amountExemption now: " + amountExemption);
                        }
                    }

                    prevExemption = actualExemption;
                }

                // The last exemption event covers the time up to endEvent. For events at 0 (flag
                // 1) and 7200 (flag 0) with endEvent at 10800, only the first 2 hours count.
                // Math.abs keeps each piece positive even if timestamps are out of order.
                if (prevExemption != null) {
                    int isExemption = prevExemption.getExemption();

                    if (isExemption > 0) {
                        amountExemption += Math.abs((endEvent.getTimestamp() - prevExemption.getTimestamp()) / 3600.0);
                    }
                }

                ApolloLogger.getInstance().d("EventBL", "amountExemption now: " + amountExemption);

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAmountExemption: ", ex.getMessage());
                ApolloLogger.getInstance().e("","Exception",ex);
            }
        }

        return amountExemption;
    }

    public static Event GetBeforeByTractor(int currentDriverId, long timestamp, int vehicleProfileId) {
        Event res = null;
        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            res = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEventByTractor(currentDriverId, "", filterTypeStr, timestamp, vehicleProfileId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static Event GetBeforeEvent(Event event, long shiftStartTimestamp, long dayStartTimestamp, List<Event> eventOnList){
        // Returns null for the first element of the list.
        int pos = eventOnList.indexOf(event);

        //todo: implementar siempre y cuando el evento sea tipo estado
        if(pos == 0)
            return null;
        else if(pos > 0)
        {
            Event beforeEvent = eventOnList.get(pos - 1);
            return beforeEvent;
        }
        else
            return null;
    }

    public static List<Event> GetBeforeExemptionsByTimestamps(int hosDriverId, long shiftStartTimestamp, long dayStartTimestamp) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeStr = String.format("'%s'", EventType.EXEMPTION.getCode());
            String filterTypeStr = eventTypeStr;
            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;


            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", shiftStartTimestamp, dayStartTimestamp, filterStatusStr, null, filterTypeStr, null, null, null, "ASC",0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBeforeExemptionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return events;
    }

    public static List<CMV> GetCMVs(int hosDriverId, List<Event> appactiveEvents, VehicleProfile currentVehicleProfile) {
        List<CMV> cmvs = new ArrayList<>();

        try {
            for (Event activeEvent : appactiveEvents) {
                // Collects other vehicles this driver used, skipping blank tractor numbers or
                // VINs, the current vehicle, and vehicles already listed.
                if (activeEvent.getHosDriverId() == hosDriverId && activeEvent.getTractorNumber().length() > 0 && activeEvent.getTractorVin().length() > 0 &&
                        !isSameVehicleProfileCMV(currentVehicleProfile.getTractorNumber(), currentVehicleProfile.getTractorVin(), activeEvent.getTractorNumber(), activeEvent.getTractorVin()) &&
                        !ExistVehicleProfileCMV(activeEvent, cmvs)) {
                    // Only event types 1 through 3 add a vehicle.
                    if (activeEvent.getEventType() > 0 && activeEvent.getEventType() < 4){
                        CMV cmv = new CMV();
                        cmv.setTractorNumber(activeEvent.getTractorNumber());
                        cmv.setTractorVin(activeEvent.getTractorVin());
                        cmvs.add(cmv);
                    }
                }
            }
            // The current vehicle is always appended last, after the others.
            CMV cmv = new CMV();
            cmv.setTractorNumber(currentVehicleProfile.getTractorNumber());
            cmv.setTractorVin(currentVehicleProfile.getTractorVin());
            cmvs.add(cmv);
        } catch (Exception e) {
        }
        return cmvs;
    }

    public static List<Event> GetCarrierEditEvents(int hosDriverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetCarrierEditEvents(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCarrierEditEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        // Returns null on failure, not an empty list, so callers must check for null.
        return null;
    }

    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int hosDriverId, long startTimestamp, long endTimestamp){
        List<Event> events = new ArrayList<>();

        try {
            String eventTypeStr = "'" + EventType.CERTIFICATION.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.LOG_IN_OUT.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;
            eventTypeStr = ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startTimestamp, endTimestamp, filterStatusStr, null, filterTypeStr, null, null, null, "ASC", 0);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return events;
    }

    /**
     * The close event is looked up using the type, driver and mobile id of the given event.
     */
    private static Event GetCloseEvent(Event closeWithThisEvent, long timestamp, int eventId) {
        Event res = null;
        try {
            res = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCloseEvent(closeWithThisEvent.getEventType(), timestamp, closeWithThisEvent.getHosDriverId(), closeWithThisEvent.getMobileId(), eventId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCloseEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return res;
    }

    public static long GetDayStartTime(long shiftStartTimestamp, long eventTimestamp){
        long result = 0;

        // Counts whole 24-hour periods since the shift start, cut toward zero. With a shift start
        // of 1000 and an event at 91000, 90000 / 86400 = 1.04 gives 1 day, and the result is 1000
        // + 86400 = 87400.
        int days = (int)((eventTimestamp - shiftStartTimestamp) / 3600.0 / 24.0);

        result = (long) (shiftStartTimestamp + days * 24 * 3600.0);

        return result;
    }

    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int hosDriverId){
        List<Core.DiagnosticCode> result = new ArrayList<>();

        try {
            int codes = Core.DiagnosticCode.values().length;

            // Stops one short, so the final DiagnosticCode constant is never checked; reordering
            // the enum changes which code is skipped.
            for (int i = 0; i < codes - 1; i++) { // quito el ultimo
                Core.DiagnosticCode code = Core.DiagnosticCode.values()[i];

                Event diagnostic21or7 = GetLastMalFunctionDiagnostic(mobileId, String.format("'%s'", code.getCode()));

                boolean validDiagnosticUnidentifiedDriving = false;
                // Only the unidentified-driving code can pass through the duration check: it
                // qualifies once the logs in the rule-set window add up to more than 30 * 60 =
                // 1800 seconds, even without a logged diagnostic event.
                if(Objects.equals(code.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())){
                    long recordsDurationInSeconds = computeUnidentifiedDrivingDurationInSeconds(getUnidentifiedDrivingLogsInRuleSetWindow());
                    validDiagnosticUnidentifiedDriving = recordsDurationInSeconds > 30 * 60;
                }

                // A logged diagnostic counts when it belongs to this driver or co-driver, or when
                // it is the unidentified-driving code with no driver (id 0).
                if ((diagnostic21or7 != null && diagnostic21or7.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() && (diagnostic21or7.getHosDriverId() == hosDriverId || diagnostic21or7.getHosCoDriverId() == hosDriverId)) ||
                    (diagnostic21or7 != null && diagnostic21or7.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() && diagnostic21or7.getHosDriverId() == 0 && diagnostic21or7.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())) ||
                    validDiagnosticUnidentifiedDriving)
                    result.add(code);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return result;
    }

    public static String GetDutyStatus(String states) {
        try {
            if (states.length() > 0) {
                // YM maps to ON, while PU and ON-WT map to OFF; any other non-empty status is
                // returned unchanged.
                switch (states) {
                    case "YM":
                        states = "ON";
                        break;
                    case "PU":
                    case "ON-WT":
                        states = "OFF";
                        break;
                }
            } else {
                states = "";
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Get4DutyStatus: ", e.getMessage());
            states = "";
        }
        return states;
    }

    public static Event GetEarlierIgnitionOn(int hosDriverId, Event eventOnDuty) {

        if (eventOnDuty != null ) {

            // An engine event from this device with a malfunction logged or cleared code is
            // returned as is, with no search.
            if ((eventOnDuty.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) && eventOnDuty.getMobileId().equals(MySingleton.getInstance().getMobileId())) { // evento de motor en el mismo dispositivo
                if (eventOnDuty.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() || eventOnDuty.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode())
                    return eventOnDuty;
            }

            Event engineOnEvent = null;

            long minTimestamp = 0;
            long maxTimestamp = eventOnDuty.getTimestamp();

            // Searches from timestamp 0 up to the on-duty event and keeps the latest engine event
            // from this device with code 1 or 2; null when none exists.
            List<Event> eventsOn = GetEventsByTimestamps(hosDriverId, minTimestamp, maxTimestamp);

            if (eventsOn != null) {
                for (int i = eventsOn.size() - 1; i >= 0; i--) {
                    if ((eventsOn.get(i).getEventType() == EventType.ENGINE_ON_OFF.ordinal()) && eventsOn.get(i).getMobileId().equals(MySingleton.getInstance().getMobileId())) { // evento de motor en el mismo dispositivo
                        if (eventsOn.get(i).getEventCode() == 1 || eventsOn.get(i).getEventCode() == 2) {
                            engineOnEvent = eventsOn.get(i);
                            break;
                        }
                    }
                }
            }

            return engineOnEvent;
        }
        else
            return null;
    }

    public static Event GetEvent(int currentDriverId, long timestamp) {

        Event res = null;

        try {
            String eventTypeStr = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String filterTypeStr =  eventTypeStr;
            eventTypeStr = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            filterTypeStr =  filterTypeStr + eventTypeStr;

            String eventStatusStr = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String filterStatusStr = eventStatusStr;

            // Start and end are both the given timestamp, and DESC with limit 1 keeps a single
            // active duty-status or allowed-conditions event.
            List<Event> lista = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(currentDriverId, "", timestamp, timestamp, filterStatusStr, null, filterTypeStr, null, null, null, "DESC", 1);
            if (lista != null && lista.size() > 0)
                res = lista.get(0);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }

        return res;

    }

    public static EventAdditionalData GetEventAdditionalData(Event event) {
        try {
            // Returns null for a null event, null or empty data, or JSON that fails to parse.
            if (event != null && event.getAdditionalData() != null && event.getAdditionalData().length() > 0) {
                EventAdditionalData additionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
                return additionalData;
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventAdditionalData: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return null;
    }

    public static Event GetEventByFields(int hosDriverId, long timestamp, int eventType, String linkedMobileId, int origin){

        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByFields(hosDriverId, timestamp, eventType, linkedMobileId, origin);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByFields: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return null;
    }

    /**
     * Business-level queries over stored events. Most methods catch every exception, report it to
     * Crashlytics and the logger, and return their starting value (null, 0 or an empty list), so
     * callers cannot tell a failure from "nothing found". The export, GetLastIgnOnEvent and
     * pass-through methods have no try/catch and let exceptions reach the caller. Type and status
     * filters are built as quoted, comma-separated lists of enum ordinals, e.g. "'0','3'", so
     * reordering the constants of EventType or EventStatus changes which rows match.
     */
    public static Event GetEventByHeaderId(int id) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHeaderId(id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHeaderId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static Event GetEventByHosEventId(int id) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHosEventId(id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHosEventId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * Returns the earliest ON_PS event among active events newer than the latest driving event, or
     * null if there is none. Events come newest first and the loop stops at the first driving
     * status. Each ON_PS seen overwrites the result, so the oldest one in that stretch wins.
     */
    public static Event GetEventPS(int hosDriverId, long dateIni, long dateEnd) {
        Event eventResult = null;
        try {
            List<Event> events;
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "DESC", 0);
            if (events != null && !events.isEmpty()) {
                // Automatic driving events marked as error are dropped first. Otherwise they would
                // stop the walk at a driving status that no longer counts.
                events = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(events);
                for (Event event : events) {
                    String status = GetNewDutyStatus(event);
                    if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(status)) {
                        break;
                    } else if (EventTypeInfo.DUTY_STATUS_ON_PS.getShortName().equals(status)) {
                        eventResult = event;
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventPSDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventResult;
    }

    /**
     * Static synchronized, so the read, increment and save of the ELD's last sequence id run as
     * one step per class lock. Two events created at the same time therefore never receive the
     * same number.
     */
    public static synchronized int GetEventSequenceId(String device) {
        int sequenceId = 0;
        ELD currentELD = MySingleton.getInstance().getEld();

        if (currentELD != null) {
            try {
                sequenceId = currentELD.getLastSequenceId();
            } catch (Exception ex) {
                sequenceId = 0;
                Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }


        // The id stays within 1..65535: a stored 65535 wraps to 0 and is then incremented to 1. A
        // stored 41 yields 42.
        if (sequenceId >= 65535) {
            sequenceId = 0;
        }
        sequenceId++;
        // The new value is written back and persisted before it is returned, so the next call
        // continues from it.
        currentELD.setLastSequenceId(sequenceId);
        EldBL.AddEld(currentELD);
        return sequenceId;
    }


    /**
     * No status filter is passed, unlike GetEventsByTimestamps, which restricts the same types to
     * ACTIVE.
     */
    public static List<Event> GetEventsAllByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * No exception handling; query failures propagate to the caller.
     */
    public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long dateIni, long dateEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, dateIni, dateEnd);
    }

    public static List<Event> GetEventsByDriverAndELDForExportELDData(int driverId, String eldId, long dateIni, long dateEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByDriverAndELDForExportELDData(driverId, eldId, dateIni, dateEnd);
    }

    public static List<Event> GetEventsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetEventsDeferralCycleJurisdictionByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            // These types use getCode() rather than ordinal(), unlike the other filters in this
            // class.
            String eventTypeCode = "'" + EventType.DEFERRAL.getCode() + "'";
            eventTypeCode += ",'" + EventType.CYCLE.getCode() + "'";
            eventTypeCode += ",'" + EventType.JURISDICTION.getCode() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDeferralCycleJurisdictionByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetEventsDutyAllowIntermediateByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDutyAllowIntermediateByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * Reads ACTIVE and INACTIVE_CHANGED duty and allowed-condition events, keeping only those with
     * verifiedTime 0. A null result from the query throws inside the try and ends as an empty
     * list.
     */
    public static List<Event> GetEventsForCertifiying(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String statusCodes = "'" + EventStatus.ACTIVE.ordinal() + "'";
            statusCodes += ",'" + EventStatus.INACTIVE_CHANGED.ordinal() + "'";

            List<Event> eventsAux = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, statusCodes, null, eventTypeCode, null, null, null, "ASC", 0);
            for (Event event: eventsAux) {
                if (event.getVerifiedTime() == 0){
                    events.add(event);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }


    /**
     * Unlike GetEventsForCertifiying, only ACTIVE events are read, and a null driverAcum returns
     * an empty list without querying.
     */
    public static List<Event> GetEventsForCertifiying2(int hosDriverId, long dateIni, long dateEnd, DriverAcum driverAcum) {
        List<Event> events = new ArrayList<>();
        if (driverAcum == null ) return events;
        try {
            // A dateEnd of 0 means "derive it from the cycle start time of day". Timestamps are in
            // seconds, hence the *1000L and /1000. Time of day uses the device's default time
            // zone.
            if (dateEnd == 0) {
                Date cycleStart = new Date(driverAcum.getCycleStartTimestamp() * 1000L);
                Calendar calendarCycle = Calendar.getInstance();
                calendarCycle.setTime(cycleStart);

                Calendar calendar = Calendar.getInstance();
                Date now = calendar.getTime(); // get current time:
                calendar.set(Calendar.HOUR_OF_DAY, calendarCycle.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendarCycle.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendarCycle.get(Calendar.SECOND));
                // Example: cycle start at 06:00:00. If it is now 14:30, today 06:00 is already
                // past and becomes dateEnd. If it is now 04:00, dateEnd becomes tomorrow 06:00.
                // Leftover milliseconds from the current time are dropped by the division.
                Date date = calendar.getTime();
                // the cycle time of day has not passed yet today, so the end moves to the next day
                if (!date.before(now)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    date = calendar.getTime();
                }
                dateEnd = date.getTime() / 1000;
            }
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String statusCodes = "'" + EventStatus.ACTIVE.ordinal() + "'";

            List<Event> eventsAux = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, statusCodes, null, eventTypeCode, null, null, null, "ASC", 0);
            for (Event event : eventsAux) {
                if (event.getVerifiedTime() == 0) {
                    events.add(event);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * Driver id -1 is passed here and in the malfunction queries, in place of a real driver id.
     * Results are newest first.
     */
    public static List<Event> GetEventsForReport(long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", dateIni, dateEnd, null, null, null, null, null, null, "DESC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForReport: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * When no event precedes the day, beforeDay is a placeholder OFF event with header id 0 and
     * timestamp 0. afterDay is left unset when nothing follows.
     */
    public static ListEventInDay GetEventsInDay(int hosDriverId, long dateIni, long dateEnd) {
        ListEventInDay listEvents = new ListEventInDay();
        try {
            List<Event> events = GetEventsByTimestamps(hosDriverId, dateIni, dateEnd);
            Event eventBefore = GetBefore(hosDriverId, dateIni);
            if (eventBefore == null) {
                eventBefore = new Event();
                eventBefore.setNewDriverStatus("OFF");
                eventBefore.setHosHeaderId(0);
                eventBefore.setTimestamp(0);
            }
            listEvents.setBeforeDay(eventBefore);

            Event eventAfter = GetAfter(hosDriverId, dateEnd);
            if (eventAfter != null) {
                listEvents.setAfterDay(eventAfter);
            }
            listEvents.setEventList(events);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsOff: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return listEvents;
    }


    public static List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV currentCmv, long dateIni, long dateEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsUnidentifiedByCMVForExportELDData(currentCmv, dateIni, dateEnd);
    }

    public static List<Event> GetEventsWithRemark(int hosDriverId) {
        List<Event> events;
        List<Event> eventsWithRemarks = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String statusCodes = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // Both bounds are passed as 0. Only events with a non-null, non-empty remark are kept.
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, statusCodes, null, eventTypeCode, null, null, null, "DESC", 0);
            for (Event event : events) {
                if (event.getRemark() != null && event.getRemark().length() > 0) {
                    eventsWithRemarks.add(event);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvents: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventsWithRemarks;
    }


    public static List<Event> GetExemptionsEventsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            // This call uses the overload with an extra trailing argument; its meaning is defined
            // in MySQLClass.
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, null, null, null, "", null, null, "ASC", 0, 11);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetExemptionsEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetIgnitionsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetIntermediateEventsByTimestamps(int hosDriverId, long dateIni, long dateEnd) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", dateIni, dateEnd, eventStatusCode, null, eventTypeCode, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetIntermediateEventsByTimestampsAndTractor(int hosDriverId, long dateIni, long dateEnd, String onTractor, String offTractor) {
        List<Event> events = new ArrayList<>();
        try {
            String eventTypeCode = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatusCode = "'" + EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsIntermediatesByTimeStampAndTractor(hosDriverId, "", dateIni, dateEnd, eventStatusCode, eventTypeCode, onTractor, offTractor);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static Event GetLastActiveDutyStatus(@NotNull Driver driver, boolean justThisCompany) {
        Event eventResult = null;
        try {
            eventResult = GetLastActiveDutyStatusChangeWithDriver((driver == null) ? 0 : driver.getHosDriverId());
            if (eventResult == null) {
                eventResult = new Event();
                eventResult.setNewDriverStatus("OFF");
                eventResult.setClientData1(0);
                eventResult.setHosHeaderId(0);
                eventResult.setTimestamp(0);
            }
            if (justThisCompany) {
                MySingleton.getInstance().setLastDutyDriver(eventResult);
            } else {
                MySingleton.getInstance().setLastDutyCoDriver(eventResult);
            }
            return eventResult;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    public static Event GetLastActiveDutyStatusChangeUnidentified(String sparrowCMVSerial, String cmvSerial) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastUnidentifiedByCMV(sparrowCMVSerial, cmvSerial);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChangeUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static Event GetLastActiveDutyStatusChangeWithDriver(int hosDriverId) {
        Event eventResult = null;
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            eventResult = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(hosDriverId, "", eventTypeCode, "DESC");

            // With no stored duty event, callers receive an OFF placeholder with header id 0 and
            // timestamp 0 rather than null.
            if (eventResult == null) {
                eventResult = new Event();
                eventResult.setNewDriverStatus("OFF");
                eventResult.setClientData1(0);
                eventResult.setHosHeaderId(0);
                eventResult.setTimestamp(0);
            } else if (EventBL.isEventDrivingAutomatic(eventResult) && eventResult.getClientData1() == 1) { // case that the last duty status was driving marked as error, changed to the previous one manually
                // The previous event may itself be missing, so the same OFF placeholder is applied
                // again.
                eventResult = EventBL.GetBefore(hosDriverId, eventResult.getTimestamp());
                if (eventResult == null) {
                    eventResult = new Event();
                    eventResult.setNewDriverStatus("OFF");
                    eventResult.setClientData1(0);
                    eventResult.setHosHeaderId(0);
                    eventResult.setTimestamp(0);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventResult;
    }

    public static Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastActiveDutyStatusWithDriver(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusWithDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * No status filter and a limit of 1 with DESC, so this returns the newest duty or
     * allowed-condition event whatever its status. GetLastActiveDutyStatusChangeWithDriver instead
     * skips a driving event marked as error.
     */
    public static Event GetLastDutyStatusChange(int hosDriverId) {
        Event eventResult = null;
        try {
            String eventTypeCode = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeCode += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, null, null, eventTypeCode, null, null, null, "DESC", 1);
            if (events != null && events.size() > 0) {
                eventResult = events.get(0);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return eventResult;
    }

    public static Event GetLastIgnOnEvent(String vin, String tractors, long grandDt, long beforeDate, String tractorProtocol) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(vin, tractors, grandDt, beforeDate, tractorProtocol);
    }

    public static Event GetLastIgnition(String vin, String tractortProtocol) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnition(vin, tractortProtocol);

        } catch (Exception ex) {
            // This failure goes only to Crashlytics, not to ApolloLogger.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastIgnition: ", ex.getMessage());
        }
        return event;
    }

    public static Event GetLastMalFunctionDiagnostic(String vehicleNumber, String tractorProtocol) {
        Event event = null;
        try {
            String eventTypeCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleNumber, 0, 0,  null, null, eventTypeCode, null, tractorProtocol, null, "DESC", 1);
            if (events != null && events.size() > 0) {
                event = events.get(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * Same query as GetLastMalFunctionDiagnostic but narrowed to one driver instead of -1.
     */
    public static Event GetLastMalFunctionDiagnosticForDriver(String vehicleNumber, String tractorProtocol, int hosDriverId) {
        Event event = null;
        try {
            String eventTypeCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, vehicleNumber, 0, 0,  null, null, eventTypeCode, null, tractorProtocol, null, "DESC", 1);
            if (events != null && events.size() > 0) {
                event = events.get(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static int GetLastNCertification(int hosDriverId, long since, long until) {
        int countNCertification = 0;
        try {
            countNCertification = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastNCertification(hosDriverId, since, until);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastNCertification: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return countNCertification;
    }

    /**
     * Returns null, not an empty list, when the query throws. The limit argument here is -1, where
     * the other list queries pass 0.
     */
    public static List<Event> GetMalFunctionDiagnostic(String vehicleNumber, long since, long until) {
        List<Event> events = null;
        try {
            String eventTypeCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleNumber, since, until, null, null, eventTypeCode, null, null, null, "ASC", -1);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    /**
     * Lists the malfunction codes whose most recent event for the device is MALFUNCTION_LOGGED. A
     * later event with any other code takes the malfunction off the list.
     */
    public static List<Core.MalfunctionCode> GetMalfunctionsLogged(String deviceId){
        List<Core.MalfunctionCode> malfunctionCodeList = new ArrayList<>();
        try {
            int codesLength =  Core.MalfunctionCode.values().length;
            // The loop bound is codesLength-1, so every code except the last declared one is
            // checked. IsDiagnostic uses the same bound.
            for (int i = 0; i < codesLength-1; i++) {

                Core.MalfunctionCode mCode =  Core.MalfunctionCode.values()[i];

                // The code is wrapped in single quotes because the query takes a quoted,
                // comma-separated list.
                Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" +  mCode.getCode() + "'");
                if (lastEvent != null) {
                    if (lastEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                        malfunctionCodeList.add(mCode);
                    }
                }

            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return malfunctionCodeList;
    }

    /**
     * Maps a stored duty status to the status shown. ON with clientData1 2 becomes "PS". ON with
     * clientData1 1 becomes "ON-WT" for oilfield, asphalt and Canadian oilfield rule sets, and
     * stays "ON" otherwise. A null event, a null status or an exception gives "", never null.
     */
    public static String GetNewDutyStatus(Event eventItem){

        String newDutyStatus = "";
        try{
            if(eventItem != null && eventItem.getNewDriverStatus() != null) {
                if (eventItem.getNewDriverStatus().equals("ON") && eventItem.getClientData1() == 2)
                    newDutyStatus = "PS";
                else if (eventItem.getNewDriverStatus().equals("ON") && eventItem.getClientData1() == 1){
                    Driver driver = DriverBL.GetDriver(eventItem.getHosDriverId());
                    if(driver != null && (Utils.isOilfield(driver.getRuleSet()) || Utils.isAsphalt(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet()))){
                        newDutyStatus = "ON-WT";
                    }
                    else
                        newDutyStatus = eventItem.getNewDriverStatus();
                }
                else
                    newDutyStatus = eventItem.getNewDriverStatus();
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetNewDutyStatus: " , ex.getMessage());
        }

        return newDutyStatus;
    }

    /**
     * Sums the hours of sleeper periods that are long enough to count as a break since the current
     * shift started. The minimum length is 4 hours for team drivers and 2 hours otherwise.
     */
    public static double GetOffTimeFromStartShift(Driver driver, DriverAcum driverAcum, Event eventItem, List<Event> dayEventList)
    {
        double totalOffTime = 0;

        try
        {
            for (int i = 0; i < dayEventList.size(); i++)
            {
                Event curr = dayEventList.get(i);
                double sleepBreakDuration = 0;
                if (DayEventManagerCanada.IsTeamDriver(curr)) {
                    sleepBreakDuration = 4;
                }
                else
                {
                    sleepBreakDuration = 2;
                }

                // Only events from the shift start up to, but not including, eventItem's timestamp
                // are counted. A sleeper span ends at the next entry in the list, or at
                // eventItem's timestamp for the last entry, so dayEventList must be in ascending
                // time order.
                if (curr.getTimestamp() >= driverAcum.getShiftStartTimestamp() && curr.getTimestamp() < eventItem.getTimestamp())
                {
                    Event next = null;
                    if (i < dayEventList.size() - 1)
                    {
                        next = dayEventList.get(i + 1);
                    }
                    if ("SB".equals(GetNewDutyStatus(curr)))
                    {
                        // Seconds are turned into hours. For example, SB at 1000 and the next
                        // event at 11800 gives 10800 / 3600 = 3.0 hours. That counts for a single
                        // driver (at least 2) but not for a team driver (at least 4).
                        double currOffTime = ((double)((next != null ? next.getTimestamp() : eventItem.getTimestamp()) - curr.getTimestamp()))/3600L;
                        // Shorter sleeper spans add nothing at all. They are not counted in part.
                        if (currOffTime >= sleepBreakDuration)
                        {
                            totalOffTime += currOffTime;
                        }
                    }
                }
            }
        }
        catch (Exception ignored) { }

        return totalOffTime;
    }

    /**
     * Returns the oldest duty-status or allowed-conditions event, because the query sorts ASC. If
     * there is none, it returns an OFF event at timestamp 0 so callers get a value. The result is
     * null only when an exception occurs.
     */
    public static Event GetOldActiveDutyStatusChangeWithDriver(int driverId){

        Event event = null;
        try
        {
            String eventPType = "";
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(driverId, eventPType, eventType, "ASC");

            if(event == null)
            {
                event = new Event();
                event.setNewDriverStatus("OFF");
                event.setClientData1(0);
                event.setHosHeaderId(0);
                event.setTimestamp(0);
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOldActiveDutyStatusChangeWithDriver: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return  event;
    }

    /**
     * Returns the first matching active duty-status or allowed-conditions event in ascending
     * order, or null if there is none.
     */
    public static Event GetOriginalActiveForCarrierEdit(int driverId, long eventHeaderId){

        Event event = null;
        try
        {
            String eventPType = "";
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            List<Event> eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, eventPType, eventHeaderId, eventHeaderId, eventStatus, null, eventType, null, null,null, "ASC", 0);
            // If several events match, only the first in ascending order is used.
            if(eventList.size() > 0)
                event = eventList.get(0);

        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOriginalActiveForCarrierEdit: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return  event;
    }

    public static Event GetSecondLastDutyStatusEvent(Driver driver, String crudAction) {
        Event event = null;

        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSecondLastDutyStatusEvent(driver.getHosDriverId(), "" , crudAction, "DESC");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetSecondLastDutyStatusEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception", ex);
        }

        return event;

    }

    /**
     * Builds an Event that holds only a type and a code for a status string. A null, empty or
     * unknown string leaves both unset.
     */
    public static Event GetTypeCodeToEventStatus(String alertCode){
        Event eventItem = null;
        try
        {
            eventItem = new Event();
            if(alertCode != null && alertCode.length() > 0) {
                switch (alertCode) {
                    case "ON":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(4);
                        break;
                    case "D":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(3);
                        break;
                    case "SB":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(2);
                        break;
                    case "OFF":
                        eventItem.setEventType(1);
                        eventItem.setEventCode(1);
                        break;
                    case "YM":
                        eventItem.setEventType(3);
                        eventItem.setEventCode(2);
                        break;
                    case "PU":
                        eventItem.setEventType(3);
                        eventItem.setEventCode(1);
                        break;
                    case "MOV":
                        eventItem.setEventType(2);
                        eventItem.setEventCode(1);
                        break;
                    case "EXE":
                        eventItem.setEventType(24);
                        eventItem.setEventCode(0);
                        break;
                }
                // An exemption on the active driver replaces the event type for every status,
                // while keeping the code.
                if(MySingleton.getInstance().getActiveDriver().getExemption() >= 1){
                    eventItem.setEventType(EventType.EXEMPTION.ordinal());
                }
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetTypeCodeToEventStatus: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            // Null is returned only when an exception occurs, for example when getActiveDriver
            // fails.
            return null;
        }
        return eventItem;
    }

    public static List<Event> GetUnidentifiedEvents(int driverId){
        List<Event> list = new ArrayList<>();
        try
        {
            String eventPType = "";
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventType += ",'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            // Starts one second after the driver's oldest duty-status event, so that event itself
            // is left out. The fallback event at timestamp 0 gives from = 1.
            Event oldActive = GetOldActiveDutyStatusChangeWithDriver(driverId);
            long from = 0;
            if (oldActive != null) {
                from = oldActive.getTimestamp() + 1;
            }
            // Timestamps here are in seconds, not milliseconds.
            long to = System.currentTimeMillis() / 1000L;
            // Driver id 0 selects events that no driver is assigned to.
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, eventPType, from, to, null, null, eventType, null, null, null, "ASC", 0);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEvents: " , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return list;
    }

    public static List<Event> GetUnidentifiedEventsByTimestampsForReport(String deviceId, long startTS, long endTS) {
        List<Event> list = new ArrayList<>();
        try {
            String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // Sorted DESC, so the newest events come first.
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, deviceId, startTS, endTS, eventStatus, null, eventType, "'3','4'", null, null, "DESC", 0);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return list;
    }

    /**
     * Groups unidentified events into logs. An active driving event from this phone and tractor
     * starts a log. Later intermediate logs on the same asset are appended to it, and an active
     * on-duty event on the same asset closes it and adds it to the result.
     */
    public static List<UnidentifiedLog> GetUnidentifiedEventsLogsList(int driverId, String mobileSrNoText, String tractorNo)
    {
        List<Event> unidentifiedEvents = GetUnidentifiedEvents(driverId);

        List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
        UnidentifiedLog currentUnidentifiedLog = null;

        for (Event unidentifiedEvent : unidentifiedEvents)
        {
            if (unidentifiedEvent.getEventStatus() == EventStatus.ACTIVE.ordinal() &&
                    unidentifiedEvent.getEventType() == EventType.DUTY_STATUS.ordinal() &&
                    unidentifiedEvent.getEventCode() == EventCode.DRIVING.ordinal())
            {
                if (!isEventFromThisMobileAndTractor(unidentifiedEvent, mobileSrNoText, tractorNo)) {
                    continue;
                }
                currentUnidentifiedLog = new UnidentifiedLog(unidentifiedEvent, null);
            }
            else
            {
                if (currentUnidentifiedLog != null && currentUnidentifiedLog.getDrivingEvent() != null &&
                        unidentifiedEvent.getHosAssetId() == currentUnidentifiedLog.getDrivingEvent().getHosAssetId())
                {
                    if (unidentifiedEvent.getEventStatus() == EventStatus.ACTIVE.ordinal() && unidentifiedEvent.getEventType() == EventType.INTERMEDIATE_LOG.ordinal())
                    {
                        if (currentUnidentifiedLog.getMovementEvents() != null)
                        {
                            if (!isEventFromThisMobileAndTractor(unidentifiedEvent, mobileSrNoText, tractorNo)) {
                                continue;
                            }
                            currentUnidentifiedLog.getMovementEvents().add(unidentifiedEvent);
                        }
                    }
                    else if (unidentifiedEvent.getEventStatus() == EventStatus.ACTIVE.ordinal() &&
                            unidentifiedEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && unidentifiedEvent.getEventCode() == EventCode.ON_DUTY.ordinal())
                    {
                        // The on-duty event is attached before the phone and tractor check.
                        currentUnidentifiedLog.setOnDutyEvent(unidentifiedEvent);
                        if (!isEventFromThisMobileAndTractor(unidentifiedEvent, mobileSrNoText, tractorNo)) {
                            continue;
                        }
                        unidentifiedLogs.add(currentUnidentifiedLog);
                    }
                }
            }
        }

        return unidentifiedLogs;
    }

    /**
     * Converts a time span into an x offset on a chart that covers totalHours over 24 hours. For
     * example, start minus end = 21600 seconds = 6 hours with totalHours 48 gives 12. The result
     * is capped at totalHours and is 0 when start is before end.
     */
    public static float GetXFromTimestamp(long startTimestamp, long endTimestamp, float totalHours)
    {
        float timeToMove = 0;
        if (startTimestamp >= endTimestamp)
        {
            double diff = startTimestamp - endTimestamp;
            diff = diff/3600.0;
            timeToMove = (float)(diff * (totalHours / 24f));
            if (timeToMove >= totalHours) {
                timeToMove = totalHours;
            }
        }
        return timeToMove;
    }

    public static boolean IsDataRecordingMalfunction(String deviceId)
    {
        try
        {
            Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
            if (lastEvent != null)
            {
                if (lastEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode())
                {
                    return true;
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataRecordingMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean IsDataTransferMalfunction(String deviceId) {
        try {
            Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
            if (lastEvent != null) {
                if (lastEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataTransferMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    /**
     * Returns on the first diagnostic that applies. Later codes are never queried once one
     * matches. Any exception returns false.
     */
    public static boolean IsDiagnostic(String deviceId, int driverId) {
        boolean isDiagnostic = false;

        try {
            int codesLength = Core.DiagnosticCode.values().length;
            for (int i = 0; i < codesLength - 1; i++) {
                Core.DiagnosticCode dCode = Core.DiagnosticCode.values()[i];
                Event lastEvent = EventBL.GetLastMalFunctionDiagnostic(deviceId, "'" + dCode.getCode() + "'");

                if (lastEvent != null) {

                    // A diagnostic counts when it names this driver as either driver or co-driver.
                    if (lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() &&
                            (lastEvent.getHosDriverId() == driverId || lastEvent.getHosCoDriverId() == driverId)) {
                        isDiagnostic = true;
                        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true -  1 " + ((lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastEvent.getHosDriverId() == driverId)) + " " + (lastEvent.getHosCoDriverId() == driverId));
                        return isDiagnostic;
                    }
                }

                if (lastEvent != null) {
                    // A diagnostic logged with no driver (id 0) and code "5" applies to every
                    // driver.
                    if (lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() &&
                            lastEvent.getHosDriverId() == 0 && lastEvent.getMalFunctionDiagnosticCode().equals("5")) {
                        isDiagnostic = true;
                        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true - 2 Unidentified driving " + ((lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastEvent.getHosDriverId() == driverId)) + " " + ((lastEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastEvent.getHosDriverId() == 0) && (lastEvent.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()))));
                        return isDiagnostic;
                    }
                }

                // Even with no logged diagnostic, unidentified driving counts once its total time
                // in the rule-set window is strictly over 1800 seconds (30 * 60).
                if (Objects.equals(dCode.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())) {
                    List<UnidentifiedLog> unidentifiedLogs = getUnidentifiedDrivingLogsInRuleSetWindow();
                    long unidentifiedDrivingDurationInSeconds = computeUnidentifiedDrivingDurationInSeconds(unidentifiedLogs);
                    if (unidentifiedDrivingDurationInSeconds > (30 * 60)) {
                        isDiagnostic = true;
                        return isDiagnostic;
                    }
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDiagnostic: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with false");
        return isDiagnostic;
    }

    /**
     * Totals how long, within the last calendar day, the device spent between a code 3 engine-sync
     * event and the code 4 event that ends it. It is true once that total reaches half an hour.
     */
    public static boolean IsEngineSynchronizationMalfunction(String deviceId)
    {
        double totalDuration = 0;

        try
        {
            Calendar cal = Calendar.getInstance();
            long to = cal.getTimeInMillis() / 1000L;
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long from = cal.getTimeInMillis() / 1000L;

            String eventPType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            List<Event> lastEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, from, to, eventStatus, null, eventPType, "'3','4'", eventCode, null, "ASC", 0);
            if (lastEvents.size() > 0)
            {
                int index = 0;

                // A code 4 at the head of the window means the state was already open when the
                // window began. The span from the window start to that event is counted.
                if (lastEvents.get(0).getEventCode() == 4)
                {
                    totalDuration += (lastEvents.get(0).getTimestamp() - from);

                    index = 1;
                }

                for (int i = index; i < lastEvents.size(); i++)
                {
                    Event lastEvent = lastEvents.get(i);
                    // Each code 3 is counted up to the first later code 4. If no code 4 follows,
                    // it runs until now.
                    if (lastEvent.getEventCode() == 3)
                    {
                        long tempTo = to;

                        if (i != lastEvents.size() - 1)
                        {
                            for (int j = i + 1; j < lastEvents.size(); j++)
                            {
                                Event nextOneToThisOne = lastEvents.get(j);
                                if (nextOneToThisOne.getEventCode() == 4)
                                {
                                    tempTo = nextOneToThisOne.getTimestamp();
                                    break;
                                }
                            }
                        }
                        totalDuration += (tempTo - lastEvent.getTimestamp());
                    }
                }
                // The threshold below is 0.5 hours, which is 30 minutes. For example, a leading
                // code 4 at from+900 plus a code 3 that lasts 1200 seconds gives 2100 / 3600 =
                // 0.583 hours, which returns true.
                totalDuration /= 3600L;
            }
            else
            {
                // There are no events in the last day. If the most recent earlier event is a code
                // 3, it is still open, so the whole 24 hours count.
                List<Event> moreLastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, 0, from, eventStatus, null, eventPType, "'3','4'", eventCode, null, "DESC", 1);
                if (moreLastEvent.size() > 0)
                {
                    if (moreLastEvent.get(0).getEventCode() == 3)
                    {
                        totalDuration = 24;
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (totalDuration >= 0.50)
            return true;
        else
            return false;
    }

    /**
     * Same as IsEngineSynchronizationMalfunction, except that a code 3 span ends at the very next
     * entry in the list, whatever that entry's code is.
     */
    public static boolean IsEngineSynchronizationMalfunctionOld(String deviceId)
    {

        double totalDuration = 0;

        try
        {
            Calendar cal = Calendar.getInstance();
            long to = cal.getTimeInMillis() / 1000L;
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long from = cal.getTimeInMillis() / 1000L;

            String eventPType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            List<Event> lastEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, from, to, eventStatus, null, eventPType, "'3','4'", eventCode, null, "ASC", 0);
            if (lastEvents.size() > 0)
            {
                int index = 0;

                if (lastEvents.get(0).getEventCode() == 4)
                {
                    totalDuration += (lastEvents.get(0).getTimestamp() - from);

                    index = 1;
                }

                for (int i = index; i < lastEvents.size(); i++)
                {
                    Event lastEvent = lastEvents.get(i);
                    if (lastEvent.getEventCode() == 3)
                    {
                        long tempTo = to;

                        if (i != lastEvents.size() - 1)
                        {
                            // Unlike the current version, this does not look ahead for a code 4.
                            tempTo = lastEvents.get(i + 1).getTimestamp();
                        }
                        totalDuration += (tempTo - lastEvent.getTimestamp());
                    }
                }
                totalDuration /= 3600;
            }
            else
            {
                List<Event> moreLastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, deviceId, 0, from, eventStatus, null, eventPType, "'3','4'", eventCode, null, "DESC", 1);
                if (moreLastEvent.size() > 0)
                {
                    if (moreLastEvent.get(0).getEventCode() == 3)
                    {
                        totalDuration = 24;
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if(totalDuration >= 0.50)
            return true;
        else
            return false;
    }

    /**
     * Every check runs without short-circuiting, so each active malfunction is logged. An
     * exception returns the result gathered so far.
     */
    public static boolean IsMalFunction(String deviceId)
    {
        boolean isMalFunction = false;
        try
        {
            if (IsEngineSynchronizationMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "EngineSynchronizationMalfunction");
            }
            if (IsPowerMalfunctionNew())
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PowerMalfunctionNew");
            }
            if (IsTimingMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "TimingMalfunction");
            }
            if (IsPositioningMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction"); }
            if (IsDataRecordingMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction"); }
            if (IsDataTransferMalfunction(deviceId))
            {
                isMalFunction = true;
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction"); }
            return isMalFunction;
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DataTransferMalfunction: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return isMalFunction;
    }

    /**
     * Sums, over the last day, the time covered by missing-data diagnostics, subtracts the time
     * needed to cover 8 km, and reports a malfunction once at least one hour remains. For example,
     * one diagnostic opened 7200 s before now and never followed by another logged event counts
     * 7200 s, which is 2.0 h. If covering 8 km takes 0.5 h, 1.5 h remains, and the method returns
     * true. Any exception leaves the running total where it stopped, and the result is still
     * returned.
     */
    private static boolean IsMissingDataMalfunction(String activeDriverDeviceId) {
        double amountHours = 0;
        Gson gson = new Gson();

        try {
            ApolloLogger.getInstance().d("EventBL", "8 Km without GPS time: " + NoLocationDistanceChecker.getTimeTakenToCover8KmInHours());
            Calendar calendar = Calendar.getInstance();
            long todayTime = (calendar.getTimeInMillis()) / 1000;

            // Subtracting one calendar day keeps the local clock time, so across a daylight-saving
            // change the window is 23 or 25 hours rather than 86400 s. Both bounds are epoch
            // seconds, which is the unit of event timestamps.
            calendar.add(Calendar.DATE, -1);
            long yesterdayTime = (calendar.getTimeInMillis()) / 1000;

            String typeEvent = "'" + EventType.DIAGNOSTIC.ordinal() + "'",
                    statusEvent = "'" + EventStatus.ACTIVE.ordinal() + "'",
                    codeEvent = "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'";

            List<Event> listEventsDesc = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, activeDriverDeviceId, yesterdayTime, todayTime, statusEvent, null, typeEvent, "'3','4'", codeEvent, null, "ASC", 0);

            if (listEventsDesc.size() > 0) {
                int i = 0;
                long endEvent = 0;

                ApolloLogger.getInstance().d("EventBL", "Number of saved diagnostics: " + listEventsDesc.size());

                // A first event with code 4 closes a diagnostic that was already open at the start of the window
                if (listEventsDesc.get(i).getEventCode() == 4) {
                    endEvent += ((listEventsDesc.get(i).getTimestamp() - yesterdayTime));

                    ApolloLogger.getInstance().d("EventBL", i + " Saved Diagnostic: " + gson.toJson(listEventsDesc.get(i)));
                    i++;
                }

                // Each span runs from an event whose code equals DIAGNOSTIC_LOGGED to the next
                // event in the list with that same code. Events with other codes in between are
                // skipped. When no such event follows, the span runs until now.
                while (i < listEventsDesc.size()) {
                    Event openDiagnostic = listEventsDesc.get(i);

                    ApolloLogger.getInstance().d("EventBL", i + " Saved openDiagnostic: " + gson.toJson(listEventsDesc.get(i)));

                    if (openDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        int k = i;
                        long endTimestamp;

                        if (i != listEventsDesc.size() - 1) {
                            boolean endConsecutive = false, endFlag = false;
                            int index = 1;
                            long endDiagnostic = 0;
                            while (!endConsecutive && !endFlag) {
                                if ((k + index) < listEventsDesc.size()) {
                                    Event nextDiagnostic = listEventsDesc.get(k + index);
                                    if (nextDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                                        endConsecutive = true;
                                        endFlag = true;
                                        endDiagnostic = nextDiagnostic.getTimestamp();
                                    } else if (nextDiagnostic.getEventCode() != EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                                        index++;
                                    }
                                } else {
                                    endConsecutive = true;
                                }
                            }
                            if (endFlag) {
                                endTimestamp = endDiagnostic;
                            } else {
                                endTimestamp = todayTime;
                            }
                        } else {
                            endTimestamp = todayTime;
                        }
                        endEvent += endTimestamp - openDiagnostic.getTimestamp();
                    }
                    i++;
                }
                amountHours = (endEvent / 3600.0);

                // The 8 km allowance is subtracted only when it is positive and some time was
                // counted, so a day with no diagnostic time stays at 0.
                if(NoLocationDistanceChecker.getTimeTakenToCover8KmInHours() > 0 && amountHours > 0) {
                    ApolloLogger.getInstance().d("EventBL","amountHours " + amountHours + " should be reduced by " + NoLocationDistanceChecker.getTimeTakenToCover8KmInHours());
                    amountHours = amountHours - NoLocationDistanceChecker.getTimeTakenToCover8KmInHours();
                }
            } else {
                ApolloLogger.getInstance().d("EventBL", "No saved diagnostics");
                List<Event> listEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, activeDriverDeviceId, 0, yesterdayTime, statusEvent, null, typeEvent, "'3','4'", codeEvent, null, "DESC", 1);

                if (!listEvents.isEmpty() && listEvents.get(0).getEventCode() == 3) {
                    amountHours = 24;
                    ApolloLogger.getInstance().d("EventBL", "amountHours set to 24");
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        ApolloLogger.getInstance().d("EventBL", "Returning amountHours check: " + amountHours);
        return amountHours >= 1;
    }

    /**
     * Checks if an ELD is in positioning malfunction. This is calculated looking in the last malfunction diagnostic,
     * if the event code is for malfunction logged then it is a positioning malfunction.
     *
     * @param activeDriverDeviceId Device id of active driver
     * @return True if ELD is in positioning malfunction otherwise return False.
     */
    public static boolean IsPositioningMalfunction(String activeDriverDeviceId) {
        try {
            Event malDiag = GetLastMalFunctionDiagnostic(activeDriverDeviceId,
                    "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");

            if (malDiag != null) {
                if (malDiag.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPositioningMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return false;
    }

    /**
     * Adds up CalculateDrivingTime over every open power diagnostic in the last day and reports a
     * malfunction once the sum reaches 0.5. A code 3 event is closed by the next code 4 event
     * later in the list. Code 3 events found in between do not close it. When no code 4 event
     * follows, it is closed at now.
     */
    public static boolean IsPowerMalfunction(String activeDriverDeviceId) {
        double amountHours = 0;

        try {
            Calendar calendar = Calendar.getInstance();

            long todayTime = (calendar.getTimeInMillis()) / 1000;

            calendar.add(Calendar.DATE, -1);
            long yesterdayTime = (calendar.getTimeInMillis()) / 1000;

            String typeEvent = "'" + EventType.DIAGNOSTIC.ordinal() + "'",
                    statusEvent = "'" + EventStatus.ACTIVE.ordinal() + "'",
                    codeEvent = "'" + Core.DiagnosticCode.POWER.getCode() + "'";

            List<Event> listEventsDesc = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(
                    -1, activeDriverDeviceId, yesterdayTime, todayTime, statusEvent, null, typeEvent,
                    "'3','4'", codeEvent, null, "ASC", 0);

            if (listEventsDesc.size() > 0) {

                int i = 0;

                // A code 4 event that comes first closes a diagnostic opened before the window, so
                // driving time is counted from the window start up to that event.
                if (listEventsDesc.get(i).getEventCode() == 4) {
                    amountHours += (CalculateDrivingTime(-1, activeDriverDeviceId, yesterdayTime, listEventsDesc.get(i).getTimestamp()));
                    i++;
                }

                while (i < listEventsDesc.size()) {

                    Event openDiagnostic = listEventsDesc.get(i);

                    if (openDiagnostic.getEventCode() == 3) {
                        long endTimestamp;

                        if (i != listEventsDesc.size() - 1) {
                            boolean endConsecutive = false, endFlag = false;
                            int k = i + 1;
                            long endDiagnostic = 0;
                            while (!endConsecutive) {
                                if (k < listEventsDesc.size()) {
                                    Event nextDiagnostic = listEventsDesc.get(k);
                                    if (nextDiagnostic.getEventCode() == 4) {
                                        endConsecutive = true;
                                        endFlag = true;
                                        endDiagnostic = nextDiagnostic.getTimestamp();
                                    } else
                                        k++;
                                } else {
                                    endConsecutive = true;
                                }
                            }
                            if (endFlag) {
                                endTimestamp = endDiagnostic;
                            } else {
                                endTimestamp = todayTime;
                            }
                        } else {
                            endTimestamp = todayTime;
                        }

                        amountHours += CalculateDrivingTime(-1, activeDriverDeviceId, listEventsDesc.get(i).getTimestamp(), endTimestamp);
                    }
                    i++;
                }
            } else {
                List<Event> listEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(
                        -1, activeDriverDeviceId, 0, yesterdayTime, statusEvent, null, typeEvent,
                        "'3','4'", codeEvent, null, "DESC", 1);

                if (listEvents.size() > 0 && listEvents.get(0).getEventCode() == 3) {
                    amountHours += CalculateDrivingTime( -1, activeDriverDeviceId, yesterdayTime, todayTime);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return amountHours >= 0.5;
    }

    /**
     * Pairs each code 3 event with the next code 4 event. A later code 3 event replaces the
     * pending start. A pair adds its duration only if the start odometer is above 0 and at least 5
     * miles were driven. For example, a start at 100.0 mi and an end at 107.0 mi, 2400 s later,
     * add 0.667 h. That reaches 0.5, so the method returns true at once. The method returns false
     * with no pairs, or on any exception.
     */
    public static boolean IsPowerMalfunctionByOdometer(String activeDriverDeviceId) {

        try {
            Calendar calendar = Calendar.getInstance();

            long todayTime = (calendar.getTimeInMillis()) / 1000;

            calendar.add(Calendar.DATE, -1);
            long yesterdayTime = (calendar.getTimeInMillis()) / 1000;

            String typeEvent = "'" + EventType.DIAGNOSTIC.ordinal() + "'",
                    statusEvent = "'" + EventStatus.ACTIVE.ordinal() + "'",
                    codeEvent = "'" + Core.DiagnosticCode.POWER.getCode() + "'";

            List<Event> listEventsDesc = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(
                    -1, activeDriverDeviceId, yesterdayTime, todayTime, statusEvent, null, typeEvent,
                    "'3','4'", codeEvent, null, "ASC", 0);
            Event startMalfunction = null, endMalfunction;
            double amountHours = 0.0;

            for (int index = 0; index < listEventsDesc.size(); index++) {

                Event event = listEventsDesc.get(index);

                if (event.getEventCode() == 3) {
                    startMalfunction = event;
                }
                if (startMalfunction != null && event.getEventCode() == 4) {
                    GetEventsByTimestamps(-1, startMalfunction.getTimestamp(),
                            event.getTimestamp());
                    endMalfunction = event;
                    double duration = (endMalfunction.getTimestamp() - startMalfunction.getTimestamp()) / 3600.0;
                    double milesDriven = endMalfunction.getVehicleMiles() - startMalfunction.getVehicleMiles();

                    if (startMalfunction.getVehicleMiles() > 0 && milesDriven >= 5) {
                        amountHours = amountHours + duration;
                    }

                    if (amountHours >= 0.5) {
                        return true;
                    }

                    // Clearing the start means a code 4 event with no new code 3 before it is
                    // ignored.
                    startMalfunction = null;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunctionByOdometer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    /**
     * @return true if power compliance malfunction happened
     */
    private static boolean IsPowerMalfunctionNew() {
        // Any stored value other than "true" in any letter case, including null, reads as false.
        String powerComplianceMalfunction = Utils.GetValue("powerComplianceMalfunction");
        // default is false
        return Boolean.parseBoolean(powerComplianceMalfunction);
    }

    /**
     * Same as IsPowerMalfunction, except that each code 3 event is closed by the event right after
     * it in the list, whatever that event's code.
     */
    public static boolean IsPowerMalfunctionOld(String activeDriverDeviceId) {
        double amountHours = 0;
        try {
            Calendar calendar = Calendar.getInstance();

            long todayTime = (calendar.getTimeInMillis()) / 1000;

            calendar.add(Calendar.DATE, -1);
            long yesterdayTime = (calendar.getTimeInMillis()) / 1000;

            String typeEvent = "'" + EventType.DIAGNOSTIC.ordinal() + "'",
                    statusEvent = "'" + EventStatus.ACTIVE.ordinal() + "'",
                    codeEvent = "'" + Core.DiagnosticCode.POWER.getCode() + "'";

            List<Event> listEventsDesc = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(
                    -1, activeDriverDeviceId, yesterdayTime, todayTime, statusEvent, null, typeEvent,
                    "'3','4'", codeEvent, null, "ASC", 0);

            if (listEventsDesc.size() > 0) {

                int i = 0;

                if (listEventsDesc.get(i).getEventCode() == 4) {
                    amountHours += (CalculateDrivingTime(-1, activeDriverDeviceId, yesterdayTime, listEventsDesc.get(i).getTimestamp()));
                    i++;
                }

                while (i < listEventsDesc.size()) {

                    Event openDiagnostic = listEventsDesc.get(i);

                    if (openDiagnostic.getEventCode() == 3) {
                        long endTimestamp;

                        if (i != listEventsDesc.size() - 1) {
                            Event closeDiagnostic = listEventsDesc.get(i + 1);

                            endTimestamp = closeDiagnostic.getTimestamp();
                        } else {
                            endTimestamp = todayTime;
                        }

                        amountHours += CalculateDrivingTime(-1, activeDriverDeviceId, listEventsDesc.get(i).getTimestamp(), endTimestamp);
                    }
                    i++;
                }


            } else {
                List<Event> listEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(
                        -1, activeDriverDeviceId, 0, yesterdayTime, statusEvent, null, typeEvent,
                        "'3','4'", codeEvent, null, "DESC", 1);

                if (listEvents.size() > 0 && listEvents.get(0).getEventCode() == 3) {
                    amountHours += CalculateDrivingTime( -1, activeDriverDeviceId, yesterdayTime, todayTime);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return amountHours >= 0.5;
    }

    /**
     * Checks if an ELD is in Timing malfunction. This is calculated looking in the last malfunction diagnostic,
     * if the event code is for malfunction logged then it is a timing malfunction.
     *
     * @param activeDriverDeviceId Device id of active driver
     * @return True if ELD is in Timing malfunction otherwise return False.
     */
    private static boolean IsTimingMalfunction(String activeDriverDeviceId) {
        try {
            Event malDiag = GetLastMalFunctionDiagnostic(activeDriverDeviceId,
                    "'" + Core.MalfunctionCode.TIMING.getCode() + "'");

            if (malDiag != null) {
                if (malDiag.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsTimingMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return false;
    }

    /**
     * Marks the old event rejected and queues it for transfer. The closing event is optional and
     * gets the same treatment when present.
     */
    public static void RejectCarrierLog(Event oldEvent, Event closingEvent) {
        try {
            oldEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            UpdateEvent(oldEvent);

            AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            if (closingEvent != null) {
                closingEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                UpdateEvent(closingEvent);

                AddEventToTransfer(closingEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectCarrierLog: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Restores the driver's previous rule set, saves it, queues it for transfer and refreshes the
     * cached driver. A driver that is not active and does not match the co-driver id is stored as
     * the active driver.
     */
    public static void RejectChangeCycle(Driver driver, DriverConfig driverConfig, boolean isActiveDriver) {
        try {
            driver.setRuleSet(driverConfig.getOldRuleSet());
            DriverBL.UpdateDriver(driver);

            DriverBL.AddDriverToTransfer(driver);

            if (isActiveDriver) {
                MySingleton.getInstance().setActiveDriver(driver);
            } else if (MySingleton.getInstance().getCoDriver().getHosDriverId() == driver.getHosDriverId()) {
                MySingleton.getInstance().setCoDriver(driver);
            } else {
                MySingleton.getInstance().setActiveDriver(driver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectChangeCycle: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Changes the caller's list in place. Matches are collected first, because removing during the
     * for-each loop would throw ConcurrentModificationException.
     */
    public static void RemoveDrivingAutomaticsDisableEvents(List<Event> events) {
        List<Event> eventsToRemove = new ArrayList<>();

        try {
            for(Event e: events){
                if(isEventDrivingAutomatic(e) && e.getClientData1()==1){
                    eventsToRemove.add(e);
                }
            }
            events.removeAll(eventsToRemove);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RemoveDrivingAutomaticsDisableEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Disables an event and repairs the duty-status chain around it. If the next event repeats the
     * previous status, it is redundant and is disabled too. Otherwise, its old status and
     * clientData0 are relinked to the previous event, or to OFF and 0 when there is none. The
     * previous status defaults to OFF when no earlier event exists. Only IndexOutOfBoundsException
     * is caught, and it yields false. Other exceptions propagate to the caller.
     */
    public static boolean RemoveEvent(Event eventToDelete) {
        try {
            Event nextEvent = GetAfter(eventToDelete.getHosDriverId(), eventToDelete.getTimestamp());
            Event prevEvent = GetBefore(eventToDelete.getHosDriverId(), eventToDelete.getTimestamp());
            String prevStatus = "OFF";
            if (prevEvent != null){
                prevStatus = GetNewDutyStatus(prevEvent);
            }

            boolean isValid = canRemoveEvent(prevEvent, eventToDelete, nextEvent);

            if (nextEvent != null && isValid) {
                String nextStatus = GetNewDutyStatus(nextEvent);
                if (nextStatus.equals(prevStatus)) {
                    disableEvent(nextEvent);

                    if (Utils.isCanada(eventToDelete.getHosRuleSetId())) {
                        removeNextClearEvent(eventToDelete);
                    }
                } else {
                    if (prevEvent != null) {
                        nextEvent.setOldDriverStatus(prevEvent.getNewDriverStatus());
                        nextEvent.setClientData0(prevEvent.getClientData1());
                    } else {
                        nextEvent.setOldDriverStatus("OFF");
                        nextEvent.setClientData0(0);
                    }
                    UpdateEvent(nextEvent);
                    
                    AddEventToTransfer(nextEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }

            if (isValid) {
                disableEvent(eventToDelete);

                if (Utils.isCanada(eventToDelete.getHosRuleSetId())) {
                    removeNextClearEvent(eventToDelete);
                }

                // Removing a driving period also disables the events recorded inside it, up to the
                // next event or up to now when no event follows.
                if (Utils.isFlavorAllowToUseAllPermission() && "D".equals(eventToDelete.getNewDriverStatus())) {
                    long endTime;

                    if (nextEvent == null) {
                        endTime = System.currentTimeMillis() / 1000;
                    } else {
                        endTime = nextEvent.getTimestamp();
                    }

                    disableIntermediateEventsAllPermission(eventToDelete.getHosDriverId(), eventToDelete.getTimestamp(), endTime);
                }
                return true;
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return false;
    }

    /**
     * Applies the same chain repair as RemoveEvent, but appends each changed event to listEvents
     * for the caller instead of queueing it for transfer. A next event disabled for repeating the
     * previous status is not appended. In flavors with all permissions the event row is deleted.
     * Otherwise it is only marked INACTIVE_CHANGED with an edit time.
     */
    public static boolean RemoveEventFromCarrierLog(Event eventToDelete, List<Event> listEvents) {

        try {
            Event nextEvent = GetAfter(eventToDelete.getHosDriverId(), eventToDelete.getTimestamp());
            Event prevEvent = GetBefore(eventToDelete.getHosDriverId(), eventToDelete.getTimestamp());
            String prevStatus = "OFF";
            if (prevEvent != null) prevStatus = GetNewDutyStatus(prevEvent);

            boolean isValid = canRemoveEvent(prevEvent, eventToDelete, nextEvent);
            if (nextEvent != null && isValid) {
                String nextStatus = GetNewDutyStatus(nextEvent);
                if (nextStatus.equals(prevStatus)) {
                    disableEvent(nextEvent);
                } else {
                    if (prevEvent != null) {
                        nextEvent.setOldDriverStatus(prevEvent.getNewDriverStatus());
                        nextEvent.setClientData0(prevEvent.getClientData1());
                    } else {
                        nextEvent.setOldDriverStatus("OFF");
                        nextEvent.setClientData0(0);
                    }
                    UpdateEvent(nextEvent);
                    listEvents.add(nextEvent);
                }
            }

            if (isValid) {
                if (!Utils.isFlavorAllowToUseAllPermission()){
                    // The event is not deleted, only marked as changed
                    eventToDelete.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    eventToDelete.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
                    UpdateEvent(eventToDelete);
                    listEvents.add(eventToDelete);
                }else{
                    DeleteEvent(eventToDelete.getHosHeaderId());
                }
                return true;
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return false;
    }

    /**
     * headerEvent must be an Event at runtime, or the casts throw. The GPS description must be
     * non-null. A usable description stores the city, the state and coordinates rounded to two
     * decimals. Locale.US keeps a dot as the decimal separator, for example 40.7128 becomes
     * "40.71". Otherwise both coordinates get "E" while a positioning malfunction is active, or
     * "M" if not, and the description is replaced by sendLogDesc.
     */
    public static void SetLocationInfo(Header headerEvent, String activeDriverDeviceId, GPSLocation gpsLocation, String sendLogDesc) {
       if (gpsLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            headerEvent.setCity(gpsLocation.getCity());
            headerEvent.setState(gpsLocation.getState());
            headerEvent.setLatitude(String.format(Locale.US, "%.2f", gpsLocation.getLatitude()));
            headerEvent.setLongitude(String.format(Locale.US, "%.2f", gpsLocation.getLongitude()));
            ((Event) headerEvent).setDriverLocationDesc(gpsLocation.getGeoLocationDescription());
        } else {
            String latLngStringCode;
            if (IsPositioningMalfunction(activeDriverDeviceId)) {
                latLngStringCode = "E";
            } else if (gpsLocation.getGeoLocationDescription().length() == 0 || "Unknown".equals(gpsLocation.getGeoLocationDescription())) {
                latLngStringCode = "M";
            } else {
                return;
            }
            headerEvent.setLatitude(latLngStringCode);
            headerEvent.setLongitude(latLngStringCode);
            headerEvent.setCity("");
            headerEvent.setState("");
            ((Event) headerEvent).setDriverLocationDesc(sendLogDesc);
        }
        // Any additional data already on the event is overwritten with a fresh empty object.
        EventAdditionalData eventAdditionalData = new EventAdditionalData();
        ((Event) headerEvent).setAdditionalData(new Gson().toJson(eventAdditionalData));
    }

    /**
     * Same rules as SetLocationInfo, but here the no-location code is "X" instead of "M" and the
     * description is cleared.
     */
    public static void SetLocationInfoAutomatic(Event event, String activeDriverDeviceId, GPSLocation gpsLocation) {
        if (gpsLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            event.setCity(gpsLocation.getCity());
            event.setState(gpsLocation.getState());
            event.setLatitude(String.format(Locale.US, "%.2f", gpsLocation.getLatitude()));
            event.setLongitude(String.format(Locale.US, "%.2f", gpsLocation.getLongitude()));
            event.setDriverLocationDesc(gpsLocation.getGeoLocationDescription());
        } else {
            String latLngStringCode;
            if (IsPositioningMalfunction(activeDriverDeviceId)) {
                latLngStringCode = "E";
            } else if (gpsLocation.getGeoLocationDescription().length() == 0 || "Unknown".equals(gpsLocation.getGeoLocationDescription())) {
                latLngStringCode = "X";
            } else {
                return;
            }
            event.setLatitude(latLngStringCode);
            event.setLongitude(latLngStringCode);
            event.setCity("");
            event.setState("");
            event.setDriverLocationDesc("");
        }
        EventAdditionalData eventAdditionalData = new EventAdditionalData();
        event.setAdditionalData(new Gson().toJson(eventAdditionalData));
    }


    /**
     * Maps the new duty status to an event type and code. A status not listed leaves both
     * unchanged. Null or empty statuses are skipped. An exempt active driver gets the EXEMPTION
     * type while the code from the mapping is kept. The active driver must be set in MySingleton.
     */
    public static void SetTypeCodeToEvent(Event event) {
        try {
            if (event != null && event.getNewDriverStatus() != null && event.getNewDriverStatus().length() > 0) {
                switch (event.getNewDriverStatus()) {
                    case "ON":
                        event.setEventType(1);
                        event.setEventCode(4);
                        break;
                    case "PU":
                        event.setEventType(3);
                        event.setEventCode(1);
                        break;
                    case "MOV":
                        event.setEventType(2);
                        event.setEventCode(1);
                        break;
                    case "YM":
                        event.setEventType(3);
                        event.setEventCode(2);
                        break;
                    case "OFF":
                        event.setEventType(1);
                        event.setEventCode(1);
                        break;
                    case "SB":
                        event.setEventType(1);
                        event.setEventCode(2);
                        break;
                    case "D":
                        event.setEventType(1);
                        event.setEventCode(3);
                        break;
                }

                if (MySingleton.getInstance().getActiveDriver().getExemption() >= 1) {
                    event.setEventType(EventType.EXEMPTION.ordinal());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.SetTypeCodeToEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * Keeps the fields already in the new event's additional data and replaces its annotation with
     * the old event's timestamp and sequence id, so the edit points back to the record it changed.
     * Gson returns null for null or empty JSON, and a new object is then created.
     */
    public static void UpdateAdditionalDataForEdit(Event oldEvent, Event newEvent) {
        try {
            Gson gson = new Gson();
            EventAdditionalData eventAdditionalData = gson.fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);
            EventAnnotationData eventAnnotationData;
            if (eventAdditionalData != null) {
                eventAnnotationData = new EventAnnotationData();
                eventAnnotationData.setEpochTimestamp(oldEvent.getTimestamp());
                eventAnnotationData.setEventSequenceId(oldEvent.getEventSequenceId());
            } else {
                eventAdditionalData = new EventAdditionalData();
                eventAnnotationData = new EventAnnotationData();
                eventAnnotationData.setEpochTimestamp(oldEvent.getTimestamp());
                eventAnnotationData.setEventSequenceId(oldEvent.getEventSequenceId());
            }
            eventAdditionalData.setEventAnnotationData(eventAnnotationData);
            newEvent.setAdditionalData(gson.toJson(eventAdditionalData));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.UpdateAdditionalDataForEdit: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Every method except UpdateEventTractorAndTrailers and adjustEventCodeForReducedPrecision catches
     * its own exceptions. Callers then see false, 0 or a partial result instead of a throw.
     */
    public static void UpdateEvent(Event event) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateEvent(event);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.UpdateDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public static void UpdateEventTractorAndTrailers(Event eventToUpdate, Asset tractorSelected, List<Asset> trailers, Driver driver) {

        // On a null tractor the event is left untouched, including its check value.
        if (tractorSelected == null) {
            ApolloLogger.getInstance().e("EventBL", "tractorSelected is null in UpdateEventTractorAndTrailers");
            return;
        }
        eventToUpdate.setHosAssetId(tractorSelected.getAssetId());
        eventToUpdate.setHOSHomeBaseId(tractorSelected.getHosHomeBaseId());
        eventToUpdate.setTractorNumber(tractorSelected.getNumber());
        eventToUpdate.setTractorVin(tractorSelected.getVin());
        eventToUpdate.setTractorPlate(tractorSelected.getPlate());

         // The first trailer fills the trailer fields. The second and third are joined with '&'
         // into the Trailer2 fields, e.g. A, B, C gives "B&C". Trailers past the third are
         // ignored, and a null or empty list leaves all trailer fields unchanged. Null entries
         // are skipped, as areTrailersUpdated skips them.
         if (trailers != null) {
             trailers = trailers.stream().filter(Objects::nonNull).collect(Collectors.toList());
         }
         if (trailers != null && trailers.size() > 0) {
             eventToUpdate.setTrailerNumber(trailers.get(0).getNumber());
             eventToUpdate.setTrailerPlate(trailers.get(0).getPlate());

            String trailerNumber = "";
            String trailerPlate = "";

            if (trailers.size() > 1) {
                trailerNumber = trailers.get(1).getNumber();
                trailerPlate = trailers.get(1).getPlate();
            }

            if (trailers.size() > 2) {
                trailerNumber = trailerNumber + '&' + trailers.get(2).getNumber();
                trailerPlate = trailerPlate + '&' + trailers.get(2).getPlate();
            }

            eventToUpdate.setTrailer2Number(trailerNumber);
            eventToUpdate.setTrailer2Plate(trailerPlate);
        }

        // Must run after all setters so the check value reflects the new tractor and trailer
        // values.
        String newDataCheckValue = Utils.CalculateDataCheckValue(eventToUpdate, driver);
        eventToUpdate.setDataCheckValue(newDataCheckValue);
    }

    public static boolean ValidateChangeCycle(Driver activeDriver, DriverConfig driverConfig, boolean isReadyForDuty, Event lastActiveDutyEvent, String mobileID) {
        try {
            // Only runs for a Canada to Canada rule set change with a known last duty event;
            // otherwise it returns false.
            if (lastActiveDutyEvent != null && Utils.isCanada(driverConfig.getOldRuleSet()) && Utils.isCanada(driverConfig.getNewRuleSet())) {
                long timestampOfNow = System.currentTimeMillis() / 1000;
                int cycleReset;
                double offHoursForNow = 0;
                cycleReset = EventManagerUtil.getCycleResetHours(driverConfig.getOldRuleSet(), null);
                // The open period counts only while the driver is still off. The seconds since the
                // event are converted to hours, so 5400 s adds 1.5.
                if (newStatusIsOffTime(lastActiveDutyEvent)) {
                    offHoursForNow = timestampOfNow - lastActiveDutyEvent.getTimestamp();
                    offHoursForNow = offHoursForNow / 3600;
                }

                // Off hours are accumulated hours, compared against the rule set's reset hours.
                // Either the stored total or the stored total plus the open off period can trigger
                // the change. Example: 30 stored plus 7200 s off counts 32.0.
                if (lastActiveDutyEvent.getOffAcum() >= cycleReset || (lastActiveDutyEvent.getOffAcum() + offHoursForNow) >= cycleReset) {

                    // Old rule set 6 moves to cycle 2; every other Canadian rule set moves to
                    // cycle 1.
                    int cycleToNew = driverConfig.getOldRuleSet() == 6 ? 2 : 1;
                    Event newEvent = EventBL.buildCycleEvent(cycleToNew, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), MyApplication.GetAppContext().getString(R.string.text_remark_cycle, String.valueOf(cycleToNew)), System.currentTimeMillis() / 1000, driverConfig.getOldRuleSet(), mobileID);

                    // The event is queued for transfer before it is stored locally. True means a
                    // cycle event was both built and added.
                    if (newEvent != null) {
                        EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        EventBL.AddEvent(newEvent);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateChangeCycle: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    public static void ValidateDriving(int hosDriverId) {
        try {
            Driver driver = MySingleton.getInstance().getDriverByHosDriverId(hosDriverId);
            if (driver != null) {
                Event lastActiveDutyEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                if ("D".equals(lastActiveDutyEvent.getNewDriverStatus())) {
                    MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                    EventInformation infoFromECM = MovementSnapshotBL.shouldGoToOnDutyByECM(movementProcess);
                    EventInformation infoFromGPS = MovementSnapshotBL.shouldGoToOnDutyByGPS(movementProcess);
                    if (infoFromECM != null || infoFromGPS != null) {
                        // The co-driver is whichever of the active driver and the co-driver is not
                        // hosDriverId.
                        Driver coDriver = MySingleton.getInstance().getActiveDriver().getHosDriverId() == hosDriverId ? MySingleton.getInstance().getCoDriver() : MySingleton.getInstance().getActiveDriver();
                        EventBL.buildOnDutyAutomatic(driver, coDriver, lastActiveDutyEvent, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    //valido: Cualquier evento de off debe estar antes del evento de modo excepción
    public static boolean ValidateOFFEventIsBeforeExemptionMode(Driver activeDriver, Event newEvent, List<Event> pendingEvents) {
        try {
            for (int i = 0; i < pendingEvents.size(); i++) {
                // Only pending exemption events at or after the new event are considered. The
                // first one with no stored event between them, or only the new event itself (same
                // header id), returns true.
                if (newEvent.getTimestamp() <= pendingEvents.get(i).getTimestamp() && pendingEvents.get(i).getEventCode() == EventCode.EXEMPTION.getCode()) {
                    List<Event> eventsTmp = GetEventsByTimestamps(activeDriver.getHosDriverId(), newEvent.getTimestamp(), pendingEvents.get(i).getTimestamp());
                    if (eventsTmp.size() == 0) {
                        return true;
                    } else if (eventsTmp.size() == 1 && newEvent.getHosHeaderId() ==  eventsTmp.get(0).getHosHeaderId()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateOFFEventIsBeforeExemptionMode: ", ex.getMessage());
        }
        return false;
    }

    /**
     * An empty range accepts any violation. With a single event, the violation is accepted if the
     * rule sets match or the event is not later than the violation. Exceptions yield false.
     */
    public static boolean ValidateViolation(Violation eventToValidate, List<Event> currentDutyStatusRange) {
        try {
            if (currentDutyStatusRange.size() == 0) {
                return true;
            } else if (currentDutyStatusRange.size() == 1) {
                Event event = currentDutyStatusRange.get(0);
                if (event.getHosRuleSetId() == eventToValidate.getHosRuleSetId()) {
                    return true;
                } else if (event.getTimestamp() <= eventToValidate.getViolationTimestamp()) {
                    return true;
                }
            } else {
                for (int i = 0; i < currentDutyStatusRange.size() - 1; i++) {
                    Event fromEvent = currentDutyStatusRange.get(i);
                    Event toEvent = currentDutyStatusRange.get(i + 1);
                    // Both bounds are inclusive, so a violation exactly on a boundary also checks
                    // the earlier event. Example: events at 100 and 200 with a violation at 150
                    // compare the rule set of the event at 100. A violation before the first event
                    // or after the last one yields false.
                    if (fromEvent.getTimestamp() <= eventToValidate.getViolationTimestamp() && eventToValidate.getViolationTimestamp() <= toEvent.getTimestamp()) {
                        if (fromEvent.getHosRuleSetId() == eventToValidate.getHosRuleSetId()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateViolation: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Returns false when the query throws.
     */
    public static Boolean VerifyDriversInCurrentCMV(int coDriverHosId, int hosAssetId, String number, String plate) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getExistDriversInCurrentCMV(coDriverHosId, hosAssetId, number, plate);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.VerifyDriversInCurrentCMV: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return false;
        }
    }

    private static void addExemptionEventFromCode(int exemptionCode, String remark, long timestamp, GPSLocation gpsLocation) {
        // The built event takes the current geolocation; gpsLocation feeds only the location info
        // set afterwards. The event is queued for transfer before it is stored.
        Event event = EventBL.buildExemptionEvent(exemptionCode, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark, timestamp, Utils.getGeoLocation());
        if (event != null) {
            EventBL.SetLocationInfo(event, MySingleton.getInstance().getMobileId(), gpsLocation, "");
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            EventBL.AddEvent(event);
        }
    }

    public static int adjustAddEventsForServerAllPermission(HOSTransfer hosTransfer, TransferEvent event, Driver driver) {
        boolean hasUpdate = false;
        try {
            Event transferEvent = event.getDriverEvent();
            if (transferEvent != null) {
                Header beforeEvent = GetBefore(driver.getHosDriverId(), transferEvent.getTimestamp());
                transferEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                // The sequence id and active status are set before the check value is computed, so
                // the value covers them.
                transferEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                String dataCheckValue = Utils.CalculateDataCheckValue(transferEvent, driver);
                transferEvent.setDataCheckValue(dataCheckValue);
                List<Event> respList = new ArrayList<>();
                if (beforeEvent != null) {
                    // With no earlier header, or when the event is older than that header, the
                    // event is not stored. It is still echoed back in the completed transfer, and
                    // 0 is returned.
                    if (transferEvent.getTimestamp() >= beforeEvent.getTimestamp()) {
                        EventBL.AddEvent(transferEvent);
                        hasUpdate = true;
                    }
                }
                respList.add(transferEvent);
                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 eventsTransfer = new TransferEventType4();
                eventsTransfer.setEventList(respList);
                hosTransfer.setData((new Gson()).toJson(eventsTransfer));
                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddEventsForServerAllPermission: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return hasUpdate ? 1 : 0;
    }

    /**
     * Each listed event gets a fresh sequence id. The result is 1 if at least one event was
     * stored, and one completed transfer carries every event in list order.
     */
    public static int adjustAddListEventsForServerAllPermission(HOSTransfer hosTransfer, TransferEventType4 eventsTransfer, Driver driver) {
        boolean hasUpdate = false;
        try {
            List<Event> respList = new ArrayList<>();

            for (Event transferEvent : eventsTransfer.getEventList()) {
                Header beforeEvent = GetBefore(driver.getHosDriverId(), transferEvent.getTimestamp());
                transferEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                transferEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                String dataCheckValue = Utils.CalculateDataCheckValue(transferEvent, driver);
                transferEvent.setDataCheckValue(dataCheckValue);
                if (beforeEvent != null) {
                    if (transferEvent.getTimestamp() >= beforeEvent.getTimestamp()) {
                        EventBL.AddEvent(transferEvent);
                        hasUpdate = true;
                    }
                }
                respList.add(transferEvent);
            }
            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            TransferEventType4 respEventsTransfer = new TransferEventType4();
            respEventsTransfer.setEventList(respList);
            hosTransfer.setData((new Gson()).toJson(respEventsTransfer));
            HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddListEventsForServerAllPermission: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return hasUpdate ? 1 : 0;
    }

    public static void adjustBulkEventsForLogin(List<Event> newEvents, Driver driver) {
        try {
            if (newEvents.isEmpty()) {
                return;
            }
            // Stored events are loaded only from the first new event's timestamp onward, so
            // newEvents should come oldest first; stored events earlier than that bound are never
            // matched.
            List<Event> allMyEvents = GetAllEventsByTimestamps(-1, newEvents.get(0).getTimestamp(), 0);

            // Streams need API 24, so older devices take the loop branch. In both branches, when
            // several type 1 events are present, the last one in list order sets the driver's
            // adverse conditions flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // Duty status changes carry the driver's adverse conditions setting
                newEvents.stream().filter(e -> e.getEventType() == 1)
                        .forEach(e -> driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), e.getAdverseConditions()) ? 1 : 0));

                //Evento a editar
                List<Event> eventsToUpdate = newEvents.stream()
                        .filter(e -> e.getEventType() >= 6)
                        .collect(Collectors.toList());

                List<Event> eventsToAdd = newEvents.stream()
                        .filter(e -> e.getEventType() < 6)
                        .collect(Collectors.toCollection(ArrayList::new));

                // Events of type 6 or above replace a stored match, keeping its header id.
                // Unmatched ones join eventsToAdd, so the batch insert below runs only after all
                // updates.
                if (!eventsToUpdate.isEmpty()) {
                    for (Event evt : eventsToUpdate) {
                        Event old = existEventInList(evt, allMyEvents);
                        if (old != null) {
                            evt.setHosHeaderId(old.getHosHeaderId());
                            HeaderBL.UpdateHeader(evt);
                            EventBL.UpdateEvent(evt);
                            // The matched stored event is removed so a later duplicate in the list
                            // cannot reuse the same header id; it falls through to an add instead.
                            allMyEvents.remove(old);
                        } else {
                            eventsToAdd.add(evt);
                        }
                    }
                }
                if (!eventsToAdd.isEmpty()) {
                    EventBL.AddEventsInBatch(eventsToAdd);
                }
            } else {
                // Unlike the stream branch, events below type 6 that belong to another driver are
                // matched against stored events here and updated when a match exists.
                for (Event myNewEvent : newEvents) {

                    if (myNewEvent.getEventType() == 1) {
                        driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), myNewEvent.getAdverseConditions()) ? 1 : 0);
                    }

                    // Own events of the first types are always added; the rest replace a stored match if there is one
                    if (myNewEvent.getEventType() < 6 && myNewEvent.getHosDriverId() == driver.getHosDriverId()) {
                        EventBL.AddEvent(myNewEvent);
                    } else {
                        Event oldTranferEvent = existEventInList(myNewEvent, allMyEvents);
                        if (oldTranferEvent != null) {
                            myNewEvent.setHosHeaderId(oldTranferEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(myNewEvent);
                            EventBL.UpdateEvent(myNewEvent);
                            allMyEvents.remove(oldTranferEvent);
                        } else {
                            EventBL.AddEvent(myNewEvent);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForLogin: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Deletes stored events matched by driver and timestamp. Returns the earliest timestamp among
     * the first listed event and the deleted ones, or 0 for a null or empty list. Example: first
     * listed 500, deleted 400 and 600 gives 400.
     */
    public static long adjustDeleteEventsForServerAllPermission(HOSTransfer hosTransfer, TransferEventType4 eventsTransfer, Driver driver) {
        long timestamp = 0;
        try {
            List<Event> events = eventsTransfer.getEventList();

            if (events != null && events.size() > 0) {
                timestamp = events.get(0).getTimestamp();
                for (Event item : events) {
                    Event toDelete = EventBL.GetEvent(item.getHosDriverId(), item.getTimestamp());
                    if (toDelete != null) {
                        if (timestamp > toDelete.getTimestamp()) timestamp = toDelete.getTimestamp();
                        EventBL.DeleteEvent(toDelete.getHosHeaderId());
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDeleteEventsForServerAllPermission: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return timestamp;
    }

    /**
     * Matches by reference id, and the check value is computed without a driver. Unmatched events
     * are still echoed back but not stored. The returned timestamp follows the same earliest-of
     * rule as the delete case, and no transfer is queued for an empty list.
     */
    public static long adjustDutyStatusToUnidentifiedAllPermission(HOSTransfer hosTransfer, TransferEventType4 eventsTransfer, Driver driver) {
        long timestamp = 0;
        try {
            List<Event> respList = new ArrayList<>();
            List<Event> events = eventsTransfer.getEventList();

            if (events != null && events.size() > 0) {
                timestamp = events.get(0).getTimestamp();

                for (Event item : events) {
                    String dataCheckValue = Utils.CalculateDataCheckValue(item, null);
                    item.setDataCheckValue(dataCheckValue);
                    respList.add(item);
                    Event toEdit = GetEventByHosEventId(item.getHosEventReferenceId());
                    if (toEdit != null) {
                        if (timestamp > toEdit.getTimestamp()) timestamp = toEdit.getTimestamp();
                        item.setHosHeaderId(toEdit.getHosHeaderId());
                        HeaderBL.UpdateHeader(item);
                        EventBL.UpdateEvent(item);
                    }
                }

                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 editsTransfer = new TransferEventType4();
                editsTransfer.setEventList(respList);
                hosTransfer.setData((new Gson()).toJson(editsTransfer));
                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDutyStatusToUnidentifiedAllPermission: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return timestamp;
    }

    public static int adjustEditEventsForServerAllPermission(HOSTransfer hosTransfer, TransferEvent event, Driver driver) {
        boolean hasUpdate = false;
        try {
            Event transferEvent = event.getDriverEvent();
            if (transferEvent != null) {
                // The old copy is deleted before the edited event is added as a new row. The
                // result is 1 whenever a driver event is present, even if no prior event was
                // found.
                Event eventToEdit = EventBL.GetEventByHosEventId(transferEvent.getHosEventReferenceId());
                if (eventToEdit != null) {
                    EventBL.DeleteEventByHosHeaderId(eventToEdit.getHosHeaderId());
                }
                transferEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                String dataCheckValue = Utils.CalculateDataCheckValue(transferEvent, driver);
                transferEvent.setDataCheckValue(dataCheckValue);
                List<Event> respList = new ArrayList<>();
                EventBL.AddEvent(transferEvent);
                respList.add(transferEvent);
                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 eventsTransfer = new TransferEventType4();
                eventsTransfer.setEventList(respList);
                hosTransfer.setData((new Gson()).toJson(eventsTransfer));
                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                hasUpdate = true;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEditEventsForServerAllPermission: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return hasUpdate ? 1 : 0;
    }

    /**
     * Intermediate logs always get the reduced code. Engine events switch only from the
     * conventional on or off code, and other codes are left as they are.
     */
    public static void adjustEventCodeForReducedPrecision(Event item) {
        if (item.getEventType() == EventType.INTERMEDIATE_LOG.getCode()) {
            item.setEventCode(EventCode.INTERMEDIATE_REDUCED.getCode());
        }
        if (item.getEventType() == EventType.ENGINE_ON_OFF.getCode()) {
            if (item.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()) {
                item.setEventCode(EventCode.ENGINE_ON_REDUCED.getCode());
            }
            if (item.getEventCode() == EventCode.ENGINE_OFF_CONVENTIONAL.getCode()) {
                item.setEventCode(EventCode.ENGINE_OFF_REDUCED.getCode());
            }
        }
    }

    public static void adjustEventsEditForServer(Event item, Driver driver, int transferMotive) {
        try {
            // The lookup runs before the mobile id is overwritten, so it matches on the incoming
            // device id. The extra transfer data is applied on both the update and the insert
            // path.
            Event event = GetEventByFields(item.getEventType(), item.getTimestamp(), item.getHosDriverId(), item.getMobileId(), item.getEventSequenceId());

            setAdditionalDataForHOSTransfer(item, transferMotive);

            if (event != null) {
                item.setHosHeaderId(event.getHosHeaderId());
                HeaderBL.UpdateHeader(item);
                EventBL.UpdateEvent(item);
            } else {
                item.setMobileId(MySingleton.getInstance().getMobileId());
                EventBL.AddEvent(item);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(".EventBL.adjustEventsEditForServer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public static void adjustEventsForChangeCMV(List<Event> myEvents) {
        try {

            if (myEvents.size() > 0) {
                List<Event> allMyEvents = GetAllEventsByTimestamps(-1, myEvents.get(0).getTimestamp(), 0);

                for (Event myNew : myEvents) {
                    // Same match-and-remove scheme as the login merge. Here every event, whatever
                    // its type, is updated when matched and added otherwise.
                    Event oldTranferEvent = existEventInList(myNew, allMyEvents);
                    if (oldTranferEvent != null) {
                        myNew.setHosHeaderId(oldTranferEvent.getHosHeaderId());
                        HeaderBL.UpdateHeader(myNew);
                        EventBL.UpdateEvent(myNew);
                        allMyEvents.remove(oldTranferEvent);
                    } else {
                        EventBL.AddEvent(myNew);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForChangeCMV: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Same matching and insert rules as adjustEventsEditForServer.
     */
    public static void adjustEventsForServer(Event item, Driver driver, int transferMotive) {
        try {
            Event event = GetEventByFields(item.getEventType(), item.getTimestamp(), item.getHosDriverId(), item.getMobileId(), item.getEventSequenceId());

            setAdditionalDataForHOSTransfer(item, transferMotive);

            if (event != null) {
                item.setHosHeaderId(event.getHosHeaderId());
                HeaderBL.UpdateHeader(item);
                EventBL.UpdateEvent(item);
            } else {
                item.setMobileId(MySingleton.getInstance().getMobileId());
                EventBL.AddEvent(item);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForServer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Merges the events of a received type-4 transfer into local storage and re-queues the
     * transfer. Returns the earliest timestamp affected, or 0 when the received list is null or
     * empty.
     */
    public static long adjustUnidentifiedToDutyStatusAllPermission(HOSTransfer receivedTransfer, TransferEventType4 receivedData, Driver driver, Driver activeCodriver) {
        List<Event> locallyObtainedEvents=new ArrayList<>(); long longFirstEventTimeStamp=0;
        try{
            List<Event> receivedEvents = receivedData.getEventList();
            if (receivedEvents!=null && receivedEvents.size()>0) {
                Event firstReceivedEvent = receivedEvents.get(0);
                longFirstEventTimeStamp=firstReceivedEvent.getTimestamp();
                Event lastReceivedEvent = receivedEvents.get(receivedEvents.size() - 1);
                long longLastEventTimeStamp = lastReceivedEvent.getTimestamp();
                int intFirsEventDriverId = firstReceivedEvent.getHosDriverId();
                boolean unidenfierActive = false;
                Event lastActiveEvent = GetBefore(intFirsEventDriverId, longFirstEventTimeStamp);
                // An unidentified-driver period is in progress when the event just before the
                // batch is a "D" event whose origin is ASSUMED_FROM_UNIDENTIFIED_DRIVER. The loop
                // below also sets it when any stored event inside the batch's time span has that
                // origin.
                if (lastActiveEvent != null && "D".equals(lastActiveEvent.getNewDriverStatus()) && lastActiveEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                    unidenfierActive = true;
                }
                List<Event> automaticEvents = GetAllEventsByTimestamps(intFirsEventDriverId, longFirstEventTimeStamp, longLastEventTimeStamp);
                if (!unidenfierActive && automaticEvents != null && automaticEvents.size() > 0) {
                    for (Event event : automaticEvents) {
                        if (event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                            unidenfierActive = true;
                            break;
                        }
                    }
                }
                // Local events are replaced only when no unidentified period is involved. The
                // preceding event is disabled when the first received event repeats its status,
                // and every stored event in the batch's range is disabled before the received ones
                // are applied.
                if (!unidenfierActive) {
                    if (lastActiveEvent != null && firstReceivedEvent.getNewDriverStatus().equals(lastActiveEvent.getNewDriverStatus())) {
                        disableEvent(lastActiveEvent);
                    }
                    for (Event event : automaticEvents) {
                        disableEvent(event);
                    }
                }
                if (!unidenfierActive) {
                    for (Event event : receivedEvents) {
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                        locallyObtainedEvents.add(event);
                        // A received event that matches a stored event by HOS event reference id
                        // takes that event's header id, and the header and event are then updated
                        // in place. Unmatched events are only carried forward in the transfer.
                        Event eventByHosEventId = GetEventByHosEventId(event.getHosEventReferenceId());
                        if (eventByHosEventId != null) {

                            // Keeps the returned timestamp at the earliest point touched. For
                            // example, if the first received event is at 1000 and its stored match
                            // is at 900, the method returns 900.
                            if (longFirstEventTimeStamp>eventByHosEventId.getTimestamp())
                                longFirstEventTimeStamp=eventByHosEventId.getTimestamp();
                            event.setHosHeaderId(eventByHosEventId.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                        }
                    }
                } else {
                    // Inside an unidentified period, received events are kept as active,
                    // automatically recorded events with driver and co-driver id 0. Their check
                    // value is computed with no driver.
                    for (Event event : receivedEvents) {
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setHosDriverId(0);
                        event.setHosCoDriverId(0);
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                        locallyObtainedEvents.add(event);
                    }
                }
                // The transfer is marked completed and re-queued, carrying only the events handled
                // here, serialized with Gson as a TransferEventType4.
                if (locallyObtainedEvents.size() > 0) {
                    receivedTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferEventType4 = new TransferEventType4();
                    transferEventType4.setEventList(locallyObtainedEvents);
                    receivedTransfer.setData(new Gson().toJson(transferEventType4));
                    HOSTransferBL.AddHOSTransferToTransfer(receivedTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                }
            }
        }catch (Exception ex){
            // Errors are reported and logged, not rethrown. The caller still gets the timestamp
            // reached so far.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustUnidentifiedToDutyStatusAllPermission: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return longFirstEventTimeStamp;
    }

    /**
     * Replaces the driver's stored violations for this rule set from firstEventTimeStamp onward.
     * Duplicates are removed first. Each remaining violation is stored and queued only when
     * ValidateViolation accepts it against the driver's active events from that timestamp.
     */
    public static void adjustViolationsInServerFromViolationList(List<Violation> hosViolationList, long firstEventTimeStamp, int hosDriverId, int ruleSet) {
        try {
            // Deleting before adding keeps a rerun over the same period from leaving both the old
            // and the new violations.
            int deletedViolations=ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, firstEventTimeStamp, ruleSet);
            if (deletedViolations > 0){
                // The body records the cut-off timestamp and rule set used for the deletion.
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("timestamp", firstEventTimeStamp);
                jsonObject.put("ruleSet", ruleSet);
                Transfer transfer=new Transfer(); transfer.setData(jsonObject.toString()); transfer.setHosDriverId(hosDriverId); transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            }
            List<Event> involvedEvents=GetActiveEventsByTimestamp(hosDriverId, firstEventTimeStamp, 0);
            List<Violation> cleanedViolationList=ViolationBL.RemoveRepeatedViolations(hosViolationList);
            for (Violation violation : cleanedViolationList) {
                if (ValidateViolation(violation, involvedEvents)) {
                    // The local id from AddViolation is set before queuing, so the queued
                    // violation carries it.
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustViolationsInServerFromViolationList: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    /**
     * Builds an allowed-conditions event for activeDriver, which is required. remark must be
     * non-null. Returns null on any error.
     */
    public static Event buildAllowConditionEvent(int eventCode, int eventOrigin,
                                                 String status, String remark, long timestamp, Driver activeDriver, Driver activeCoDriver,
                                                 String locationSOurce, int parameter1, Event lastEvent) {
        Event event = null;
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            DriverAcum driverAcum=DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            MySingleton.getInstance().getHosAppClient();
            int clientId = activeDriver.getHosClientId();
            event = new Event();
            event.setMobileId(mobileId);
            // Adverse conditions add localized text to the remark, with ", " only when the remark
            // is non-empty. For example, "Late load" becomes "Late load, " followed by the text.
            if (activeDriver.getAdverseConditions() >= 1) {
                if (remark.length() > 0) {
                    remark = remark + ", ";
                }
                remark = remark + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            }
            event.setRemark(remark);
            event.setHosClientId(clientId);
            event.setHosDriverId(activeDriver.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId((activeCoDriver == null) ? 0 : activeCoDriver.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, locationSOurce);
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus(status);
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(parameter1);
            event.setHosRuleSetId(activeDriver.getRuleSet());
            event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            // The check value is computed before the exemption, indicators, sequence id and
            // additional data are set. Moving this line changes which values it sees.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            CheckDiagnosticForEvent(event, activeDriver, activeCoDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            // Additional data is set only when an accumulator is stored for the driver; otherwise
            // it is left unset.
            if (driverAcum!=null)
                event.setAdditionalData(GetAdditionalData(activeDriver, driverAcum, event, lastEvent));
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildAllowConditionEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a certification for the day starting at timeStamp (epoch seconds). Stored events in
     * that window get verifiedTime set to the current time. activeDriver is required: its id is
     * read for the event and the lookups.
     */
    public static Event buildCertificationsEvents(Driver activeDriver, Long timeStamp, List<Event> certifiedVersions) {
        Event event = null;
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            // Epoch seconds, matching the other event timestamps.
            long timeStampNow = System.currentTimeMillis() / 1000;
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            // The client id comes from the driver, otherwise from the app client, otherwise it
            // stays 0.
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setHosClientId(clientId);
            event.setTimestamp(timeStampNow);
            event.setHosDriverId(activeDriver.getHosDriverId());
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            event.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, false);
            event.setCity("");
            event.setState("");
            event.setLatitude("");
            event.setLongitude("");
            event.setDistanceLastCoordinates(0);
            event.setVehicleMiles(0);
            event.setElapsedEngineHours(0);
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CERT");
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            event.setEventType(EventType.CERTIFICATION.ordinal());
            event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            // Date takes milliseconds, so the seconds value is multiplied by 1000.
            // Calendar.add(DATE, 1) moves one calendar day in the default time zone, so across a
            // daylight-saving change the window is 23 or 25 hours, not 86400 seconds.
            Date tempDateFirstCertified = new Date(timeStamp*1000);
            Calendar calendar=Calendar.getInstance(); calendar.setTime(tempDateFirstCertified); calendar.add(Calendar.DATE, 1);
            List<Event> listEventsupposedToBeCertified = GetEventsForCertifiying(activeDriver.getHosDriverId(), tempDateFirstCertified.getTime()/1000, calendar.getTime().getTime()/1000);
            for(Event tempEvent:listEventsupposedToBeCertified){
                // Both ends are inclusive, so an event exactly at the start of the next day is
                // also marked as certified.
                if (timeStamp <= tempEvent.getTimestamp() && tempEvent.getTimestamp() <= calendar.getTimeInMillis()/1000) {
                    tempEvent.setVerifiedTime(event.getTimestamp());
                    UpdateEvent(tempEvent);
                }
            }
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            // The event code counts certifications already made for the same window, plus one. For
            // example, two earlier certifications give code 3.
            event.setEventCode(GetLastNCertification(activeDriver.getHosDriverId(), timeStamp, calendar.getTimeInMillis()/1000)+1);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            // This is set after the data check value is computed, so the certified day start is
            // not part of what that value was computed from. The event's own timestamp stays at
            // the current time.
            event.setVerifiedTime(timeStamp);
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCertificationsEvents: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a "CYC" event at startCycleTimeStamp, using the rule set passed in rather than the
     * driver's. With no active driver, the driver id is left unset and the exemption and
     * jurisdiction are skipped. Returns null on any error.
     */
    public static Event buildCycleEvent(int eventCode, int eventOrigin, String remark, long startCycleTimeStamp, int ruleSet, String loactionOrigin) {
        Event event = null;
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver driverCodriverr = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient=MySingleton.getInstance().getHosAppClient();
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(clientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(startCycleTimeStamp);
            event.setHosCoDriverId((driverCodriverr == null) ? 0 : driverCodriverr.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, loactionOrigin);
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CYC");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.CYCLE.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSet);
            // The jurisdiction and exemption are set after this, so they come after the check
            // value is computed.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null) {
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            }
            CheckDiagnosticForEvent(event, activeDriver, driverCodriverr);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a "DEF" event whose offDutyTimeDeferred holds offDutyHoursCalculated. With no active
     * driver, the rule set and jurisdiction are 0 and the driver id is left unset. Returns null on
     * any error.
     */
    public static Event buildDeferralEvent(int eventCode, int eventOrigin, String remark, long actionTimeStamp, int offDutyHoursCalculated) {
        Event event = null;
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver driverCodriverr = MySingleton.getInstance().getCoDriver();
            HosClient hosClient=MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(clientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(actionTimeStamp);
            event.setHosCoDriverId((driverCodriverr == null) ? 0 : driverCodriverr.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            // An empty location source is passed to SetLocationInfo.
            SetLocationInfo(event, mobileId, gpsLocation, "");
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
            event.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("DEF");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.DEFERRAL.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(offDutyHoursCalculated);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null) {
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            }
            CheckDiagnosticForEvent(event, activeDriver, driverCodriverr);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildDeferralEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds an exemption event with "EXE" as both the old and new status. Driver fields are
     * filled only when a driver is active. Returns null on any error.
     */
    public static Event buildExemptionEvent(int exemption, int eventOrigin, String remark, long exemptionTimeStamp, String locationOrigin) {
        Event event = null;
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver driverCodriverr = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient=MySingleton.getInstance().getHosAppClient();
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(clientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(exemptionTimeStamp);
            event.setHosCoDriverId((driverCodriverr == null) ? 0 : driverCodriverr.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, locationOrigin);
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("EXE");
            event.setNewDriverStatus("EXE");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.EXEMPTION.getCode());
            // Any exemption value of 1 or more gives code 1. Zero and negative values give 0.
            event.setEventCode((exemption < 1) ? 0 : 1);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            if (activeDriver != null) {
                event.setHosRuleSetId(activeDriver.getRuleSet());
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            }
            // The rule set, exemption and jurisdiction are set above, so they precede the check
            // value here.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildExemptionEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    

    /**
     * Builds an automatic intermediate log at the given time. drv1 may be null; its id, client and
     * rule set then fall back to 0 or the app client, and jurisdiction falls back to the last
     * known one. Returns null on any exception.
     */
    public static Event buildIntermediateLogEvent(Driver drv1, Driver drv2, long timestamp)
    {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildIntermediateLogEvent drv1: "+ new Gson().toJson(drv1) + " drv2: "+ new Gson().toJson(drv2) + " timestamp: "+ timestamp);
            Event event = new Event();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation =  Utils.GetGPSLocation();
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(drv1 != null ? drv1.getHosDriverId() : 0);
            int hosClientId = 0;

            //Check if there is a HOS_CLIENT_ID info
            if (drv1 != null) {
                hosClientId = drv1.getHosClientId();
            }  else {
               HosClient hos =  MySingleton.getInstance().getHosAppClient();
               if (hos != null)
                 hosClientId = hos.getHosClientId();
            }

            int jurisdictionCode;
            if (drv1 == null) {
                JurisdictionDataManager jurisdictionDataManager = JurisdictionDataManager.getInstance();
                Core.JurisdictionCoordinates lastJurisdiction = jurisdictionDataManager.getLastJurisdiction();
                // Code 1 is used when no jurisdiction has been recorded yet.
                jurisdictionCode = null != lastJurisdiction ? lastJurisdiction.getCode() : 1;
            } else {
                jurisdictionCode = drv1.getJurisdictionCode();
            }

            event.setMobileId(mobileId);
            event.setHosClientId(hosClientId);

            int driver1Id = 0;
            int driver2Id = 0;
            // A driver id is recorded only when the driver has no exemption (value below 1) or an
            // Ontario exemption. Other exempt drivers appear as 0.
            if (drv1 != null && (drv1.getExemption() < 1 || Utils.IsExemptionOntario(drv1.getExemption()))) {
                driver1Id = drv1.getHosDriverId();
            }
            if (drv2 != null && (drv2.getExemption() < 1 || Utils.IsExemptionOntario(drv2.getExemption()))) {
                driver2Id = drv2.getHosDriverId();
            }
            event.setHosDriverId(driver1Id);
            event.setHosCoDriverId(driver2Id);
            event.setTimestamp(timestamp);
            SetVehicleProfileInfo(event, true);
            event.setHosRuleSetId(drv1 != null ? drv1.getRuleSet() : 0);

            event.setJurisdictionCode(jurisdictionCode);
            SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), gpsLocation);
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());

            // With no odometer reading, a manual-odometer note goes into additional data.
            // GetAdditionalData below replaces it whenever a DriverAcum is found.
            if (event.getVehicleMiles() == 0){
                event.setAdditionalData(setManualOdometer(event, 1));
            }
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("MOV");
            event.setVerifiedTime(0);

            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            event.setEventType(EventType.INTERMEDIATE_LOG.ordinal());
            event.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());

            Event lastActiveDutyStatusChangeWithDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(drv1 != null ? drv1.getHosDriverId() : 0);

            double drivenMiles = 0;
            // Distance is measured from the driver's last active duty-status change. For example,
            // 5,210 minus 5,100 gives 110. It is 0 when the current reading is 0 or no such change
            // exists.
            if (lastActiveDutyStatusChangeWithDriver != null && event.getVehicleMiles() > 0) {
                drivenMiles = event.getVehicleMiles() - lastActiveDutyStatusChangeWithDriver.getVehicleMiles();
            }
            event.setDrivenMiles(drivenMiles);

            // Keep this after the fields CalculateDataCheckValue reads. Changing one of them
            // afterwards would leave the stored value out of step.
            String dataCheckValue = Utils.CalculateDataCheckValue(event, drv1);
            event.setDataCheckValue(dataCheckValue);
            if (drv1 != null)
                event.setExemption(Utils.isDriverUnderExemption(drv1));

            CheckDiagnosticForEvent(event, drv1, drv2);
            boolean isDiagnostic = IsDiagnostic(mobileId, event.getHosDriverId());
            boolean malFunction = IsMalFunction(mobileId);
            event.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
            event.setMalFunctionIndicator(malFunction ? 1 : 0);
            // Sequence ids are drawn per mobile id. Each builder takes a new one, so calling a
            // builder and then discarding its event still uses up an id.
            int eventSequenceId = EventBL.GetEventSequenceId(mobileId);
            event.setEventSequenceId(eventSequenceId);

            if (null != driverAcum) {
                String dataAdditional = GetAdditionalData(drv1, driverAcum, event, lastActiveDutyStatusChangeWithDriver);
                event.setAdditionalData(dataAdditional);
            }
            return  event;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildIntermediateLogEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a jurisdiction-change event from the app's active driver, co-driver and client. The
     * event code doubles as the jurisdiction code. Returns null on any exception.
     */
    public static Event buildJurisdictionEvent(int eventCode, int eventOrigin, String comment, long timestamp, int ruleSetId, String driverLocationDesc) {

        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver codriver = MySingleton.getInstance().getCoDriver();
            HosClient hos = MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();

            GPSLocation gpsLocation =  Utils.GetGPSLocation();
            VehicleProfile vehicleProfile =  MySingleton.getInstance().getVehicleProfile();
            int hosClientId = 0;

            //Check if there is a HOS_CLIENT_ID info
            if (activeDriver != null) {
                hosClientId = activeDriver.getHosClientId();
            }  else {
                if (hos != null)
                    hosClientId = hos.getHosClientId();
            }

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(comment);
            event.setHosClientId(hosClientId);
            // Without an active driver the driver id is left at its default.
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());

            SetVehicleProfileInfo(event, true);

            SetLocationInfo(event, mobileId, gpsLocation, driverLocationDesc);

            // Offset and visual miles are set only when a vehicle profile is loaded.
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }

            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("ZON");
            event.setVerifiedTime(0);

            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.JURISDICTION.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSetId);

            // The jurisdiction code is the event code itself, not the driver's stored code.
            event.setJurisdictionCode(eventCode);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null)
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));

            CheckDiagnosticForEvent(event, activeDriver, codriver);

            boolean isDiagnostic = IsDiagnostic(mobileId, event.getHosDriverId());
            boolean malFunction = IsMalFunction(mobileId);
            event.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
            event.setMalFunctionIndicator(malFunction ? 1 : 0);
            int eventSequenceId = GetEventSequenceId(mobileId);
            event.setEventSequenceId(eventSequenceId);

            return  event;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a duty-status event for the active driver, either copied from copyEvent or fresh. The
     * active driver must be non-null. A null copyEvent means a new driver entry; otherwise
     * identity, origin and odometer come from the copy.
     */
    public static Event buildNewEvent(Event copyEvent, Event eventBefore, long timestamp, String newDriverStatus, boolean restCurrentLocation, boolean fromOutPutFiles, String currentLocation, String comment)
    {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver codriver = MySingleton.getInstance().getCoDriver();
        // With no copy, the previous event is looked up by driver and timestamp. With a copy, the
        // caller's eventBefore is used as is and may be null.
        Event beforeEvent = copyEvent == null ? EventBL.GetBefore(driver.getHosDriverId(), timestamp) : eventBefore;
        Event newEvent = new Event();
        newEvent.setTimestamp(timestamp);
        newEvent.setNewDriverStatus(newDriverStatus);

        // "PS" and "ON-WT" are stored as "ON", with the sub-status kept in ClientData1 (2 and 1).
        // The next event copies it into ClientData0, so the sub-status travels forward.
        if (newDriverStatus.equals("PS"))
        {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(2);
        }else if (newDriverStatus.equals("ON-WT"))
        {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(1);
        }

        // This runs after the mapping above, so it sees "ON" and never "PS" or "ON-WT".
        SetTypeCodeToEvent(newEvent);

        if(beforeEvent != null){
            newEvent.setOldDriverStatus(beforeEvent.getNewDriverStatus());
            newEvent.setClientData0(beforeEvent.getClientData1());
        }else{
            // With no earlier event, the change is recorded as starting from "OFF".
            newEvent.setOldDriverStatus("OFF");
        }
        // The copied location is kept only if the copy has a non-empty city and the caller did not
        // ask to reset it. Otherwise city and state are cleared, the caller's text is used, and
        // latitude and longitude are set to "M".
        if(copyEvent != null && copyEvent.getCity().length()>0 && !restCurrentLocation){
            newEvent.setCity(copyEvent.getCity());
            newEvent.setState(copyEvent.getState());
            newEvent.setDriverLocationDesc(copyEvent.getDriverLocationDesc());
            newEvent.setLatitude(copyEvent.getLatitude());
            newEvent.setLongitude(copyEvent.getLongitude());
        }else{
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setDriverLocationDesc(currentLocation);
            newEvent.setLatitude("M");
            newEvent.setLongitude("M");
        }
        newEvent.setHosHeaderId(0);
        newEvent.setMobileId(MySingleton.getInstance().getMobileId());

        int eventSequenceId = EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId());
        newEvent.setEventSequenceId(eventSequenceId);
        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
        int isEventDrivingAutomatic;
        if (copyEvent != null)
        {
            // Origin rule: an automatic driving copy stays automatic. A copy from an edit
            // requested by another driver keeps that origin. Everything else, including new
            // entries, counts as entered by the driver.
            if (EventBL.isEventDrivingAutomatic(copyEvent))
            {
                isEventDrivingAutomatic = EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
            }
            else
            {
                if (copyEvent.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal())
                    isEventDrivingAutomatic = copyEvent.getEventOrigin();
                else
                    isEventDrivingAutomatic = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
            }
        }
        else
        {
            isEventDrivingAutomatic = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
        }

        newEvent.setEventOrigin(isEventDrivingAutomatic);
        newEvent.setType(Core.HeaderType.EVENT.ordinal());
        // Adverse conditions add a localized note to the remark. For example, "Fuel" becomes
        // "Fuel, " plus the note, and an empty remark becomes just the note.
        if (driver.getAdverseConditions() >= 1)
        {
            String adv = "";
            if (comment.length() > 0)
                adv += ", ";

            adv += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            comment += adv;
        }

        newEvent.setRemark(comment);

        if (copyEvent != null)
        {
            newEvent.setHosClientId(copyEvent.getHosClientId());
            newEvent.setHosDriverId(copyEvent.getHosDriverId());
            newEvent.setHosCoDriverId(copyEvent.getHosCoDriverId());
            newEvent.setHosRuleSetId(copyEvent.getHosRuleSetId());
            newEvent.setJurisdictionCode(copyEvent.getJurisdictionCode());
            newEvent.setHosEventReferenceId(copyEvent.getHosEventReferenceId());
            String additionalData = copyEvent.getAdditionalData();
            newEvent.setAdditionalData( additionalData );
        }
        else
        {
            newEvent.setHosClientId(driver.getHosClientId());
            newEvent.setHosDriverId(driver.getHosDriverId());
            newEvent.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
            newEvent.setHosRuleSetId(driver.getRuleSet());
            newEvent.setJurisdictionCode(driver.getJurisdictionCode());
            newEvent.setHosEventReferenceId(0);
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (null != driverAcum) {
                String dataAdditional = GetAdditionalData(driver, driverAcum, newEvent, beforeEvent);
                newEvent.setAdditionalData(dataAdditional);
            }
        }

        if(beforeEvent != null && copyEvent == null){

            SetVehicleProfileInfo(newEvent, beforeEvent);
        }else{
            SetVehicleProfileInfo(newEvent, false);
        }

        // Odometer and engine hours start at 0. They stay 0 when there is neither a usable copy
        // nor an earlier event.
        newEvent.setVehicleMiles(0);
        newEvent.setElapsedEngineHours(0);

        // Values from output files do not supply odometer, engine hours or accumulators. In that
        // case they come from the earlier event.
        if (copyEvent != null && !fromOutPutFiles) {
            newEvent.setVehicleMiles(copyEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(copyEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(copyEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(copyEvent.getElapsedEngineHours());
        }
        else if (beforeEvent != null)
        {
            newEvent.setVehicleMiles(beforeEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(beforeEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(beforeEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(beforeEvent.getElapsedEngineHours());

            // After a driving status, the newest intermediate log between the two timestamps holds
            // a later odometer than the driving event. The last element is taken as the most
            // recent, so the list is expected in ascending time order.
            if ("D".equals(beforeEvent.getNewDriverStatus())) {
                List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestamps(driver.getHosDriverId(), beforeEvent.getTimestamp(), newEvent.getTimestamp());
                if (null != intermediateEvents && intermediateEvents.size( ) > 0) {
                    Event lastIntermediateEvent = intermediateEvents.get(intermediateEvents.size( ) - 1);
                    newEvent.setVehicleMiles(lastIntermediateEvent.getVehicleMiles( ));
                    newEvent.setVisualVehicleMiles(lastIntermediateEvent.getVisualVehicleMiles( ));
                    newEvent.setOffsetVehicleMiles(lastIntermediateEvent.getOffsetVehicleMiles( ));
                    newEvent.setElapsedEngineHours(lastIntermediateEvent.getElapsedEngineHours( ));
                }
            }
        }

        String dataCheckValue = Utils.CalculateDataCheckValue(newEvent, driver);
        newEvent.setDataCheckValue(dataCheckValue);
        newEvent.setExemption(Utils.isDriverUnderExemption(driver));
        // Miles are only counted when the earlier status is a movement status: D, PU or YM.
        boolean addMiles =  beforeEvent == null ? false
                                : ("D".equals(beforeEvent.getNewDriverStatus()) ||
                                   "PU".equals(beforeEvent.getNewDriverStatus()) ||
                                   "YM".equals(beforeEvent.getNewDriverStatus()));
        // Both readings must be positive, so a missing odometer of 0 never produces a distance.
        // For example, 12,480 minus 12,350 gives 130 driven miles.
        if (newEvent.getVehicleMiles() > 0 &&  beforeEvent != null && beforeEvent.getVehicleMiles() > 0 && addMiles)
        {
            double drivenMiles = newEvent.getVehicleMiles() - beforeEvent.getVehicleMiles();
            newEvent.setDrivenMiles(drivenMiles);
        }

        if (copyEvent != null)
        {
            newEvent.setDiagnosticIndicator(copyEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(copyEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(copyEvent.getAdverseConditions());
        }
        else if (eventBefore != null)
        {
            newEvent.setDiagnosticIndicator(eventBefore.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(eventBefore.getMalFunctionIndicator());
            newEvent.setAdverseConditions(eventBefore.getAdverseConditions());
        }
        else
        {
            newEvent.setDiagnosticIndicator(0);
            newEvent.setMalFunctionIndicator(0);
        }

        // Duration and the duty and driving accumulators are only carried over from a copy that
        // did not come from output files. Otherwise they stay at the Event defaults.
        if (copyEvent != null && !fromOutPutFiles)
        {
            newEvent.setDurationTime(copyEvent.getDurationTime());
            newEvent.setOnDuty(copyEvent.getOnDuty());
            newEvent.setOnDuty24H(copyEvent.getOnDuty24H());
            newEvent.setOffDuty(copyEvent.getOffDuty());
            newEvent.setOffDuty24H(copyEvent.getOffDuty24H());
            newEvent.setOffAcum(copyEvent.getOffAcum());
            newEvent.setOffAcumUSA(copyEvent.getOffAcumUSA());
            newEvent.setOnAcum(copyEvent.getOnAcum());
            newEvent.setdAcum(copyEvent.getdAcum());
            newEvent.setResetType(copyEvent.getResetType());
            newEvent.setDriving(copyEvent.getDriving());
            newEvent.setDriving24H(copyEvent.getDriving24H());
            newEvent.setRightOffDuty(copyEvent.getRightOffDuty());
        }
        return  newEvent;
    }

    /**
     * Fills in drawEvent itself and returns it. The caller's object is changed, no copy is made.
     * The active driver must be non-null.
     */
    public static Event buildNewEventForDraw(Event drawEvent, Event lastEvent, String newStatus, String remark) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver codriver = MySingleton.getInstance().getCoDriver();

        // Without a last event, old status, location and vehicle info are left as drawEvent
        // already had them. Unlike buildNewEvent, there is no "OFF" default.
        if (lastEvent != null) {
            drawEvent.setOldDriverStatus(lastEvent.getNewDriverStatus());
            drawEvent.setClientData0(lastEvent.getClientData1());

            drawEvent.setCity(lastEvent.getCity());
            drawEvent.setState(lastEvent.getState());
            drawEvent.setDriverLocationDesc(lastEvent.getDriverLocationDesc());
            drawEvent.setLatitude(lastEvent.getLatitude());
            drawEvent.setLongitude(lastEvent.getLongitude());

            SetVehicleProfileInfo(drawEvent, lastEvent);
        }
        drawEvent.setHosHeaderId(0);
        drawEvent.setMobileId(MySingleton.getInstance().getMobileId());

        int eventSequenceId = EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId());
        drawEvent.setEventSequenceId(eventSequenceId);

        drawEvent.setEventStatus(EventStatus.ACTIVE.ordinal());

        // The origin depends only on whether drawEvent itself is automatic driving. Edits
        // requested by another driver are not kept here.
        int isEventDrivingAutomatic = isEventDrivingAutomatic(drawEvent) ? EventOrigin.AUTOMATICALLY_RECORDED.ordinal() : EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();

        drawEvent.setEventOrigin(isEventDrivingAutomatic);
        drawEvent.setType(Core.HeaderType.EVENT.ordinal());

        // An existing remark is left untouched, and the adverse-conditions note is added only when
        // the remark is filled in here.
        if (drawEvent.getRemark() == null || drawEvent.getRemark().length() == 0) {
            if (driver.getAdverseConditions() >= 1) {
                String adv = "";
                if (remark.length() > 0)
                    adv += ", ";

                adv += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
                remark += adv;
            }

            drawEvent.setRemark(remark);
        }

        drawEvent.setHosClientId(driver == null ? 0 : driver.getHosClientId());
        drawEvent.setHosDriverId(driver.getHosDriverId());
        drawEvent.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
        drawEvent.setHosRuleSetId(driver.getRuleSet());
        drawEvent.setJurisdictionCode(driver.getJurisdictionCode());
        drawEvent.setHosEventReferenceId(0);

        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (null != driverAcum) {
            String dataAdditional = GetAdditionalData(driver, driverAcum, drawEvent, lastEvent);
            drawEvent.setAdditionalData(dataAdditional);
        }

        // Odometer and engine hours stay 0 unless a last event supplies them.
        drawEvent.setVehicleMiles(0);
        drawEvent.setElapsedEngineHours(0);


        if (lastEvent != null) {
            drawEvent.setVehicleMiles(lastEvent.getVehicleMiles());
            drawEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
            drawEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
            drawEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());

            // As in buildNewEvent, a driving last event takes its odometer from the newest
            // intermediate log up to drawEvent's timestamp.
            if ("D".equals(lastEvent.getNewDriverStatus())) {
                List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestamps(driver.getHosDriverId(), lastEvent.getTimestamp(), drawEvent.getTimestamp());
                if (null != intermediateEvents && intermediateEvents.size( ) > 0) {
                    Event lastIntermediateEvent = intermediateEvents.get(intermediateEvents.size( ) - 1);
                    drawEvent.setVehicleMiles(lastIntermediateEvent.getVehicleMiles( ));
                    drawEvent.setVisualVehicleMiles(lastIntermediateEvent.getVisualVehicleMiles( ));
                    drawEvent.setOffsetVehicleMiles(lastIntermediateEvent.getOffsetVehicleMiles( ));
                    drawEvent.setElapsedEngineHours(lastIntermediateEvent.getElapsedEngineHours( ));
                }
            }
        }

        String dataCheckValue = Utils.CalculateDataCheckValue(drawEvent, driver);
        drawEvent.setDataCheckValue(dataCheckValue);
        drawEvent.setExemption(Utils.isDriverUnderExemption(driver));

        boolean addMiles =  lastEvent == null ? false : ("D".equals(lastEvent.getNewDriverStatus())
                                                      || "PU".equals(lastEvent.getNewDriverStatus()) ||
                                                        "YM".equals(lastEvent.getNewDriverStatus()));

        // Driven miles are added only when the last event was a driving status.
        if (drawEvent.getVehicleMiles() > 0 &&  lastEvent != null && lastEvent.getVehicleMiles() > 0 && addMiles)
        {
            double drivenMiles = drawEvent.getVehicleMiles() - lastEvent.getVehicleMiles();
            drawEvent.setDrivenMiles(drivenMiles);
        }

        if (lastEvent != null){
            drawEvent.setDiagnosticIndicator(lastEvent.getDiagnosticIndicator());
            drawEvent.setMalFunctionIndicator(lastEvent.getMalFunctionIndicator());
            drawEvent.setAdverseConditions(lastEvent.getAdverseConditions());
        }else {
            drawEvent.setDiagnosticIndicator(0);
            drawEvent.setMalFunctionIndicator(0);
        }

        return  drawEvent;
    }

    /**
     * Logic of Event
     */
    /**
     * Builds and stores an automatic ON duty-status change after driving, then may ask the UI to
     * show the shipment delivery pop-up. The method is synchronized, so two automatic ON builds
     * never run at once. Every exception is caught and logged here rather than passed to the
     * caller.
     */
    public synchronized static void buildOnDutyAutomatic(Driver currentDriver, Driver coDriver, Event lastDuty, int eventOrigin, EventInformation eventInfo) {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic driver: " + (currentDriver == null ? "null" : new Gson().toJson(currentDriver)) + " coDriver: " + (coDriver == null ? "null" : new Gson().toJson(coDriver)) + " lastDuty: " + (lastDuty == null ? "null" : new Gson().toJson(lastDuty)) + " MySingleton.getInstance().isFlagCreateOnDutyAutomatic(): " + MySingleton.getInstance().isFlagCreateOnDutyAutomatic());
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic MySingleton.getInstance().isFlagCreateOnDutyAutomatic() is true");
            // The flag is cleared while the event is built and set back to true after the
            // try/catch block.
            MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
            String mobileId = MySingleton.getInstance().getMobileId();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            // The client id comes from the driver, then from the app client, and is 0 when neither
            // exists.
            int driverHosClientId = currentDriver != null ? currentDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);
            // Jurisdiction defaults to 1 when there is no driver and no last known jurisdiction.
            int driverJurisdiction = 1;
            if (currentDriver == null) {
                Core.JurisdictionCoordinates currentJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                driverJurisdiction = currentJurisdiction != null ? currentJurisdiction.getCode() : 1;
            } else {
                driverJurisdiction = currentDriver.getJurisdictionCode();
            }
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic vehicleProfile: " + new Gson().toJson(vehicleProfile));
            // No event is built without a vehicle profile and a previous duty status. The shipment
            // pop-up check below still runs in that case.
            if (vehicleProfile != null && lastDuty != null) {
                double lastIdleKnownMiles = 0;
                double lastIdleKnownEngineHours = 0;
                long lastIdleKnownTimestamp = 0;
                Event eventChange = new Event();

                eventChange.setMobileId(mobileId);
                eventChange.setHosClientId(driverHosClientId);

                long currentTimeInSeconds = System.currentTimeMillis() / 1000;

                MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                if (movementProcess!=null) {
                    // A recorded first stop is preferred over the last idle location. Both
                    // timestamps are in milliseconds and are divided by 1000 to compare with event
                    // timestamps in seconds.
                    if (movementProcess.getFirstStopped() != null && movementProcess.getFirstStopped().getTimestamp() > 0) {
                        lastIdleKnownTimestamp = movementProcess.getFirstStopped().getTimestamp() / 1000;
                        lastIdleKnownMiles = movementProcess.getFirstStopped().getOdometer();
                        lastIdleKnownEngineHours = movementProcess.getFirstStopped().getEngineHours();
                    } else if (movementProcess.getLastIdleKnownLocation() != null && movementProcess.getLastIdleKnownTimestamp() > 0) {
                        lastIdleKnownTimestamp = movementProcess.getLastIdleKnownTimestamp() / 1000;
                        lastIdleKnownMiles = movementProcess.getLastIdleOdometer();
                        lastIdleKnownEngineHours = movementProcess.getLastIdleEngineHours();
                    }
                }

                // When backdating is enabled, the ON event may take the moment the vehicle stopped
                // instead of now.
                if(shouldAutomaticOnDutyTimestampBeInThePast()) {
                    //If the last idle timestamp is between the last duty and now, use it, else use the current time
                    if (lastIdleKnownTimestamp < lastDuty.getTimestamp() || lastIdleKnownTimestamp > currentTimeInSeconds) {
                        eventChange.setTimestamp(currentTimeInSeconds);
                    } else {
                        eventChange.setTimestamp(lastIdleKnownTimestamp);
                    }
                } else {
                    eventChange.setTimestamp(currentTimeInSeconds);
                }

                // currentDriver is null for an unidentified drive: driver id, rule set and home
                // base are then 0, as in buildToDrivingAutomatic.
                int currentDriverId = currentDriver != null ? currentDriver.getHosDriverId() : 0;
                int currentCoDriverId = 0;
                if(coDriver != null) {
                    currentCoDriverId = coDriver.getHosDriverId();
                }
                eventChange.setHosDriverId(currentDriverId);
                eventChange.setHosCoDriverId(currentCoDriverId);
                // Vehicle profile data is set before the location, and both are set before the
                // odometer and engine hours below.
                SetVehicleProfileInfo(eventChange, true);
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                SetLocationInfoAutomatic(eventChange, mobileId, gpsLocation);
                eventChange.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());

                double odometer = Utils.GetLastReadOdometer();
                //If odometer is 0, fall back to the last idle odometer
                if ((odometer) == 0) {
                    eventChange.setVehicleMiles(lastIdleKnownMiles);
                    if(lastIdleKnownMiles == 0){
                        String commentOdometer = setManualOdometer(eventChange, 1);
                        eventChange.setAdditionalData(commentOdometer);
                    }
                } else {
                    eventChange.setVehicleMiles(odometer);
                }

                double engineHours = Utils.GetElapsedEngineHours();
                //If engine hours is 0, fall back to the last idle engine hours
                if ((engineHours) != 0) {
                    eventChange.setElapsedEngineHours(engineHours);
                } else {
                    eventChange.setElapsedEngineHours(lastIdleKnownEngineHours);
                }


                // Status, timing and codes must all be set before the data check value is
                // calculated below.
                eventChange.setType(Core.HeaderType.EVENT.ordinal());
                ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic About to setNewDriverStatus to ON");

                eventChange.setOldDriverStatus(lastDuty.getNewDriverStatus());
                eventChange.setNewDriverStatus("ON");

                eventChange.setVerifiedTime(0);
                eventChange.setClientData0(0);
                eventChange.setClientData1(0);
                eventChange.setHosRuleSetId(currentDriver == null ? 0 : currentDriver.getRuleSet());
                eventChange.setJurisdictionCode(driverJurisdiction);
                eventChange.setEventStatus(EventStatus.ACTIVE.ordinal());
                eventChange.setEventOrigin(eventOrigin);
                eventChange.setEventType(EventType.DUTY_STATUS.ordinal());
                eventChange.setEventCode(4);
                // Duration is in hours. For example, an idle time 5400 s after the last duty gives
                // 1.5.
                eventChange.setDurationTime((lastIdleKnownTimestamp - lastDuty.getTimestamp()) / 3600.0);
                eventChange.setDrivenMiles(0);
                // Driven miles stay 0 unless both odometers are positive and the reading
                // increased. For example, 1200 then 1250 gives 50.
                if (eventChange.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0 && eventChange.getVehicleMiles()>lastDuty.getVehicleMiles()) {
                    eventChange.setDrivenMiles(eventChange.getVehicleMiles() - lastDuty.getVehicleMiles());
                }

                // The check value is calculated from the fields set so far. Exemption, home base,
                // indicators, sequence id and remark are set after this call.
                eventChange.setDataCheckValue(Utils.CalculateDataCheckValue(eventChange, currentDriver));
                eventChange.setExemption(Utils.isDriverUnderExemption(currentDriver));

                eventChange.setHOSHomeBaseId(currentDriver == null ? 0 : currentDriver.getHomeBase().getHomeBaseId());

                //If it is Diagnostic the event is marked as diagnostic
                CheckDiagnosticForEvent(eventChange, currentDriver, coDriver);
                eventChange.setDiagnosticIndicator(IsDiagnostic(mobileId, eventChange.getHosDriverId()) ? 1 : 0);
                //If it is MalFunction the event is marked as MalFunction
                eventChange.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
                //Get new Event Sequence id
                eventChange.setEventSequenceId(GetEventSequenceId(eventChange.getMobileId()));
                // The adverse-conditions remark is added when getAdverseConditions() is 1 or more.
                eventChange.setRemark(currentDriver != null && currentDriver.getAdverseConditions()>=1? "" + (MyApplication.GetAppContext().getString(R.string.text_adverse_conditions)) : "");

                // With a driver id, the event goes through UpdateValuesForDutyStatusChange and the
                // dashboard transfer. With id 0, it is stored with AddEvent and queued for
                // transfer only when AddEvent returns a positive id.
                if (eventChange.getHosDriverId() != 0) {
                    DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());

                    if (currentDriverAcum != null) {
                        String comments = GetAdditionalData(currentDriver, currentDriverAcum, eventChange, lastDuty);
                        eventChange.setAdditionalData(comments);
                    }

                    // When eventInfo is null, the transfer motive defaults to ADD_EVENT.
                    DriverAcum currentDriverAcumUpdated = EventManagerUtil.UpdateValuesForDutyStatusChange(eventChange, lastDuty, currentDriver, new ArrayList<>(), eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive(), eventInfo);

                    ScheduleBL.UpdateChangeStatusSchedule(eventChange, currentDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentDriver.getRuleSet(),eventChange.getAdverseConditions()));

                    // The returned DriverAcum is used without a null check.
                    Dashboard dashboard = new Dashboard(currentDriver.getHosDriverId(), currentDriverAcumUpdated.getOnShiftAcum(), currentDriverAcumUpdated.getDrvShiftAcum(), currentDriverAcumUpdated.getOnCycleAcum(), currentDriverAcumUpdated.getLastBreakTimestamp(), "ON", eventChange.getTimestamp(), gpsLocation.getCity() + "," + gpsLocation.getState(),currentDriver);
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(currentDriverAcumUpdated, dashboard);

                } else {
                    int eventHosId = AddEvent(eventChange);
                    if (eventHosId > 0) {
                        AddEventToTransfer(eventChange, eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive());
                    }
                }
                // Clears the movement state whose stop data supplied the idle timestamp, odometer
                // and engine hours above.
                MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                AlarmService.lockedDriver = null;

                refreshPrincipalView(currentDriverId, "ON");
                // Any pending intermediate-log schedules are removed once the driver is ON.
                List<Schedule> scList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                if (scList != null && scList.size() > 0) {
                    for (Schedule schedule : scList) {
                        ScheduleBL.DeleteSchedule(schedule.getId());
                    }
                }
            }


            // The shipment pop-up check runs for the active driver, who may differ from
            // currentDriver.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Event lastDutyChange = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            List<Shipment> shipmentList = ShipmentBL.GetShipments(driver.getHosDriverId(),"DESC");

            // Stream.anyMatch needs API 24 (N). Older devices use the equivalent loop below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                boolean isPositionShipment = false;
                for (Shipment shipment : shipmentList) {
                    if ("Position".equals(shipment.getShipmentDeliveryStatus())) {
                        isPositionShipment = true;
                        break;
                    }
                }
                // Without a shipment in status "Position", no pop-up is sent.
                if (!isPositionShipment) {
                    return;
                }

            } else {
                if (!shipmentList.stream().anyMatch(shipment -> "Position".equals(shipment.getShipmentDeliveryStatus()))) {
                    return;
                }

            }

            String oldDriverStatus = lastDuty.getOldDriverStatus();
            String newDriverStatus = lastDutyChange.getNewDriverStatus();

            if (newDriverStatus == null) {
                return;
            }
            // The pop-up is sent only when lastDuty was D and the latest active status is OFF or
            // ON.
            if (!lastDuty.getNewDriverStatus().equals("D")) {
                return;
            }
            if (newDriverStatus.equals("OFF") || newDriverStatus.equals("ON")) {
                Intent broadcastIntent = new Intent("SHIPMENT_DELIVERY_POP_UP");
                // setPackage limits the broadcast to receivers in this app.
                broadcastIntent.setPackage(MyApplication.GetAppContext().getPackageName());
                MyApplication.GetAppContext().sendBroadcast(broadcastIntent);

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildOnDutyAutomatic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
    }

    /**
     * Returns the absolute gap between the on-duty and driving event timestamps. Returns 0 when
     * either event or timestamp is missing, or when anything else throws.
     */
    private static long calculateLogTimeDifference(UnidentifiedLog unidentifiedLog) {
        try {
            Long onDutyEventTimestamp = unidentifiedLog.getOnDutyEvent().getTimestamp();
            Long drivingEventTimestamp = unidentifiedLog.getDrivingEvent().getTimestamp();
            return Math.abs(onDutyEventTimestamp - drivingEventTimestamp);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Builds an automatic D (driving) status change unless the driver is already driving. If the
     * driver is already driving, it only schedules an intermediate log while the vehicle moves.
     * Exceptions are caught and logged.
     */
    public static void buildToDrivingAutomatic(Driver currentDriver, Driver coDriver, Event currentActiveDutyStatus, int eventOrigin, EventInformation eventInfo) {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildToDrivingAutomatic driver: " + new Gson().toJson(currentDriver) + " coDriver: " + new Gson().toJson(coDriver) + " lastDuty: " + new Gson().toJson(currentActiveDutyStatus) + " eventOrigin: " + eventOrigin + " eventInformation: " + new Gson().toJson(eventInfo) + " " + MySingleton.getInstance().isFlagCreateDrivingAutomatic());
            Event currentDuty = GetLastActiveDutyStatus(currentDriver, true);

            // The flag blocks concurrent builds. It is set back to true after the try/catch,
            // including after a caught exception, whether or not it was true on entry.
            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic()) {
                if (!"D".equals(GetNewDutyStatus(currentDuty))) {
                    ApolloLogger.getInstance().d("EventBL", "In if part - currentDuty: " + new Gson().toJson(currentDuty));
                    MySingleton.getInstance().setFlagCreateDrivingAutomatic(false);
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverHosClientId = currentDriver != null ? currentDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);
                    int driverJurisdiction = 1;
                    if (currentDriver == null) {
                        Core.JurisdictionCoordinates currentJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                        driverJurisdiction = currentJurisdiction != null ? currentJurisdiction.getCode() : 1;
                    } else {
                        driverJurisdiction = currentDriver.getJurisdictionCode();
                    }

                    if (vehicleProfile != null) {
                        String mobileId = MySingleton.getInstance().getMobileId();
                        Event eventChange = new Event();
                        eventChange.setMobileId(mobileId);
                        eventChange.setHosClientId(driverHosClientId);

                        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
                        eventChange.setTimestamp(currentTimeInSeconds);

                        // currentDriver may be null here (unidentified driving). In that case
                        // driver id, rule set and home base are all 0.
                        int currentDriverId = currentDriver != null ? currentDriver.getHosDriverId() : 0;
                        int currentCoDriverId = coDriver != null ? coDriver.getHosDriverId() : 0;
                        eventChange.setHosDriverId(currentDriverId);
                        eventChange.setHosCoDriverId(currentCoDriverId);
                        eventChange.setHosRuleSetId(currentDriver == null ? 0 : currentDriver.getRuleSet());
                        eventChange.setJurisdictionCode(driverJurisdiction);

                        SetVehicleProfileInfo(eventChange, true);
                        GPSLocation gpsLocation = Utils.GetGPSLocation();
                        SetLocationInfoAutomatic(eventChange, mobileId, gpsLocation);
                        eventChange.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                        eventChange.setVehicleMiles(Utils.GetLastReadOdometer());
                        //If odometer is 0, the odometer is marked as manual
                        if ((eventChange.getVehicleMiles()) == 0) {
                            String commentOdometer = setManualOdometer(eventChange, 1);
                            eventChange.setAdditionalData(commentOdometer);
                        }
                        eventChange.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                        eventChange.setType(Core.HeaderType.EVENT.ordinal());

                        // Without a previous active status, the change is recorded as coming from
                        // OFF.
                        eventChange.setOldDriverStatus(currentActiveDutyStatus == null ? "OFF" : currentActiveDutyStatus.getNewDriverStatus());
                        eventChange.setNewDriverStatus("D");

                        ApolloLogger.getInstance().d("EventBL", "Set the driver status to D");

                        eventChange.setVerifiedTime(0);
                        // clientData1 of the previous status is carried into clientData0 of the
                        // new event.
                        eventChange.setClientData0(currentDriver == null || currentActiveDutyStatus == null ? 0 : currentActiveDutyStatus.getClientData1());
                        eventChange.setClientData1(0);
                        eventChange.setEventStatus(EventStatus.ACTIVE.ordinal());
                        eventChange.setEventOrigin(eventOrigin);
                        eventChange.setEventType(EventType.DUTY_STATUS.ordinal());
                        eventChange.setEventCode(3);
                        eventChange.setDrivenMiles(0);

                        // The check value is calculated before exemption, home base, indicators,
                        // sequence id and remark are set.
                        eventChange.setDataCheckValue(Utils.CalculateDataCheckValue(eventChange, currentDriver));
                        eventChange.setExemption(Utils.isDriverUnderExemption(currentDriver));

                        eventChange.setHOSHomeBaseId(currentDriver == null ? 0 : currentDriver.getHomeBase().getHomeBaseId());

                        //If it is Diagnostic the event is marked as diagnostic
                        CheckDiagnosticForEvent(eventChange, currentDriver, coDriver);
                        //Get new Event Sequence id
                        eventChange.setEventSequenceId(GetEventSequenceId(eventChange.getMobileId()));
                        eventChange.setDiagnosticIndicator(IsDiagnostic(mobileId, eventChange.getHosDriverId()) ? 1 : 0);
                        //If it is MalFunction the event is marked as MalFunction
                        eventChange.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
                        eventChange.setRemark(currentDriver != null && currentDriver.getAdverseConditions()>=1? "" + (MyApplication.GetAppContext().getString(R.string.text_adverse_conditions)) : "");

                        DriverAcum currentDriverAcumUpdated = null;
                        // With a known driver, the event goes through the accumulator update.
                        // Without one, it is stored directly as an unidentified event.
                        if (currentDriver != null && eventChange.getHosDriverId() != 0) {
                            DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());

                            if (currentDriverAcum != null) {
                                String comments = GetAdditionalData(currentDriver, currentDriverAcum, eventChange, currentActiveDutyStatus);
                                eventChange.setAdditionalData(comments);
                            }

                            currentDriverAcumUpdated = EventManagerUtil.UpdateValuesForDutyStatusChange(eventChange, currentActiveDutyStatus, currentDriver, new ArrayList<>(), eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive(), eventInfo);
                            ScheduleBL.UpdateChangeStatusSchedule(eventChange, currentDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentDriver.getRuleSet(), eventChange.getAdverseConditions()));
                            String status = GetNewDutyStatus(eventChange);
                            Dashboard dashboard = new Dashboard(currentDriver.getHosDriverId(), currentDriverAcumUpdated.getOnShiftAcum(), currentDriverAcumUpdated.getDrvShiftAcum(), currentDriverAcumUpdated.getOnCycleAcum(), currentDriverAcumUpdated.getLastBreakTimestamp(), status, eventChange.getTimestamp(), eventChange.getLocation(), currentDriver);
                            
                            // Next break is due eight hours after the last break
                            dashboard.setNext30Break(currentDriverAcumUpdated.getLastBreakTimestamp() + 28800L);
                            
                            // The cycle start is recalculated when there is no previous status,
                            // the previous status has header id 0, or its reset type is 2.
                            if ((currentActiveDutyStatus == null) || (currentActiveDutyStatus != null && currentActiveDutyStatus.getHosHeaderId() == 0) || (currentActiveDutyStatus != null && currentActiveDutyStatus.getResetType() == 2)) {
                                DriverBL.SetCycleStartTimestampByStarting24hTime(currentDriver, currentDriverAcumUpdated, eventChange.getTimestamp());
                            }

                            DriverAcumBL.AddDriverAcumDashboardToTransfer(currentDriverAcumUpdated, dashboard);

                            // Records the current time as this driver's last driving time.
                            DriverCMV currentDriverCMV = new DriverCMV();

                            currentDriverCMV.setFirstName(currentDriver.getFirstName());
                            currentDriverCMV.setLastName(currentDriver.getLastName());
                            currentDriverCMV.setHosDriverId(currentDriver.getHosDriverId());
                            currentDriverCMV.setLastDrivingTime(currentTimeInSeconds);
                            DriverCMVBL.AddDriver(currentDriverCMV);

                        } else {
                            int eventHosId = AddEvent(eventChange);
                            if (eventHosId > 0) {
                                AddEventToTransfer(eventChange, eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive());
                            }
                            // Unidentified-driving diagnostic schedules are toggled. If any exist,
                            // all are deleted. Otherwise one is added starting now.
                            List<Schedule> unidentifiedDriversSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal());
                            if (unidentifiedDriversSchedules != null && unidentifiedDriversSchedules.size() > 0) {
                                for (Schedule item : unidentifiedDriversSchedules) {
                                    ScheduleBL.DeleteSchedule(item.getId());
                                }
                            } else {

                                Schedule currentSchedule = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, currentTimeInSeconds, 0, "", "");
                                ScheduleBL.AddSchedule(currentSchedule);
                            }
                            // Pending intermediate-log schedules are removed for unidentified
                            // driving.
                            List<Schedule> intermediateLogSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (intermediateLogSchedules != null && intermediateLogSchedules.size() > 0) {
                                for (Schedule item : intermediateLogSchedules) {
                                    ScheduleBL.DeleteSchedule(item.getId());
                                }
                            }
                        }
                        //If the ECM is connected and the vehicle is moving, schedule an intermediate log one hour ahead
                        ApolloLogger.getInstance().d("EventBL","Trying to set INT/MOV log schedule. Performing mandatory checks.");
                        // Existing intermediate-log schedules are deleted first, so only the new
                        // one remains. For example, built at 1000 s, it triggers at 4600 s.
                        if(ECMDataManager.getInstance().isECMConnected() && (BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION)) {
                            List<Schedule> scList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (scList != null && !scList.isEmpty()) {
                                for (Schedule schedule : scList) {
                                    ApolloLogger.getInstance().d("EventBL","Deleting the existing scheduler for INT events and scheduling a new one.");
                                    //If the schedule exists, delete it
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }
                            Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                    currentDriver == null ? 0 : currentDriver.getHosDriverId()
                                    , currentTimeInSeconds + (60 * 60) /* Trigger event exactly after an hour of this trigger */
                                    , currentTimeInSeconds
                                    , "", "");
                            ScheduleBL.AddSchedule(schedule);
                            ApolloLogger.getInstance().d("EventBL","Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                        }
                        // Movement state is reset after every new D event, with or without a
                        // driver.
                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                        AlarmService.lockedDriver = null;
                        if (currentDriver != null) {
                            refreshPrincipalView(currentDriver.getHosDriverId(), "D");
                        }

                        // The DVIR check also receives currentDriverAcumUpdated. That value is
                        // always non-null here because currentDriver is non-null.
                        if (currentDriver != null) {
                            // check all DVIR forms for this
                            HOSNotificationBL.ValidateDrivingDVIRNotification(currentDriver, eventChange, currentDriverAcumUpdated, vehicleProfile);
                        }
                    }
                } else {
                    // The driver is already driving, so no event is created. Only the
                    // intermediate-log schedule may be added.
                    ApolloLogger.getInstance().d("EventBL", "In else part - currentDuty: " + new Gson().toJson(currentDuty));
                    ApolloLogger.getInstance().d("EventBL","Trying to set INT/MOV log schedule. Performing mandatory checks.");
                    if(ECMDataManager.getInstance().isECMConnected() && (BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION)) {
                        //Current Time in seconds
                        long currentMillis = System.currentTimeMillis();
                        long currentTimeInSeconds = currentMillis / 1000;
                        Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                currentDriver == null ? 0 : currentDriver.getHosDriverId()
                                , currentTimeInSeconds + (60 * 60) /* Trigger event exactly after an hour of this trigger */
                                , currentTimeInSeconds
                                , "", "");
                        ScheduleBL.AddSchedule(schedule);
                        ApolloLogger.getInstance().d("EventBL","Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                    }

                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildToDrivingAutomatic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        MySingleton.getInstance().setFlagCreateDrivingAutomatic(true);
    }

    /**
     * Static rules for event removal and for recording the data-transfer and missing-data diagnostic
     * and malfunction events.
     */
    /**
     * Decides whether an event may be removed, given its neighbours. The answer starts as true and
     * each rule below can only turn it to false. When isAllFleetillaConfig is set, only the
     * all-permission flavor gets true.
     */
    public static boolean canRemoveEvent(Event event, Event previousEvent, Event nextEvent) {
        boolean canRemove = true;
        Boolean currentDriverEventAutomatic= false;
        try {
            boolean allowToUserAllPermission = Utils.isFlavorAllowToUseAllPermission();
            boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
            // This runs before the permission shortcut. So isEventDrivingAutomatic is called on
            // the previous event even when the result is not used.
            currentDriverEventAutomatic = isEventDrivingAutomatic(previousEvent);
            // The all-permission flavor skips every rule below, including the driving and
            // configuration checks.
            if (allowToUserAllPermission) {
                return canRemove;
            }

            if (event != null) {
                String currentStatus = GetNewDutyStatus(event);
                // Driving events are never removable under this configuration, whatever their
                // neighbours.
                if (isAllFleetillaConfig && "D".equals(currentStatus)) {
                    return false;
                }

                if (nextEvent != null) {
                    String previousEventStatusToo;
                    String nextEventDutyStatus;

                        previousEventStatusToo = GetNewDutyStatus(previousEvent);
                        nextEventDutyStatus = GetNewDutyStatus(nextEvent);

                    // Keeps an ON-WT event and an ON event that sit next to each other as a pair.
                    // Removing either one is refused, whichever side is checked from.
                    if (("ON-WT".equals(currentStatus) && "ON".equals(nextEventDutyStatus))
                            || ("ON".equals(currentStatus) && "ON-WT".equals(previousEventStatusToo))) {
                        return false;
                    }
                    boolean currentEventIsDriving = "D".equals(currentStatus);
                    boolean currentEventIsPersonal = "PU".equals(currentStatus);

                    // An automatic or engine-sync record of the same status follows
                    if (currentEventIsDriving) {
                        // A driving event cannot be removed when the next event is also driving
                        // and has origin 1 or 4. The personal-use branch below applies the same
                        // test with the same two origin codes.
                        if ("D".equals(GetNewDutyStatus(nextEvent))) {
                            if (nextEvent.getEventOrigin() == 1
                                    || nextEvent.getEventOrigin() == 4) {
                                return false;
                            }
                        }
                    } else if (currentEventIsPersonal) {
                        if ("PU".equals(GetNewDutyStatus(nextEvent))) {
                            if (nextEvent.getEventOrigin() == 1
                                    || nextEvent.getEventOrigin() == 4) {
                                return false;
                            }
                        }
                    }

                }
            }

            // This blocks removal when the previous event is automatic driving. It applies even
            // when the next event is null.
            if (currentDriverEventAutomatic) {
                return false;
            }

            // Even an event that passed every rule above is refused under this configuration.
            if (isAllFleetillaConfig) {
                return false;
            }

        } catch (Exception e) {
            String error = "EventBL.canRemoveEvent: ";
            Utils.SendErrorToFirebaseCrashlytics(error, e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return canRemove;
    }


    /**
     * Tracks the data-transfer diagnostic as a pair of codes that alternate. Code 3 is written
     * when hasData is true and the last such diagnostic is code 4 or missing. Code 4 is written
     * when hasData is false and the last one is code 3. So the same code is never written twice in
     * a row. Nothing happens when there is no vehicle profile.
     */
    public static void checkDataTransferDiagnostic(long timestamp, boolean hasData) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            String mobilePhoneIMEI = null;

            if (vehicleProfile != null) {
                mobilePhoneIMEI = MySingleton.getInstance().getMobileId();
                int hosClientId = 0;
                Event lastEvent = null;
                Driver activeDriver = null;
                Driver coDriver = null;
                HosClient hosClient = null;
                double odometerReading = 0.0;
                double engineHours = 0.0;
                // The diagnostic code is wrapped in single quotes before the lookup. Every lookup
                // in this class does the same, so keep that form if the call changes.
                lastEvent = GetLastMalFunctionDiagnostic(
                        MySingleton.getInstance().getMobileId(),
                        "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (hasData) {
                    if (lastEvent == null || lastEvent.getEventCode() == 4) {
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                        hosClient = MySingleton.getInstance().getHosAppClient();
                        odometerReading = Utils.GetLastReadOdometer();
                        engineHours = Utils.GetElapsedEngineHours();
                        // The client id comes from the active driver, then from the app client,
                        // and stays 0 when both are absent. Driver, co-driver, rule set and
                        // jurisdiction likewise fall back to 0 with no driver.
                        if (activeDriver != null) {
                            hosClientId = activeDriver.getHosClientId();
                        } else if (hosClient != null) {
                            hosClientId = hosClient.getHosClientId();
                        }
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("dataTransferDataDiagnostic", true);
                        Event event = new Event();
                        event.setMobileId(mobilePhoneIMEI);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(odometerReading);
                        event.setElapsedEngineHours(engineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(3);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        event.setMalFunctionDiagnosticCode("4");
                        // The data check value is computed here from the fields set so far. The
                        // sequence id is assigned only after this line and after
                        // CheckDiagnosticForEvent.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        // Check diagnostic
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                        int result = AddEvent(event);
                        // The event is queued for transfer only when AddEvent reports a positive
                        // result. A failed insert is not queued.
                        if (result > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                } else {
                    // This clears the diagnostic only if code 3 is the latest one, so a repeated
                    // call with hasData false writes nothing.
                    if (lastEvent != null && lastEvent.getEventCode() == 3) {
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                        hosClient = MySingleton.getInstance().getHosAppClient();
                        odometerReading = Utils.GetLastReadOdometer();
                        engineHours = Utils.GetElapsedEngineHours();
                        if (activeDriver != null) {
                            hosClientId = activeDriver.getHosClientId();
                        } else if (hosClient != null) {
                            hosClientId = hosClient.getHosClientId();
                        }
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("dataTransferDataDiagnostic", false);
                        Event event = new Event();
                        event.setMobileId(mobilePhoneIMEI);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(odometerReading);
                        event.setElapsedEngineHours(engineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(4);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        event.setMalFunctionDiagnosticCode("4");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        // Check diagnostic
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                        int result = AddEvent(event);
                        if (result > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                }
                //Check compliance malfunction
                checkDataTransferMalfunction(timestamp);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Escalates a long-standing data-transfer diagnostic to a malfunction, and clears the
     * malfunction after the diagnostic has been cleared for a while. Both decisions read the
     * latest data-transfer diagnostic. Its code is either 3 or 4, so at most one of the two blocks
     * writes an event per call.
     */
    public static void checkDataTransferMalfunction(long timestamp) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            String mobilePhoneIMEI = null;
            if (vehicleProfile != null) {
                mobilePhoneIMEI = MySingleton.getInstance().getMobileId();
                int hosClientId = 0;
                Event lastEvent = null;
                Driver activeDriver = null;
                Driver coDriver = null;
                HosClient hosClient = null;
                double odometerReading = 0.0;
                double engineHours = 0.0;
                lastEvent = GetLastMalFunctionDiagnostic(
                        mobilePhoneIMEI, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                // With timestamps in seconds, as checkMissingDataDiagnostic stores them, 259200 is
                // 72 hours (3 × 86400). For example, a code 3 diagnostic at 1000 escalates from
                // timestamp 260200 on, inclusive.
                if (lastEvent != null
                        && lastEvent.getEventCode() == 3
                        && (timestamp - lastEvent.getTimestamp() >= 259200L)) {
                    ///////// CHECK THERE IS NO MALFUNCTION ON
                    Event lastMalFunctionEvent = GetLastMalFunctionDiagnostic(
                            MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    // This prevents a second code 1 while a malfunction is already set. Only a
                    // missing malfunction or one cleared with code 2 lets it through. Returning
                    // here skips nothing, because the clearing block below needs a code 4
                    // diagnostic.
                    if (lastMalFunctionEvent != null && lastMalFunctionEvent.getEventCode() != 2) {
                        return;
                    }
                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();
                    hosClient = MySingleton.getInstance().getHosAppClient();
                    odometerReading = Utils.GetLastReadOdometer();
                    engineHours = Utils.GetElapsedEngineHours();
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosClient != null) {
                        hosClientId = hosClient.getHosClientId();
                    }
                    StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", true);
                    Event event = new Event();
                    event.setMobileId(mobilePhoneIMEI);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometerReading);
                    event.setElapsedEngineHours(engineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    // Code 1 with code "S" sets the malfunction. The clearing block below writes
                    // code 2 with the same "S".
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0.0);
                    event.setMalFunctionDiagnosticCode("S");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                    // Check diagnostic
                    CheckDiagnosticForEvent(event, activeDriver, coDriver);
                    event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                    int result = AddEvent(event);
                    if (result > 0) {
                        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }

                // The diagnostic must have been cleared for more than 3600 seconds, strictly. A
                // code 4 at 1000 allows clearing from 4601 on.
                if (lastEvent != null
                        && lastEvent.getEventCode() == 4
                        && (timestamp - lastEvent.getTimestamp() > 3600L)) {
                    Event lastMalFunctionEvent = GetLastMalFunctionDiagnostic(
                            MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    // Clears only a malfunction whose latest record is code 1. No code 2 is
                    // written when there is no malfunction or it is already cleared.
                    if (lastMalFunctionEvent != null && lastMalFunctionEvent.getEventCode() == 1) {
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                        hosClient = MySingleton.getInstance().getHosAppClient();
                        odometerReading = Utils.GetLastReadOdometer();
                        engineHours = Utils.GetElapsedEngineHours();
                        if (activeDriver != null) {
                            hosClientId = activeDriver.getHosClientId();
                        } else if (hosClient != null) {
                            hosClientId = hosClient.getHosClientId();
                        }
                        StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", false);
                        Event event = new Event();
                        event.setMobileId(mobilePhoneIMEI);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(odometerReading);
                        event.setElapsedEngineHours(engineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(2);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        event.setMalFunctionDiagnosticCode("S");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        // Check diagnostic
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                        int result = AddEvent(event);
                        if (result > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Only clears the missing-data diagnostic, writing code 4 after a code 3. It never writes code
     * 3 itself. It uses the current time rather than a caller-supplied timestamp.
     */
    public static void checkMissingDataDiagnostic() {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            String mobilePhoneIMEI = null;
            // Seconds since the epoch, the same unit the other methods compare against.
            long timestamp = System.currentTimeMillis() / 1000L;
            if (vehicleProfile != null) {
                mobilePhoneIMEI = MySingleton.getInstance().getMobileId();
                int hosClientId = 0;
                Event lastEvent = null;
                Driver activeDriver = null;
                Driver coDriver = null;
                HosClient hosClient = null;
                boolean result = false;
                double odometerReading = 0.0;
                double engineHours = 0.0;
                lastEvent = GetLastMalFunctionDiagnostic(
                        mobilePhoneIMEI, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                // This skips a code 3 record dated later than now, so the code 4 never precedes
                // the code 3 it clears.
                if (lastEvent != null && lastEvent.getEventCode() == 3 && lastEvent.getTimestamp() <= timestamp) {
                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();
                    hosClient = MySingleton.getInstance().getHosAppClient();
                    odometerReading = Utils.GetLastReadOdometer();
                    engineHours = Utils.GetElapsedEngineHours();
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosClient != null) {
                        hosClientId = hosClient.getHosClientId();
                    }
                    StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("missingRequiredDataElementsDataDiagnostic", false);
                    Event event = new Event();
                    event.setMobileId(mobilePhoneIMEI);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometerReading);
                    event.setElapsedEngineHours(engineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    // Here the sequence id is set before the data check value is computed. That is
                    // the reverse of the order in the methods above.
                    event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(4);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0.0);
                    // Both indicators are set to 0 directly. This method does not call
                    // CheckDiagnosticForEvent the way the data-transfer methods do.
                    event.setDiagnosticIndicator(0);
                    event.setMalFunctionIndicator(0);
                    event.setMalFunctionDiagnosticCode("3");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                    result = AddEvent(event) > 0;
                    if (result) {
                        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void checkTimingMalfunction(long eventTimestamp, long currentTimestamp) {
        Event lastMalFunction = null;

        try {
            if(null != MySingleton.getInstance().getVehicleProfile()) {
                String mobileId = MySingleton.getInstance().getMobileId();
                // The code is wrapped in single quotes because the lookup takes a quoted list of
                // codes.
                lastMalFunction = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.TIMING.getCode() + "'");

                Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
                // Timestamps here are in seconds, and Calendar works in milliseconds.
                currentDate.setTimeInMillis(currentTimestamp * 1000);

                Calendar eventDate = Calendar.getInstance(TimeZone.getDefault());
                eventDate.setTimeInMillis(eventTimestamp * 1000);
                // 1024 weeks in seconds
                long rolloverSeconds = 619315200;
                // Worked example: an event stamped exactly 1024 weeks behind current time gets
                // 619315200 added and lands on current time, giving diffTime 0.
                long adjustedTimestamp = (eventDate.getTimeInMillis() / 1000) + rolloverSeconds;

                // Keep the shifted timestamp only when it is closer to the current time
                if (Math.abs(currentTimestamp - adjustedTimestamp) >= Math.abs(currentTimestamp - eventTimestamp)) {
                    adjustedTimestamp = eventTimestamp;
                }

                long diffTime = Math.abs(currentTimestamp - adjustedTimestamp);
                ApolloLogger.getInstance().d("EventBL", "checkTimingMalfunction diffTime: " + diffTime);

                // 600 seconds is a 10 minute drift. No event is stored when mobileId is empty,
                // even if the drift is large.
                if (diffTime > 600 && mobileId.length() > 0) {
                    // Code 1 is recorded only when there is no prior entry, or when the prior
                    // entry has code 2 and is not newer than this event. This keeps code 1 entries
                    // from repeating.
                    if (null == lastMalFunction || (lastMalFunction.getEventCode() == 2 && lastMalFunction.getTimestamp() <= eventTimestamp)) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double vehicleMiles = Utils.GetLastReadOdometer();
                        double elapsedEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = 0;

                        if(null != activeDriver){
                            hosClientId = activeDriver.getHosClientId();
                        }else if(null != hosAppClient){
                            hosClientId = hosAppClient.getHosClientId();
                        }

                        StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", true);

                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(adjustedTimestamp);
                        event.setHosDriverId((null != activeDriver) ? activeDriver.getHosDriverId() : 0);
                        event.setHosCoDriverId((null != coDriver) ? coDriver.getHosDriverId() : 0);
                        event.setHosRuleSetId((null != activeDriver) ? activeDriver.getRuleSet() : 0);
                        event.setJurisdictionCode((null != activeDriver) ? activeDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(vehicleMiles);
                        event.setElapsedEngineHours(elapsedEngineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(1);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0);
                        event.setMalFunctionDiagnosticCode("T");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobileId));
                        int eventActionType = Core.TransferMotive.ADD_EVENT.ordinal();

                        // The transfer is queued only when the local insert returns a positive
                        // result.
                        if( AddEvent(event) > 0 ) {
                            AddEventToTransfer(event, eventActionType);
                        }
                    }
                } else if (diffTime <= 600 && mobileId.length() > 0 && (null == lastMalFunction || lastMalFunction.getTimestamp() <= eventTimestamp) ) {
                    if( null != lastMalFunction && lastMalFunction.getEventCode() == 1 ) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double vehicleMiles = Utils.GetLastReadOdometer();
                        double elapsedEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = 0;

                        if(null != activeDriver){
                            hosClientId = activeDriver.getHosClientId();
                        }else if(null != hosAppClient){
                            hosClientId = hosAppClient.getHosClientId();
                        }

                        StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", false);

                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(adjustedTimestamp);
                        event.setHosDriverId((null != activeDriver) ? activeDriver.getHosDriverId() : 0);
                        event.setHosCoDriverId((null != coDriver) ? coDriver.getHosDriverId() : 0);
                        event.setHosRuleSetId((null != activeDriver) ? activeDriver.getRuleSet() : 0);
                        event.setJurisdictionCode((null != activeDriver) ? activeDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(vehicleMiles);
                        event.setElapsedEngineHours(elapsedEngineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(2);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0);
                        event.setMalFunctionDiagnosticCode("T");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobileId));
                        int eventActionType = Core.TransferMotive.ADD_EVENT.ordinal();

                        if( AddEvent(event) > 0 ) {
                            AddEventToTransfer(event, eventActionType);
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    private static long computeUnidentifiedDrivingDurationInSeconds(final List<UnidentifiedLog> unidentifiedLogs) {
        long totalSecondsDiffTime = 0;

        // Both paths give the same sum. The stream is used only on API 24 and up, where it is
        // available. An empty list gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            totalSecondsDiffTime = unidentifiedLogs.stream()
                    .mapToLong(EventBL::calculateLogTimeDifference)
                    .sum();
        } else {
            for (UnidentifiedLog log : unidentifiedLogs) {
                totalSecondsDiffTime += calculateLogTimeDifference(log);
            }
        }

        return totalSecondsDiffTime;
    }

    public static void confirmAddEvent(Event newEvent, Event oldEvent, Event oldEditedEvent, Event closureEvent,
                                       boolean overriteClosureTimestampToNewTimestamp, boolean setFirstEventDeleted) {
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());

        // The edited event's old status becomes the new event's status, and its clientData0 takes
        // the new event's clientData1, chaining the two.
        if (oldEditedEvent != null) {
            oldEditedEvent.setOldDriverStatus(newEvent.getNewDriverStatus());
            oldEditedEvent.setClientData0(newEvent.getClientData1());
            UpdateEvent(oldEditedEvent);
            AddEventToTransfer(oldEditedEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }

        if (Utils.isFlavorAllowToUseAllPermission()) {
            // In the all-permission flavor oldEvent must be non-null. Events between the old event
            // and the chosen end time are disabled.
            if ("D".equals(oldEvent.getNewDriverStatus())) {
                // With no edited event, the end time defaults to now in seconds.
                long timestamp = null == oldEditedEvent ? System.currentTimeMillis() / 1000L : oldEditedEvent.getTimestamp();

                // Without the override flag, the end moves to the new event's time when the old
                // event is earlier. If the old event is not earlier, nothing is disabled.
                if (!overriteClosureTimestampToNewTimestamp && oldEvent.getTimestamp() < newEvent.getTimestamp()) {
                    timestamp = newEvent.getTimestamp();
                } else if (!overriteClosureTimestampToNewTimestamp) {
                    return;
                }

                disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), oldEvent.getTimestamp(), timestamp);
            } else if (setFirstEventDeleted && closureEvent != null && "D".equals(closureEvent.getNewDriverStatus()) && oldEvent.getTimestamp() > newEvent.getTimestamp()) {
                disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), newEvent.getTimestamp(), oldEvent.getTimestamp());
            }
        }
    }

    /**
     * This records the new event and re-links the edited one as confirmAddEvent does, but disables
     * no intermediate events.
     */
    public static void confirmUpdateEvent(Event newEvent, Event oldEvent, Event oldEditedEvent, Event closureEvent,
                                          boolean overriteClosureTimestampToNewTimestamp, boolean setFirstEventDeleted) {
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());

        if (oldEditedEvent != null) {
            oldEditedEvent.setOldDriverStatus(newEvent.getNewDriverStatus());
            oldEditedEvent.setClientData0(newEvent.getClientData1());
            UpdateEvent(oldEditedEvent);
            AddEventToTransfer(oldEditedEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }
    }

    public static void createChangeCycleEvent(Context context, int cycleCode, String driverRemarks) {
        int eventType = 1;
        // Cycle code 6 maps to event type 2. Every other code maps to 1, and that type is also
        // shown in the remark.
        if (cycleCode == 6) {
            eventType = 2;
        }

        String remark = context.getString(R.string.text_remark_cycle, String.valueOf(eventType));
        Event event = buildCycleEvent(eventType, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                remark, System.currentTimeMillis() / 1000L, cycleCode, driverRemarks);

        if (event != null) {
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }
    }

    private static void createCloseExemptionEventUsingDriver(Driver driver, VehicleProfile vehicleProfile, long eventTimestamp, GPSLocation location) {
        // Any open unidentified event is closed before the exemption-clear event is added with an
        // empty remark.
        tryToCloseUnidentifiedEventUsingDriver(driver, vehicleProfile);
        addExemptionEventFromCode(EventCode.EXEMPTION_CLEAR.getCode(), "", eventTimestamp, location);
    }

    public static void createDeferralEvent(int deferralMode, int eventOrigin, String driverRemarks, long eventTimestamp, int newRuleSetVersion) {
        // Failures are reported and logged, not rethrown, so callers cannot tell if the event was
        // stored.
        try {
            Event event = buildDeferralEvent(deferralMode, eventOrigin, driverRemarks, eventTimestamp, newRuleSetVersion);

            if (event != null) {
                AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                AddEvent(event);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.createDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void createJurisdictionEvent(Context context, int jurisdictionCode, int driverJurisdictionCode, String driverRemarks) {
        String remark = context.getString(R.string.text_remark_jurisdiction, String.valueOf(jurisdictionCode));
        Event event = buildJurisdictionEvent(jurisdictionCode, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                remark, System.currentTimeMillis() / 1000L, driverJurisdictionCode, driverRemarks);

        if (event != null) {
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }

        // Notification 7 is removed and the last jurisdiction cleared even when no event was
        // built.
        LocalNotificationManager.getInstance().removeNotifications(7);
        JurisdictionDataManager.getInstance().setLastJurisdiction(null);
    }

    private static void createOpenExemptionEventFromCode(int exemptionCode, Driver driver, long nextIgnitionOnTime, GPSLocation location, String locationDesc) {
        // Only codes above EXEMPTION_CLEAR open an exemption. Other codes do nothing.
        if (exemptionCode > EventCode.EXEMPTION_CLEAR.getCode()) {
            Event initialEvent = GetBefore(driver.getHosDriverId(), nextIgnitionOnTime);

            if (initialEvent == null) {
                initialEvent = new Event();
                initialEvent.setNewDriverStatus("OFF");
                initialEvent.setHosHeaderId(0);
                initialEvent.setTimestamp(nextIgnitionOnTime);
            }

            // An OFF event of type EVENT_BEFORE_EXEMPT is inserted only when the status before
            // ignition is not already off-time.
            if (!newStatusIsOffTime(initialEvent)) {
                Event offDutyEvent = buildNewEvent(null, initialEvent, nextIgnitionOnTime,
                        "OFF", false, false,
                        Utils.getGeoLocation(), "");
                offDutyEvent.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
                SetLocationInfo(offDutyEvent, locationDesc, location, "");
                EventManagerUtil.UpdateValuesForDutyStatusChange(offDutyEvent, initialEvent, driver, new ArrayList<>(),
                        Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // The exemption is placed 1 second after ignition so it sorts after the OFF event
            // written at the ignition time. For example, ignition at 5000 gives OFF at 5000 and
            // the exemption at 5001.
            addExemptionEventFromCode(exemptionCode, driver.getReasonExemption(), 1 + nextIgnitionOnTime, location);
        }
    }

    public static boolean dayMustBeCertified(Integer driverId, long dayStartTimestamp, long dayEndTimestamp) {
        int certifyTimestamp = GetLastNCertification(driverId, dayStartTimestamp, dayEndTimestamp);

        // A zero timestamp means no certification in the range, so the day always needs one.
        if (certifyTimestamp == 0) {
            return true;
        }

        // When a certification exists, the day still needs one if any events are returned for the
        // range.
        List<Event> eventsForCertifying = GetEventsForCertifiying(driverId, dayStartTimestamp, dayEndTimestamp);
        return eventsForCertifying.size() > 0;
    }

    public static void deleteScheduleByType(List<Schedule> schedules, int eventType) {
        try {
            // An exception ends the loop, and later schedules stay in place.
            for (Schedule schedule : schedules) {
                ScheduleBL.DeleteSchedule(schedule.getId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.deleteScheduleByType: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void disableEvent(Event row) {
        disableEventByDriverId(row, row.getHosDriverId());
    }

    public static void disableEventByDriverId(Event row, int driverId) {
        int actionCode;

        // Outside the all-permission flavor the row is kept but marked INACTIVE_CHANGED, with
        // verification reset and edit time set to now in seconds. In the all-permission flavor it
        // is deleted locally and a server delete is queued.
        if(!Utils.isFlavorAllowToUseAllPermission()) {
            row.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            row.setVerifiedTime(0);
            row.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
            UpdateEvent(row);
            actionCode = Core.TransferMotive.ADD_EVENT.ordinal();
        } else {
            DeleteEvent(row.getHosHeaderId());
            actionCode = Core.TransferMotive.DELETE_EVENT_SERVER.ordinal();
        }

        // A transfer is queued in both branches.
        AddEventToTransfer(row, actionCode);
    }

    public static void disableIntermediateEventsAllPermission(int driverId, long startTimestamp, long endTimestamp) {
        List<Event> intermediateEvents = GetIntermediateEventsByTimestamps(driverId, startTimestamp, endTimestamp);

        for (Event event : intermediateEvents) {
            // Each event goes through disableEvent with its own driver id, so the flavor check
            // applies per event.
            disableEvent(event);
        }
    }

    public static Event existDeferralEventByCodeAndRuleSet(int driverId, long startTimestamp,
                                                           long endTimestamp, String deferralModesList, List<Integer> rulesetIds) {
        try {
            String typesList = "'" + EventType.DEFERRAL.getCode() + "'";
            String statusList = "'" + EventStatus.ACTIVE.ordinal() + "'";
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            List<Event> events = db.GetEvents(driverId, "", startTimestamp, endTimestamp,
                    statusList, null, typesList, deferralModesList, null, null, "DESC", -1);

            // Results come newest first, so the most recent deferral whose rule set is in
            // rulesetIds is returned. Null means no match or an error.
            for (Event evt : events) {
                for (Integer rulesetId : rulesetIds) {
                    if (rulesetId.equals(evt.getHosRuleSetId())) {
                        return evt;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return null;
    }

    public static Event existDeferralEventForCanada(int driverId, long startTimestamp, long endTimestamp) {
        try {
            String typesList = "'" + EventType.DEFERRAL.getCode() + "'";
            String statusList = "'" + EventStatus.ACTIVE.ordinal() + "'";
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            List<Event> events = db.GetEvents(driverId, "", startTimestamp, endTimestamp,
                    statusList, null, typesList, null, null, null, "DESC", -1);

            // Returns the newest active deferral on a Canada-only rule set, or null.
            for (Event evt : events) {
                if (Utils.isCanadaOnly(evt.getHosRuleSetId())) {
                    return evt;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return null;
    }

    private static Event existEventInList(Event searchedEvent, List<Event> allDayEvents) {
        if(allDayEvents == null){
            ApolloLogger.getInstance().d("EventBL", "events in existEventInList are null.");
        }else {
            // A match needs type, timestamp, driver, mobile id and sequence id all equal. The
            // row's mobile id must not be null. Every mismatching row is logged.
            for(Event row : allDayEvents){
                if(row.getEventType() == searchedEvent.getEventType()){
                    if(row.getTimestamp() == searchedEvent.getTimestamp()){
                        if(row.getHosDriverId() == searchedEvent.getHosDriverId()){
                            if(row.getMobileId().equals(searchedEvent.getMobileId())){
                                if(row.getEventSequenceId() == searchedEvent.getEventSequenceId()){
                                    return row;
                                }else {
                                    ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                                }
                            }else {
                                ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                            }
                        }else {
                            ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                        }
                    }else {
                        ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                    }
                }else {
                    ApolloLogger.getInstance().d("EventBL", "row value: " + row);
                }
            }

            ApolloLogger.getInstance().d("EventBL", "row value: null");
        }

        return null;
    }

    public static Event findEventOfShitReset(DriverAcum driverAcum, List<Event> eventsOfDay) {
        // The timestamp must equal the shift start exactly. Only active duty-status or
        // allowed-conditions events qualify.
        for (Event event : eventsOfDay) {
            if (event.getEventStatus() == EventStatus.ACTIVE.ordinal()) {
                if ((event.getEventType() == EventType.DUTY_STATUS.ordinal() || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())) {
                    if (event.getTimestamp() == driverAcum.getShiftStartTimestamp()) {
                        return event;
                    }
                }
            }
        }

        return null;
    }

    private static Event getBeforeEvent(int driverId, long beforeShiftChangeTimestamp) {
        Event beforeEvent = GetBefore(driverId, beforeShiftChangeTimestamp);
        if (beforeEvent != null) {
            return beforeEvent;
        }

        // The fallback OFF event has no timestamp or ids set.
        beforeEvent = new Event();
        beforeEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
        return beforeEvent;
    }

    public static List<Long> getDatesForCertifying(DriverAcum driverAcum, Driver activeDriver) {
        List<Long> initialDates = new ArrayList<>();

        long initialTimestamp;
        Header firstEvent = getFirstEvent(activeDriver.getHosDriverId());
        // Timestamps of 1000 or less are treated as unset, and the start falls back to the cycle
        // length.
        if (firstEvent != null && firstEvent.getTimestamp() > 1000) {
            initialTimestamp = EventManagerUtil.GetStartingCycleTimestamp(activeDriver, firstEvent.getTimestamp());
        } else {
            initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
        }

        Date startDate = new Date(initialTimestamp * 1000);
        Date fromDate = new Date(initialTimestamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date today = Calendar.getInstance().getTime();

        // 7257600 seconds is 84 days. An older start is replaced by the cycle start for today
        // minus 84 days, which caps how far back days are checked.
        if (Math.abs(today.getTime() / 1000 - fromDate.getTime() / 1000) > 7257600) {
            long fromDateTimestamp = EventManagerUtil.GetStartingCycleTimestamp(activeDriver, today.getTime() / 1000) - 7257600;
            fromDate = new Date(fromDateTimestamp * 1000);
            calendar.setTime(fromDate);
        }

        // Days are stepped with Calendar.DATE in the default time zone, so DST days keep local
        // clock alignment. The last, partial day up to now is included. Day boundaries follow the
        // time of day of the start timestamp, not midnight.
        while (fromDate.getTime() <= today.getTime()) {
            calendar.add(Calendar.DATE, 1);
            Date toDate = calendar.getTime();

            if (dayMustBeCertified(activeDriver.getHosDriverId(), fromDate.getTime() / 1000, toDate.getTime() / 1000)) {
                initialDates.add(fromDate.getTime() / 1000);
            }

            fromDate = toDate;
        }

        return initialDates;
    }

    public static List<Long> getDatesForLogbookRecapOld(DriverAcum driverAcum, Driver activeDriver) {
        List<Long> initialDates = new ArrayList<>();

        Long initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
        Date startDate = new Date(initialTimestamp * 1000);
        Date fromDate = new Date(initialTimestamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date today = Calendar.getInstance().getTime();

        // Every day from the cycle start through today is listed, with no certification check.
        while (fromDate.getTime() <= today.getTime()) {
            calendar.add(Calendar.DATE, 1);
            Date toDate = calendar.getTime();

            initialDates.add(fromDate.getTime() / 1000);
            fromDate = toDate;
        }

        return initialDates;
    }

    public static List<Long> getDatesForLogs(Driver activeDriver) {
        List<Long> initialDates = new ArrayList<>();

        // Days are computed in the driver's time zone. For an 8-day cycle the range starts 7 days
        // back at midnight, and the loop yields 8 entries, today included.
        Calendar calendarToday = Calendar.getInstance(TimeZone.getTimeZone(activeDriver.TimeZone()));
        int numberOfDays = EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) - 1;
        Calendar calendarFrom = Calendar.getInstance(TimeZone.getTimeZone(activeDriver.TimeZone()));
        calendarFrom.add(Calendar.DATE, -numberOfDays);
        calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        calendarFrom.set(Calendar.MINUTE, 0);
        // MILLISECOND is not cleared. The division by 1000 drops it from the stored seconds.
        calendarFrom.set(Calendar.SECOND, 0);

        while (calendarFrom.before(calendarToday)) {
            initialDates.add((calendarFrom.getTimeInMillis()) / 1000);
            calendarFrom.add(Calendar.DATE, 1);
        }

        return initialDates;
    }

    public static Event getEarlierIgnitionByCMV(CMV cmvObj, long startIgnitionEvent) {
        List<Event> allIgnitions = GetIgnitionsByTimestamps(-1, 0, startIgnitionEvent);
        Event candidate = null;

        // Walk the ignitions from the latest to the earliest
        for (int index = allIgnitions.size() - 1; index >= 0; index--) {
            Event ignition = allIgnitions.get(index);
            if (ignition.getEventType() == EventType.ENGINE_ON_OFF.ordinal() &&
                    isSameVehicleProfileCMV(cmvObj.getTractorNumber(), cmvObj.getTractorVin(),
                            ignition.getTractorNumber(), ignition.getTractorVin())) {
                if (ignition.getEventCode() == 1) {
                    return ignition;
                } else if (ignition.getEventCode() == 3 && candidate == null) {
                    candidate = ignition;
                }
            }
        }

        return candidate;
    }

    public static Event getFinalEventOfDay(Event event, long todayTimestamp, long tomorrowTimestamp, List<Event> allEvents) {
        // If the event is not in the list, indexOf gives -1. An empty list then returns the event,
        // and a non-empty list compares against its first element.
        int indexOfEvent = allEvents.indexOf(event);

        if (indexOfEvent == allEvents.size() - 1) {
            return event;
        } else if (indexOfEvent < allEvents.size() - 1){
            Event nextEvent = allEvents.get(indexOfEvent + 1);
            // A next event exactly at tomorrowTimestamp does not count as past the day, so the
            // method returns null.
            if (nextEvent.getTimestamp() > tomorrowTimestamp) {
                return event;
            }
        }

        return null;
    }

    public static Event getFirstEvent(int driverId) {
        try {
            // Returns null after reporting any database error.
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            return db.getFirstEvent(driverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.getFirstEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return null;
    }

    /*
    Finds the ignition-on among the unidentified events for the CMV's vehicle and keeps it
    only if it is not later than the first matching event of the driver's list.
     */
    public static Event getIgnitionOnBeforeEvents(final CMV cmv, final List<Event> unidentifiedEventList, final List<Event> eventList) {
        // The unidentified ignition-on found first is then checked against the driver's events.
        return getFirstIgnitionOnPreviousFirstDuty(cmv, eventList,
                getFirstIgnitionOnPreviousUnidentifiedEvent(cmv, unidentifiedEventList)
        );
    }

    @Nullable
    private static Event getFirstIgnitionOnPreviousUnidentifiedEvent(final CMV cmv, final List<Event> eventList) {
        for (final Event event : eventList) {
            if (!isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(), event.getTractorVin())) {
                continue;
            }
            // Returns the first ignition-on of this vehicle in list order. An unidentified duty
            // status (driver id 0) for the same vehicle ends the search, so ignition-ons after it
            // are ignored.
            if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal() && event.getEventCode() == 1) {
                return event;
            } else if (event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getHosDriverId() == 0) {
                break;
            }
        }
        return null;
    }

    @Nullable
    private static Event getFirstIgnitionOnPreviousFirstDuty(final CMV cmv, final List<Event> eventList, final Event firstIgnitionOnPreviousUnidentifiedEvent) {
        if (firstIgnitionOnPreviousUnidentifiedEvent == null) {
            return null;
        }

        for (final Event event : eventList) {
            // Event types from CERTIFICATION upward, and other vehicles, are skipped. Only the
            // first remaining driver event decides.
            if (event.getEventType() >= EventType.CERTIFICATION.ordinal()
                    || !isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(), event.getTractorVin())) {
                continue;
            }
            // The ignition-on is kept when it is at or before that event; equal timestamps keep
            // it.
            if (firstIgnitionOnPreviousUnidentifiedEvent.getTimestamp() <= event.getTimestamp()) {
                return firstIgnitionOnPreviousUnidentifiedEvent;
            } else {
                return null;
            }
        }
        // With no comparable driver event, the ignition-on is kept.
        return firstIgnitionOnPreviousUnidentifiedEvent;
    }


    public static boolean newStatusIsOffTime(@Nullable Event event) {
        // OFF, SB and PU count as off time; the PS variant below adds PS.
        return ("OFF".equals(GetNewDutyStatus(event)))
                || ("SB".equals(GetNewDutyStatus(event)))
                || ("PU".equals(GetNewDutyStatus(event)));
    }

    public static boolean newStatusIsOff_PSTime(@Nullable Event event) {
        return ("OFF".equals(GetNewDutyStatus(event)))
                || ("SB".equals(GetNewDutyStatus(event)))
                || ("PU".equals(GetNewDutyStatus(event)))
                || ("PS".equals(GetNewDutyStatus(event)));
    }

    public static boolean hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(final int ruleSId, final int newRuleSId, final int hosDriverId) {
        boolean changingCanadaRuleSets = Utils.isCanada(ruleSId) && Utils.isCanada(newRuleSId);

        boolean canadaOilfieldRuleset = Utils.isOilfieldCanada(ruleSId);
        // Only a change between two Canada rule sets, or one leaving Canada oilfield, needs the
        // off-duty minimum. Every other change is allowed.
        if (!changingCanadaRuleSets && !canadaOilfieldRuleset) {
            return true;
        }

        final Event activeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId);

        final int HoursToRestart = EventManagerUtil.getCycleResetHours(ruleSId, null);
        // With no previous duty status for the driver, the change is allowed.
        if (activeEvent == null) {
            return true;
        }
        long curTimestamp = System.currentTimeMillis() / 1000;
        // Hours since the active off/SB/PU event are added to its stored off accumulation. For
        // example, offAcum 30 plus an off event 8 h old gives 38, which meets a 36 h reset.
        double acumFromEvent = newStatusIsOffTime(activeEvent) ? ((double) (curTimestamp - activeEvent.getTimestamp()) / 3600.0d) : 0;
        return activeEvent.getOffAcum() >= HoursToRestart || (activeEvent.getOffAcum() + acumFromEvent) >= HoursToRestart;

    }

    public static void moveToOnDutyWithTimestamp(@Nullable EventInformation eventInformation, long timestamp) {
        ApolloLogger.getInstance().d("EventBL","In moveToOnDutyWithTimestamp eventInformation: " +  (eventInformation == null ? "null" : (new Gson().toJson(eventInformation))) + " timestamp: " + timestamp);
        final MySingleton mySingleton = MySingleton.getInstance();

        final VehicleProfile vehicleProfile = mySingleton.getVehicleProfile();

        // Drivers are notified before the unidentified driver is moved; eventInformation may be
        // null.
        tryToNotifyDriverToKeepDrivingStatus(
                mySingleton.getActiveDriver(),
                mySingleton.getCoDriver(),
                timestamp,
                eventInformation);

        tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(vehicleProfile, timestamp, eventInformation);
    }


    public static void moveToDriving(
            Driver activeDriver,
            final Driver coDriver,
            final EventInformation eventInformation) {
        // Any failure is reported and swallowed, so callers never see an exception.
        try {

            final VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            Event activeEvent = null;
            if (vp != null) {

                if (activeDriver != null) {
                    if (activeDriver.getExemption() >= 1) {
                        activeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                        final Event activeEventTractor = EventBL.GetLastActiveDutyStatusChangeUnidentified(
                                vp.getTractorNumber(), vp.getTractorVin());

                        // An exempt driver already in D gets no new driving event.
                        if ("D".equals(GetNewDutyStatus(activeEvent)))
                            return;

                    } else {
                        activeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    }
                } else {
                    activeEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(
                            vp.getTractorNumber(), vp.getTractorVin());
                }

                // With ECM speed connected and the last speed below the motion threshold, the
                // movement process is reset and the driver unlocked instead of recording driving.
                if (ECMDataManager.getInstance().isSpeedECMConnected() && BluetoothService.getLastSpeed().getValue() < Core.VELOCITY_IN_MOTION) {
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    return;
                }
                // No second D event is built when the last duty status is already D.
                if (!"D".equals(GetNewDutyStatus(activeEvent))) {
                    EventBL.buildToDrivingAutomatic(
                            activeDriver,
                            coDriver,
                            activeEvent,
                            EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                            eventInformation);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.MoveToDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

    }


    public static void onStartEngine() {
        try {
            ApolloLogger.getInstance().d("EventBL","In onStartEngine");

            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            if (vp != null) {

                long timestamp = System.currentTimeMillis() / 1000;
                // The ECM check is scheduled 60 s after ignition; all timestamps here are in
                // seconds.
                long tVerifyECM = timestamp + 60;

                // Remove all power diagnostic schedules before let create new one
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                // Earlier power diagnostic schedules are removed first so only one is pending
                // after this start.
                for (Schedule oneSchedule : schedules) {
                    ScheduleBL.DeleteSchedule(oneSchedule.getId());
                }

                // Let the ECM disconnection handler run its start-engine logic.
                EcmDisconnectionHandlerProvider.INSTANCE.getInstance().handleOnStartEngine();

                Schedule schedule = new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, tVerifyECM, timestamp, "", "");
                ScheduleBL.AddSchedule(schedule);

                Core.ScheduleType notificationEngineSyncScheduleType = Core.ScheduleType.NOTIFICATION_ENGINE_SYNC;
                // Same for engine sync notifications: old ones are deleted before the new one is
                // added.
                deleteScheduleByType(
                        ScheduleBL.GetSchedulesByType(notificationEngineSyncScheduleType.ordinal()), notificationEngineSyncScheduleType.ordinal());

                schedule = new Schedule(notificationEngineSyncScheduleType.ordinal(), 0, tVerifyECM, timestamp, "", "");
                ScheduleBL.AddSchedule(schedule);

                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                String mobileId = MySingleton.getInstance().getMobileId();

                // The client id comes from the active driver, else the HOS client, else stays 0.
                int hosClientId = 0;

                if (activeDriver != null){
                    hosClientId = activeDriver.getHosClientId();
                } else if (hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                }

                GPSLocation gpsLocation = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                // Driver id 0 marks an event with no driver, the same value treated as
                // unidentified elsewhere in this class.
                event.setHosDriverId((activeDriver == null) ? 0 : activeDriver.getHosDriverId());
                event.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());

                EventBL.SetVehicleProfileInfo(event, true);

                EventBL.SetLocationInfoAutomatic(event, mobileId, gpsLocation);
                event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                event.setVehicleMiles(odometer);
                event.setElapsedEngineHours(engineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("IGN_ON");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.ENGINE_ON_OFF.ordinal());
                event.setEventCode(1);
                event.setDrivenMiles(0);
                // Computed after the location, odometer and status fields are filled, so it must
                // stay below them.
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
                event.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());

                EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);

                // The sequence id is taken just before insertion.
                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                int result = EventBL.AddEvent(event);

                // The event is queued for transfer only when AddEvent reports a positive result.
                if (result > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                // Status is verified only when at least one driver is logged in.
                if (activeDriver != null || coDriver != null) {
                    DriverBL.VerifyDriverStatus();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStartEngine: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    public static void handleExemptionTransition(@NonNull final ExemptionBL.ExemptionTransition transition, int jurisdictionCode) {
        try {
            final Driver driver = MySingleton.getInstance().getActiveDriver();
            final GPSLocation gpsLocation = Utils.GetGPSLocation();
            final String mobileId = MySingleton.getInstance().getMobileId();
            final VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            long timestamp = System.currentTimeMillis() / 1000;
            switch (transition) {
                case EXEMPTION_TRANSITION_SWITCH:
                    // There is no break here on purpose: a switch closes the current exemption and
                    // then falls through to ACTIVATE to open the new one.
                    createCloseExemptionEventUsingDriver(driver, vp, timestamp, gpsLocation);
                case EXEMPTION_TRANSITION_ACTIVATE:
                    createOpenExemptionEventFromCode(jurisdictionCode, driver, timestamp, gpsLocation, mobileId);
                    break;
                case EXEMPTION_TRANSITION_DEACTIVATE:
                    createCloseExemptionEventUsingDriver(driver, vp, timestamp, gpsLocation);
                    break;

            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.handleExemptionTransition: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static long getOff24hTimestampForDriverId(int driverId, int ruleSetId, long currentTimestamp, long recapHosDataReqPrevTimestamp) {
        long minimumMotorCarrierProperties = currentTimestamp;
        int daysCycle = EventManagerUtil.getDaysCycle(ruleSetId);
        // Cycles shorter than 14 days skip the search and return currentTimestamp unchanged.
        if (daysCycle < 14) {
            return minimumMotorCarrierProperties;
        }

        minimumMotorCarrierProperties -= 24 * 3600 * (14 - daysCycle);

        long resultFromQuery = getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(driverId, minimumMotorCarrierProperties, recapHosDataReqPrevTimestamp);

        // A query result of 0 means no qualifying off period, so the window start is returned
        // instead.
        return (resultFromQuery != 0) ? resultFromQuery : minimumMotorCarrierProperties;
    }

    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(int driverId, long startTimestamp, long previousRecapTimestamp) {
        // loads the events of the window and puts the event before startTimestamp in front of them
        List<Event> rulesetWindowlist = removingAutomaticDrivingEventsMarkedAsErrorFromList(GetEventsByTimestamps(driverId, startTimestamp, previousRecapTimestamp));
        // The event preceding the window is put at index 0 so the status in force at the window
        // start is known.
        rulesetWindowlist.add(0, getBeforeEvent(driverId, startTimestamp));

        return getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(rulesetWindowlist, startTimestamp, previousRecapTimestamp);
    }

    // pass a list of event that you are sure that includes the event closest to startTimestamp
    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(@NonNull List<Event> list, long mostPastValidTimestamp, long timestamp) {
        long res = 0L;
        if (list.isEmpty() || mostPastValidTimestamp < 0 || timestamp <= 0) {
            return res;
        }

        Event prevEvent = list.get(0);
        // A head event earlier than the window start makes the whole search return 0, which
        // callers treat as no 24 h off period found.
        if (prevEvent.getTimestamp() < mostPastValidTimestamp) {
            return res;
        }

        boolean prevOff = false;
        prevOff = newStatusIsOffTime(prevEvent);

        long consecutiveOffTime = 0L;
        long startTimestamp = 0L;
        Event event;
        for (int i = 1; i < list.size(); i++) {
            // The first interval starts at mostPastValidTimestamp, not at the head event's own
            // time. Off time before the window is never counted. Later intervals start at the
            // previous event.
            startTimestamp = (prevOff) ? ((i == 1) ? mostPastValidTimestamp : prevEvent.getTimestamp()) : 0L;
            event = list.get(i);

            if (prevOff) {
                // Off time only accumulates across consecutive off statuses; any other status
                // resets it. For example, off from window start 1000 to the next event at 87400
                // gives 86400 s, so that event's timestamp becomes the result.
                consecutiveOffTime += event.getTimestamp() - startTimestamp;
                if (consecutiveOffTime >= 24 * 3600.0) {
                    res = event.getTimestamp();
                }
            } else {
                consecutiveOffTime = 0L;
            }

            prevOff = newStatusIsOffTime(event);

            prevEvent = event;
        }

        // A trailing off period runs up to the passed timestamp. If it completes 24 h, the result
        // is that timestamp itself.
        if (prevOff)
            if ((consecutiveOffTime + (timestamp - ((list.size() > 1) ? prevEvent.getTimestamp() : mostPastValidTimestamp))) >= 24 * 3600.0d) {
                res = timestamp;
            }
        return res;
    }

    @Nullable
    public static Event getNextEventFromList(@NonNull final List<Event> eventList, long timestamp) {
        // Returns the first event strictly later than timestamp in list order, or null.
        for (Event event : eventList) {
            if (event.getTimestamp() > timestamp) {
                return event;
            }
        }
        return null;
    }

    public static Event getPreviousIgnitionOn(@NonNull final List<Event> eventList,
                                              long timestamp,
                                              final String tractorNumber,
                                              final String tractorVin) {
        Event previousIgnitionOn = null;
        for (final Event event : eventList) {
            if (event.getEventType() != EventType.ENGINE_ON_OFF.ordinal() || event.getEventCode() != 1 || !isSameVehicleProfileCMV(tractorNumber, tractorVin, event.getTractorNumber(), event.getTractorVin())) {
                continue;
            }

            // The list is read as ascending by time. The last ignition-on at or before timestamp
            // is returned, or null.
            if (event.getTimestamp() > timestamp) {
                break;
            }

            previousIgnitionOn = event;
        }
        return previousIgnitionOn;
    }

    /**
     * D events at or after the cutoff timestamp are not counted as driving.
     */
    private static boolean isDrivingEvent(final Event event, final long currentTimestampDivTwo) {
        return ("D".equals(GetNewDutyStatus(event))) &&
                !(event != null && event.getTimestamp() >= currentTimestampDivTwo);
    }


    @NonNull
    private static List<UnidentifiedLog> getUnidentifiedDrivingLogsInRuleSetWindow() {
        // Requires an active driver and a vehicle profile; a null one throws here.
        return ExtensionsKt.filterListWithOnlyLegallyRequiredData(EventBL.GetUnidentifiedEventsLogsList(
                MySingleton.getInstance().getActiveDriver().getHosDriverId(),
                MySingleton.getInstance().getMobileId(),
                MySingleton.getInstance().getVehicleProfile().getTractorNumber()));
    }

    public static boolean isFirstDrivingAfterResetShift(@NonNull Event currentEvent, @NonNull DriverAcum da, @NonNull Driver driver) {
        try {
            // The window ends one second before the current event so that event itself is
            // excluded. On any failure the method answers true.
            List<Event> eventList = GetActiveEventsByTimestamp(driver.getHosDriverId(), da.getShiftStartTimestamp(), currentEvent.getTimestamp() - 1);

            for (Event event : eventList) {
                if ("D".equals(GetNewDutyStatus(event))) {
                    return false;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isFirstDrivingAfterResetShift: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return true;
    }

    public static boolean isEventBeforeExemptionMode(Event event) {
        try {
            if (event != null) {
                // Only OFF events stored with the before-exempt header type qualify.
                boolean isDutyStatusExempted = "OFF".equals(GetNewDutyStatus(event));
                boolean isEventBeforeExemptionClientData =
                        (event.getType() == Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());

                return isDutyStatusExempted && isEventBeforeExemptionClientData;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isEventBeforeExemptionMode: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean isPointLogbookBeforeExemptionMode(PointLogbook pointLogbook, Driver driver) {
        try {
            if (pointLogbook != null) {
                // Looks up the event at the point's exact timestamp; with none found the answer is
                // false.
                Event event = GetEvent(driver.getHosDriverId(), pointLogbook.getTimestamp());
                if (event != null) {
                    return isEventBeforeExemptionMode(event);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isPointLogbookBeforeExemptionMode: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean isDriverInPU(Event event, Driver driver) {
        return (driver != null && event != null && "PU".equals(GetNewDutyStatus(event)));
    }

    public static boolean isDriverInYM(Event event, Driver driver) {
        return (driver != null && event != null && "YM".equals(GetNewDutyStatus(event)));
    }

    public static boolean isDriverInHomeBase(Driver driver, Event event) {
        // With no home base, an empty address, missing coordinates or unparsable coordinates, the
        // driver counts as in home base.
        boolean driverInHomeBase = true;
        if (driver.getHomeBase() != null && !"".equals(driver.getHomeBase().getHomeBaseAddress())) {
            final Location newLocation = new Location("newLocation");
            newLocation.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            newLocation.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

            final Location eventLocation = new Location("eventLocation");
            if (event.getLatitude() != null && event.getLatitude().length() > 1) {
                try {
                    double latitude = Double.parseDouble(event.getLatitude());
                    double longitude = Double.parseDouble(event.getLongitude());

                    eventLocation.setLatitude(latitude);
                    eventLocation.setLongitude(longitude);

                    // Location.distanceTo is in metres, so "in home base" means within 2 km.
                    driverInHomeBase = eventLocation.distanceTo(newLocation) <= 2000.0F;
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("EventBL.isDriverInHomeBase: ", e.getMessage());
                }
            }
        }
        return driverInHomeBase;
    }

    private static boolean isEventFromThisMobileAndTractor(Event event, String mobileId, String tractorNumber) {
        return event != null && event.getMobileId() != null && event.getTractorNumber() != null
                && event.getTractorNumber().equals(tractorNumber) && event.getMobileId().equals(mobileId);
    }

    /**
     * Check's if vehicle profile exist in the given cmv.
     *
     * @param cmvTractorNum tractor number of the CMV object.
     * @param cmvTractorVin tractor VIN of the CMV object.
     * @param vTractorNum   tractor number of the VP object.
     * @param vTractorVin   tractor VIN of the VP object.
     * @return true if CMV vehicle profile and the given vp are consistent.
     */
    public static Boolean isSameVehicleProfileCMV(String cmvTractorNum, String cmvTractorVin,
                                                  String vTractorNum, String vTractorVin) {

        // VINs match ignoring dashes and case, while tractor numbers must match exactly.
        // cmvTractorNum and both VINs must be non-null or this throws.
        vTractorVin = vTractorVin.replace("-", "");
        cmvTractorVin = cmvTractorVin.replace("-", "");

        return (cmvTractorNum.equals(vTractorNum) && cmvTractorVin.equalsIgnoreCase(vTractorVin));
    }

    /**
     * Checks if the event is a driving or personal use event and also if its origin is 1 or 4
     *
     * @return true only if it is such an event and its origin is 1 or 4
     */
    public static boolean isEventDrivingAutomatic(Event event) {
        if (event != null) {
            try {
                boolean isDriving = "D".equals(GetNewDutyStatus(event)) || "PU".equals(GetNewDutyStatus(event));
                // Only origins 1 and 4 count as automatic, and both D and PU count as driving.
                boolean isAutoOrigin = (event.getEventOrigin() == 1) ||
                        (event.getEventOrigin() == 4);

                return isDriving && isAutoOrigin;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
        return false;
    }

    public static boolean isAutomaticDrivingEventMarkedAsError(Event event) {
        // clientData1 equal to 1 is the error mark on an automatic driving event.
        return (isEventDrivingAutomatic(event) && event.getClientData1() == 1);
    }


    public static boolean isActivePersonalUse(@Nullable Event event) {
        if (event == null) {
            return false;
        }
        return event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() &&
                event.getEventCode() == EventCode.PERSONAL_USE.getCode() &&
                event.getEventStatus() == EventStatus.ACTIVE.ordinal();
    }

    public static boolean isDiagnosticActive(@NonNull Core.DiagnosticCode code) {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            // Without an active driver, no diagnostic is reported as active.
            if (activeDriver == null) {
                ApolloLogger.getInstance().i("EventBL", "isDiagnosticActive:: Unable to fetch active driver");
                return false;
            }

            int activeDriverId = activeDriver.getHosDriverId();

            Event event = EventBL.GetLastMalFunctionDiagnostic(
                    MySingleton.getInstance().getMobileId(), "'" + code.getCode() + "'");

            // Only the latest entry for the code is checked; it is active only if that entry is a
            // logged diagnostic.
            if (event != null && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                if (event.getHosDriverId() == activeDriverId || event.getHosCoDriverId() == activeDriverId) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic " + code + " is active for driver.");
                    return true;
                } else if (code == Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS
                        && event.getHosDriverId() == 0
                        && event.getMalFunctionDiagnosticCode().equals("5")) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic " + code + " is active for unidentified driving.");
                    return true;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isDiagnosticActive: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception in isDiagnosticActive", e);
        }
        return false;
    }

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
