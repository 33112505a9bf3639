package modelClasses.responses;

public class ReportsActionResponse {
	private int code;
	private String data;

	public int getCode() { return code; }
	public String getData() { return data; }
}
