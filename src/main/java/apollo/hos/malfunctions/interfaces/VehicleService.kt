/*
 * ECM state: engine hours, a connection flag, and the times and odometer readings around the last
 * connect and disconnect.
 */
package apollo.hos.malfunctions.interfaces

interface VehicleService {
    val engineHours: Double
    val lastEcmConnectedTimeInSeconds: Long?
    val lastEcmDisconnectedTimeInSeconds: Long?
    val odometerValueJustAfterConnection: Double?
    val odometerValueJustBeforeDisconnection: Double?
    val isEcmConnected: Boolean
}
