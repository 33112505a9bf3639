package bussinessLogic;
import android.os.Build;

import apollo.hos.R;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.MovementProcess;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Every method except UpdateEventTractorAndTrailers and adjustEventCodeForReducedPrecision catches
 * its own exceptions. Callers then see false, 0 or a partial result instead of a throw.
 */
public class EventBL {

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
         // ignored, and a null or empty list leaves all trailer fields unchanged.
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

    private static void addExemptionEventFromCode(int hosDriverId, String remark, long timestamp, GPSLocation gpsLocation) {
        // The built event takes the current geolocation; gpsLocation feeds only the location info
        // set afterwards. The event is queued for transfer before it is stored.
        Event event = EventBL.buildExemptionEvent(hosDriverId, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark, timestamp, Utils.getGeoLocation());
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

}
