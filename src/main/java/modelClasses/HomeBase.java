package modelClasses;

import java.io.Serializable;

public class HomeBase implements Serializable {
	private int homeBaseId;
	private String homeBaseName;
	private String homeBaseAddress;
	private double latitude;
	private double longitude;

	public int getHomeBaseId() { return homeBaseId; }
	public void setHomeBaseId(int homeBaseId) { this.homeBaseId = homeBaseId; }
	public String getHomeBaseName() { return homeBaseName; }
	public void setHomeBaseName(String homeBaseName) { this.homeBaseName = homeBaseName; }
	public String getHomeBaseAddress() { return homeBaseAddress; }
	public void setHomeBaseAddress(String homeBaseAddress) { this.homeBaseAddress = homeBaseAddress; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
