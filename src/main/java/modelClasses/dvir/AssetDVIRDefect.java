/*
 * Links a template item to an asset number with a status code and a remark; all five fields start
 * at 0 or null and are set through plain setters with no checks.
 */
package modelClasses.dvir;

public class AssetDVIRDefect {
	private int templateId;
	private int itemId;
	private String assetNumber;
	/**
	 * An int code with no range enforced here.
	 */
	private int status;
	private String remark;

	public int getTemplateId() { return templateId; }
	public void setTemplateId(int templateId) { this.templateId = templateId; }
	public int getItemId() { return itemId; }
	public void setItemId(int itemId) { this.itemId = itemId; }
	public String getAssetNumber() { return assetNumber; }
	public void setAssetNumber(String assetNumber) { this.assetNumber = assetNumber; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
}
