/*
 * Record of one state or province outline. It holds a polygon id, country and state codes, the
 * outline's coordinates packed into a single string, and a bounding box of minimum and maximum
 * longitude and latitude.
 */
package modelClasses;

public class PolygonState {
	private int polygonId;
	private String countryCode;
	private String stateCode;
	/**
	 * The outline stays one string here; nothing in this class parses it into points.
	 */
	private String coordinates;
	/**
	 * The four box values are stored as set, with no check against each other or against the
	 * coordinates string.
	 */
	private double minLng;
	private double minLat;
	private double maxLng;
	private double maxLat;

	public int getPolygonId() { return polygonId; }
	public void setPolygonId(int polygonId) { this.polygonId = polygonId; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getStateCode() { return stateCode; }
	public void setStateCode(String stateCode) { this.stateCode = stateCode; }
	public String getCoordinates() { return coordinates; }
	public void setCoordinates(String coordinates) { this.coordinates = coordinates; }
	public double getMinLng() { return minLng; }
	public void setMinLng(double minLng) { this.minLng = minLng; }
	public double getMinLat() { return minLat; }
	public void setMinLat(double minLat) { this.minLat = minLat; }
	public double getMaxLng() { return maxLng; }
	public void setMaxLng(double maxLng) { this.maxLng = maxLng; }
	public double getMaxLat() { return maxLat; }
	public void setMaxLat(double maxLat) { this.maxLat = maxLat; }
}
