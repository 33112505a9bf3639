/*
 * Data loaded after login: events and co-driver reports, each wrapped in an ActionResponse with
 * its own code and message, and a list of asset subtypes that has no setter here.
 */
package modelClasses.responses;

import java.util.List;

import modelClasses.AssetSubtype;
import modelClasses.CoDriverReport;
import modelClasses.event.Event;

public class LoginDataResponse {
	private ActionResponse<Event> events;
	private ActionResponse<CoDriverReport> coDrivers;
	private List<AssetSubtype> assetSubtypes;

	public ActionResponse<Event> getEvents() { return events; }
	public void setEvents(ActionResponse<Event> events) { this.events = events; }
	public ActionResponse<CoDriverReport> getCoDrivers() { return coDrivers; }
	public void setCoDrivers(ActionResponse<CoDriverReport> coDrivers) { this.coDrivers = coDrivers; }
	public List<AssetSubtype> getAssetSubtypes() { return assetSubtypes; }
}
