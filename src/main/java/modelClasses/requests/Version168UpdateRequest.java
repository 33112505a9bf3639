/*
 * Setter-only payload for a version update, carrying the last asset change timestamp, the client
 * and driver ids, and the tractor number and VIN; nothing here reads the values back.
 */
package modelClasses.requests;

public class Version168UpdateRequest {
	private long lastModifiedAssetTimestamp;
	private int hosClientId;
	private int hosDriverId;
	private String tractorNumber;
	private String tractorVin;

	public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) { this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
}
