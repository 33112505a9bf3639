/*
 * A serializable location: latitude and longitude as doubles, resolved place text (city, state,
 * country code and a description), an int distance from the previous coordinates, and a timestamp.
 */
package modelClasses;

import java.io.Serializable;

public class GPSLocation implements Serializable {
	/**
	 * Both coordinates default to 0.0, which is a valid position, so these fields alone cannot
	 * tell an unset location from one at 0,0.
	 */
	private double latitude;
	private double longitude;
	private String city;
	private String state;
	private String countryCode;
	private String geoLocationDescription;
	/**
	 * An int, so it holds whole numbers only; this class fixes no unit for it.
	 */
	private int distanceLastCoordinates;
	/**
	 * A long timestamp stored as given, with no unit set here.
	 */
	private long timestamp;

	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getGeoLocationDescription() { return geoLocationDescription; }
	public void setGeoLocationDescription(String geoLocationDescription) { this.geoLocationDescription = geoLocationDescription; }
	public int getDistanceLastCoordinates() { return distanceLastCoordinates; }
	public void setDistanceLastCoordinates(int distanceLastCoordinates) { this.distanceLastCoordinates = distanceLastCoordinates; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
