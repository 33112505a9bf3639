/*
 * Holds one epoch timestamp; it has a getter and no setter.
 */
package modelClasses.responses;

public class UpdateDateResponse {
	private long epochTimestamp;

	public long getEpochTimestamp() { return epochTimestamp; }
}
