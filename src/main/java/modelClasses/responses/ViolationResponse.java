/*
 * Carries one violation id, read and written through plain accessors.
 */
package modelClasses.responses;

public class ViolationResponse {
	private int hosViolationId;

	public int getHosViolationId() { return hosViolationId; }
	public void setHosViolationId(int hosViolationId) { this.hosViolationId = hosViolationId; }
}
