/*
 * Links a template id to an asset type id and an optional subtype id; the subtype is an Integer,
 * so unlike the two int ids it can be null.
 */
package modelClasses.dvir;

public class TemplateByTypeAndSubtype {
	private int template;
	private int type;
	private Integer subtype;

	public int getTemplateId() { return template; }
	public void setTemplateId(int template) { this.template = template; }
	public int getAssetTypeId() { return type; }
	public void setAssetTypeId(int type) { this.type = type; }
	public Integer getAssetSubtypeId() { return subtype; }
	public void setAssetSubtypeId(Integer subtype) { this.subtype = subtype; }
}
