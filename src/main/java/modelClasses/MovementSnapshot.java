/*
 * Captures one moment of vehicle movement: a timestamp, a Location, an odometer reading and engine
 * hours, each set on its own through its setter.
 */
package modelClasses;

import android.location.Location;

public class MovementSnapshot {
	private long timestamp;
	private Location location;
	private double odometer;
	private double engineHours;

	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public Location getLocation() { return location; }
	public void setLocation(Location location) { this.location = location; }
	public double getOdometer() { return odometer; }
	public void setOdometer(double odometer) { this.odometer = odometer; }
	public double getEngineHours() { return engineHours; }
	public void setEngineHours(double engineHours) { this.engineHours = engineHours; }
}
