/*
 * Formats one event into text fields and derives a two-hex-digit check value from them. The
 * constructor formats everything once into final strings, using the driver's time zone and an
 * ignition event as the baseline. compute then joins those strings with the event's tractor number
 * and the user name and folds them into one byte.
 */
package modelClasses.event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import modelClasses.Driver;

public class EventDataCheckValues {
	/**
	 * Kept only for compute, which reads the tractor number when it is called, so a later change
	 * to the event's tractor number changes the result.
	 */
	private final Event event;
	private final String userName;
	private final String eventType;
	private final String eventCode;
	private final String eventDate;
	private final String eventTime;
	private final String eventAccumulatedVehicleDistance;
	private final String eventElapsedEngineHours;
	private final String eventLatitude;
	private final String eventLongitude;

	/**
	 * The ELD record fields of one event: distance and engine hours are counted from the ignition
	 * event given (0 without one), in km when inKilometres; reducedPrecision keeps one decimal of
	 * the coordinates; an unidentified event carries no user name in its check value.
	 */
	public EventDataCheckValues(Event event, Event ignition, Driver driver, boolean reducedPrecision, boolean unidentified, boolean inKilometres) {
		this.event = event;
		this.userName = (unidentified || driver == null || driver.getHosUserName() == null) ? "" : driver.getHosUserName();
		this.eventType = String.valueOf(event.getEventType());
		this.eventCode = String.valueOf(event.getEventCode());
		// Falls back to the device default when there is no driver zone; a zone ID that TimeZone
		// does not recognise gives GMT.
		TimeZone zone = TimeZone.getDefault();
		if (driver != null && driver.TimeZone() != null) zone = TimeZone.getTimeZone(driver.TimeZone());
		SimpleDateFormat date = new SimpleDateFormat("MMddyy", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HHmmss", Locale.US);
		date.setTimeZone(zone);
		time.setTimeZone(zone);
		// The event timestamp is in seconds, so it is scaled to milliseconds for Date; date and
		// time then come out as six digits each, month-day-year and 24-hour hour-minute-second.
		Date when = new Date(event.getTimestamp() * 1000L);
		this.eventDate = date.format(when);
		this.eventTime = time.format(when);
		double distance = 0;
		double hours = 0;
		if (ignition != null) {
			// Clamped at 0, so an event reading below the ignition reading never gives a negative
			// value.
			distance = Math.max(0, event.getVehicleMiles() - ignition.getVehicleMiles());
			hours = Math.max(0, event.getElapsedEngineHours() - ignition.getElapsedEngineHours());
		}
		// Example: 1250.6 miles against an ignition at 1200.0 gives 50.6, stored as "51", or 81.4
		// km, stored as "81"; engine hours of 1.26 become "1.3".
		if (inKilometres) distance = distance * 1.609344;
		this.eventAccumulatedVehicleDistance = String.valueOf(Math.round(distance));
		this.eventElapsedEngineHours = String.format(Locale.US, "%.1f", hours);
		this.eventLatitude = coordinate(event.getLatitude(), reducedPrecision);
		this.eventLongitude = coordinate(event.getLongitude(), reducedPrecision);
	}

	private static String coordinate(String value, boolean reducedPrecision) {
		if (value == null) return "";
		try {
			// A number is rounded, so "45.678" becomes "45.68", or "45.7" with reduced precision;
			// text that is not a number passes through unchanged, and null becomes empty.
			return String.format(Locale.US, reducedPrecision ? "%.1f" : "%.2f", Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** The event data check value: character sum, low byte rotated left 3 bits, XOR 0xC3, as hex. */
	public String compute() {
		String text = eventType + eventCode + eventDate + eventTime + eventAccumulatedVehicleDistance + eventElapsedEngineHours
				+ eventLatitude + eventLongitude + (event.getTractorNumber() == null ? "" : event.getTractorNumber()) + userName;
		int sum = 0;
		for (char c : text.toCharArray()) {
			// Only digits 1 to 9 and ASCII letters count, each adding its char code minus 48, so
			// '1' adds 1, 'A' adds 17 and 'a' adds 49; '0', '.', '-', spaces and any other
			// characters add nothing.
			if ((c >= '1' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) sum += c - 48;
		}
		int b = sum & 0xFF;
		// Example: the text "1A" sums to 18; rotating 18 left by 3 gives 144, and 144 XOR 0xC3 is
		// 0x53, returned as "53".
		b = ((b << 3) | (b >>> 5)) & 0xFF;
		return String.format("%02X", b ^ 0xC3);
	}

	public String getEventType() { return eventType; }
	public String getEventCode() { return eventCode; }
	public String getEventDate() { return eventDate; }
	public String getEventTime() { return eventTime; }
	public String getEventAccumulatedVehicleDistance() { return eventAccumulatedVehicleDistance; }
	public String getEventElapsedEngineHours() { return eventElapsedEngineHours; }
	public String getEventLatitude() { return eventLatitude; }
	public String getEventLongitude() { return eventLongitude; }

}
