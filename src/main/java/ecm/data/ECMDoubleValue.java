package ecm.data;

import com.google.gson.Gson;
import java.util.Date;

public class ECMDoubleValue {
	private double value;
	private Date timestamp;

	public ECMDoubleValue(double value) {
		this(value, new Date());
	}

	public ECMDoubleValue(double value, long timestamp) {
		this(value, new Date(timestamp));
	}

	public ECMDoubleValue(double value, Date timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}

	/** Timestamp in ms, as the vehicle profile row stores it. */
	public void setTimestamp(long timestamp) {
		this.timestamp = new Date(timestamp);
	}

	/** JSON {value, timestamp} that Gson reads back into an ECMDoubleValue. */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public double getValue() { return value; }
	public Date getTimestamp() { return timestamp; }
}
