/*
 * Holds whether shipment tracking is on and the partner name; the flag starts false and the
 * partner stays null until their setters run.
 */
package modelClasses;

public class ShipmentTrackingResponse {
	private boolean shipmentTracking;
	private String shipmentPartner;

	public boolean isShipmentTracking() {
		return shipmentTracking;
	}

	public void setShipmentTracking(boolean shipmentTracking) { this.shipmentTracking = shipmentTracking; }
	public String getShipmentPartner() { return shipmentPartner; }
	public void setShipmentPartner(String shipmentPartner) { this.shipmentPartner = shipmentPartner; }
}
