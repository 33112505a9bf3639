/*
 * Holds the state a widget draws: which duty-status button is selected, which of three buttons are
 * enabled, the user and timer texts, and several hour amounts. The two reset methods return the
 * selection, or the whole widget, to a known state. Nothing else ties the fields together.
 */
package modelClasses;

public class WidgetStatus {
	private int mAppWidgetId;
	private String userName;
	private String timeStatus;
	private String nextViolation;
	private boolean principalActivityShow;

	/**
	 * Seven independent selection flags, all false at first; no setter clears the others, so
	 * selecting exactly one status means calling resetStatus first and then one setter.
	 */
	private boolean off, sb, d, on, pu, ym, ps;
	/**
	 * These three start true, so their buttons are enabled before any update; resetAll sets them
	 * back to true.
	 */
	private boolean enableD = true, enablePS = true, enablePU = true;
	private boolean activeECM;
	private boolean activeBluetooth;
	/**
	 * Running amounts are doubles while the matching limits are ints; each is 0 until its setter
	 * is called.
	 */
	private double currentAmountDriving;
	private int drivingShiftHoursAmount;
	private double currentAmountShift;
	private double currentAmountCycle;
	private int onDutyShiftHoursAmount;
	private int cycleHoursAmount;

	/** Clears the selected duty status (all buttons unselected). */
	public void resetStatus() {
		off = sb = d = on = pu = ym = ps = false;
	}

	/** Back to the logged-out widget: no status, no texts, buttons enabled. */
	public void resetAll() {
		// Leaves mAppWidgetId, principalActivityShow, the ECM and Bluetooth flags and the hour
		// amounts untouched, so those survive a reset.
		resetStatus();
		// Re-enables the three buttons that resetStatus leaves alone.
		enableD = enablePS = enablePU = true;
		// Texts become empty strings rather than null, so readers after a reset get ""; before the
		// first reset or setter call they are null.
		userName = "";
		timeStatus = "";
		nextViolation = "";
	}

	public boolean isOFF() { return off; }
	public void setOFF(boolean off) { this.off = off; }
	public boolean isSB() { return sb; }
	public void setSB(boolean sb) { this.sb = sb; }
	public boolean isD() { return d; }
	public void setD(boolean d) { this.d = d; }
	public boolean isON() { return on; }
	public void setON(boolean on) { this.on = on; }
	public boolean isPU() { return pu; }
	public void setPU(boolean pu) { this.pu = pu; }
	public boolean isYM() { return ym; }
	public void setYM(boolean ym) { this.ym = ym; }
	public boolean isPS() { return ps; }
	public void setPS(boolean ps) { this.ps = ps; }
	public boolean isEnableD() { return enableD; }
	public void setEnableD(boolean enableD) { this.enableD = enableD; }
	public boolean isEnablePS() { return enablePS; }
	public void setEnablePS(boolean enablePS) { this.enablePS = enablePS; }
	public boolean isEnablePU() { return enablePU; }
	public void setEnablePU(boolean enablePU) { this.enablePU = enablePU; }

	public int getmAppWidgetId() { return mAppWidgetId; }
	public void setmAppWidgetId(int mAppWidgetId) { this.mAppWidgetId = mAppWidgetId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getTimeStatus() { return timeStatus; }
	public void setTimeStatus(String timeStatus) { this.timeStatus = timeStatus; }
	public String getNextViolation() { return nextViolation; }
	public void setNextViolation(String nextViolation) { this.nextViolation = nextViolation; }
	public boolean getPrincipalActivityShow() { return principalActivityShow; }
	public void setPrincipalActivityShow(boolean principalActivityShow) { this.principalActivityShow = principalActivityShow; }
	/**
	 * Reads the same field as getPrincipalActivityShow.
	 */
	public boolean isPrincipalActivityShow() { return principalActivityShow; }
	public void setActiveECM(boolean activeECM) { this.activeECM = activeECM; }
	public void setActiveBluetooth(boolean activeBluetooth) { this.activeBluetooth = activeBluetooth; }
	public void setCurrentAmountDriving(double currentAmountDriving) { this.currentAmountDriving = currentAmountDriving; }
	public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) { this.drivingShiftHoursAmount = drivingShiftHoursAmount; }
	public void setCurrentAmountShift(double currentAmountShift) { this.currentAmountShift = currentAmountShift; }
	public void setCurrentAmountCycle(double currentAmountCycle) { this.currentAmountCycle = currentAmountCycle; }
	public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) { this.onDutyShiftHoursAmount = onDutyShiftHoursAmount; }
	public void setCycleHoursAmount(int cycleHoursAmount) { this.cycleHoursAmount = cycleHoursAmount; }
}
