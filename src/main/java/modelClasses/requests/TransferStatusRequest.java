/*
 * Immutable pair reporting a status code for one transfer id, both fixed by the constructor.
 */
package modelClasses.requests;

public class TransferStatusRequest {
	private int transferId;
	private int status;

	public TransferStatusRequest(int transferId, int status) {
		this.transferId = transferId;
		this.status = status;
	}

	public int getTransferId() { return transferId; }
	public int getStatus() { return status; }
}
