/*
 * Holds a place's city, state, country code and numeric coordinates, and builds a display text
 * from the city and state.
 */
package modelClasses.geolocation;

public class GeoLocation {
	private String city;
	private String state;
	private String countryCode;
	private double latitude;
	private double longitude;

	/** "city, state" of the place. */
	public String GetDescription() {
		// Null parts become empty, and the comma appears only when both are present: city
		// "Springfield" and state "IL" give "Springfield, IL", a null city gives "IL", and both
		// missing give an empty string. countryCode is not used here.
		String c = city == null ? "" : city;
		String s = state == null ? "" : state;
		return c.isEmpty() ? s : (s.isEmpty() ? c : c + ", " + s);
	}

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
