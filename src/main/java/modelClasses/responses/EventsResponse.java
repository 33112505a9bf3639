package modelClasses.responses;

public class EventsResponse {
	private String events;
	private int lastSequenceId;

	public String getEvents() { return events; }
	public int getLastSequenceId() { return lastSequenceId; }
}
