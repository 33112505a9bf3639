package modelClasses.document;

/** Upload state of a document or receipt; the ordinal is stored (0 = waiting for upload). */
public enum DocUploadStatus {
	PENDING, COMPLETED, UPDATE_DOCUMENT_WITHOUT_IMAGE
}
