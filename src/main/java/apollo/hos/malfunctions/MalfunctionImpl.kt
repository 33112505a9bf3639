/*
 * Records hours-of-service diagnostic events for three malfunction kinds: power, positioning and
 * engine synchronisation. Each kind has a trigger method and a clear method. Those six methods
 * share one path: they log, update any stored state and send a malfunction broadcast, in an order
 * that varies per method. They then read the active driver, co-driver, mobile id and paired client
 * from MySingleton and build an Event with malfunction code "P", "L" or "E". Finally they compute
 * its data check value, take a sequence id, save it through EventBL.AddEvent, and queue it for
 * transfer only when the add returns a positive id. getLastPowerMalfunctionTime reads back the
 * time saved when a power malfunction is triggered.
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.StorageService
import bussinessLogic.EventBL
import modelClasses.event.Event
import modelClasses.event.EventCode
import modelClasses.event.EventOrigin
import modelClasses.event.EventStatus
import modelClasses.event.EventType
import services.ApolloLogger
import utils.Core
import utils.MySingleton
import utils.StatusBroadcastUtils
import utils.TAG
import utils.Utils

/**
 * Keeps no state of its own beyond the injected StorageService, which holds string values under
 * fixed keys such as lastPowerMalfunctionTime, powerComplianceMalfunction,
 * isPositioningMalfunctionActive and lastEngineSynchronisationMalfunctionTime. Driver, client and
 * vehicle data is read fresh from MySingleton and Utils on every call.
 */
class MalfunctionImpl(private val storage: StorageService) : Malfunction {

    /**
     * Stores state before any event work begins: the trigger time as a decimal string, the
     * compliance flag as "true" and a null shutdown log entry, then broadcasts the flag. Because
     * these writes come first, they stay in place even if building or adding the event fails
     * later. The event carries MALFUNCTION_LOGGED with malfunction code "P".
     */
    override fun triggerPowerMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Power malfunction triggered at: $time")
        // Business logic for triggering power malfunction
        ApolloLogger.getInstance().i(TAG, "last power malfunction time: $time")
        // Saved as text so getLastPowerMalfunctionTime can parse it back; for time 12345 the
        // stored value is "12345".
        storage.saveValue("lastPowerMalfunctionTime", time.toString())
        ApolloLogger.getInstance().i(TAG, "power malfunction set to true")
        storage.saveValue("powerComplianceMalfunction", "true")
        ApolloLogger.getInstance().i(TAG, "resetting last shutdown log entry to null as power malfunction is triggered")
        // Passes null as the value; what a null value does to the stored entry is decided by
        // StorageService.
        storage.saveValue("lastShutDownLogEntry", null)
        StatusBroadcastUtils.sendMalfunctionBroadcast("powerComplianceMalfunction", true)
        // Session snapshot taken once per call; activeDriver and coDriver may each be null, and
        // every use below falls back to 0 in that case.
        val activeDriver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        //generate event
        val elapsedHours = Utils.GetElapsedEngineHours()
        val pairedHosClient = MySingleton.getInstance().hosAppClient
        // Picks the client id by priority: the active driver's, else the paired app client's, else
        // 0. With no driver logged in and a paired client whose hosClientId is 12, the event gets
        // 12; with neither, it gets 0.
        val clientId = if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (pairedHosClient != null) {
            pairedHosClient.hosClientId
        } else {
            0
        }

        // Starts from a fresh Event and sets each field explicitly; location fields are left empty
        // and the distance is 0, so no position is attached to this diagnostic record.
        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = clientId
        event.timestamp = time
        // Each driver-derived field uses 0 when its driver is absent, so an event can still be
        // recorded with no one logged in.
        event.hosDriverId = activeDriver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = activeDriver?.ruleSet ?: 0
        event.jurisdictionCode = activeDriver?.jurisdictionCode ?: 0
        // Runs before the location fields are blanked, so if it sets any of them, the empty values
        // below replace what it set.
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        // The last read odometer value is converted to Double for vehicleMiles, while drivenMiles
        // is fixed at 0.0 below.
        val odometry = Utils.GetLastReadOdometer()
        event.vehicleMiles = odometry.toDouble()
        event.elapsedEngineHours = elapsedHours
        // This field and eventStatus, eventOrigin and eventType are stored by enum ordinal, so
        // reordering those enum constants changes the stored numbers.
        event.type = Core.HeaderType.EVENT.ordinal

