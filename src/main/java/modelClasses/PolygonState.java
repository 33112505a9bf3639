package modelClasses;

public class PolygonState {
	private String coordinates;
	private int countryCode;
	private int stateCode;

	public String getCoordinates() { return coordinates; }
	public int getCountryCode() { return countryCode; }
	public int getStateCode() { return stateCode; }
}
