package modelClasses.export;

public class LogbookCMV {
	private String number;
	private String vin;
	private double startOdometer;
	private double endOdometer;
	private String distanceToday;

	public String getNumber() { return number; }
	public String getVin() { return vin; }
	public double getStartOdometer() { return startOdometer; }
	public double getEndOdometer() { return endOdometer; }
	public String getDistanceToday() { return distanceToday; }
}
