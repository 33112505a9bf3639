/*
 * Holds one vehicle's logbook figures: number, VIN, start and end odometer, totals and a derived
 * distance for the day. distanceToday has no setter and changes only when CalculateDistanceToday
 * runs, so both odometer setters must come first, and a later odometer change leaves it stale
 * until it is recomputed.
 */
package modelClasses.export;

public class LogbookCMV {
	private String number;
	private String vin;
	private double startOdometer;
	private double endOdometer;
	private double currentTotalDistance;
	private double totalEngineHours;
	private double distanceToday;

	/** Distance of the day = end - start odometer, 0 when either is missing. */
	public void CalculateDistanceToday() {
		// Example: start 1200.5 and end 1350 give 149.5; start 0 gives 0 whatever end is; an end
		// below the start gives a negative value.
		distanceToday = (startOdometer == 0 || endOdometer == 0) ? 0 : endOdometer - startOdometer;
	}

	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getVin() { return vin; }
	public void setVin(String vin) { this.vin = vin; }
	public double getStartOdometer() { return startOdometer; }
	public void setStartOdometer(double startOdometer) { this.startOdometer = startOdometer; }
	public double getEndOdometer() { return endOdometer; }
	public void setEndOdometer(double endOdometer) { this.endOdometer = endOdometer; }
	public double getCurrentTotalDistance() { return currentTotalDistance; }
	public void setCurrentTotalDistance(double currentTotalDistance) { this.currentTotalDistance = currentTotalDistance; }
	public double getTotalEngineHours() { return totalEngineHours; }
	public void setTotalEngineHours(double totalEngineHours) { this.totalEngineHours = totalEngineHours; }
	public double getDistanceToday() { return distanceToday; }
}
