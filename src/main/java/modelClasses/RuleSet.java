package modelClasses;

public class RuleSet {
	private String rulesetName;
	private int rulesetId;

	public String getRulesetName() { return rulesetName; }
	public int getRulesetId() { return rulesetId; }
}
