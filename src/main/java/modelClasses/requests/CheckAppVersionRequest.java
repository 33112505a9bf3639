/*
 * Carries the client and driver ids for a version check; setters only, both 0 until set.
 */
package modelClasses.requests;

public class CheckAppVersionRequest {
	private int hosClientId;
	private int hosDriverId;
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
}
