/*
 * Bundles what one ELD data file job needs: an action code, the driver and client, a start and end
 * date, a recipient and comment, and a schedule flag. It also holds two line charts and two
 * logbook reports, a plain pair and an unidentified pair. It only stores references through
 * getters and setters and does no work of its own.
 */
package modelClasses.csv;

import com.github.mikephil.charting.charts.LineChart;
import java.util.Date;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

public class ELDDataFile {
	private int action;
	private Driver driver;
	private HosClient hosClient;
	private String fileComment;
	/**
	 * Date objects are mutable and stored by reference, so a caller that changes one after
	 * setStartDate or setEndDate changes the range this job holds.
	 */
	private Date startDate;
	private Date endDate;
	private String recipient;
	private boolean isScheduleMessage;
	/**
	 * Chart views from the charting library, held by reference; chartPainted is a separate flag,
	 * false until set, that the class never updates itself.
	 */
	private LineChart mChart;
	private LineChart mChartUnidentified;
	private boolean chartPainted;
	private LogbookReport logbookReport;
	private LogbookReportUnidentified logbookReportUnidentified;

	public boolean isChartPainted() {
		return chartPainted;
	}

	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public Driver getDriver() { return driver; }
	public void setDriver(Driver driver) { this.driver = driver; }
	public HosClient getHosClient() { return hosClient; }
	public void setHosClient(HosClient hosClient) { this.hosClient = hosClient; }
	public String getFileComment() { return fileComment; }
	public void setFileComment(String fileComment) { this.fileComment = fileComment; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	public String getRecipient() { return recipient; }
	public void setRecipient(String recipient) { this.recipient = recipient; }
	/**
	 * Returns the isScheduleMessage field, which defaults to false.
	 */
	public boolean getIsScheduleMessage() { return isScheduleMessage; }
	public void setIsScheduleMessage(boolean isScheduleMessage) { this.isScheduleMessage = isScheduleMessage; }
	public LineChart getmChart() { return mChart; }
	public void setmChart(LineChart mChart) { this.mChart = mChart; }
	public LineChart getmChartUnidentified() { return mChartUnidentified; }
	public void setmChartUnidentified(LineChart mChartUnidentified) { this.mChartUnidentified = mChartUnidentified; }
	/**
	 * Reads the same field as isChartPainted.
	 */
	public boolean getChartPainted() { return chartPainted; }
	public void setChartPainted(boolean chartPainted) { this.chartPainted = chartPainted; }
	public LogbookReport getLogbookReport() { return logbookReport; }
	public void setLogbookReport(LogbookReport logbookReport) { this.logbookReport = logbookReport; }
	public LogbookReportUnidentified getLogbookReportUnidentified() { return logbookReportUnidentified; }
	public void setLogbookReportUnidentified(LogbookReportUnidentified logbookReportUnidentified) { this.logbookReportUnidentified = logbookReportUnidentified; }
}
