/*
 * Immutable notification payload built in one constructor call; the timestamp and the JSON data
 * travel as Strings exactly as passed.
 */
package modelClasses.requests;

public class NotificationRequest {
	private int notificationType;
	private String timestamp;
	private int hosClientId;
	private int hosDriverId;
	private int hosAssetId;
	private String mobileId;
	private String jsonData;

	/**
	 * The three int ids come in the order client, driver, asset; swapping two of them still
	 * compiles, so check the order at each call site.
	 */
	public NotificationRequest(int notificationType, String timestamp, int hosClientId, int hosDriverId, int hosAssetId, String mobileId, String jsonData) {
		this.notificationType = notificationType;
		this.timestamp = timestamp;
		this.hosClientId = hosClientId;
		this.hosDriverId = hosDriverId;
		this.hosAssetId = hosAssetId;
		this.mobileId = mobileId;
		this.jsonData = jsonData;
	}

	public int getNotificationType() { return notificationType; }
	public String getTimestamp() { return timestamp; }
	public int getHosClientId() { return hosClientId; }
	public int getHosDriverId() { return hosDriverId; }
	public int getHosAssetId() { return hosAssetId; }
	public String getMobileId() { return mobileId; }
	public String getJsonData() { return jsonData; }
}
