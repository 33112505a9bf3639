/*
 * An id and text pair; toString gives the text, so adapters display it directly.
 */
package utils;

public class KeyValue {
	private int id;
	private String value;

	public KeyValue(int id, String value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	public int getId() { return id; }
	public String getValue() { return value; }
}
