/*
 * Read-only reply carrying the id of one event.
 */
package modelClasses.responses;

public class EventResponse {
	private int hosEventId;

	public int getHosEventId() { return hosEventId; }
}
