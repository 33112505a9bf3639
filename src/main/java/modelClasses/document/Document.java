/*
 * Holds one document record with its metadata, location and upload state. The image is kept as a
 * Base64 string in file or reached through filePath. convertToDocumentResponse loads the record
 * from a DocumentRequest, EncodeDocument fills the image text from raw bytes, and status and
 * originDocument hold enum ordinals from DocUploadStatus and DocOrigin.
 */
package modelClasses.document;

import android.util.Base64;

import modelClasses.requests.DocumentRequest;

public class Document {
	private int localDocumentId;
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
	private double latitude;
	private double longitude;
	private String file;
	/**
	 * Ordinal of DocUploadStatus, so reordering that enum changes the meaning of stored values;
	 * for example, COMPLETED is stored as 1.
	 */
	private int status;
	private int canEdit;
	private long serverTimestamp;
	/**
	 * Ordinal of DocOrigin: UNKNOWN is 0 and CAMERA is 1.
	 */
	private int originDocument;
	private String filePath;

	/** Fills this document from a server record: uploaded, taken by camera, no local image. */
	public void convertToDocumentResponse(DocumentRequest r) {
		// A null request returns at once and leaves every field as it was.
		if (r == null) return;
		// localDocumentId is never copied, so the local row id survives the conversion.
		hosDocumentId = r.getHosDocumentId();
		documentType = r.getDocumentType();
		referenceNumber = r.getReferenceNumber();
		notes = r.getNotes();
		fileName = r.getFileName();
		timestamp = r.getTimestamp();
		hosDriverId = r.getHosDriverId();
		location = r.getLocation();
		hosClientId = r.getHosClientId();
		hosAccountId = r.getHosAccountId();
		latitude = r.getLatitude();
		longitude = r.getLongitude();
		canEdit = r.getCanEdit();
		// Clears any image data and path to empty strings and zeroes serverTimestamp, so values
		// from an earlier use of this object do not linger.
		file = "";
		filePath = "";
		serverTimestamp = 0;
		// Marked as already uploaded, so status moves off the PENDING value 0 that a new object
		// starts with.
		status = DocUploadStatus.COMPLETED.ordinal();
		originDocument = DocOrigin.CAMERA.ordinal();
	}

	/** Stores the image as Base64 (Base64.DEFAULT). */
	public void EncodeDocument(byte[] data) {
		// Base64.DEFAULT pads the output, breaks lines every 76 characters and ends with a
		// newline; three bytes, for example, become four characters plus a newline. Any earlier
		// file text is replaced.
		file = Base64.encodeToString(data, Base64.DEFAULT);
	}

	public int getLocalDocumentId() { return localDocumentId; }
	public void setLocalDocumentId(int localDocumentId) { this.localDocumentId = localDocumentId; }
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
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getCanEdit() { return canEdit; }
	public void setCanEdit(int canEdit) { this.canEdit = canEdit; }
	public long getServerTimestamp() { return serverTimestamp; }
	public void setServerTimestamp(long serverTimestamp) { this.serverTimestamp = serverTimestamp; }
	public int getOriginDocument() { return originDocument; }
	public void setOriginDocument(int originDocument) { this.originDocument = originDocument; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
}
