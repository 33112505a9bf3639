/*
 * Record of one scheduled message for a driver. It holds a type, an occurrence time, a timestamp,
 * a subject and a body, plus an id that only setId fills.
 */
package modelClasses;

public class Schedule {
	private int id;
	private int type;
	private int hosDriverId;
	private long occurrenceTime;
	private long timestamp;
	private String subject;
	private String body;

	/**
	 * Leaves every field at 0 or null.
	 */
	public Schedule() {
	}

	/**
	 * Takes every field but id, which stays 0 until setId is called.
	 */
	public Schedule(int type, int hosDriverId, long occurrenceTime, long timestamp, String subject, String body) {
		this.type = type;
		this.hosDriverId = hosDriverId;
		this.occurrenceTime = occurrenceTime;
		this.timestamp = timestamp;
		this.subject = subject;
		this.body = body;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	/**
	 * Spelled HOSDriverId, unlike Notification's getHosDriverId; anything that matches accessors
	 * by name sees the two differently.
	 */
	public int getHOSDriverId() { return hosDriverId; }
	public void setHOSDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public long getOccurrenceTime() { return occurrenceTime; }
	public void setOccurrenceTime(long occurrenceTime) { this.occurrenceTime = occurrenceTime; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
}
