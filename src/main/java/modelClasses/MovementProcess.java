/*
 * Holds the running state of movement tracking. Four MovementSnapshot marks record the first and
 * last points while stopped and while in motion. Two Locations record the last known idle and
 * movement positions, and a flag records whether ECM data is valid. Odometer and engine-hour
 * readings for the last idle and the last movement complete the state. The constructor takes the
 * snapshots, locations and flag. The four readings are not constructor arguments, so they start at
 * 0.0 and change only through their setters.
 */
package modelClasses;

import android.location.Location;

public class MovementProcess {
	private MovementSnapshot firstStopped;
	private MovementSnapshot lastStopped;
	private MovementSnapshot firstInMotion;
	private MovementSnapshot lastInMotion;
	private Location lastIdleKnownLocation;
	private Location lastMovementKnownLocation;
	private boolean eCMValid;
	/**
	 * Not set by the constructor; this and the next three readings stay 0.0 until their setters
	 * are called.
	 */
	private double lastIdleOdometer;
	private double lastIdleEngineHours;
	private double lastMovementOdometer;
	private double lastMovementEngineHours;

	public MovementProcess(MovementSnapshot firstStopped, MovementSnapshot lastStopped, MovementSnapshot firstInMotion, MovementSnapshot lastInMotion, Location lastIdleKnownLocation, Location lastMovementKnownLocation, boolean eCMValid) {
		this.firstStopped = firstStopped;
		this.lastStopped = lastStopped;
		this.firstInMotion = firstInMotion;
		this.lastInMotion = lastInMotion;
		this.lastIdleKnownLocation = lastIdleKnownLocation;
		this.lastMovementKnownLocation = lastMovementKnownLocation;
		this.eCMValid = eCMValid;
	}

	/** Time (ms) of the last known idle location, 0 when none. */
	public long getLastIdleKnownTimestamp() {
		// Location.getTime is milliseconds since the epoch in UTC. A caller cannot tell a null
		// location from one stamped exactly 0.
		return lastIdleKnownLocation != null ? lastIdleKnownLocation.getTime() : 0;
	}

	public MovementSnapshot getFirstStopped() { return firstStopped; }
	public void setFirstStopped(MovementSnapshot firstStopped) { this.firstStopped = firstStopped; }
	public MovementSnapshot getLastStopped() { return lastStopped; }
	public void setLastStopped(MovementSnapshot lastStopped) { this.lastStopped = lastStopped; }
	public MovementSnapshot getFirstInMotion() { return firstInMotion; }
	public void setFirstInMotion(MovementSnapshot firstInMotion) { this.firstInMotion = firstInMotion; }
	public MovementSnapshot getLastInMotion() { return lastInMotion; }
	public void setLastInMotion(MovementSnapshot lastInMotion) { this.lastInMotion = lastInMotion; }
	public Location getLastIdleKnownLocation() { return lastIdleKnownLocation; }
	public void setLastIdleKnownLocation(Location lastIdleKnownLocation) { this.lastIdleKnownLocation = lastIdleKnownLocation; }
	public Location getLastMovementKnownLocation() { return lastMovementKnownLocation; }
	public void setLastMovementKnownLocation(Location lastMovementKnownLocation) { this.lastMovementKnownLocation = lastMovementKnownLocation; }
	public boolean getECMValid() { return eCMValid; }
	public void setECMValid(boolean eCMValid) { this.eCMValid = eCMValid; }
	public double getLastIdleOdometer() { return lastIdleOdometer; }
	public void setLastIdleOdometer(double lastIdleOdometer) { this.lastIdleOdometer = lastIdleOdometer; }
	public double getLastIdleEngineHours() { return lastIdleEngineHours; }
	public void setLastIdleEngineHours(double lastIdleEngineHours) { this.lastIdleEngineHours = lastIdleEngineHours; }
	public double getLastMovementOdometer() { return lastMovementOdometer; }
	public void setLastMovementOdometer(double lastMovementOdometer) { this.lastMovementOdometer = lastMovementOdometer; }
	public double getLastMovementEngineHours() { return lastMovementEngineHours; }
	public void setLastMovementEngineHours(double lastMovementEngineHours) { this.lastMovementEngineHours = lastMovementEngineHours; }
}
