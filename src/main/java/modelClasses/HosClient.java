/*
 * Serializable record of one client: its carrier id, name and address, a time zone, and four int
 * settings. Every value passes straight through its getter and setter with no check or conversion.
 */
package modelClasses;

import java.io.Serializable;

public class HosClient implements Serializable {
	private int hosClientId;
	private String carrierId;
	private String carrierName;
	private String carrierAddress;
	/**
	 * Boxed Integer, so unlike the int fields it can be null; unboxing a null getTimeZone result
	 * into an int throws NullPointerException.
	 */
	private Integer timeZone;
	/**
	 * These four int settings are stored exactly as given, with no check on their range.
	 */
	private int ecmAutomatic;
	private int canadaEnabled;
	private int forceAssetSelection;
	private int workOrderEnabled;

	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public String getCarrierId() { return carrierId; }
	public void setCarrierId(String carrierId) { this.carrierId = carrierId; }
	public String getCarrierName() { return carrierName; }
	public void setCarrierName(String carrierName) { this.carrierName = carrierName; }
	public String getCarrierAddress() { return carrierAddress; }
	public void setCarrierAddress(String carrierAddress) { this.carrierAddress = carrierAddress; }
	public Integer getTimeZone() { return timeZone; }
	public void setTimeZone(Integer timeZone) { this.timeZone = timeZone; }
	public int getEcmAutomatic() { return ecmAutomatic; }
	public void setEcmAutomatic(int ecmAutomatic) { this.ecmAutomatic = ecmAutomatic; }
	public int getCanadaEnabled() { return canadaEnabled; }
	public void setCanadaEnabled(int canadaEnabled) { this.canadaEnabled = canadaEnabled; }
	public int getForceAssetSelection() { return forceAssetSelection; }
	public void setForceAssetSelection(int forceAssetSelection) { this.forceAssetSelection = forceAssetSelection; }
	public int getWorkOrderEnabled() { return workOrderEnabled; }
	public void setWorkOrderEnabled(int workOrderEnabled) { this.workOrderEnabled = workOrderEnabled; }
}
