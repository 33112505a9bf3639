/*
 * Holds a document id and a server timestamp, read through getters only.
 */
package modelClasses.responses;

public class UploadDocumentResponse {
	private int hosDocumentId;
	private long serverTimestamp;

	public int getHosDocumentId() { return hosDocumentId; }
	public long getServerTimestamp() { return serverTimestamp; }
}
