/*
 * Plain holder for an update reply with assets, drivers as DriverResponse records, home bases and
 * a single HosClient. The setters keep the given references, so each list is shared with the
 * caller and stays null until set.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.Asset;
import modelClasses.HomeBase;
import modelClasses.HosClient;

public class VersionMOAUpdateResponse {
	private List<Asset> assets;
	private List<DriverResponse> hosDrivers;
	private List<HomeBase> homeBases;
	private HosClient hosClient;

	public List<Asset> getAssets() { return assets; }
	public void setAssets(List<Asset> assets) { this.assets = assets; }
	public List<DriverResponse> getHosDrivers() { return hosDrivers; }
	public void setHosDrivers(List<DriverResponse> hosDrivers) { this.hosDrivers = hosDrivers; }
	public List<HomeBase> getHomeBases() { return homeBases; }
	public void setHomeBases(List<HomeBase> homeBases) { this.homeBases = homeBases; }
	public HosClient getHosClient() { return hosClient; }
	public void setHosClient(HosClient hosClient) { this.hosClient = hosClient; }
}
