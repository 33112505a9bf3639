/*
 * Wraps a list of AssetDVIRDefect; existDefect treats a null list and an empty list alike, as no
 * defect.
 */
package modelClasses.dvir;

import java.util.List;

public class ListAssetDVIRDefect {
	private List<AssetDVIRDefect> assetDVIRDefects;

	/** True when at least one defect is recorded. */
	public boolean existDefect() {
		return assetDVIRDefects != null && !assetDVIRDefects.isEmpty();
	}

	public List<AssetDVIRDefect> getAssetDVIRDefects() { return assetDVIRDefects; }
	public void setAssetDVIRDefects(List<AssetDVIRDefect> assetDVIRDefects) { this.assetDVIRDefects = assetDVIRDefects; }
}
