/*
 * List of fuel receipts, each in the FuelReceiptRequest shape that convertToFuelRequest also
 * fills.
 */
package modelClasses.responses;

import java.util.List;
import modelClasses.requests.FuelReceiptRequest;

public class FuelReceiptListResponse {
	private List<FuelReceiptRequest> fuelReceiptList;

	public List<FuelReceiptRequest> getFuelReceiptList() { return fuelReceiptList; }
	public void setFuelReceiptList(List<FuelReceiptRequest> fuelReceiptList) { this.fuelReceiptList = fuelReceiptList; }
}
