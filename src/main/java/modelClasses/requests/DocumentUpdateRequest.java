/*
 * Carries a driver id and the last server update timestamp; the timestamp can be set but not read
 * back through this class.
 */
package modelClasses.requests;

public class DocumentUpdateRequest {
	private long lastServerTimestampUpdate;
	private int hOSDriverId;

	public void setLastServerTimestampUpdate(long lastServerTimestampUpdate) { this.lastServerTimestampUpdate = lastServerTimestampUpdate; }
	public int getHOSDriverId() { return hOSDriverId; }
	public void setHOSDriverId(int hOSDriverId) { this.hOSDriverId = hOSDriverId; }
}
