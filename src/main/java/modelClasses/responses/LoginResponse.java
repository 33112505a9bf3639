/*
 * Login reply: a nullable Integer result code, a message, the driver profile, the client,
 * shipment, home base and asset lists, a DriverAcum and a default reseller email address. Every
 * list and object stays null until set, so readers should check them before use.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.Asset;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;

public class LoginResponse {
	/**
	 * Integer, so a reply without a code leaves it null, and unboxing that null into an int throws
	 * NullPointerException.
	 */
	private Integer code;
	private String message;
	private DriverResponse hosDriver;
	private List<HosClient> hosClients;
	private List<Shipment> shipments;
	private List<HomeBase> homeBases;
	private DriverAcum driverAcum;
	private String defaultResellerEmailAddress;
	private List<Asset> assets;

	/**
	 * Returns the same hosDriver field as getHosDriver; both names exist side by side, and
	 * setHosDriver changes what each of them returns.
	 */
	public DriverResponse getHosDriverResponse() {
		return hosDriver;
	}

	public Integer getCode() { return code; }
	public void setCode(Integer code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public DriverResponse getHosDriver() { return hosDriver; }
	public void setHosDriver(DriverResponse hosDriver) { this.hosDriver = hosDriver; }
	public List<HosClient> getHosClients() { return hosClients; }
	public void setHosClients(List<HosClient> hosClients) { this.hosClients = hosClients; }
	public List<Shipment> getShipments() { return shipments; }
	public void setShipments(List<Shipment> shipments) { this.shipments = shipments; }
	public List<HomeBase> getHomeBases() { return homeBases; }
	public void setHomeBases(List<HomeBase> homeBases) { this.homeBases = homeBases; }
	public DriverAcum getDriverAcum() { return driverAcum; }
	public void setDriverAcum(DriverAcum driverAcum) { this.driverAcum = driverAcum; }
	public String getDefaultResellerEmailAddress() { return defaultResellerEmailAddress; }
	public void setDefaultResellerEmailAddress(String defaultResellerEmailAddress) { this.defaultResellerEmailAddress = defaultResellerEmailAddress; }
	public List<Asset> getAssets() { return assets; }
	public void setAssets(List<Asset> assets) { this.assets = assets; }
}
