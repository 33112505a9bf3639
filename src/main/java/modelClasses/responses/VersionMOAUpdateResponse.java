package modelClasses.responses;

public class VersionMOAUpdateResponse {
	private String assets;
	private String hosDrivers;
	private String homeBases;
	private String hosClient;

	public String getAssets() { return assets; }
	public String getHosDrivers() { return hosDrivers; }
	public String getHomeBases() { return homeBases; }
	public String getHosClient() { return hosClient; }
}
