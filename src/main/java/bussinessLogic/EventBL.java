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
            // When events exist, the total comes entirely from sumDrivingBetweenTimestamps over
            // the window.
            totalDriving = sumDrivingBetweenTimestamps(events, _fromDate, _toDate);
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

}
