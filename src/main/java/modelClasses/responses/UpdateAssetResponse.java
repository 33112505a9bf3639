/*
 * Keeps the asset link result as the raw String and offers a boolean view of it.
 */
package modelClasses.responses;

public class UpdateAssetResponse {
	private String updateAssetLinkResult;

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true,
	 * while null, "yes" or "1" give false.
	 */
	public boolean isUpdateAssetLinkResult() {
		return Boolean.parseBoolean(updateAssetLinkResult);
	}

	public String getUpdateAssetLinkResult() { return updateAssetLinkResult; }
	public void setUpdateAssetLinkResult(String updateAssetLinkResult) { this.updateAssetLinkResult = updateAssetLinkResult; }
}
