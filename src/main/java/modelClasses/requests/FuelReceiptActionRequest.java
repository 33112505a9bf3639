/*
 * Names an action on one fuel receipt for a driver, with an optional image; responseCode is an
 * Integer, so it stays null until set.
 */
package modelClasses.requests;

public class FuelReceiptActionRequest {
	private int hosFuelReceiptId;
	private byte[] image;
	private String action;
	private int hosDriverId;
	private Integer responseCode;

	public int getHosFuelReceiptId() { return hosFuelReceiptId; }
	public void setImage(byte[] image) { this.image = image; }
	public String getAction() { return action; }
	public int getHosDriverId() { return hosDriverId; }
	public void setResponseCode(Integer responseCode) { this.responseCode = responseCode; }
}
