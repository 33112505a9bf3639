/*
 * Records a single START or STOP event with its time as a long; both fields are public and can be
 * reassigned.
 */
package modelClasses;

public class ComplianceAccumulatedData {
	public enum STARTORSTOP { START, STOP }

	public STARTORSTOP startOrStop;
	public long timeOfActivity;

	public ComplianceAccumulatedData(STARTORSTOP startOrStop, long timeOfActivity) {
		this.startOrStop = startOrStop;
		this.timeOfActivity = timeOfActivity;
	}

}
