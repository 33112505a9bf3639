package ecm.processors;

/**
 * Ranges the processors check before they hand a value on. They match the literal limits the
 * other processors use: speed below 250, odometer below 10,000,000, engine hours in [1, 100,000)
 * and a VIN longer than 15 characters.
 */
public final class ProcessorsUtils {
    public static final double MIN_RPM = 0;
    public static final double MAX_RPM = 10000;
    public static final double MIN_SPEED = 0;
    public static final double MAX_SPEED = 250;
    public static final double MAX_ODOMETER = 10000000;
    public static final double MIN_ENGINE_HOURS = 1;
    public static final double MAX_ENGINE_HOURS = 100000;
    public static final int MAX_VIN_LENGTH = 15;

    private ProcessorsUtils() {
    }
}
