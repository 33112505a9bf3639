package modelClasses.responses;

public class Version168UpdateResponse {
	private String driversCMVList;
	private String eventCMVList;
	private String forceAssetSelection;
	private String assets;

	public String getDriversCMVList() { return driversCMVList; }
	public String getEventCMVList() { return eventCMVList; }
	public String getForceAssetSelection() { return forceAssetSelection; }
	public String getAssets() { return assets; }
}
