/*
 * Result of a login task: the action code, a success flag, the code and message, the driver
 * profile both as a DriverResponse and as a Driver model, plus client, shipment, home base and
 * asset lists and a DriverAcum. It follows LoginResponse but adds action, successful and driver.
 * Its code is an int, so a missing code reads as 0 rather than null.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;

public class LoginTaskResponse {
	private int action;
	/**
	 * Defaults to false, so a result object whose flag was never set reports failure.
	 */
	private boolean successful;
	private int code;
	private String message;
	private DriverResponse hosDriverResponse;
	private List<HosClient> hosClients;
	private List<Shipment> shipments;
	private List<HomeBase> homeBases;
	private DriverAcum driverAcum;
	private List<Asset> assets;
	/**
	 * Kept alongside hosDriverResponse; setting one does not change the other.
	 */
	private Driver driver;

	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public boolean getSuccessful() { return successful; }
	public void setSuccessful(boolean successful) { this.successful = successful; }
	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public DriverResponse getHosDriverResponse() { return hosDriverResponse; }
	public void setHosDriverResponse(DriverResponse hosDriverResponse) { this.hosDriverResponse = hosDriverResponse; }
	public List<HosClient> getHosClients() { return hosClients; }
	public void setHosClients(List<HosClient> hosClients) { this.hosClients = hosClients; }
	public List<Shipment> getShipments() { return shipments; }
	public void setShipments(List<Shipment> shipments) { this.shipments = shipments; }
	public List<HomeBase> getHomeBases() { return homeBases; }
	public void setHomeBases(List<HomeBase> homeBases) { this.homeBases = homeBases; }
	public DriverAcum getDriverAcum() { return driverAcum; }
	public void setDriverAcum(DriverAcum driverAcum) { this.driverAcum = driverAcum; }
	public List<Asset> getAssets() { return assets; }
	public void setAssets(List<Asset> assets) { this.assets = assets; }
	public Driver getDriver() { return driver; }
	public void setDriver(Driver driver) { this.driver = driver; }
}
