/*
 * A replaceable clock; DependencyProvider's returns system epoch seconds.
 */
package apollo.hos.malfunctions.interfaces

interface TimeProvider {
    /** Epoch seconds. */
    fun getCurrentTime(): Long
}
