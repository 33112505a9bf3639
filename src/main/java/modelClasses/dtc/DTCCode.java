package modelClasses.dtc;

public class DTCCode {
	private String dtcCodeName;

	public String getDtcCodeName() { return dtcCodeName; }
}
