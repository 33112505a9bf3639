package modelClasses;

public class UnidentifiedLog {
	private String drivingEvent;
	private String onDutyEvent;
	private String movementEvents;
	private boolean select;

	public String getDrivingEvent() { return drivingEvent; }
	public String getOnDutyEvent() { return onDutyEvent; }
	public String getMovementEvents() { return movementEvents; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
