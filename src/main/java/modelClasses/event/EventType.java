package modelClasses.event;

/** ELD event types; the ordinal is the stored and sent type code, so getCode() == ordinal(). */
public enum EventType {
	NONE, DUTY_STATUS, INTERMEDIATE_LOG, ALLOWED_CONDITIONS, CERTIFICATION, LOG_IN_OUT, ENGINE_ON_OFF, DIAGNOSTIC,
	DEFERRAL, CYCLE, JURISDICTION, ADDITIONAL_HOURS,
	UNUSED_12, UNUSED_13, UNUSED_14, UNUSED_15, UNUSED_16, UNUSED_17, UNUSED_18, UNUSED_19, UNUSED_20, UNUSED_21,
	UNUSED_22, UNUSED_23,
	EXEMPTION;

	public int getCode() {
		return ordinal();
	}
}
