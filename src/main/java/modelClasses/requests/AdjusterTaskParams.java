package modelClasses.requests;

public class AdjusterTaskParams {
	private String driver;
	private long startTimestamp;

	// CTOR? Driver,long
	// CTOR? Driver,long,boolean
	public String getDriver() { return driver; }
	public long getStartTimestamp() { return startTimestamp; }
}
