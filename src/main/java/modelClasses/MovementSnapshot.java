package modelClasses;

public class MovementSnapshot {
	private long timestamp;
	private String location;
	private int odometer;
	private int engineHours;

	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public void setLocation(String location) { this.location = location; }
	public void setOdometer(int odometer) { this.odometer = odometer; }
	public void setEngineHours(int engineHours) { this.engineHours = engineHours; }
}
