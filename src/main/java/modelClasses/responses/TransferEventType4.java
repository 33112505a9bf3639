/*
 * Wraps a plain list of events that can be set and read.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.event.Event;

public class TransferEventType4 {
	private List<Event> eventList;

	public List<Event> getEventList() { return eventList; }
	public void setEventList(List<Event> eventList) { this.eventList = eventList; }
}
