/*
 * Holds a driver's old and new values for rule set, jurisdiction and cycle, and offers three
 * checks that report which pair differs.
 */
package modelClasses;

public class DriverConfig {
	private int hosDriverId;
	private int oldRuleSet;
	private int newRuleSet;
	private int oldJurisdiction;
	private int newJurisdiction;
	private int oldCycle;
	private int newCycle;

	/**
	 * True when the two rule set values differ: old 3 and new 5 gives true. With neither set, both
	 * are 0, so the result is false.
	 */
	public boolean changeRuleSet() {
		return oldRuleSet != newRuleSet;
	}

	/**
	 * Compares only the jurisdiction pair, independent of the rule set and cycle.
	 */
	public boolean changeJurisdiction() {
		return oldJurisdiction != newJurisdiction;
	}

	/**
	 * Compares only the cycle pair, so changeCycle can be true while the other two checks are
	 * false.
	 */
	public boolean changeCycle() {
		return oldCycle != newCycle;
	}

	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getOldRuleSet() { return oldRuleSet; }
	public void setOldRuleSet(int oldRuleSet) { this.oldRuleSet = oldRuleSet; }
	public int getNewRuleSet() { return newRuleSet; }
	public void setNewRuleSet(int newRuleSet) { this.newRuleSet = newRuleSet; }
	public int getOldJurisdiction() { return oldJurisdiction; }
	public void setOldJurisdiction(int oldJurisdiction) { this.oldJurisdiction = oldJurisdiction; }
	public int getNewJurisdiction() { return newJurisdiction; }
	public void setNewJurisdiction(int newJurisdiction) { this.newJurisdiction = newJurisdiction; }
	public int getOldCycle() { return oldCycle; }
	public void setOldCycle(int oldCycle) { this.oldCycle = oldCycle; }
	public int getNewCycle() { return newCycle; }
	public void setNewCycle(int newCycle) { this.newCycle = newCycle; }
}
