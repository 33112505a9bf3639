/*
 * Holds a document upload request with the document's metadata, location and file content, filled
 * field by field or in one call from a Document. getHOSDriverDocId and getHosDocumentId return the
 * same id, so either name reads it.
 */
package modelClasses.requests;

import modelClasses.document.Document;

public class DocumentRequest {
	private int hosDocumentId;
	private int documentType;
	private String referenceNumber;
	private String notes;
	private String fileName;
	private long timestamp;
	private int hosDriverId;
	private String location;
	private int hosClientId;
	private int hosAccountId;
	/**
	 * latitude and longitude are doubles here, unlike the String coordinates in Header.
	 */
	private double latitude;
	private double longitude;
	private String file;
	/**
	 * delete and canEdit are ints; only convertToDocumentRequest and the setters change them.
	 */
	private int delete;
	private int canEdit;

	/** Fills the upload request from a stored document (its image as Base64 in file). */
	public void convertToDocumentRequest(Document d) {
		hosDocumentId = d.getHosDocumentId();
		documentType = d.getDocumentType();
		referenceNumber = d.getReferenceNumber();
		notes = d.getNotes();
		fileName = d.getFileName();
		// The long timestamp is copied unchanged, so it keeps whatever unit Document uses.
		timestamp = d.getTimestamp();
		hosDriverId = d.getHosDriverId();
		location = d.getLocation();
		hosClientId = d.getHosClientId();
		hosAccountId = d.getHosAccountId();
		latitude = d.getLatitude();
		longitude = d.getLongitude();
		file = d.getFile();
		canEdit = d.getCanEdit();
	}

	/**
	 * Reads hosDocumentId just like getHosDocumentId, so a change to that field shows through both
	 * names.
	 */
	public int getHOSDriverDocId() { return hosDocumentId; }

	public int getHosDocumentId() { return hosDocumentId; }
	public void setHosDocumentId(int hosDocumentId) { this.hosDocumentId = hosDocumentId; }
	public int getDocumentType() { return documentType; }
	public void setDocumentType(int documentType) { this.documentType = documentType; }
	public String getReferenceNumber() { return referenceNumber; }
	public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public int getHosAccountId() { return hosAccountId; }
	public void setHosAccountId(int hosAccountId) { this.hosAccountId = hosAccountId; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public int getDelete() { return delete; }
	public void setDelete(int delete) { this.delete = delete; }
	public int getCanEdit() { return canEdit; }
	public void setCanEdit(int canEdit) { this.canEdit = canEdit; }
}
