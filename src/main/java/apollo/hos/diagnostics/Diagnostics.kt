package apollo.hos.diagnostics

/**
 * HOS Diagnostics namespace.
 */
interface Diagnostics {

    /**
     * Clears an Engine Synchronisation Diagnostic event and updates the relative status information.
     *
     * @param time  Time at which the Engine Synchronisation Diagnostic is cleared.
     */
    fun clearEngineSynchronisationDiagnostic(time: Long)

    /**
     * Clears a Power Data Diagnostic event and updates the relative status information.
     *
     * @param time  Time at which the Power Diagnostic is cleared.
     */
    fun clearPowerDiagnostic(time: Long)

    /**
     * Determines whether the Engine Synchronisation Diagnostic is active or not.
     *
     * @return  True if the Engine Synchronisation Diagnostic is active, false otherwise.
     */
    fun isEngineSynchronisationDiagnosticActive(): Boolean

    /**
     * Determines whether the device power requirements are compliant or not.
     *
     * @return True if the power requirements are compliant, false otherwise.
     */
    fun isPowerCompliant() : Boolean

    /**
     * Determines whether the Power Diagnostic is active or not.
     *
     * @return  True if the Power Diagnostic is active, false otherwise.
     */
    fun isPowerDiagnosticActive(): Boolean

    /**
     * Determines whether the device power requirements are not compliant.
     *
     * @return  True if the power requirements are not compliant, false otherwise.
     */
    fun isPowerNonCompliant(): Boolean

    /**
     * Triggers an Engine Synchronisation Diagnostic event and updates the relative status
     * information.
     *
     * @param time  Time at which the Engine Synchronisation Diagnostic is triggered.
     */
    fun triggerEngineSynchronisationDiagnostic(time: Long)


    /**
     * Triggers a Power Diagnostic event and updates the relative status information.
     *
     * @param time  Time at which the Power Diagnostic is triggered.
     */
    fun triggerPowerDiagnostic(time: Long)
}
