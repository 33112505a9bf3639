/*
 * Runs the restart-based power malfunction check first, then the ECM-disconnection check.
 */
package apollo.hos.malfunctions

class PowerMalfunctionCoordinator(
    private val restartDetector: PowerMalfunctionThroughRestart,
    private val ecmDisconnectionDetector: PowerMalfunctionThroughECMDisconnection
) {

    fun executeChecks() {
        restartDetector.execute()
        ecmDisconnectionDetector.execute()
    }
}
