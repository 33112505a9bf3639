package apollo.hos.malfunctions

/** A snapshot of the vehicle state: time in epoch seconds, odometer and the active driver. */
data class LogEntry(val timestamp: Long, val odometer: Double, val driverID: Int)
