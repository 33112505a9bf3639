package modelClasses.dvir;

public class CustomDVIRItem {
	private String customSubItems;
	private int itemId;
	private String active;

	public String getCustomSubItems() { return customSubItems; }
	public int getItemId() { return itemId; }
	public String getActive() { return active; }
}
