/*
 * Builds the power-malfunction coordinator and its two detectors, one for device restarts and one
 * for ECM disconnections. createCoordinator creates one storage, one vehicle service and one
 * driver service. It passes these same instances, plus the shared time provider, logger and
 * malfunction, to both detectors, so a flag or aggregated time that one detector writes through
 * storage is visible to the other. The vehicle and driver services are anonymous adapters that
 * read live values on every property access instead of caching them.
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.DriverService
import apollo.hos.malfunctions.interfaces.VehicleService
import ecm.connection.BluetoothConnectionManager
import ecm.data.ECMDoubleValue
import modelClasses.Driver
import utils.MySingleton
import utils.Utils
import utils.gson

class PowerMalfunctionSetup {
    /**
     * Connection and disconnection times read the saved odometer snapshot through Utils.GetValue
     * and divide its timestamp's time by 1000. The odometer readings parse the same keys through
     * storage. Any missing key, snapshot or timestamp yields null.
     */
    private fun createVehicleService(storage: SharedPreferencesStorage): VehicleService {
        return object : VehicleService {
            override val engineHours: Double
                get() = Utils.GetElapsedEngineHours()

            override val lastEcmConnectedTimeInSeconds: Long?
                get() = Utils.GetValue("odometerSnapshotJustAfterConnection")?.let { gson.fromJson(it, ECMDoubleValue::class.java) }?.timestamp?.time?.div(1000)

            override val lastEcmDisconnectedTimeInSeconds: Long?
                get() = Utils.GetValue("odometerSnapshotJustBeforeDisconnection")?.let { gson.fromJson(it, ECMDoubleValue::class.java) }?.timestamp?.time?.div(1000)

            override val odometerValueJustAfterConnection: Double?
                get() = storage.getValue("odometerSnapshotJustAfterConnection")?.let { gson.fromJson(it, ECMDoubleValue::class.java) }?.value

            override val odometerValueJustBeforeDisconnection: Double?
                get() = storage.getValue("odometerSnapshotJustBeforeDisconnection")?.let { gson.fromJson(it, ECMDoubleValue::class.java) }?.value

            override val isEcmConnected: Boolean
                get() = BluetoothConnectionManager.getInstance().isDeviceConnected
        }
    }

    /**
     * Each property reads MySingleton at access time; duty status comes from the last duty
     * driver's new status and is null when there is none.
     */
    private fun createDriverService(): DriverService {
        return object : DriverService {
            override val currentDutyStatus: String?
                get() = MySingleton.getInstance().lastDutyDriver?.newDriverStatus

            override val activeDriver: Driver?
                get() = MySingleton.getInstance().activeDriver

            override val coDriver: Driver?
                get() {
                    return MySingleton.getInstance().coDriver
                }
        }
    }

    fun createCoordinator(): PowerMalfunctionCoordinator {
        val timeProvider = DependencyProvider.timeInstance
        val logger = DependencyProvider.loggerInstance
        val storage = SharedPreferencesStorage(logger)
        val vehicleService = createVehicleService(storage)
        val driverService = createDriverService()
        val malfunction = DependencyProvider.malfunctionInstance

        val throughRestart = PowerMalfunctionThroughRestart(
                timeProvider,
                storage,
                vehicleService,
                driverService,
                malfunction,
                logger
        )

        val throughECMDisc = PowerMalfunctionThroughECMDisconnection(
                malfunction,
                driverService,
                vehicleService,
                timeProvider,
                storage,
                logger
        )

        return PowerMalfunctionCoordinator(
                throughRestart,
                throughECMDisc
        )
    }
}
