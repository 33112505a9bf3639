/*
 * Serializable record of one home base: its id, name, address and latitude/longitude, each read
 * and written through a plain getter and setter.
 */
package modelClasses;

import java.io.Serializable;

public class HomeBase implements Serializable {
	private int hosHomeBaseId;
	private String name;
	private String address;
	private double latitude;
	private double longitude;

	public int getHomeBaseId() { return hosHomeBaseId; }
	public void setHomeBaseId(int hosHomeBaseId) { this.hosHomeBaseId = hosHomeBaseId; }
	public String getHomeBaseName() { return name; }
	public void setHomeBaseName(String name) { this.name = name; }
	public String getHomeBaseAddress() { return address; }
	public void setHomeBaseAddress(String address) { this.address = address; }
	public double getHomeBaseLatitude() { return latitude; }
	public void setHomeBaseLatitude(double latitude) { this.latitude = latitude; }
	public double getHomeBaseLongitude() { return longitude; }
	public void setHomeBaseLongitude(double longitude) { this.longitude = longitude; }
	/**
	 * Writes the same latitude field as setHomeBaseLatitude, so either setter changes what
	 * getHomeBaseLatitude returns.
	 */
	public void setLatitude(double latitude) { this.latitude = latitude; }
	/**
	 * Writes the same longitude field as setHomeBaseLongitude.
	 */
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
