package modelClasses.requests;

public class FuelReceiptUpdateRequest {
	private long lastServerTimestampUpdate;

	public void setLastServerTimestampUpdate(long lastServerTimestampUpdate) { this.lastServerTimestampUpdate = lastServerTimestampUpdate; }
}
