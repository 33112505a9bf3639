/*
 * Records power and engine synchronisation diagnostic events as HOS events, and reports whether
 * each diagnostic is active and whether the power conditions hold. Each trigger or clear method
 * works the same way. It reads the current driver, co-driver, client, mobile id, odometer and
 * engine hours, then broadcasts the status change. It then fills an Event with the diagnostic
 * type, a logged or cleared code and a malfunction diagnostic code ("1" for power, "2" for engine
 * synchronisation), stores it, and queues it for transfer. The class keeps no state of its own,
 * and its getters read the singleton again on every access.
 */
package apollo.hos.diagnostics

import bussinessLogic.EventBL
import java.util.Calendar
import modelClasses.Driver
import modelClasses.HosClient
import modelClasses.event.Event
import modelClasses.event.EventCode
import modelClasses.event.EventOrigin
import modelClasses.event.EventStatus
import modelClasses.event.EventType
import services.ApolloLogger
import services.BluetoothService
import utils.Core
import utils.MySingleton
import utils.StatusBroadcastUtils
import utils.Utils
import utils.getTAG

/**
 * Manages the Power and Engine Synchronisation diagnostics.
 */
class DiagnosticsImpl : Diagnostics {

    // region PRIVATE METHODS
    private val coDriver: Driver?
        get() = MySingleton.getInstance().coDriver

    /**
     * Read again on every access, so each public method copies it once into a local and builds the
     * whole event from that single snapshot.
     */
    private val driver: Driver?
        get() = MySingleton.getInstance().activeDriver

    private val hosClient: HosClient?
        get() = MySingleton.getInstance().hosAppClient

    /**
     * The driver's client id wins over the app client's; 0 only when both are null. Example:
     * driver null, hosClient id 7 gives 7.
     */
    private fun getHosClientId(driver: Driver?, hosClient: HosClient?): Int {
        return when {
            driver != null -> driver.hosClientId
            hosClient != null -> hosClient.hosClientId
            else -> 0
        }
    }

    /**
     * Returns the last odometer reading as double.
     */
    private val lastOdometer: Double
        get() = Utils.GetLastReadOdometer().toDouble()

    /**
     * May be null; the same value goes into the event and into the sequence id lookup.
     */
    private val mobileId: String?
        get() = MySingleton.getInstance().mobileId

    /**
     * Current time in whole seconds, truncated. Example: 1,700,000,000,999 ms gives 1,700,000,000.
     * Only isPowerCompliant uses it.
     */
    private val timestamp: Long
        get() = Calendar.getInstance().time.time / 1000

    // endregion

