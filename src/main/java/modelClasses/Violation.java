/*
 * Holds one violation for a driver: a numeric code and its text, two timestamps, and four further
 * ids and codes that only setters fill.
 */
package modelClasses;

public class Violation {
	private int localViolationId;
	private int hosDriverId;
	private long timestamp;
	/**
	 * Kept apart from timestamp; the constructor takes both as separate arguments and nothing here
	 * links them.
	 */
	private long violationTimestamp;
	private int violationCode;
	private String violation;
	private int hosViolationId;
	private int hosRuleSetId;
	private int jurisdictionCode;

	/**
	 * Leaves every field at its default, 0 for numbers and null for the text, for callers that
	 * fill it through setters.
	 */
	public Violation() {
	}

	/**
	 * Sets five fields; localViolationId, hosViolationId, hosRuleSetId and jurisdictionCode stay 0
	 * until their setters are called, so a newly built violation carries no ids.
	 */
	public Violation(int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation) {
		this.hosDriverId = hosDriverId;
		this.timestamp = timestamp;
		this.violationTimestamp = violationTimestamp;
		this.violationCode = violationCode;
		this.violation = violation;
	}

	public int getLocalViolationId() { return localViolationId; }
	public void setLocalViolationId(int localViolationId) { this.localViolationId = localViolationId; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public long getViolationTimestamp() { return violationTimestamp; }
	public void setViolationTimestamp(long violationTimestamp) { this.violationTimestamp = violationTimestamp; }
	public int getViolationCode() { return violationCode; }
	public void setViolationCode(int violationCode) { this.violationCode = violationCode; }
	public String getViolation() { return violation; }
	public void setViolation(String violation) { this.violation = violation; }
	public int getHosViolationId() { return hosViolationId; }
	public void setHosViolationId(int hosViolationId) { this.hosViolationId = hosViolationId; }
	public int getHosRuleSetId() { return hosRuleSetId; }
	public void setHosRuleSetId(int hosRuleSetId) { this.hosRuleSetId = hosRuleSetId; }
	public int getJurisdictionCode() { return jurisdictionCode; }
	public void setJurisdictionCode(int jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }
}
