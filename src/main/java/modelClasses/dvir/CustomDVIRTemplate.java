package modelClasses.dvir;

public class CustomDVIRTemplate {
	private int templateId;
	private String active;
	private String assetSubtypes;
	private int hosAssetTypeId;
	private String customItems;

	public int getTemplateId() { return templateId; }
	public String getActive() { return active; }
	public String getAssetSubtypes() { return assetSubtypes; }
	public int getHosAssetTypeId() { return hosAssetTypeId; }
	public String getCustomItems() { return customItems; }
}
