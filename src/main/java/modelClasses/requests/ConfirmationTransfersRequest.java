/*
 * Wraps a list of TransferStatusRequest entries, stored by reference; write-only.
 */
package modelClasses.requests;

import java.util.List;

public class ConfirmationTransfersRequest {
	private List<TransferStatusRequest> transferIds;

	public void setTransferIds(List<TransferStatusRequest> transferIds) { this.transferIds = transferIds; }
}
