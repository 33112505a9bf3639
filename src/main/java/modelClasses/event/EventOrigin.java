package modelClasses.event;

/** Record origin; the ordinal is stored (1 = automatic, 4 = assumed from unidentified driver). */
public enum EventOrigin {
	UNKNOWN, AUTOMATICALLY_RECORDED, EDITED_ENTERED_BY_DRIVER, EDIT_REQUESTED_BY_OTHER_DRIVER, ASSUMED_FROM_UNIDENTIFIED_DRIVER
}
