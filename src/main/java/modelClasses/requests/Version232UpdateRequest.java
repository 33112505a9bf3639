/*
 * Carries a list of driver ids.
 */
package modelClasses.requests;

import java.util.ArrayList;
import java.util.List;

public class Version232UpdateRequest {
	private List<Integer> hosDriverId;

	/**
	 * Starts with an empty list, so a new instance returns an empty list rather than null, and
	 * callers add ids straight into the returned list.
	 */
	public Version232UpdateRequest() {
		hosDriverId = new ArrayList<>();
	}

	public List<Integer> getHosDriverId() { return hosDriverId; }
}
