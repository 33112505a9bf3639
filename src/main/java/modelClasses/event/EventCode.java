package modelClasses.event;

/** ELD event codes. DRIVING and ON_DUTY are also read by ordinal (duty status codes 3 and 4). */
public enum EventCode {
	NONE(0), OFF_DUTY(1), SLEEPER_BERTH(2), DRIVING(3), ON_DUTY(4),
	INTERMEDIATE_CONVENTIONAL(1), INTERMEDIATE_REDUCED(2),
	PERSONAL_USE(1),
	ENGINE_ON_CONVENTIONAL(1), ENGINE_ON_REDUCED(2), ENGINE_OFF_CONVENTIONAL(3), ENGINE_OFF_REDUCED(4),
	MALFUNCTION_LOGGED(1), MALFUNCTION_CLEARED(2), DIAGNOSTIC_LOGGED(3), DIAGNOSTIC_CLEARED(4),
	EXEMPTION_CLEAR(0), EXEMPTION(1);

	private final int code;

	EventCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
