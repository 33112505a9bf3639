package modelClasses.document;

/** Where a document image came from; the ordinal is stored. */
public enum DocOrigin {
	UNKNOWN, CAMERA
}
