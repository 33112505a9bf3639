/*
 * Holds a bus type number, a MIL flag and a list of DTCItem codes, all set by the constructor and
 * only read afterwards.
 */
package modelClasses.dtc;

import java.util.List;

public class DTC {
	private int busType;
	private boolean mil;
	private List<DTCItem> codes;

	public DTC(int busType, boolean mil, List<DTCItem> codes) {
		this.busType = busType;
		this.mil = mil;
		this.codes = codes;
	}

	public int getBusType() { return busType; }
	public boolean getMil() { return mil; }
	public List<DTCItem> getCodes() { return codes; }
}
