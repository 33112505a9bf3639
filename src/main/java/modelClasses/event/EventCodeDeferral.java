package modelClasses.event;

/** Codes of the off-duty deferral event (day 1 or day 2 of the deferral). */
public enum EventCodeDeferral {
	DAY_1(1), DAY_2(2);

	private final int code;

	EventCodeDeferral(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
