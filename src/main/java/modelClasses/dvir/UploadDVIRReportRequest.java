/*
 * Payload for uploading one inspection report. convertReportServiceToReportRequest fills every
 * field from a ReportService and the report image, and the setters can then adjust single fields.
 * The method overwrites all fields on each call, so call it first and apply setter changes after
 * it, or they are lost. Every field except file takes the report's value unchanged, and
 * reportProgress is the only boxed number, so it alone can stay null.
 */
package modelClasses.dvir;

import android.util.Base64;
import java.util.List;
import modelClasses.ReportService;

public class UploadDVIRReportRequest {
	private int hosDriverId;
	private long timestamp;
	private String fileName;
	private String tractorNumber;
	private String trailerNumber;
	private int condition;
	private String remark;
	private String appVersion;
	private int status;
	private int wifiOnly;
	private String fileNameFull;
	private int hosAssetId;
	private int hosClientId;
	private int hosClientTimeZoneId;
	private String firstName;
	private String lastName;
	private ListAssetDVIRDefect listAssetDVIRDefect;
	private int reportType;
	/**
	 * Boxed, so when the report has no progress value this holds null rather than 0.
	 */
	private Integer reportProgress;
	private int timeElapsed;
	private int lastInspector;
	/**
	 * Kept as text, in whatever form the report supplies it.
	 */
	private String formTemplate;
	/**
	 * Holds whatever list the report returns; a null list passes through as null.
	 */
	private List<Integer> customTemplateIds;
	private int hosDVIRReportId;
	/**
	 * Base64 text of the report image, set by the conversion method; an empty string when no image
	 * was given.
	 */
	private String file;

	/** The report to upload with its image as Base64 (empty without one). */
	public void convertReportServiceToReportRequest(ReportService r, byte[] image) {
		// The order of the copies does not matter because each field comes from its own getter of
		// the report; a null report throws a NullPointerException here, before any field changes.
		hosDriverId = r.getHosDriverId();
		timestamp = r.getTimestamp();
		fileName = r.getFileName();
		tractorNumber = r.getTractorNumber();
		trailerNumber = r.getTrailerNumber();
		condition = r.getCondition();
		remark = r.getRemark();
		appVersion = r.getAppVersion();
		status = r.getStatus();
		wifiOnly = r.getWifiOnly();
		fileNameFull = r.getFileNameFull();
		hosAssetId = r.getHosAssetId();
		hosClientId = r.getHosClientId();
		hosClientTimeZoneId = r.getHosClientTimeZoneId();
		firstName = r.getFirstName();
		lastName = r.getLastName();
		// The defect list object is assigned as returned, not rebuilt, so this request refers to
		// the object the report's getter returned.
		listAssetDVIRDefect = r.getListAssetDVIRDefect();
		reportType = r.getReportType();
		// Assigned as an Integer with no unboxing, so a null progress does not throw here.
		reportProgress = r.getReportProgress();
		timeElapsed = r.getTimeElapsed();
		lastInspector = r.getLastInspector();
		formTemplate = r.getFormTemplate();
		customTemplateIds = r.getCustomTemplateIds();
		hosDVIRReportId = r.getHosDVIRReportId();
		// Base64.DEFAULT inserts newline characters into the output, so a larger image's text
		// spans several lines; a null image gives an empty string, not null.
		file = image != null ? Base64.encodeToString(image, Base64.DEFAULT) : "";
	}

	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public String getTrailerNumber() { return trailerNumber; }
	public void setTrailerNumber(String trailerNumber) { this.trailerNumber = trailerNumber; }
	public int getCondition() { return condition; }
	public void setCondition(int condition) { this.condition = condition; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getWifiOnly() { return wifiOnly; }
	public void setWifiOnly(int wifiOnly) { this.wifiOnly = wifiOnly; }
	public String getFileNameFull() { return fileNameFull; }
	public void setFileNameFull(String fileNameFull) { this.fileNameFull = fileNameFull; }
	public int getHosAssetId() { return hosAssetId; }
	public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public int getHosClientTimeZoneId() { return hosClientTimeZoneId; }
	public void setHosClientTimeZoneId(int hosClientTimeZoneId) { this.hosClientTimeZoneId = hosClientTimeZoneId; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public ListAssetDVIRDefect getListAssetDVIRDefect() { return listAssetDVIRDefect; }
	public void setListAssetDVIRDefect(ListAssetDVIRDefect listAssetDVIRDefect) { this.listAssetDVIRDefect = listAssetDVIRDefect; }
	public int getReportType() { return reportType; }
	public void setReportType(int reportType) { this.reportType = reportType; }
	public Integer getReportProgress() { return reportProgress; }
	public void setReportProgress(Integer reportProgress) { this.reportProgress = reportProgress; }
	public int getTimeElapsed() { return timeElapsed; }
	public void setTimeElapsed(int timeElapsed) { this.timeElapsed = timeElapsed; }
	public int getLastInspector() { return lastInspector; }
	public void setLastInspector(int lastInspector) { this.lastInspector = lastInspector; }
	public String getFormTemplate() { return formTemplate; }
	public void setFormTemplate(String formTemplate) { this.formTemplate = formTemplate; }
	public List<Integer> getCustomTemplateIds() { return customTemplateIds; }
	public void setCustomTemplateIds(List<Integer> customTemplateIds) { this.customTemplateIds = customTemplateIds; }
	public int getHosDVIRReportId() { return hosDVIRReportId; }
	public void setHosDVIRReportId(int hosDVIRReportId) { this.hosDVIRReportId = hosDVIRReportId; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
}
