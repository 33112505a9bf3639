/*
 * Sets and clears power, positioning and engine synchronisation malfunctions at a given time; the
 * last power malfunction time may be null.
 */
package apollo.hos.malfunctions.interfaces

interface Malfunction {
    fun triggerPowerMalfunction(time: Long)
    fun clearPowerMalfunction(time: Long)
    fun triggerPositioningMalfunction(time: Long)
    fun clearPositioningMalfunction(time: Long)
    fun triggerEngineSynchronisationMalfunction(time: Long)
    fun clearEngineSynchronisationMalfunction(time: Long)
    fun getLastPowerMalfunctionTime(): Long?
}
