/*
 * Shipment record that extends Header. It holds shipper, shipment number, commodity, description
 * and delivery status, plus original, start, end and last-modified times and an int action. A Stop
 * each for pickup and delivery completes it. ConvertToJSON serializes the whole object with Gson,
 * fields inherited from Header included, and reparses that text into an org.json JSONObject. Any
 * failure is reported to Crashlytics and the app logger and yields null, so callers must check the
 * result.
 */
package modelClasses;

import com.google.gson.Gson;
import java.io.Serializable;
import modelClasses.event.Header;
import org.json.JSONObject;
import services.ApolloLogger;
import utils.Utils;

public class Shipment extends Header {
	/**
	 * Static, so Gson leaves it out of ConvertToJSON's output.
	 */
	private static final String TAG = "Shipment";
	private long originalTimeStamp;
	private long startTimeStamp;
	private long endTimeStamp;
	private String shipperName;
	private String shipmentNumber;
	private String commodity;
	private int action;
	private long lastModified;
	private Stop pickup;
	private Stop delivery;
	private String description;
	private String shipmentDeliveryStatus;

	/** Pickup or delivery of a shipment; timestamp 0 = not set. */
	public static class Stop implements Serializable {
		private long timestamp;
		private String bayAssignment;
		private String recommendedParking;
		private String notes;

		public long getTimestamp() { return timestamp; }
		public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
		public String getBayAssignment() { return bayAssignment; }
		public void setBayAssignment(String bayAssignment) { this.bayAssignment = bayAssignment; }
		public String getRecommendedParking() { return recommendedParking; }
		public void setRecommendedParking(String recommendedParking) { this.recommendedParking = recommendedParking; }
		public String getNotes() { return notes; }
		public void setNotes(String notes) { this.notes = notes; }
	}

	public Shipment() {
		// Both stops are created here, so getPickup and getDelivery return non-null objects with
		// timestamp 0 until a setter replaces them.
		pickup = new Stop();
		delivery = new Stop();
		// Starts as an empty string rather than null; Gson drops null fields by default, so this
		// key is always present in the JSON until the status is set to null.
		shipmentDeliveryStatus = "";
	}

	/** The shipment with its header fields, as the server reads it. */
	public JSONObject ConvertToJSON() {
		try {
			// Gson first writes the object to a JSON string, then JSONObject parses that text; a
			// failure in either step goes to the catch below.
			return new JSONObject(new Gson().toJson(this));
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("Shipment.ConvertToJSON: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
			// Null here is the only failure signal; no exception reaches the caller.
			return null;
		}
	}

	public long getOriginalTimeStamp() { return originalTimeStamp; }
	public void setOriginalTimeStamp(long originalTimeStamp) { this.originalTimeStamp = originalTimeStamp; }
	public long getStartTimeStamp() { return startTimeStamp; }
	public void setStartTimeStamp(long startTimeStamp) { this.startTimeStamp = startTimeStamp; }
	public long getEndTimeStamp() { return endTimeStamp; }
	public void setEndTimeStamp(long endTimeStamp) { this.endTimeStamp = endTimeStamp; }
	public String getShipperName() { return shipperName; }
	public void setShipperName(String shipperName) { this.shipperName = shipperName; }
	public String getShipmentNumber() { return shipmentNumber; }
	public void setShipmentNumber(String shipmentNumber) { this.shipmentNumber = shipmentNumber; }
	public String getCommodity() { return commodity; }
	public void setCommodity(String commodity) { this.commodity = commodity; }
	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public Stop getPickup() { return pickup; }
	public void setPickup(Stop pickup) { this.pickup = pickup; }
	public Stop getDelivery() { return delivery; }
	public void setDelivery(Stop delivery) { this.delivery = delivery; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getShipmentDeliveryStatus() { return shipmentDeliveryStatus; }
	public void setShipmentDeliveryStatus(String shipmentDeliveryStatus) { this.shipmentDeliveryStatus = shipmentDeliveryStatus; }
}
