/*
 * Pairs an exemption id with its short name, both fixed by the constructor; toString returns only
 * the short name.
 */
package modelClasses.exemption;

public class Exemption {
	private int exemptionId;
	private String shortName;

	public Exemption(int exemptionId, String shortName) {
		this.exemptionId = exemptionId;
		this.shortName = shortName;
	}

	@Override
	public String toString() {
		return shortName;
	}

	public int getExemptionId() { return exemptionId; }
	public String getShortName() { return shortName; }
}
