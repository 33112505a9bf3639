/*
 * Message for one driver with an occurrence time, a subject and a body. It is built either empty
 * and filled through setters, or all at once by the four-argument constructor.
 */
package modelClasses;

public class Notification {
	private int hosDriverId;
	private long occurrenceTime;
	private String subject;
	private String body;

	/**
	 * Leaves the driver id and occurrence time at 0 and the subject and body null.
	 */
	public Notification() {
	}

	public Notification(int hosDriverId, long occurrenceTime, String subject, String body) {
		this.hosDriverId = hosDriverId;
		this.occurrenceTime = occurrenceTime;
		this.subject = subject;
		this.body = body;
	}

	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public long getOccurrenceTime() { return occurrenceTime; }
	public void setOccurrenceTime(long occurrenceTime) { this.occurrenceTime = occurrenceTime; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
}
