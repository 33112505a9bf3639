// Stand-in for the status-report service's request (com.mpcharlibdraw, not served here): holds what the caller sets.
package com.mpcharlibdraw.Service;

public class DataRequest {
	private int driverId, hosClientId, accountId, homeBaseId, version, action, isECMConnected, isGPSEnabled;
	private String city, state, driverLocationDesc, packageName;
	private double latitude, longitude;
	private long timestamp;

	public void setDriverId(int v) { driverId = v; }
	public void setHosClientId(int v) { hosClientId = v; }
	public void setAccountId(int v) { accountId = v; }
	public void setHomeBaseId(int v) { homeBaseId = v; }
	public void setVersion(int v) { version = v; }
	public void setAction(int v) { action = v; }
	public void setIsECMConnected(int v) { isECMConnected = v; }
	public void setIsGPSEnabled(int v) { isGPSEnabled = v; }
	public void setCity(String v) { city = v; }
	public void setState(String v) { state = v; }
	public void setLatitude(double v) { latitude = v; }
	public void setLongitude(double v) { longitude = v; }
	public void setTimestamp(long v) { timestamp = v; }
	public void setDriverLocationDesc(String v) { driverLocationDesc = v; }
	public void setPackageName(String v) { packageName = v; }

	@Override
	public String toString() {
		return "driver " + driverId + " client " + hosClientId + " action " + action + " at " + timestamp + " (" + city + ", " + state + ")";
	}
}
