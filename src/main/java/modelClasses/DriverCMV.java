/*
 * Describes a driver linked to a vehicle: two separate int ids, a first and last name, and the
 * last driving time as a long.
 */
package modelClasses;

public class DriverCMV {
	/**
	 * driverId and hosDriverId are separate fields, and nothing here keeps them in step; both read
	 * 0 until set.
	 */
	private int driverId;
	private int hosDriverId;
	private String firstName;
	private String lastName;
	private long lastDrivingTime;

	public int getDriverId() { return driverId; }
	public void setDriverId(int driverId) { this.driverId = driverId; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	/**
	 * Returns the stored long unchanged; this class fixes no unit or time zone for it.
	 */
	public long getLastDrivingTime() { return lastDrivingTime; }
	public void setLastDrivingTime(long lastDrivingTime) { this.lastDrivingTime = lastDrivingTime; }
}
