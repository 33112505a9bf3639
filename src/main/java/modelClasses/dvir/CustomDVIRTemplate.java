/*
 * Holds one carrier-defined inspection template as plain state: its id and name, the client and
 * asset type it belongs to, an active flag and a language code kept as ints, a last-modified time
 * as a long, and two lists, the asset subtypes it covers and its custom items. Setters store
 * exactly what they are given, and both lists stay null until set.
 */
package modelClasses.dvir;

import java.util.List;
import modelClasses.AssetSubtype;

public class CustomDVIRTemplate {
	private int templateId;
	private String name;
	private int hosClientId;
	private int hosAssetTypeId;
	/**
	 * An int rather than a boolean, so callers test it against a number.
	 */
	private int active;
	private long lastModified;
	private int language;
	private List<AssetSubtype> assetSubtypes;
	private List<CustomDVIRItem> customItems;

	public int getTemplateId() { return templateId; }
	public void setTemplateId(int templateId) { this.templateId = templateId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public int getHosAssetTypeId() { return hosAssetTypeId; }
	public void setHosAssetTypeId(int hosAssetTypeId) { this.hosAssetTypeId = hosAssetTypeId; }
	public int getActive() { return active; }
	public void setActive(int active) { this.active = active; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public int getLanguage() { return language; }
	public void setLanguage(int language) { this.language = language; }
	public List<AssetSubtype> getAssetSubtypes() { return assetSubtypes; }
	public void setAssetSubtypes(List<AssetSubtype> assetSubtypes) { this.assetSubtypes = assetSubtypes; }
	public List<CustomDVIRItem> getCustomItems() { return customItems; }
	public void setCustomItems(List<CustomDVIRItem> customItems) { this.customItems = customItems; }
}
