package modelClasses.responses;

public class HOSTransfer {
	private String data;
	private int hosDriverId;
	private int transferId;
	private int type;

	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public int getHosDriverId() { return hosDriverId; }
	public int getTransferId() { return transferId; }
	public int getType() { return type; }
}
