/*
 * A nested part of EventAdditionalData holding an epoch timestamp and an event sequence id, both 0
 * when unset.
 */
package modelClasses.event;

public class EventAnnotationData {
	private long epochTimestamp;
	private int eventSequenceId;

	public long getEpochTimestamp() { return epochTimestamp; }
	public void setEpochTimestamp(long epochTimestamp) { this.epochTimestamp = epochTimestamp; }
	public int getEventSequenceId() { return eventSequenceId; }
	public void setEventSequenceId(int eventSequenceId) { this.eventSequenceId = eventSequenceId; }
}
