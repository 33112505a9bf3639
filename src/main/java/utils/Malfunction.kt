/*
 * Holds string key constants for malfunction state: a type key, an active flag key, and a name for
 * each of six compliance malfunctions.
 */
package utils

object Malfunction {
    const val MALFUNCTION_TYPE = "malfunctionType"
    const val IS_MALFUNCTION_ACTIVE = "isMalfunctionActive"
    const val POWER_COMPLIANCE_MALFUNCTION = "powerComplianceMalfunction"
    const val ENGINE_SYNCHRONIZATION_COMPLIANCE_MALFUNCTION = "engineSynchronizationComplianceMalfunction"
    const val TIMING_COMPLIANCE_MALFUNCTION = "timingComplianceMalfunction"
    const val POSITIONING_COMPLIANCE_MALFUNCTION = "positioningComplianceMalfunction"
    const val DATA_RECORDING_COMPLIANCE_MALFUNCTION = "dataRecordingComplianceMalfunction"
    const val DATA_TRANSFER_COMPLIANCE_MALFUNCTION = "dataTransferComplianceMalfunction"
}
