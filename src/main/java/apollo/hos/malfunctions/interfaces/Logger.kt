/*
 * Logging seam: info messages, and errors carrying their throwable.
 */
package apollo.hos.malfunctions.interfaces

interface Logger {
    fun info(message: String)
    fun error(message: String, throwable: Throwable)
}
