package modelClasses.responses;

public class VersionUpdateResponse {
	private String data;
	private String motive;

	public String getData() { return data; }
	public String getMotive() { return motive; }
}
