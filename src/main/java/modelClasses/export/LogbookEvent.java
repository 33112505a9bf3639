/*
 * Holds one row of an exported logbook: timestamp, description, location text and string
 * coordinates, tractor number, distance and hour accumulators and totals, status, origin, sequence
 * id and extra info. Besides plain accessors, it renders its timestamp through a SimpleDateFormat
 * the caller supplies.
 */
package modelClasses.export;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogbookEvent {
	private long timestamp;
	private String eventDescription;
	private String geoLocation;
	private String latitude;
	private String longitude;
	/**
	 * The distance, accumulator and total fields are plain stored values; nothing in this class
	 * computes them or checks them against each other.
	 */
	private double distanceLastCoordinates;
	private String tractorNumber;
	private double distanceAccum;
	private double hoursAccum;
	private double totalDistance;
	private double totalHours;
	private int eventStatus;
	private int eventOrigin;
	private String eventSequenceId;
	private String additionalInfo;

	/**
	 * Treats the stored value as seconds since the epoch and multiplies by 1000 to get the
	 * milliseconds Date expects, so 90 becomes 90000 ms. The output's pattern and time zone come
	 * entirely from the formatter passed in.
	 */
	private static String format(SimpleDateFormat f, long seconds) {
		return f.format(new Date(seconds * 1000L));
	}

	/**
	 * getTime and getDate run the same conversion on the same timestamp, so whether a time or a
	 * date appears depends only on the pattern of the formatter given. SimpleDateFormat is not
	 * thread-safe, so one formatter should not be shared by threads calling these at once.
	 */
	public String getTime(SimpleDateFormat f) { return format(f, timestamp); }
	public String getDate(SimpleDateFormat f) { return format(f, timestamp); }

	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getEventDescription() { return eventDescription; }
	public void setEventDescription(String eventDescription) { this.eventDescription = eventDescription; }
	public String getGeoLocation() { return geoLocation; }
	public void setGeoLocation(String geoLocation) { this.geoLocation = geoLocation; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public double getDistanceLastCoordinates() { return distanceLastCoordinates; }
	public void setDistanceLastCoordinates(double distanceLastCoordinates) { this.distanceLastCoordinates = distanceLastCoordinates; }
	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public double getDistanceAccum() { return distanceAccum; }
	public void setDistanceAccum(double distanceAccum) { this.distanceAccum = distanceAccum; }
	public double getHoursAccum() { return hoursAccum; }
	public void setHoursAccum(double hoursAccum) { this.hoursAccum = hoursAccum; }
	public double getTotalDistance() { return totalDistance; }
	public void setTotalDistance(double totalDistance) { this.totalDistance = totalDistance; }
	public double getTotalHours() { return totalHours; }
	public void setTotalHours(double totalHours) { this.totalHours = totalHours; }
	public int getEventStatus() { return eventStatus; }
	public void setEventStatus(int eventStatus) { this.eventStatus = eventStatus; }
	public int getEventOrigin() { return eventOrigin; }
	public void setEventOrigin(int eventOrigin) { this.eventOrigin = eventOrigin; }
	public String getEventSequenceId() { return eventSequenceId; }
	public void setEventSequenceId(String eventSequenceId) { this.eventSequenceId = eventSequenceId; }
	public String getAdditionalInfo() { return additionalInfo; }
	public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }
}
