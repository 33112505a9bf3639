/*
 * Holds one asset subtype as a serializable value: an Integer id, its display text, the id of the
 * asset type it belongs to and an int language code, with plain getters and setters.
 */
package modelClasses;

import java.io.Serializable;

public class AssetSubtype implements Serializable {
	private Integer subtypeId;
	private String subtypeText;
	private int hosAssetTypeId;
	private int language;

	/**
	 * Returns only the subtype text, so anything that prints the object through toString shows
	 * that text alone, or null if it was never set.
	 */
	@Override
	public String toString() {
		return subtypeText;
	}

	public Integer getSubtypeId() { return subtypeId; }
	public void setSubtypeId(Integer subtypeId) { this.subtypeId = subtypeId; }
	public String getSubtypeText() { return subtypeText; }
	public void setSubtypeText(String subtypeText) { this.subtypeText = subtypeText; }
	public int getHosAssetTypeId() { return hosAssetTypeId; }
	public void setHosAssetTypeId(int hosAssetTypeId) { this.hosAssetTypeId = hosAssetTypeId; }
	public int getLanguage() { return language; }
	public void setLanguage(int language) { this.language = language; }
}
