package ecm.data;

import java.util.Date;

public class ECMStringValue {
	private Date timestamp;

	// CTOR? String
	public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
}
