package modelClasses.responses;

public class UpdateAssetResponse {
	private String updateAssetLinkResult;

	public String isUpdateAssetLinkResult() { return updateAssetLinkResult; }
	public void setUpdateAssetLinkResult(String updateAssetLinkResult) { this.updateAssetLinkResult = updateAssetLinkResult; }
}
