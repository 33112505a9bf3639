/*
 * Read-only start and end times as longs, plus a file type string, for an ELD log.
 */
package modelClasses.responses;

public class ELDLogResponse {
	private long occurrenceTime;
	private long endTimestamp;
	private String typeFile;

	public long getOccurrenceTime() { return occurrenceTime; }
	public long getEndTimestamp() { return endTimestamp; }
	public String getTypeFile() { return typeFile; }
}
