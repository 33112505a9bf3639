package utils;

public class KeyValue {
	private long id;
	private String value;

	public KeyValue(long id, String value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	public long getId() { return id; }
	public String getValue() { return value; }
}
