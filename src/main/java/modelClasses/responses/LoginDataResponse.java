package modelClasses.responses;

public class LoginDataResponse {
	private String events;
	private String coDrivers;

	public String getEvents() { return events; }
	public String getCoDrivers() { return coDrivers; }
}
