package modelClasses;

public class ECMLinkUpgrade {
	private long checkTimestamp;
	private int upgradeAvailable;

	public void setCheckTimestamp(long checkTimestamp) { this.checkTimestamp = checkTimestamp; }
	public void setUpgradeAvailable(int upgradeAvailable) { this.upgradeAvailable = upgradeAvailable; }
}
