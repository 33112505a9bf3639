package modelClasses.requests;

public class FuelReceiptRequest {
	private int hosFuelReceiptId;
	private long timestamp;
	private int hosClientId;
	private int hosAccountId;
	private int hosDriverId;
	private int hosCoDriverId;
	private int hosAssetId;
	private String tractorNumber;
	private String tractorVin;
	private double vehicleMiles;
	private String address;
	private String city;
	private String state;
	private String latitude;
	private String longitude;
	private String referenceNumber;
	private int fuelType;
	private String fuelPurchased;
	private String fuelExpenses;
	private String notes;
	private String driverOwner;
	private String fileName;
	private int currencyType;

	public int getHosFuelReceiptId() { return hosFuelReceiptId; }
	public long getTimestamp() { return timestamp; }
	public int getHosClientId() { return hosClientId; }
	public int getHosAccountId() { return hosAccountId; }
	public int getHosDriverId() { return hosDriverId; }
	public int getHosCoDriverId() { return hosCoDriverId; }
	public int getHosAssetId() { return hosAssetId; }
	public String getTractorNumber() { return tractorNumber; }
	public String getTractorVin() { return tractorVin; }
	public double getVehicleMiles() { return vehicleMiles; }
	public String getAddress() { return address; }
	public String getCity() { return city; }
	public String getState() { return state; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getReferenceNumber() { return referenceNumber; }
	public int getFuelType() { return fuelType; }
	public String getFuelPurchased() { return fuelPurchased; }
	public String getFuelExpenses() { return fuelExpenses; }
	public String getNotes() { return notes; }
	public String getDriverOwner() { return driverOwner; }
	public String getFileName() { return fileName; }
	public int getCurrencyType() { return currencyType; }
	// TODO convertToFuelRequest(FuelReceipt)
}
