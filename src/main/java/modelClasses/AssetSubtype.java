package modelClasses;

import java.io.Serializable;

public class AssetSubtype implements Serializable {
	private Integer hosAssetSubTypeId;
	private String hosAssetSubTypeName;
	private int hosAssetTypeId;
	private int language;

	@Override
	public String toString() {
		return hosAssetSubTypeName;
	}

	public Integer getSubtypeId() { return hosAssetSubTypeId; }
	public void setSubtypeId(Integer hosAssetSubTypeId) { this.hosAssetSubTypeId = hosAssetSubTypeId; }
	public String getSubtypeText() { return hosAssetSubTypeName; }
	public void setSubtypeText(String hosAssetSubTypeName) { this.hosAssetSubTypeName = hosAssetSubTypeName; }
	public int getHosAssetTypeId() { return hosAssetTypeId; }
	public void setHosAssetTypeId(int hosAssetTypeId) { this.hosAssetTypeId = hosAssetTypeId; }
	public int getLanguage() { return language; }
	public void setLanguage(int language) { this.language = language; }
}
