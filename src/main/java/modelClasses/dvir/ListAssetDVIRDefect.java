package modelClasses.dvir;

public class ListAssetDVIRDefect {
	private String assetDVIRDefects;

	public String getAssetDVIRDefects() { return assetDVIRDefects; }
}
