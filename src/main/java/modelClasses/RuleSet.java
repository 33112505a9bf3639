/*
 * Pairs a rule set id with its name. toString returns only the name, so the name is the text shown
 * wherever the object is rendered as a string.
 */
package modelClasses;

public class RuleSet {
	private int rulesetId;
	private String rulesetName;

	public RuleSet(int rulesetId, String rulesetName) {
		this.rulesetId = rulesetId;
		this.rulesetName = rulesetName;
	}

	@Override
	public String toString() {
		// Returns null when the rule set was built with a null name.
		return rulesetName;
	}

	public int getRulesetId() { return rulesetId; }
	public String getRulesetName() { return rulesetName; }
}
