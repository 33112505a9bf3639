/*
 * Lists documents as DocumentRequest objects, so a request type is reused as the element type of
 * this reply.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.requests.DocumentRequest;

public class DocumentListResponse {
	private List<DocumentRequest> documentUpdateResponseList;

	public List<DocumentRequest> getDocumentUpdateResponseList() { return documentUpdateResponseList; }
	public void setDocumentUpdateResponseList(List<DocumentRequest> documentUpdateResponseList) { this.documentUpdateResponseList = documentUpdateResponseList; }
}