    // region IMPLEMENTATION
    override fun clearEngineSynchronisationDiagnostic(time: Long) {

        // Sends a false broadcast before the event is built, so listeners see the diagnostic as
        // cleared even if storing the event later fails. Uses malfunction code "2" and, unlike the
        // power methods, never calls CheckDiagnosticForEvent.
        ApolloLogger.getInstance().i(getTAG(this),
            "Engine Synchronisation Diagnostic cleared at: $time")

        // Gets the required data
        val driver = driver
        val hosClient = hosClient
        val mobileId = mobileId
        val coDriver = coDriver
        val odometer = lastOdometer
        val engineHours = Utils.GetElapsedEngineHours()
        // Derived from the same driver snapshot as the ids below, so the client id and driver id
        // on one event cannot come from different drivers.
        val hosClientId = getHosClientId(driver, hosClient)

        // Broadcasts the status change
        StatusBroadcastUtils.sendDiagnosticBroadcast("engineSynchronizationDataDiagnostic", false)

        // Creates the Engine Synchronisation Diagnostic cleared event
        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = hosClientId
        event.timestamp = time
        // A missing driver or co-driver yields 0 ids, rule set and jurisdiction rather than
        // failing.
        event.hosDriverId = driver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = driver?.ruleSet ?: 0
        event.jurisdictionCode = driver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        // The event carries no position: city, state and coordinates are empty and the distance is
        // 0.
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        // The odometer and engine hours were read at the start of the method, not at the given
        // time.
        event.vehicleMiles = odometer
        event.elapsedEngineHours = engineHours
        event.type = Core.HeaderType.EVENT.ordinal
        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        // The status is ACTIVE on both logged and cleared events; only eventCode tells a clear
        // from a trigger.
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.DIAGNOSTIC_CLEARED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        // Engine synchronisation events use "2" for both trigger and clear; power events use "1".
        event.malFunctionDiagnosticCode = "2"
        // Computed from the event after the fields above are set, so a field moved below this line
        // would not be part of the check value.
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, driver)
        event.setExemption(Utils.isDriverUnderExemption(driver))
        // The sequence id is taken last, just before the insert.
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)

        // Adds the event
        val rowId = EventBL.AddEvent(event)
        // The event is queued for transfer only when the insert returns a positive row id;
        // otherwise it is dropped from transfer without a retry.
        if (rowId > 0) EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
    }

    /**
     * Same flow as clearEngineSynchronisationDiagnostic, but with malfunction code "1", the
     * "powerDataDiagnostic" broadcast, and a diagnostic check on the event before the sequence id
     * is assigned.
     */
    override fun clearPowerDiagnostic(time: Long) {

        ApolloLogger.getInstance().i(getTAG(this),
            "Power Diagnostic cleared at: $time")

        // Gets the required data
        val driver = driver
        val hosClient = hosClient
        val mobileId = mobileId
        val coDriver = coDriver
        val odometer = lastOdometer
        val engineHours = Utils.GetElapsedEngineHours()
        val hosClientId = getHosClientId(driver, hosClient)

        // Broadcasts the status change
        StatusBroadcastUtils.sendDiagnosticBroadcast("powerDataDiagnostic", false)

        // Creates the Power Diagnostic cleared event
        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = hosClientId
        event.timestamp = time
        event.hosDriverId = driver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = driver?.ruleSet ?: 0
        event.jurisdictionCode = driver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        event.vehicleMiles = odometer
        event.elapsedEngineHours = engineHours
        event.type = Core.HeaderType.EVENT.ordinal
        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.DIAGNOSTIC_CLEARED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "1"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
        event.setExemption(Utils.isDriverUnderExemption(driver))

        // Checks the active diagnostics for the event
        EventBL.CheckDiagnosticForEvent(event, driver, coDriver)

        // Assigned after CheckDiagnosticForEvent, keeping the sequence id as the last step before
        // the insert.
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)

        // Adds the event
        val rowId = EventBL.AddEvent(event)
        // As in the other methods, transfer depends on a positive row id from AddEvent.
        if (rowId > 0) EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
    }

    /**
     * Delegates entirely to EventBL's record of the ENGINE_SYNC diagnostic; nothing here tracks
     * it.
     */
    override fun isEngineSynchronisationDiagnosticActive(): Boolean =
        EventBL.isDiagnosticActive(Core.DiagnosticCode.ENGINE_SYNC)

    /**
     * False when there is no last RPM reading or it has no timestamp. Otherwise all four must
     * hold: battery above 15, storage above 1024, GPS provider enabled, and RPM age under 60
     * seconds.
     */
    override fun isPowerCompliant(): Boolean =
        BluetoothService.getLastRPMValue()?.timestamp?.let {
            // Converts the reading's time to seconds the same way timestamp does. Example: now
            // 1000, reading at 950 gives 50, which is compliant; a reading at 940 gives 60, which
            // is not.
            val elapsedTime = timestamp - (it.time / 1000)
            val isLastRPMTimestampCompliant = elapsedTime < 60L
            Utils.BatteryLevel() > 15 && Utils.StorageAvailable() > 1024L &&
                Utils.IsGPSProviderEnabled() && isLastRPMTimestampCompliant
        } ?: false

    /**
     * Delegates to EventBL's record of the POWER diagnostic.
     */
    override fun isPowerDiagnosticActive(): Boolean =
        EventBL.isDiagnosticActive(Core.DiagnosticCode.POWER)

    /**
     * The negation of only the battery, storage and GPS checks; RPM age is ignored. So both
     * methods can return false at once. Example: battery 80, enough storage, GPS on, last RPM 90
     * seconds old.
     */
    override fun isPowerNonCompliant(): Boolean =
        Utils.BatteryLevel() <= 15 || Utils.StorageAvailable() <= 1024L ||
            !Utils.IsGPSProviderEnabled()

    /**
     * Mirrors clearEngineSynchronisationDiagnostic, except that it broadcasts true and uses the
     * DIAGNOSTIC_LOGGED code.
     */
    override fun triggerEngineSynchronisationDiagnostic(time: Long) {

        ApolloLogger.getInstance().i(getTAG(this),
            "Engine Synchronisation Diagnostic triggered at: $time")

        // Gets the required data
        val driver = driver
        val hosClient = hosClient
        val mobileId = mobileId
        val coDriver = coDriver
        val odometer = lastOdometer
        val engineHours = Utils.GetElapsedEngineHours()
        val hosClientId = getHosClientId(driver, hosClient)

        // Broadcasts the status change
        StatusBroadcastUtils.sendDiagnosticBroadcast("engineSynchronizationDataDiagnostic", true)

        // Creates the Engine Synchronisation Diagnostic logged event
        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = hosClientId
        event.timestamp = time
        event.hosDriverId = driver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = driver?.ruleSet ?: 0
        event.jurisdictionCode = driver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        event.vehicleMiles = odometer
        event.elapsedEngineHours = engineHours
        event.type = Core.HeaderType.EVENT.ordinal
        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.DIAGNOSTIC_LOGGED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "2"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
        event.setExemption(Utils.isDriverUnderExemption(driver))
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)

        // Adds the event
        val rowId = EventBL.AddEvent(event)
        if (rowId > 0) EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
    }

    /**
     * Mirrors clearPowerDiagnostic, except that it broadcasts true and uses the DIAGNOSTIC_LOGGED
     * code; it keeps the diagnostic check before the sequence id.
     */
    override fun triggerPowerDiagnostic(time: Long) {

        ApolloLogger.getInstance().i(getTAG(this),
            "Power Diagnostic triggered at: $time")

        // Gets the required data
        val driver = driver
        val hosClient = hosClient
        val mobileId = mobileId
        val coDriver = coDriver
        val odometer = lastOdometer
        val engineHours = Utils.GetElapsedEngineHours()
        val hosClientId = getHosClientId(driver, hosClient)

        // Broadcasts the status change
        StatusBroadcastUtils.sendDiagnosticBroadcast("powerDataDiagnostic", true)

        // Creates the Power Diagnostic logged event
        val event = Event()
        event.mobileId = mobileId
        event.hosClientId = hosClientId
        event.timestamp = time
        event.hosDriverId = driver?.hosDriverId ?: 0
        event.hosCoDriverId = coDriver?.hosDriverId ?: 0
        event.hosRuleSetId = driver?.ruleSet ?: 0
        event.jurisdictionCode = driver?.jurisdictionCode ?: 0
        EventBL.SetVehicleProfileInfo(event, true)
        event.city = ""
        event.state = ""
        event.latitude = ""
        event.longitude = ""
        event.distanceLastCoordinates = 0
        event.vehicleMiles = odometer
        event.elapsedEngineHours = engineHours
        event.type = Core.HeaderType.EVENT.ordinal
        event.oldDriverStatus = ""
        event.newDriverStatus = "DIAG"
        event.verifiedTime = 0
        event.clientData0 = 0
        event.clientData1 = 0
        event.eventStatus = EventStatus.ACTIVE.ordinal
        event.eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
        event.eventType = EventType.DIAGNOSTIC.ordinal
        event.eventCode = EventCode.DIAGNOSTIC_LOGGED.code.toInt()
        event.driverLocationDesc = ""
        event.drivenMiles = 0.0
        event.malFunctionDiagnosticCode = "1"
        event.dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
        event.setExemption(Utils.isDriverUnderExemption(driver))

        // Checks the active diagnostics for the event
        EventBL.CheckDiagnosticForEvent(event, driver, coDriver)

        // Taken after the diagnostic check, as in clearPowerDiagnostic.
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)

        // Adds the event
        val rowId = EventBL.AddEvent(event)
        // Transfer is queued only for a positive row id.
        if (rowId > 0) EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
    }
    // endregion
}
