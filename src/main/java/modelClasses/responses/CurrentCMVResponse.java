/*
 * Returns two lists side by side, driver CMV records and CMV events; both stay null until set, and
 * nothing here keeps them in step.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.DriverCMV;
import modelClasses.event.Event;

public class CurrentCMVResponse {
	private List<DriverCMV> driversCMVList;
	private List<Event> eventCMVList;

	public List<DriverCMV> getDriversCMVList() { return driversCMVList; }
	public void setDriversCMVList(List<DriverCMV> driversCMVList) { this.driversCMVList = driversCMVList; }
	public List<Event> getEventCMVList() { return eventCMVList; }
	public void setEventCMVList(List<Event> eventCMVList) { this.eventCMVList = eventCMVList; }
}
