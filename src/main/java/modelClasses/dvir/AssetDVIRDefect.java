package modelClasses.dvir;

public class AssetDVIRDefect {
	private int templateId;

	public int getTemplateId() { return templateId; }
}
