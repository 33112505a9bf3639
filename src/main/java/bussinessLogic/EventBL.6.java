package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import distance.NoLocationDistanceChecker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {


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
}
