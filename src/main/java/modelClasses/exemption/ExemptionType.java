/*
 * Besides the constant table, offers a reverse lookup from a short name to its constant.
 */
package modelClasses.exemption;

/** Exemption reasons with the id stored for the driver and the short name the server uses. */
public enum ExemptionType {
	UNKNOWN(0, ""), AGRICULTURAL(1, "AGRICULTURAL"), SHORT_HAUL(2, "SHORT_HAUL"), DRIVEAWAY_TOWAWAY(3, "DRIVEAWAY_TOWAWAY"),
	PRE_2000_ENGINE(4, "PRE_2000_ENGINE"), RENTAL_VEHICLE(5, "RENTAL_VEHICLE"), ONTARIO_FARM(21, "ONTARIO_FARM"),
	ONTARIO_EMERGENCY(22, "ONTARIO_EMERGENCY"), CUSTOM_REASON_EXEMPTION(99, "CUSTOM_REASON");

	private final int exemptionId;
	private final String shortName;

	ExemptionType(int exemptionId, String shortName) {
		this.exemptionId = exemptionId;
		this.shortName = shortName;
	}

	public int getExemptionId() {
		return exemptionId;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose short name equals the
	 * input ignoring case, else UNKNOWN; null never matches because equalsIgnoreCase(null) is
	 * false. Example: "short_haul" gives SHORT_HAUL, while "CUSTOM_REASON_EXEMPTION" gives UNKNOWN
	 * because that constant's short name is "CUSTOM_REASON".
	 */
	public static ExemptionType getExemptionTypeByShortName(String shortName) {
		for (ExemptionType t : values()) {
			if (t.shortName.equalsIgnoreCase(shortName)) return t;
		}
		return UNKNOWN;
	}
}
