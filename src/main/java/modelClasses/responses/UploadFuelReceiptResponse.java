/*
 * Holds a fuel receipt id and a server timestamp; both have getters and no setters.
 */
package modelClasses.responses;

public class UploadFuelReceiptResponse {
	private int hosFuelReceiptId;
	private long serverTimestamp;

	public int getHosFuelReceiptId() { return hosFuelReceiptId; }
	public long getServerTimestamp() { return serverTimestamp; }
}
