package ecm.processors;

import java.util.function.Consumer;

import utils.Utils;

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

    /**
     * Hands each complete message in the hex text, ended by CR LF ("0D0A"), to process, decoded to
     * text, and returns the rest for the next chunk. A "0D0A" at an odd offset spans two bytes and
     * is not an end.
     */
    public static String takeHexMessages(String buffer, Consumer<String> process) {
        int end = buffer.indexOf("0D0A");
        while (end >= 0) {
            if (end % 2 != 0) {
                end = buffer.indexOf("0D0A", end + 1);
                continue;
            }
            process.accept(Utils.hexToAscii(buffer.substring(0, end + 4)));
            buffer = buffer.substring(end + 4);
            end = buffer.indexOf("0D0A");
        }
        return buffer;
    }
}
