package modelClasses;

public class DriverConfig {
	private String newRuleSet;
	private String newJurisdiction;
	private String oldRuleSet;

	public String getNewRuleSet() { return newRuleSet; }
	public String getNewJurisdiction() { return newJurisdiction; }
	public String getOldRuleSet() { return oldRuleSet; }
	// TODO changeRuleSet()
	// TODO changeJurisdiction()
	// TODO changeCycle()
}
