package modelClasses.responses;

public class CurrentCMVResponse {
	private String driversCMVList;
	private String eventCMVList;

	public String getDriversCMVList() { return driversCMVList; }
	public String getEventCMVList() { return eventCMVList; }
}
