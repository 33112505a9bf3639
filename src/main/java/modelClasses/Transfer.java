/*
 * Holds one record queued for transfer: a data string tagged with driver, motive, task and status
 * codes. The constructor fills in the sending device, app version and creation time, and setters
 * can overwrite every field.
 */
package modelClasses;

import utils.MySingleton;
import utils.Utils;

public class Transfer {
	private int transferId;
	private String data;
	private int hosDriverId;
	private int motive;
	private int task;
	private int status;
	private String mobileId;
	private String version;
	private long timestamp;

	/** A new transfer stamps itself with this device, the app version and the time (seconds). */
	public Transfer() {
		// Read from the shared singleton once, when the object is built, so later changes to the
		// singleton's value do not reach existing transfers.
		this.mobileId = MySingleton.getInstance().getMobileId();
		this.version = String.valueOf(Utils.GetVersionCode());
		// Whole seconds: integer division drops the milliseconds, so 5,999 ms since the epoch
		// gives 5.
		this.timestamp = System.currentTimeMillis() / 1000L;
	}

	public int getTransferId() { return transferId; }
	public void setTransferId(int transferId) { this.transferId = transferId; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getMotive() { return motive; }
	public void setMotive(int motive) { this.motive = motive; }
	public int getTask() { return task; }
	public void setTask(int task) { this.task = task; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getMobileId() { return mobileId; }
	public void setMobileId(String mobileId) { this.mobileId = mobileId; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
