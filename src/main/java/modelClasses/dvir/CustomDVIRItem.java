/*
 * One item of a custom DVIR template, which can nest further items through customSubItems and name
 * its parent through parentId, forming a tree.
 */
package modelClasses.dvir;

import java.util.List;

public class CustomDVIRItem {
	private int itemId;
	private String text;
	private int customDVIRTemplateId;
	/**
	 * active and isMajor are int flags, not booleans; the class stores and returns whatever number
	 * is set.
	 */
	private int active;
	private int hosAssetTypeId;
	private long lastModified;
	private int isMajor;
	/**
	 * parentId and customSubItems are kept separately, so nothing here keeps a child's parentId
	 * equal to its parent's itemId.
	 */
	private int parentId;
	/**
	 * Null until set, not an empty list, so walking the tree must check for null at each level.
	 */
	private List<CustomDVIRItem> customSubItems;

	public int getItemId() { return itemId; }
	public void setItemId(int itemId) { this.itemId = itemId; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getCustomDVIRTemplateId() { return customDVIRTemplateId; }
	public void setCustomDVIRTemplateId(int customDVIRTemplateId) { this.customDVIRTemplateId = customDVIRTemplateId; }
	public int getActive() { return active; }
	public void setActive(int active) { this.active = active; }
	public int getHosAssetTypeId() { return hosAssetTypeId; }
	public void setHosAssetTypeId(int hosAssetTypeId) { this.hosAssetTypeId = hosAssetTypeId; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public int getIsMajor() { return isMajor; }
	public void setIsMajor(int isMajor) { this.isMajor = isMajor; }
	public int getParentId() { return parentId; }
	public void setParentId(int parentId) { this.parentId = parentId; }
	public List<CustomDVIRItem> getCustomSubItems() { return customSubItems; }
	public void setCustomSubItems(List<CustomDVIRItem> customSubItems) { this.customSubItems = customSubItems; }
}
