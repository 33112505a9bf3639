/*
 * Generic reply shape with an int code, a message and an ArrayList of T items; LoginDataResponse
 * uses it for events and for co-drivers.
 */
package modelClasses.responses;

import java.util.ArrayList;

public class ActionResponse<T> {
	private int code;
	private String message;
	private ArrayList<T> data;

	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public ArrayList<T> getData() { return data; }
	public void setData(ArrayList<T> data) { this.data = data; }
}
