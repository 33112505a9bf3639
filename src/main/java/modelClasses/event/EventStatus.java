package modelClasses.event;

/** Record status; the ordinal is stored. */
public enum EventStatus {
	UNKNOWN, ACTIVE, INACTIVE_CHANGED, INACTIVE_CHANGED_REQUESTED, INACTIVE_CHANGED_REJECTED
}
