package ecm.data;

import java.util.Date;

public class ECMDoubleValue {
	private long timestamp;
	private String value;

	// CTOR? Double
	// CTOR? double
	// CTOR? double,Date
	// CTOR? int
	// CTOR? int,Date
	public long getTimestamp() { return timestamp; }
	public String getValue() { return value; }
}
