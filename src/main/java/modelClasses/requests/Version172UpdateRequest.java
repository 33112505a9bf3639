/*
 * Setter-only payload holding a single driver id.
 */
package modelClasses.requests;

public class Version172UpdateRequest {
	private int hosDriverId;
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
}
