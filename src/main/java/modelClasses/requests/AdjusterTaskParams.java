/*
 * Carries a driver, a start timestamp and a progress flag as fixed values for a task; there are no
 * setters.
 */
package modelClasses.requests;

import modelClasses.Driver;

public class AdjusterTaskParams {
	private Driver driver;
	private long startTimestamp;
	private boolean showProgress;

	/**
	 * The two-argument form delegates with showProgress true, so progress is shown unless the
	 * caller passes false.
	 */
	public AdjusterTaskParams(Driver driver, long startTimestamp) {
		this(driver, startTimestamp, true);
	}

	public AdjusterTaskParams(Driver driver, long startTimestamp, boolean showProgress) {
		this.driver = driver;
		this.startTimestamp = startTimestamp;
		this.showProgress = showProgress;
	}

	public Driver getDriver() { return driver; }
	public long getStartTimestamp() { return startTimestamp; }
	public boolean getShowProgress() { return showProgress; }
}
