/*
 * Gathers driver settings to send: the rule set and its timestamp, an exemption and its reason,
 * distance and fuel unit codes, the jurisdiction, a Canada flag and the client. Every field has
 * only a setter, so values go in but cannot be read back through this class.
 */
package modelClasses.requests;

public class UpdateDriverRequest {
	private int hosDriverId;
	private int ruleSet;
	private int exemption;
	private int distanceUnitCode;
	private int fuelUnitCode;
	private long ruleSetTimestamp;
	private int jurisdictionCode;
	private String reasonExemption;
	/**
	 * Stored as an int, not a boolean, so callers pass a numeric code.
	 */
	private int canadaEnabled;
	private int hosClient;
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public void setRuleSet(int ruleSet) { this.ruleSet = ruleSet; }
	public void setExemption(int exemption) { this.exemption = exemption; }
	public void setDistanceUnitCode(int distanceUnitCode) { this.distanceUnitCode = distanceUnitCode; }
	public void setFuelUnitCode(int fuelUnitCode) { this.fuelUnitCode = fuelUnitCode; }
	public void setRuleSetTimestamp(long ruleSetTimestamp) { this.ruleSetTimestamp = ruleSetTimestamp; }
	public void setJurisdictionCode(int jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }
	public void setReasonExemption(String reasonExemption) { this.reasonExemption = reasonExemption; }
	public void setCanadaEnabled(int canadaEnabled) { this.canadaEnabled = canadaEnabled; }
	public void setHosClient(int hosClient) { this.hosClient = hosClient; }
}
