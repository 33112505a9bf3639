/*
 * Describes one diagnostic code in a report: its id and name, an FMI number with its description,
 * a count, a timestamp and a status, plus a report id.
 */
package modelClasses.dtc;

public class DTCCodeReport {
	private int dtcReportId;
	private String dtcCodeId;
	private String dtcCodeName;
	private int fmi;
	private String fmiDescription;
	/**
	 * Stored as given, with no check against zero or negative numbers.
	 */
	private int count;
	private long timestamp;
	private int status;

	/**
	 * Leaves every field at 0 or null for filling through setters.
	 */
	public DTCCodeReport() {
	}

	/**
	 * Sets six fields; dtcReportId and status stay 0 until their setters are called.
	 */
	public DTCCodeReport(String dtcCodeId, String dtcCodeName, int fmi, String fmiDescription, int count, long timestamp) {
		this.dtcCodeId = dtcCodeId;
		this.dtcCodeName = dtcCodeName;
		this.fmi = fmi;
		this.fmiDescription = fmiDescription;
		this.count = count;
		this.timestamp = timestamp;
	}

	public int getDtcReportId() { return dtcReportId; }
	public void setDtcReportId(int dtcReportId) { this.dtcReportId = dtcReportId; }
	public String getDtcCodeId() { return dtcCodeId; }
	public void setDtcCodeId(String dtcCodeId) { this.dtcCodeId = dtcCodeId; }
	public String getDtcCodeName() { return dtcCodeName; }
	public void setDtcCodeName(String dtcCodeName) { this.dtcCodeName = dtcCodeName; }
	public int getFmi() { return fmi; }
	public void setFmi(int fmi) { this.fmi = fmi; }
	public String getFmiDescription() { return fmiDescription; }
	public void setFmiDescription(String fmiDescription) { this.fmiDescription = fmiDescription; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
