package modelClasses.responses;

import modelClasses.CoDriverReport;
import modelClasses.event.Event;

public class LoginDataResponse {
	private ActionResponse<Event> events;
	private ActionResponse<CoDriverReport> coDrivers;

	public ActionResponse<Event> getEvents() { return events; }
	public void setEvents(ActionResponse<Event> events) { this.events = events; }
	public ActionResponse<CoDriverReport> getCoDrivers() { return coDrivers; }
	public void setCoDrivers(ActionResponse<CoDriverReport> coDrivers) { this.coDrivers = coDrivers; }
}
