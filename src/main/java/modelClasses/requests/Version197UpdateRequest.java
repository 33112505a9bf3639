/*
 * Setter-only payload holding a single client id.
 */
package modelClasses.requests;

public class Version197UpdateRequest {
	private int hosClientId;
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
}
