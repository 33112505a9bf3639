package modelClasses.responses;

public class VersionUpdateResponse {
	private int motive;
	private String data;

	public int getMotive() { return motive; }
	public void setMotive(int motive) { this.motive = motive; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
}
