package modelClasses.export;

public class LogbookEvent {
	private long time;
	private String eventDescription;
	private String geoLocation;
	private String latitude;
	private String longitude;
	private String distanceLastCoordinates;
	private String tractorNumber;
	private String distanceAccum;
	private String hoursAccum;
	private double totalDistance;
	private int eventStatus;
	private int eventOrigin;
	private int eventSequenceId;
	private String additionalInfo;
	private double totalHours;

	public long getTime() { return time; }
	public String getEventDescription() { return eventDescription; }
	public String getGeoLocation() { return geoLocation; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getDistanceLastCoordinates() { return distanceLastCoordinates; }
	public String getTractorNumber() { return tractorNumber; }
	public String getDistanceAccum() { return distanceAccum; }
	public String getHoursAccum() { return hoursAccum; }
	public double getTotalDistance() { return totalDistance; }
	public int getEventStatus() { return eventStatus; }
	public int getEventOrigin() { return eventOrigin; }
	public int getEventSequenceId() { return eventSequenceId; }
	public String getAdditionalInfo() { return additionalInfo; }
	public double getTotalHours() { return totalHours; }
}
