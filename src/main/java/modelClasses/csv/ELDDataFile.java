package modelClasses.csv;

public class ELDDataFile {
	private String driver;
	private String hosClient;
	private String fileComment;
	private long startDate;
	private long endDate;
	private String mChart;
	private boolean chartPainted;
	private String logbookReportUnidentified;
	private String logbookReport;
	private String mChartUnidentified;
	private String action;
	private String recipient;
	private String isScheduleMessage;

	public String getDriver() { return driver; }
	public String getHosClient() { return hosClient; }
	public String getFileComment() { return fileComment; }
	public long getStartDate() { return startDate; }
	public long getEndDate() { return endDate; }
	public String getmChart() { return mChart; }
	public boolean isChartPainted() { return chartPainted; }
	public String getLogbookReportUnidentified() { return logbookReportUnidentified; }
	public String getLogbookReport() { return logbookReport; }
	public String getmChartUnidentified() { return mChartUnidentified; }
	public String getAction() { return action; }
	public String getRecipient() { return recipient; }
	public String getIsScheduleMessage() { return isScheduleMessage; }
}
