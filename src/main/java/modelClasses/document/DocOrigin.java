package modelClasses.document;

public enum DocOrigin {
	CAMERA, UNKNOWN;
}
