package modelClasses.responses;

public class DocumentListResponse {
	private String documentUpdateResponseList;

	public String getDocumentUpdateResponseList() { return documentUpdateResponseList; }
}
