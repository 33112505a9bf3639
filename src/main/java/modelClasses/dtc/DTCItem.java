/*
 * Read-only record of one diagnostic code: its id, FMI number, count and timestamp. The
 * constructor fixes all four because the class has no setters.
 */
package modelClasses.dtc;

public class DTCItem {
	private String dtcCodeId;
	private int fmi;
	private int count;
	private long timestamp;

	public DTCItem(String dtcCodeId, int fmi, int count, long timestamp) {
		this.dtcCodeId = dtcCodeId;
		this.fmi = fmi;
		this.count = count;
		this.timestamp = timestamp;
	}

	public String getDtcCodeId() { return dtcCodeId; }
	public int getFmi() { return fmi; }
	public int getCount() { return count; }
	public long getTimestamp() { return timestamp; }
}
