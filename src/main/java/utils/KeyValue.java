package utils;

public class KeyValue {
	private int id;
	private String value;

	public int getId() { return id; }
	public String getValue() { return value; }
}
