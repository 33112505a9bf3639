package modelClasses.responses;

public class LoginTaskResponse {
	private String message;
	private int code;
	private String hosClients;
	private String hosDriverResponse;
	private String assets;
	private int action;
	private boolean successful;
	private Driver driver;

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getHosClients() { return hosClients; }
	public String getHosDriverResponse() { return hosDriverResponse; }
	public String getAssets() { return assets; }
	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public boolean getSuccessful() { return successful; }
	public void setSuccessful(boolean successful) { this.successful = successful; }
	public Driver getDriver() { return driver; }
	public void setDriver(Driver driver) { this.driver = driver; }
}
