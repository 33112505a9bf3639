/*
 * Plain state for the vehicle's current motion: whether location and the ECM connection are
 * available, three remembered positions each kept as latitude, longitude and timestamp, four first
 * and last timestamps for stopped and in-motion periods, a status string and an int motive. There
 * is no logic here. Every value is stored and returned exactly as set, and the setters check
 * nothing.
 */
package modelClasses.event;

public class EventInformation {
	/**
	 * Both flags default to false, and their getters use the get prefix rather than is.
	 */
	private boolean locationEnabled;
	private boolean ecmConnected;
	/**
	 * Each location is a trio of primitive fields, so a location that was never set reads as 0.0,
	 * 0.0 with timestamp 0.
	 */
	private double pivotLocationLatitude;
	private double pivotLocationLongitude;
	private long pivotLocationTimestamp;
	/**
	 * Same layout as the pivot location; each of the three fields has its own setter, and nothing
	 * keeps them consistent with each other.
	 */
	private double lastIdleLocationLatitude;
	private double lastIdleLocationLongitude;
	private long lastIdleLocationTimestamp;
	/**
	 * Same trio layout again, with its own independent setters.
	 */
	private double lastMovementLocationLatitude;
	private double lastMovementLocationLongitude;
	private long lastMovementLocationTimestamp;
	/**
	 * Four independent long timestamps, each 0 until set; no code here requires a first value to
	 * come before its last.
	 */
	private long firstStopped;
	private long lastStopped;
	private long firstInMotion;
	private long lastInMotion;
	/**
	 * status is free text and may be null; motive is an int that defaults to 0.
	 */
	private String status;
	private int motive;

	public boolean getLocationEnabled() { return locationEnabled; }
	public void setLocationEnabled(boolean locationEnabled) { this.locationEnabled = locationEnabled; }
	public boolean getEcmConnected() { return ecmConnected; }
	public void setEcmConnected(boolean ecmConnected) { this.ecmConnected = ecmConnected; }
	public double getPivotLocationLatitude() { return pivotLocationLatitude; }
	public void setPivotLocationLatitude(double pivotLocationLatitude) { this.pivotLocationLatitude = pivotLocationLatitude; }
	public double getPivotLocationLongitude() { return pivotLocationLongitude; }
	public void setPivotLocationLongitude(double pivotLocationLongitude) { this.pivotLocationLongitude = pivotLocationLongitude; }
	public long getPivotLocationTimestamp() { return pivotLocationTimestamp; }
	public void setPivotLocationTimestamp(long pivotLocationTimestamp) { this.pivotLocationTimestamp = pivotLocationTimestamp; }
	public double getLastIdleLocationLatitude() { return lastIdleLocationLatitude; }
	public void setLastIdleLocationLatitude(double lastIdleLocationLatitude) { this.lastIdleLocationLatitude = lastIdleLocationLatitude; }
	public double getLastIdleLocationLongitude() { return lastIdleLocationLongitude; }
	public void setLastIdleLocationLongitude(double lastIdleLocationLongitude) { this.lastIdleLocationLongitude = lastIdleLocationLongitude; }
	public long getLastIdleLocationTimestamp() { return lastIdleLocationTimestamp; }
	public void setLastIdleLocationTimestamp(long lastIdleLocationTimestamp) { this.lastIdleLocationTimestamp = lastIdleLocationTimestamp; }
	public double getLastMovementLocationLatitude() { return lastMovementLocationLatitude; }
	public void setLastMovementLocationLatitude(double lastMovementLocationLatitude) { this.lastMovementLocationLatitude = lastMovementLocationLatitude; }
	public double getLastMovementLocationLongitude() { return lastMovementLocationLongitude; }
	public void setLastMovementLocationLongitude(double lastMovementLocationLongitude) { this.lastMovementLocationLongitude = lastMovementLocationLongitude; }
	public long getLastMovementLocationTimestamp() { return lastMovementLocationTimestamp; }
	public void setLastMovementLocationTimestamp(long lastMovementLocationTimestamp) { this.lastMovementLocationTimestamp = lastMovementLocationTimestamp; }
	public long getFirstStopped() { return firstStopped; }
	public void setFirstStopped(long firstStopped) { this.firstStopped = firstStopped; }
	public long getLastStopped() { return lastStopped; }
	public void setLastStopped(long lastStopped) { this.lastStopped = lastStopped; }
	public long getFirstInMotion() { return firstInMotion; }
	public void setFirstInMotion(long firstInMotion) { this.firstInMotion = firstInMotion; }
	public long getLastInMotion() { return lastInMotion; }
	public void setLastInMotion(long lastInMotion) { this.lastInMotion = lastInMotion; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public int getMotive() { return motive; }
	public void setMotive(int motive) { this.motive = motive; }
}
