/*
 * Base type for power-malfunction detectors, which run through execute().
 */
package apollo.hos.malfunctions

abstract class PowerMalfunctionDetectorBase {
    abstract fun execute()
}
