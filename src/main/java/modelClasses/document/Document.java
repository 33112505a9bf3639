package modelClasses.document;

public class Document {
	private long serverTimestamp;
	private int hosDocumentId;
	private int status;
	private String fileName;
	private String originDocument;
	private String filePath;
	private String file;
	private int localDocumentId;

	public long getServerTimestamp() { return serverTimestamp; }
	public int getHosDocumentId() { return hosDocumentId; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getFileName() { return fileName; }
	public String getOriginDocument() { return originDocument; }
	public String getFilePath() { return filePath; }
	public void setFile(String file) { this.file = file; }
	public int getLocalDocumentId() { return localDocumentId; }
	// TODO convertToDocumentResponse(DocumentRequest)
	// TODO EncodeDocument(byte[])
}
