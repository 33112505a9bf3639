package modelClasses.requests;

public class DocumentRequest {
	private String delete;
	private int hOSDriverDocId;

	public String getDelete() { return delete; }
	public int getHOSDriverDocId() { return hOSDriverDocId; }
	// TODO convertToDocumentRequest(Document)
}
