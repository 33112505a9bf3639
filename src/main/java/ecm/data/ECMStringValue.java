/*
 * A string reading, such as the VIN handed to IECMData, stamped with its creation time;
 * setTimestamp can replace the stamp.
 */
package ecm.data;

import java.util.Date;

public class ECMStringValue {
	private String value;
	private Date timestamp;

	public ECMStringValue(String value) {
		this.value = value;
		this.timestamp = new Date();
	}

	public String getValue() { return value; }
	public Date getTimestamp() { return timestamp; }
	public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
}
