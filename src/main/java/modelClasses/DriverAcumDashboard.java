package modelClasses;

public class DriverAcumDashboard {
	private DriverAcum driverAcum;
	private Dashboard dashboard;

	public void setDriverAcum(DriverAcum driverAcum) { this.driverAcum = driverAcum; }
	public void setDashboard(Dashboard dashboard) { this.dashboard = dashboard; }
}
