/*
 * Pairs an int motive with an untyped data payload that callers must cast themselves.
 */
package modelClasses.responses;

public class VersionUpdateResponse {
	private int motive;
	private Object data;

	public int getMotive() { return motive; }
	public void setMotive(int motive) { this.motive = motive; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
}
