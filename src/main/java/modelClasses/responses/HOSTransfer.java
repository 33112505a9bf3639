/*
 * One transfer for a driver: its id, a type code, a payload and a status. The type is an Integer
 * and can be null, while the int fields default to 0, and the data is kept as a raw String.
 */
package modelClasses.responses;

public class HOSTransfer<T> {
	private int transferId;
	private int hosDriverId;
	private Integer type;
	private String data;
	private int status;

	public int getTransferId() { return transferId; }
	public void setTransferId(int transferId) { this.transferId = transferId; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public Integer getType() { return type; }
	public void setType(Integer type) { this.type = type; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
