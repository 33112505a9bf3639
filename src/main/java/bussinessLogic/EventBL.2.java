package bussinessLogic;
import android.content.Context;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import distance.NoLocationDistanceChecker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import modelClasses.CMV;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

public class EventBL {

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

}
