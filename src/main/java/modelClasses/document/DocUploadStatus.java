package modelClasses.document;

public enum DocUploadStatus {
	COMPLETED, UPDATE_DOCUMENT_WITHOUT_IMAGE;
}
