package modelClasses.export;

public class LogbookRemark {
	private String dateOriginal;
	private String timeOriginal;
	private String eventSequenceIdOriginal;
	private String remark;
	private long date;
	private long time;
	private String userName;

	public String getDateOriginal() { return dateOriginal; }
	public String getTimeOriginal() { return timeOriginal; }
	public String getEventSequenceIdOriginal() { return eventSequenceIdOriginal; }
	public String getRemark() { return remark; }
	public long getDate() { return date; }
	public long getTime() { return time; }
	public String getUserName() { return userName; }
}
