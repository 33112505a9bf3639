/*
 * Flat copy of a fuel receipt: ids for the receipt, client, account, driver, co-driver and asset,
 * the tractor, vehicle miles, a location by address and coordinates, fuel type, amount and cost,
 * notes, a file name, currency and unit codes, and the receipt text. convertToFuelRequest fills
 * every field from a FuelReceipt in one pass, and the setters then let single fields be changed
 * afterwards. FuelReceiptListResponse uses this same type for the receipts it lists.
 */
package modelClasses.requests;

import modelClasses.fuelReceipt.FuelReceipt;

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
	/**
	 * Coordinates and quantities are doubles, so a value such as 12.5 purchased is kept as given
	 * without rounding.
	 */
	private double vehicleMiles;
	private String address;
	private String city;
	private String state;
	private double latitude;
	private double longitude;
	private String referenceNumber;
	/**
	 * Fuel type, currency type and gas unit are int codes, not names; their meaning lives outside
	 * this class.
	 */
	private int fuelType;
	private double fuelPurchased;
	private double fuelExpenses;
	private String notes;
	private int driverOwner;
	private String fileName;
	private int currencyType;
	private int gasUnit;
	private String receipt;

	/**
	 * Overwrites all 25 fields of this instance from f and returns nothing, so the caller keeps
	 * using this object. A null f throws NullPointerException at the first getter call, before any
	 * field changes. Values are copied as the getters return them, with no checks, so a receipt
	 * whose city is null leaves city null here too.
	 */
	public void convertToFuelRequest(FuelReceipt f) {
		hosFuelReceiptId = f.getHosFuelReceiptId();
		timestamp = f.getTimestamp();
		hosClientId = f.getHosClientId();
		hosAccountId = f.getHosAccountId();
		hosDriverId = f.getHosDriverId();
		hosCoDriverId = f.getHosCoDriverId();
		hosAssetId = f.getHosAssetId();
		tractorNumber = f.getTractorNumber();
		tractorVin = f.getTractorVin();
		vehicleMiles = f.getVehicleMiles();
		address = f.getAddress();
		city = f.getCity();
		state = f.getState();
		latitude = f.getLatitude();
		longitude = f.getLongitude();
		referenceNumber = f.getReferenceNumber();
		fuelType = f.getFuelType();
		fuelPurchased = f.getFuelPurchased();
		fuelExpenses = f.getFuelExpenses();
		notes = f.getNotes();
		// Fed from getCanEdit, not from a getter of the same name, so the value sent as
		// driverOwner is whatever getCanEdit returns.
		driverOwner = f.getCanEdit();
		fileName = f.getFileName();
		// currencyType comes from getCurrencyUnit; the two names differ, but the int passes
		// through unchanged.
		currencyType = f.getCurrencyUnit();
		gasUnit = f.getGasUnit();
		receipt = f.getReceipt();
	}

	public int getHosFuelReceiptId() { return hosFuelReceiptId; }
	public void setHosFuelReceiptId(int hosFuelReceiptId) { this.hosFuelReceiptId = hosFuelReceiptId; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public int getHosAccountId() { return hosAccountId; }
	public void setHosAccountId(int hosAccountId) { this.hosAccountId = hosAccountId; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getHosCoDriverId() { return hosCoDriverId; }
	public void setHosCoDriverId(int hosCoDriverId) { this.hosCoDriverId = hosCoDriverId; }
	public int getHosAssetId() { return hosAssetId; }
	public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }
	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public String getTractorVin() { return tractorVin; }
	public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
	public double getVehicleMiles() { return vehicleMiles; }
	public void setVehicleMiles(double vehicleMiles) { this.vehicleMiles = vehicleMiles; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getReferenceNumber() { return referenceNumber; }
	public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
	public int getFuelType() { return fuelType; }
	public void setFuelType(int fuelType) { this.fuelType = fuelType; }
	public double getFuelPurchased() { return fuelPurchased; }
	public void setFuelPurchased(double fuelPurchased) { this.fuelPurchased = fuelPurchased; }
	public double getFuelExpenses() { return fuelExpenses; }
	public void setFuelExpenses(double fuelExpenses) { this.fuelExpenses = fuelExpenses; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public int getDriverOwner() { return driverOwner; }
	public void setDriverOwner(int driverOwner) { this.driverOwner = driverOwner; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public int getCurrencyType() { return currencyType; }
	public void setCurrencyType(int currencyType) { this.currencyType = currencyType; }
	public int getGasUnit() { return gasUnit; }
	public void setGasUnit(int gasUnit) { this.gasUnit = gasUnit; }
	public String getReceipt() { return receipt; }
	public void setReceipt(String receipt) { this.receipt = receipt; }
}
