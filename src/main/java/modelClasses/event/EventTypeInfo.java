package modelClasses.event;

/** Named type/code pairs with the short status name shown for them. */
public enum EventTypeInfo {
	DUTY_STATUS_OFF("OFF", 1), DUTY_STATUS_D("D", 3), DUTY_STATUS_ON_PS("PS", 4),
	JURISDICTION_CANADA_SOUTH("CAN-S", 1);

	private final String shortName;
	private final int eventCode;

	EventTypeInfo(String shortName, int eventCode) {
		this.shortName = shortName;
		this.eventCode = eventCode;
	}

	public String getShortName() {
		return shortName;
	}

	public int getEventCode() {
		return eventCode;
	}
}
