/*
 * Tracks an upgrade check: when it last ran, how many tries have been made and an int
 * upgradeAvailable value. All three are zero until set.
 */
package modelClasses;

public class ECMLinkUpgrade {
	private long checkTimestamp;
	private int numberTries;
	private int upgradeAvailable;

	public long getCheckTimestamp() { return checkTimestamp; }
	public void setCheckTimestamp(long checkTimestamp) { this.checkTimestamp = checkTimestamp; }
	public int getNumberTries() { return numberTries; }
	public void setNumberTries(int numberTries) { this.numberTries = numberTries; }
	public int getUpgradeAvailable() { return upgradeAvailable; }
	public void setUpgradeAvailable(int upgradeAvailable) { this.upgradeAvailable = upgradeAvailable; }
}
