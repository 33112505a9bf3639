/*
 * Two lists of DTCCodeReport, a filtered set and a full set, both created empty and returned live
 * for callers to fill.
 */
package modelClasses.dtc;

import java.util.ArrayList;
import java.util.List;

public class DTCCodesResult {
	private List<DTCCodeReport> filterCodes;
	private List<DTCCodeReport> allCodes;

	public DTCCodesResult() {
		filterCodes = new ArrayList<>();
		allCodes = new ArrayList<>();
	}

	public List<DTCCodeReport> getFilterCodes() { return filterCodes; }
	public List<DTCCodeReport> getAllCodes() { return allCodes; }
}
