package modelClasses.exemption;

public class Exemption {
	private int exemptionId;
	private String shortName;

	public int getExemptionId() { return exemptionId; }
	public String getShortName() { return shortName; }
}
