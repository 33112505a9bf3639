/*
 * Exposes the duty status, active driver and co-driver; each may be null.
 */
package apollo.hos.malfunctions.interfaces

import modelClasses.Driver

interface DriverService {
    val currentDutyStatus: String?
    val activeDriver: Driver?
    val coDriver: Driver?
}
