package modelClasses.responses;

public class FuelReceiptListResponse {
	private String fuelReceiptList;

	public String getFuelReceiptList() { return fuelReceiptList; }
}
