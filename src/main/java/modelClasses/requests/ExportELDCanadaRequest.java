/*
 * Collects what an ELD export for Canada needs: client and driver ids, a comment, destination
 * text, attached files, ELD identification, a user name, a language and two delivery flags.
 * Callers fill it through setters, or start from the two-flag constructor and set the rest.
 */
package modelClasses.requests;

import java.util.List;

public class ExportELDCanadaRequest {
	private int hosClientId;
	private int hosDriverId;
	private String fileComment;
	/**
	 * Destinations are held as one String rather than as a list.
	 */
	private String destinations;
	private List<FilesRequest> files;
	private String eldIdentifier;
	private String eldCertificationId;
	private String hosUserName;
	private String language;
	private boolean sendToDriver;
	private boolean sendToCarrier;

	/**
	 * Leaves both delivery flags false.
	 */
	public ExportELDCanadaRequest() {
	}

	/**
	 * Sets only the two delivery flags; the ids stay 0, and every String and the file list stay
	 * null until their setters run.
	 */
	public ExportELDCanadaRequest(boolean sendToDriver, boolean sendToCarrier) {
		this.sendToDriver = sendToDriver;
		this.sendToCarrier = sendToCarrier;
	}

	public int getHOSClientId() { return hosClientId; }
	public void setHOSClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public int getHOSDriverId() { return hosDriverId; }
	public void setHOSDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public String getFileComment() { return fileComment; }
	public void setFileComment(String fileComment) { this.fileComment = fileComment; }
	public String getDestinations() { return destinations; }
	public void setDestinations(String destinations) { this.destinations = destinations; }
	public List<FilesRequest> getFiles() { return files; }
	/**
	 * Keeps the caller's list itself, so adding to that list afterwards changes the files this
	 * request carries.
	 */
	public void setFiles(List<FilesRequest> files) { this.files = files; }
	public String getELDIdentifier() { return eldIdentifier; }
	public void setELDIdentifier(String eldIdentifier) { this.eldIdentifier = eldIdentifier; }
	public String getELDCertificationId() { return eldCertificationId; }
	public void setELDCertificationId(String eldCertificationId) { this.eldCertificationId = eldCertificationId; }
	public String getHOSUserName() { return hosUserName; }
	public void setHOSUserName(String hosUserName) { this.hosUserName = hosUserName; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public boolean getSendToDriver() { return sendToDriver; }
	public void setSendToDriver(boolean sendToDriver) { this.sendToDriver = sendToDriver; }
	public boolean getSendToCarrier() { return sendToCarrier; }
	public void setSendToCarrier(boolean sendToCarrier) { this.sendToCarrier = sendToCarrier; }
}
