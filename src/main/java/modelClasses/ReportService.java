package modelClasses;

public class ReportService {
	private int status;
	private String fileNameFull;
	private int hosDVIRReportId;
	private int hosDriverId;
	private String fileName;
	private int localDVIRReportId;
	private long timestamp;
	private int reportProgress;
	private String listAssetDVIRDefect;
	private String formTemplate;
	private String customTemplateIds;
	private String wifiOnly;

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getFileNameFull() { return fileNameFull; }
	public void setFileNameFull(String fileNameFull) { this.fileNameFull = fileNameFull; }
	public int getHosDVIRReportId() { return hosDVIRReportId; }
	public void setHosDVIRReportId(int hosDVIRReportId) { this.hosDVIRReportId = hosDVIRReportId; }
	public int getHosDriverId() { return hosDriverId; }
	public String getFileName() { return fileName; }
	public int getLocalDVIRReportId() { return localDVIRReportId; }
	public void setLocalDVIRReportId(int localDVIRReportId) { this.localDVIRReportId = localDVIRReportId; }
	public long getTimestamp() { return timestamp; }
	public int getReportProgress() { return reportProgress; }
	public String getListAssetDVIRDefect() { return listAssetDVIRDefect; }
	public String getFormTemplate() { return formTemplate; }
	public String getCustomTemplateIds() { return customTemplateIds; }
	public String getWifiOnly() { return wifiOnly; }
}
