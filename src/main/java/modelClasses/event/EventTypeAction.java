package modelClasses.event;

/** Event type values of the edits the server proposes (carrier edits, reassignments). */
public enum EventTypeAction {
	ADD_DUTY_STATUS(31), ADD_ALLOWED_CONDITIONS(33), DELETE_DUTY_STATUS(21), DELETE_ALLOWED_CONDITIONS(23),
	ASSIGN_UNIDENTIFIED_DUTY_STATUS(25), CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(26),
	ASSIGN_DUTY_STATUS_TO_CO_DRIVER(27), ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL(28);

	private final int value;

	EventTypeAction(int value) {
		this.value = value;
	}

	public int toValue() {
		return value;
	}
}
