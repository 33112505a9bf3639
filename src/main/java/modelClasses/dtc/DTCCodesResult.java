package modelClasses.dtc;

public class DTCCodesResult {
	private String filterCodes;
	private String allCodes;

	public String getFilterCodes() { return filterCodes; }
	public String getAllCodes() { return allCodes; }
}
