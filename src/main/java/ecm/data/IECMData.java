package ecm.data;

/**
 * Receives the values that ECMDataManager hands on from the device processors.
 */
public interface IECMData {
    void OnEngineState(boolean isEngineRunning);

    void OnOdometer(ECMDoubleValue odometer);

    void OnRPM(ECMDoubleValue rpm, boolean isEcmConnected);

    void OnSpeed(ECMDoubleValue speed);

    void OnTotalEngineHours(ECMDoubleValue totalEngineHours);

    void OnVIN(ECMStringValue vin);
}
