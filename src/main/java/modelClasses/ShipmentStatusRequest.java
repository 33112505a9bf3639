/*
 * Request body for asking about the status of shipments. It holds a client id, a latitude and
 * longitude, a list of shipment ids, a driver id, an asset id kept as text and a partner name, all
 * set through plain setters.
 */
package modelClasses;

import java.util.List;

public class ShipmentStatusRequest {
	private int hosClientId;
	private double latitude;
	private double longitude;
	/**
	 * Null until setShipmentIds is called, and sent as whatever list is set.
	 */
	private List<String> shipmentIds;
	private int driverId;
	/**
	 * A String, while driverId and hosClientId are ints.
	 */
	private String assetId;
	private String shipmentPartner;

	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public List<String> getShipmentIds() { return shipmentIds; }
	public void setShipmentIds(List<String> shipmentIds) { this.shipmentIds = shipmentIds; }
	public int getDriverId() { return driverId; }
	public void setDriverId(int driverId) { this.driverId = driverId; }
	public String getAssetId() { return assetId; }
	public void setAssetId(String assetId) { this.assetId = assetId; }
	public String getShipmentPartner() { return shipmentPartner; }
	public void setShipmentPartner(String shipmentPartner) { this.shipmentPartner = shipmentPartner; }
}
