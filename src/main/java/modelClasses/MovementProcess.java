package modelClasses;

public class MovementProcess {
	private String lastIdleKnownLocation;
	private String lastMovementKnownLocation;
	private String firstStopped;
	private String lastStopped;
	private String firstInMotion;
	private String lastInMotion;
	private boolean eCMValid;
	private int lastIdleOdometer;
	private int lastMovementOdometer;
	private int lastIdleEngineHours;
	private int lastMovementEngineHours;

	// CTOR? MovementSnapshot,MovementSnapshot,MovementSnapshot,MovementSnapshot,<null>,<null>,boolean
	public String getLastIdleKnownLocation() { return lastIdleKnownLocation; }
	public void setLastIdleKnownLocation(String lastIdleKnownLocation) { this.lastIdleKnownLocation = lastIdleKnownLocation; }
	public String getLastMovementKnownLocation() { return lastMovementKnownLocation; }
	public void setLastMovementKnownLocation(String lastMovementKnownLocation) { this.lastMovementKnownLocation = lastMovementKnownLocation; }
	public String getFirstStopped() { return firstStopped; }
	public String getLastStopped() { return lastStopped; }
	public String getFirstInMotion() { return firstInMotion; }
	public String getLastInMotion() { return lastInMotion; }
	public void setECMValid(boolean eCMValid) { this.eCMValid = eCMValid; }
	public void setLastIdleOdometer(int lastIdleOdometer) { this.lastIdleOdometer = lastIdleOdometer; }
	public void setLastMovementOdometer(int lastMovementOdometer) { this.lastMovementOdometer = lastMovementOdometer; }
	public void setLastIdleEngineHours(int lastIdleEngineHours) { this.lastIdleEngineHours = lastIdleEngineHours; }
	public void setLastMovementEngineHours(int lastMovementEngineHours) { this.lastMovementEngineHours = lastMovementEngineHours; }
}
