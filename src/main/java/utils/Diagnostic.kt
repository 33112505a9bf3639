/*
 * Holds string key constants for diagnostic state: a flag key, a type key, and one name for each
 * of five data diagnostics.
 */
package utils

object Diagnostic {
    const val IS_DIAGNOSTIC_ACTIVE = "isDiagnosticActive"
    const val DIAGNOSTIC_TYPE = "diagnosticType"
    const val POWER_DATA_DIAGNOSTIC = "powerDataDiagnostic"
    const val ENGINE_SYNCHRONIZATION_DATA_DIAGNOSTIC = "engineSynchronizationDataDiagnostic"
    const val MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC = "missingRequiredDataElementsDataDiagnostic"
    const val DATA_TRANSFER_DATA_DIAGNOSTIC = "dataTransferDataDiagnostic"
    const val UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC = "unidentifiedDrivingRecordsDataDiagnostic"

}
