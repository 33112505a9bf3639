/*
 * Formats a signed number of hours as hours and minutes, rounded to the nearest minute.
 */
package utilsGraph;

import java.util.Locale;

/** Hours as "HH:mm": 1.5 gives "01:30", 5 gives "05:00". */
public class TimeFormatter {

    public String getFormattedValue(float hours) {
        long minutes = Math.round(Math.abs(hours) * 60);
        return String.format(Locale.US, "%s%02d:%02d", hours < 0 ? "-" : "", minutes / 60, minutes % 60);
    }
}
