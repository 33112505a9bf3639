/*
 * Plain holder for one update reply: lists of driver CMV records, CMV events and assets, plus the
 * int forceAssetSelection. Each setter stores the given reference as is, and each list is null
 * until it is set.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.Asset;
import modelClasses.DriverCMV;
import modelClasses.event.Event;

public class Version168UpdateResponse {
	private List<DriverCMV> driversCMVList;
	private List<Event> eventCMVList;
	/**
	 * An int, not a boolean; this class gives its values no meaning.
	 */
	private int forceAssetSelection;
	private List<Asset> assets;

	public List<DriverCMV> getDriversCMVList() { return driversCMVList; }
	public void setDriversCMVList(List<DriverCMV> driversCMVList) { this.driversCMVList = driversCMVList; }
	public List<Event> getEventCMVList() { return eventCMVList; }
	public void setEventCMVList(List<Event> eventCMVList) { this.eventCMVList = eventCMVList; }
	public int getForceAssetSelection() { return forceAssetSelection; }
	public void setForceAssetSelection(int forceAssetSelection) { this.forceAssetSelection = forceAssetSelection; }
	public List<Asset> getAssets() { return assets; }
	public void setAssets(List<Asset> assets) { this.assets = assets; }
}
