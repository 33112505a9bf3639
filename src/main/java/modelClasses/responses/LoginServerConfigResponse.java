package modelClasses.responses;

public class LoginServerConfigResponse {
	private int code;
	private String message;
	private String data;

	public int getCode() { return code; }
	public String getMessage() { return message; }
	public String getData() { return data; }
}
