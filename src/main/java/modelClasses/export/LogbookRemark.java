/*
 * Holds one remark on a logbook record: the original event's timestamp and sequence id, the remark
 * text, its own timestamp and the user name. Its date and time getters render either timestamp
 * through a formatter the caller supplies.
 */
package modelClasses.export;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogbookRemark {
	private long timestampOriginal;
	private String eventSequenceIdOriginal;
	private String remark;
	private long timestamp;
	private String userName;

	/**
	 * Reads the value as epoch seconds and multiplies by 1000 for Date, so 60 becomes 60000 ms.
	 */
	private static String format(SimpleDateFormat f, long seconds) {
		return f.format(new Date(seconds * 1000L));
	}

	/**
	 * The Date and Time variants are identical for each timestamp; the caller's pattern alone
	 * decides what text results.
	 */
	public String getDateOriginal(SimpleDateFormat f) { return format(f, timestampOriginal); }
	public String getTimeOriginal(SimpleDateFormat f) { return format(f, timestampOriginal); }
	public String getDate(SimpleDateFormat f) { return format(f, timestamp); }
	public String getTime(SimpleDateFormat f) { return format(f, timestamp); }

	public long getTimestampOriginal() { return timestampOriginal; }
	public void setTimestampOriginal(long timestampOriginal) { this.timestampOriginal = timestampOriginal; }
	public String getEventSequenceIdOriginal() { return eventSequenceIdOriginal; }
	public void setEventSequenceIdOriginal(String eventSequenceIdOriginal) { this.eventSequenceIdOriginal = eventSequenceIdOriginal; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
