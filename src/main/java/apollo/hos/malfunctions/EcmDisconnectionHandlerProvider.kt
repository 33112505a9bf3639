/*
 * Hands out one shared EcmDisconnectionHandler, created with this object.
 */
package apollo.hos.malfunctions

object EcmDisconnectionHandlerProvider {
    private val handler = EcmDisconnectionHandler()

    fun getInstance(): EcmDisconnectionHandler = handler
}
