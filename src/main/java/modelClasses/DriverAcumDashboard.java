/*
 * Bundles a DriverAcum and a Dashboard in one holder; both start null and are set independently.
 */
package modelClasses;

public class DriverAcumDashboard {
	private DriverAcum driverAcum;
	private Dashboard dashboard;

	public DriverAcum getDriverAcum() { return driverAcum; }
	public void setDriverAcum(DriverAcum driverAcum) { this.driverAcum = driverAcum; }
	public Dashboard getDashboard() { return dashboard; }
	public void setDashboard(Dashboard dashboard) { this.dashboard = dashboard; }
}
