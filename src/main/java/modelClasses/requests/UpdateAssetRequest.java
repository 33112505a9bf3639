package modelClasses.requests;

public class UpdateAssetRequest {
	private int hOSAssetId;
	private int imeiCode;
	private int hOSDriverId;

	public int getHOSAssetId() { return hOSAssetId; }
	public int getImeiCode() { return imeiCode; }
	public int getHOSDriverId() { return hOSDriverId; }
}
