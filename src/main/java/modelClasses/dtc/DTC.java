package modelClasses.dtc;

import java.util.List;

public class DTC {
	private int busType;
	private String codes;

	// CTOR? int,boolean,ArrayList<DTCItem>
	// CTOR? int,boolean,List<DTCItem>
	public int getBusType() { return busType; }
	public String getCodes() { return codes; }
}
