/*
 * Holds single-character String codes: letters for six malfunction kinds and the digits 1 to 5 for
 * five diagnostic kinds.
 */
package utils

object MalfunctionDiagnosticCodes {
    const val POWER_MALFUNCTION_CODE = "P"
    const val ENGINE_SYNCHRONIZATION_MALFUNCTION_CODE = "E"
    const val TIMING_MALFUNCTION_CODE = "T"
    const val POSITIONING_MALFUNCTION_CODE = "L"
    const val RECORDING_MALFUNCTION_CODE = "R"
    const val DATA_TRANSFER_MALFUNCTION_CODE = "S"

    const val POWER_DIAGNOSTIC_CODE = "1"
    const val ENGINE_SYNCHRONIZATION_DIAGNOSTIC_CODE = "2"
    const val MISSING_DATA_DIAGNOSTIC_CODE = "3"
    const val DATA_TRANSFER_DIAGNOSTIC_CODE = "4"
    const val UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC_CODE = "5"
}
