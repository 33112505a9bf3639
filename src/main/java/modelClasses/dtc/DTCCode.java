/*
 * Holds one code name string, null until setDtcCodeName is called.
 */
package modelClasses.dtc;

public class DTCCode {
	private String dtcCodeName;

	public String getDtcCodeName() { return dtcCodeName; }
	public void setDtcCodeName(String dtcCodeName) { this.dtcCodeName = dtcCodeName; }
}
