/*
 * Immutable request linking an asset id with an IMEI code and a driver id; the constructor takes
 * them in that order.
 */
package modelClasses.requests;

public class UpdateAssetRequest {
	private int hosAssetId;
	private String imeiCode;
	private int hosDriverId;

	public UpdateAssetRequest(int hosAssetId, String imeiCode, int hosDriverId) {
		this.hosAssetId = hosAssetId;
		this.imeiCode = imeiCode;
		this.hosDriverId = hosDriverId;
	}

	public int getHOSAssetId() { return hosAssetId; }
	public String getImeiCode() { return imeiCode; }
	public int getHOSDriverId() { return hosDriverId; }
}
