/*
 * Batch of events plus the last sequence id, an int that stays 0 when the reply does not set it.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.event.Event;

public class EventsResponse {
	private List<Event> events;
	private int lastSequenceId;

	public List<Event> getEvents() { return events; }
	public void setEvents(List<Event> events) { this.events = events; }
	public int getLastSequenceId() { return lastSequenceId; }
	public void setLastSequenceId(int lastSequenceId) { this.lastSequenceId = lastSequenceId; }
}
