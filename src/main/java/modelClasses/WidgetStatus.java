package modelClasses;

public class WidgetStatus {
	private int mAppWidgetId;
	private boolean principalActivityShow;
	private boolean activeECM;
	private double currentAmountDriving;
	private int drivingShiftHoursAmount;
	private double currentAmountShift;
	private double currentAmountCycle;
	private int onDutyShiftHoursAmount;
	private int cycleHoursAmount;
	private String nextViolation;
	private String timeStatus;
	private boolean enableD;
	private boolean enablePS;
	private boolean enablePU;
	private boolean oFF;
	private boolean oN;
	private boolean d;
	private boolean sB;
	private boolean pU;
	private boolean yM;
	private boolean pS;

	public int getmAppWidgetId() { return mAppWidgetId; }
	public boolean isPrincipalActivityShow() { return principalActivityShow; }
	public void setActiveECM(boolean activeECM) { this.activeECM = activeECM; }
	public void setCurrentAmountDriving(double currentAmountDriving) { this.currentAmountDriving = currentAmountDriving; }
	public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) { this.drivingShiftHoursAmount = drivingShiftHoursAmount; }
	public void setCurrentAmountShift(double currentAmountShift) { this.currentAmountShift = currentAmountShift; }
	public void setCurrentAmountCycle(double currentAmountCycle) { this.currentAmountCycle = currentAmountCycle; }
	public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) { this.onDutyShiftHoursAmount = onDutyShiftHoursAmount; }
	public void setCycleHoursAmount(int cycleHoursAmount) { this.cycleHoursAmount = cycleHoursAmount; }
	public void setNextViolation(String nextViolation) { this.nextViolation = nextViolation; }
	public void setTimeStatus(String timeStatus) { this.timeStatus = timeStatus; }
	public void setEnableD(boolean enableD) { this.enableD = enableD; }
	public void setEnablePS(boolean enablePS) { this.enablePS = enablePS; }
	public void setEnablePU(boolean enablePU) { this.enablePU = enablePU; }
	public void setOFF(boolean oFF) { this.oFF = oFF; }
	public void setON(boolean oN) { this.oN = oN; }
	public void setD(boolean d) { this.d = d; }
	public void setSB(boolean sB) { this.sB = sB; }
	public void setPU(boolean pU) { this.pU = pU; }
	public void setYM(boolean yM) { this.yM = yM; }
	public void setPS(boolean pS) { this.pS = pS; }
	// TODO resetAll()
}
