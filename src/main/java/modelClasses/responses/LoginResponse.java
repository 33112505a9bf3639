package modelClasses.responses;

public class LoginResponse {
	private String hosDriver;
	private String hosClients;
	private String shipments;
	private String homeBases;
	private int code;
	private String message;
	private double driverAcum;
	private String defaultResellerEmailAddress;
	private String assets;
	private String hosDriverResponse;

	public String getHosDriver() { return hosDriver; }
	public String getHosClients() { return hosClients; }
	public String getShipments() { return shipments; }
	public String getHomeBases() { return homeBases; }
	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getMessage() { return message; }
	public double getDriverAcum() { return driverAcum; }
	public String getDefaultResellerEmailAddress() { return defaultResellerEmailAddress; }
	public String getAssets() { return assets; }
	public String getHosDriverResponse() { return hosDriverResponse; }
}