        event.oldDriverStatus = ""
        // Every event built in this class records newDriverStatus "DIAG" with an empty
        // oldDriverStatus.
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        // Unlike the ordinal-based fields, the event code comes from the enum's own code value
        // converted to Int.
        event.eventCode = EventCode.MALFUNCTION_LOGGED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        // Malfunction code "P" marks the power kind; the positioning methods use "L" and the
        // engine synchronisation methods use "E".
        event.malFunctionDiagnosticCode = "P"
        // Computed from the event as filled in so far, together with the active driver, which may
        // be null.
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver)
        event.exemption = Utils.isDriverUnderExemption(activeDriver)
        //check for possible transmitted diagnostic
        EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver)
        // The sequence id is fetched for this mobile id as the last step before AddEvent.
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        val eventIdAdded = EventBL.AddEvent(event)
        // Only an event that AddEvent reports with a positive id is queued for transfer with
        // motive ADD_EVENT; a result of 0 or below leaves nothing queued.
        if (eventIdAdded > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
        }

    }

    /**
     * Writes the flag through Utils.SaveKey rather than the injected storage and leaves
     * lastPowerMalfunctionTime unchanged, so getLastPowerMalfunctionTime still returns the last
     * trigger time after a clear. The event otherwise mirrors the trigger's.
     */
    override fun clearPowerMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Power malfunction cleared at: $time")
        // Business logic for clearing power malfunction
        Utils.SaveKey("powerComplianceMalfunction", "false")
        StatusBroadcastUtils.sendMalfunctionBroadcast("powerComplianceMalfunction", false)
        val activeDriver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        //generate event
        val elapsedHours = Utils.GetElapsedEngineHours()
        val pairedHosClient = MySingleton.getInstance().hosAppClient
        val clientId = if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (pairedHosClient != null) {
            pairedHosClient.hosClientId
        } else {
            0
        }

        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = clientId
        event.timestamp = time
        event.hosDriverId = activeDriver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = activeDriver?.ruleSet ?: 0
        event.jurisdictionCode = activeDriver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        val odometry = Utils.GetLastReadOdometer()
        event.vehicleMiles = odometry.toDouble()
        event.elapsedEngineHours = elapsedHours
        event.type = Core.HeaderType.EVENT.ordinal

        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        // The clear event differs from the trigger event only in this code; the malfunction code
        // stays "P".
        event.eventCode = EventCode.MALFUNCTION_CLEARED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "P"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver)
        event.exemption = Utils.isDriverUnderExemption(activeDriver)

        EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver)
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        val eventIdAdded = EventBL.AddEvent(event)

        if (eventIdAdded > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
        }

    }

    /**
     * Sets isPositioningMalfunctionActive to "true" before anything else, while the broadcast uses
     * the different key positioningComplianceMalfunction. It then builds the same event as the
     * power trigger, with malfunction code "L".
     */
    override fun triggerPositioningMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Positioning malfunction triggered at: $time")
        // Business logic for triggering positioning malfunction
        storage.saveValue("isPositioningMalfunctionActive", "true")
        val activeDriver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        //generate event
        val elapsedHours = Utils.GetElapsedEngineHours()
        val pairedHosClient = MySingleton.getInstance().hosAppClient
        val clientId = if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (pairedHosClient != null) {
            pairedHosClient.hosClientId
        } else {
            0
        }

        // Sent after the session snapshot is read and before the event is built, so listeners
        // learn of the malfunction even if event creation fails.
        StatusBroadcastUtils.sendMalfunctionBroadcast("positioningComplianceMalfunction", true)

        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = clientId
        event.timestamp = time
        event.hosDriverId = activeDriver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = activeDriver?.ruleSet ?: 0
        event.jurisdictionCode = activeDriver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        val odometry = Utils.GetLastReadOdometer()
        event.vehicleMiles = odometry.toDouble()
        event.elapsedEngineHours = elapsedHours
        event.type = Core.HeaderType.EVENT.ordinal

        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.MALFUNCTION_LOGGED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        // Malfunction code "L" identifies the positioning kind in both the trigger and the clear
        // event.
        event.malFunctionDiagnosticCode = "L"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver)
        event.exemption = Utils.isDriverUnderExemption(activeDriver)
        ApolloLogger.getInstance().d(TAG, "Position malfunction generated 1")
        //check for possible transmitted diagnostic
        EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver)
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        // The AddEvent result is checked inline; as elsewhere, only a positive id leads to a
        // transfer entry.
        if (EventBL.AddEvent(event) > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
        }

    }

    /**
     * Unlike the trigger, this leaves the stored flag alone until the event has been added and
     * possibly queued, then sets it to "false" as the very last step.
     */
    override fun clearPositioningMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Positioning malfunction cleared at: $time")
        // Business logic for clearing positioning malfunction
        val activeDriver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        //generate event
        val elapsedHours = Utils.GetElapsedEngineHours()
        val pairedHosClient = MySingleton.getInstance().hosAppClient
        val clientId = if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (pairedHosClient != null) {
            pairedHosClient.hosClientId
        } else {
            0
        }

        StatusBroadcastUtils.sendMalfunctionBroadcast("positioningComplianceMalfunction", false)

        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = clientId
        event.timestamp = time
        event.hosDriverId = activeDriver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = activeDriver?.ruleSet ?: 0
        event.jurisdictionCode = activeDriver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        val odometry = Utils.GetLastReadOdometer()
        event.vehicleMiles = odometry.toDouble()
        event.elapsedEngineHours = elapsedHours
        event.type = Core.HeaderType.EVENT.ordinal

        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.MALFUNCTION_CLEARED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "L"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver)
        event.exemption = Utils.isDriverUnderExemption(activeDriver)
        ApolloLogger.getInstance().d(TAG, "Position malfunction generated 2")

        //check for possible transmitted diagnostic
        EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver)
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        val eventIdAdded = EventBL.AddEvent(event)

        if (eventIdAdded > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
        }
        // Written last, so if any earlier step throws, isPositioningMalfunctionActive keeps its
        // "true" value.
        storage.saveValue("isPositioningMalfunctionActive", "false")

    }

    /**
     * Saves the trigger time under lastEngineSynchronisationMalfunctionTime, broadcasts under
     * engineSynchronizationComplianceMalfunction, and records an event with malfunction code "E".
     * No compliance flag is written, and CheckDiagnosticForEvent is not called before the sequence
     * id is assigned.
     */
    override fun triggerEngineSynchronisationMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Engine synchronisation malfunction triggered at: $time")
        // Business logic for triggering engine synchronisation malfunction
        // store last engine synchronisation malfunction time here
        storage.saveValue("lastEngineSynchronisationMalfunctionTime", time.toString())

        val activeDriver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        //generate event
        val elapsedHours = Utils.GetElapsedEngineHours()
        // Same priority as the other methods: the active driver's client id, then this paired
        // client's, then 0.
        val hosAppClient = MySingleton.getInstance().hosAppClient
        val clientId = if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (hosAppClient != null) {
            hosAppClient.hosClientId
        } else {
            0
        }

        StatusBroadcastUtils.sendMalfunctionBroadcast("engineSynchronizationComplianceMalfunction", true)

        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = clientId
        event.timestamp = time
        event.hosDriverId = activeDriver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = activeDriver?.ruleSet ?: 0
        event.jurisdictionCode = activeDriver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        val odometry = Utils.GetLastReadOdometer()
        event.vehicleMiles = odometry.toDouble()
        event.elapsedEngineHours = elapsedHours
        event.type = Core.HeaderType.EVENT.ordinal

        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.MALFUNCTION_LOGGED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "E"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver)
        event.exemption = Utils.isDriverUnderExemption(activeDriver)
        // Follows directly after the check value and exemption are set, with no diagnostic check
        // in between.
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        val eventIdAdded = EventBL.AddEvent(event)
        if (eventIdAdded > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
        }

    }

    /**
     * Writes nothing to storage, so lastEngineSynchronisationMalfunctionTime keeps the last
     * trigger time after a clear. It only broadcasts false and records a MALFUNCTION_CLEARED event
     * with code "E".
     */
    override fun clearEngineSynchronisationMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Engine synchronisation malfunction cleared at: $time")
        // Business logic for clearing engine synchronisation malfunction
        val activeDriver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        //generate event
        val elapsedHours = Utils.GetElapsedEngineHours()
        val hosAppClient = MySingleton.getInstance().hosAppClient
        val clientId = if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (hosAppClient != null) {
            hosAppClient.hosClientId
        } else {
            0
        }

        StatusBroadcastUtils.sendMalfunctionBroadcast("engineSynchronizationComplianceMalfunction", false)

        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = clientId
        event.timestamp = time
        event.hosDriverId = activeDriver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = activeDriver?.ruleSet ?: 0
        event.jurisdictionCode = activeDriver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        val odometry = Utils.GetLastReadOdometer()
        event.vehicleMiles = odometry.toDouble()
        event.elapsedEngineHours = elapsedHours
        event.type = Core.HeaderType.EVENT.ordinal

        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.MALFUNCTION_CLEARED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "E"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver)
        event.exemption = Utils.isDriverUnderExemption(activeDriver)
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        val eventIdAdded = EventBL.AddEvent(event)
        if (eventIdAdded > 0) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
        }
    }

    /**
     * Reads back the value saved by triggerPowerMalfunction. Returns null when the key has no
     * value or the text is not a valid Long: "12345" gives 12345, while "abc" or "12.5" give null.
     */
    override fun getLastPowerMalfunctionTime(): Long? {
        val content = storage.getValue("lastPowerMalfunctionTime")

        return content?.toLongOrNull()
    }
}
