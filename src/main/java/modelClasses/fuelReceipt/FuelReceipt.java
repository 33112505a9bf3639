/*
 * Represents one fuel purchase and moves it between three forms: a database row (ConvertToEntity
 * reads a Cursor, ConvertToValues writes ContentValues under the same column names), a
 * FuelReceiptRequest whose fields convertToFuelReceiptResponse copies in, and the receipt document
 * held as Base64 text and converted by EncodeDocument and DecodeDocument. The constructor seeds
 * defaults from the active driver and the current GPS location. Each conversion catches and logs
 * its own exceptions, so a failure leaves the object partly filled instead of throwing. Renaming a
 * column in only one of the two database methods breaks the round trip.
 */
package modelClasses.fuelReceipt;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.Serializable;

import modelClasses.GPSLocation;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.requests.FuelReceiptRequest;

import services.ApolloLogger;
import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class FuelReceipt implements Serializable {
	//region Private fields
	private int localFuelReceiptId;
	private int hosFuelReceiptId;
	/**
	 * Reset to empty by request conversion; otherwise set from the database or its setter.
	 */
	private String mobileId;
	/**
	 * Copied from the request as is; the constructor leaves it 0, so other callers must set it.
	 */
	private long timestamp;
	/**
	 * Zeroed by convertToFuelReceiptResponse; otherwise set only from the database or its setter.
	 */
	private long serverTimestamp;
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
	private double latitude;
	private double longitude;
	private String referenceNumber;
	private int fuelType;
	private double fuelPurchased;
	private double fuelExpenses;
	/**
	 * Base64 text of the receipt document; EncodeDocument fills it and DecodeDocument turns it
	 * back into bytes.
	 */
	private String receipt;
	private String notes;
	/**
	 * Stores a DocUploadStatus ordinal, so reordering that enum changes the meaning of saved rows.
	 */
	private int status;
	/**
	 * Set from the request's driver-owner value during conversion.
	 */
	private int canEdit;
	/**
	 * A DocOrigin ordinal, saved under the column documentOrigin rather than originDocument.
	 */
	private int originDocument;
	private String fileName;
	private String filePath; // file location in local device
	/**
	 * A code taken from the driver's distance unit in the constructor but from
	 * Core.GasUnit.GALLONS in convertToFuelReceiptResponse.
	 */
	private int gasUnit;
	/**
	 * A Core.CurrencyUnit code; USD unless a database row or request supplies another.
	 */
	private int currencyUnit;
	//endregion

	//region Constructors and Destructor
	public FuelReceipt() {
		//Fields initialization
		this.localFuelReceiptId = 0;
		// Strings start empty and numbers zero, so a fresh receipt written by ConvertToValues has
		// no null columns unless the GPS values below are null.
		this.hosFuelReceiptId = 0;
		this.mobileId = "";
		this.timestamp = 0;
		this.serverTimestamp = 0;
		this.hosClientId = 0;
		this.hosAccountId = 0;
		this.hosDriverId = 0;
		this.hosCoDriverId = 0;
		this.hosAssetId = 0;
		this.tractorNumber = "";
		this.tractorVin = "";
		this.vehicleMiles = 0;
		this.address = "";
		this.city = "";
		this.state = "";
		this.latitude = 0;
		this.longitude = 0;
		this.referenceNumber = "";
		this.fuelType = 0;
		this.fuelPurchased = 0;
		this.fuelExpenses = 0;
		this.receipt = "";
		this.notes = "";
		this.status = 0;
		this.canEdit = 0;
		this.originDocument = DocOrigin.UNKNOWN.ordinal();
		this.fileName = "";
		this.filePath = "";

		// Uses the active driver's distance unit code, or 1 when no driver is active.
		if (MySingleton.getInstance().getActiveDriver() != null) {
			this.gasUnit = MySingleton.getInstance().getActiveDriver().getDistanceUnitCode();
		} else {
			this.gasUnit = 1;
		}

		this.currencyUnit = Core.CurrencyUnit.USD.getCode();

		// Location fields are filled only when the GPS description is present, non-empty and not
		// Unknown; otherwise address, city and state stay empty and both coordinates stay 0.
		final GPSLocation gps = GPSService.getGpsLocation();
		if (gps != null && gps.getGeoLocationDescription() != null &&
			gps.getGeoLocationDescription().length() > 0 &&
			!gps.getGeoLocationDescription().equals("Unknown")) {
			this.address = gps.getGeoLocationDescription();
			city = gps.getCity();
			state = gps.getState();
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		}
	}
	//endregion

	//region Public Methods
	@SuppressLint("Range")
	public void ConvertToEntity(final Cursor c) {
		// The cursor must already sit on a row. getColumnIndex returns -1 for a missing column and
		// the read then throws; the catch keeps every field set before that column and skips the
		// rest.
		try {
			// The local id comes from the fuelReceiptId column, which ConvertToValues never
			// writes.
			setLocalFuelReceiptId(c.getInt(c.getColumnIndex("fuelReceiptId")));
			setHosFuelReceiptId(c.getInt(c.getColumnIndex("hosFuelReceiptId")));
			setMobileId(c.getString(c.getColumnIndex("mobileId")));
			setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			setServerTimestamp(c.getLong(c.getColumnIndex("serverTimestamp")));
			setHosClientId(c.getInt(c.getColumnIndex("hosClientId")));
			setHosAccountId(c.getInt(c.getColumnIndex("hosAccountId")));
			setHosDriverId(c.getInt(c.getColumnIndex("hosDriverId")));
			setHosCoDriverId(c.getInt(c.getColumnIndex("hosCoDriverId")));
			setTractorNumber(c.getString(c.getColumnIndex("tractorNumber")));
			setTractorVin(c.getString(c.getColumnIndex("tractorVin")));
			setHosAssetId(c.getInt(c.getColumnIndex("hosAssetId")));
			setVehicleMiles(c.getDouble(c.getColumnIndex("vehicleMiles")));
			setAddress(c.getString(c.getColumnIndex("address")));
			setCity(c.getString(c.getColumnIndex("city")));
			setState(c.getString(c.getColumnIndex("state")));
			setLatitude(c.getDouble(c.getColumnIndex("latitude")));
			setLongitude(c.getDouble(c.getColumnIndex("longitude")));
			setReferenceNumber(c.getString(c.getColumnIndex("referenceNumber")));
			setFuelType(c.getInt(c.getColumnIndex("fuelType")));
			setFuelPurchased(c.getDouble(c.getColumnIndex("fuelPurchased")));
			setFuelExpenses(c.getDouble(c.getColumnIndex("fuelExpenses")));
			setReceipt(c.getString(c.getColumnIndex("receipt")));
			setNotes(c.getString(c.getColumnIndex("notes")));
			setStatus(c.getInt(c.getColumnIndex("status")));
			setCanEdit(c.getInt(c.getColumnIndex("canEdit")));
			setOriginDocument(c.getInt(c.getColumnIndex("documentOrigin")));
			setFileName(c.getString(c.getColumnIndex("fileName")));
			setFilePath(c.getString(c.getColumnIndex("filePath")));
			setGasUnit(c.getInt(c.getColumnIndex("gasUnit")));
			setCurrencyUnit(c.getInt(c.getColumnIndex("currencyUnit")));
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("FuelReceiptItem.ConvertToEntity: ", ex.getMessage());
			ApolloLogger.getInstance().e("FuelReceiptItem", "Exception", ex);
		}
	}

	public ContentValues ConvertToValues() {
		// Keys mirror the columns ConvertToEntity reads, minus fuelReceiptId, so the local id is
		// not part of an insert or update built from these values.
		final ContentValues values = new ContentValues();
		values.put("hosFuelReceiptId", getHosFuelReceiptId());
		values.put("mobileId", getMobileId());
		values.put("timestamp", getTimestamp());
		values.put("serverTimestamp", getServerTimestamp());
		values.put("hosClientId", getHosClientId());
		values.put("hosAccountId", getHosAccountId());
		values.put("hosDriverId", getHosDriverId());
		values.put("hosCoDriverId", getHosCoDriverId());
		values.put("tractorNumber", getTractorNumber());
		values.put("tractorVin", getTractorVin());
		values.put("hosAssetId", getHosAssetId());
		values.put("vehicleMiles", getVehicleMiles());
		values.put("address", getAddress());
		values.put("city", getCity());
		values.put("state", getState());
		values.put("latitude", getLatitude());
		values.put("longitude", getLongitude());
		values.put("referenceNumber", getReferenceNumber());
		values.put("fuelType", getFuelType());
		values.put("fuelPurchased", getFuelPurchased());
		values.put("fuelExpenses", getFuelExpenses());
		values.put("receipt", getReceipt());
		values.put("notes", getNotes());
		values.put("status", getStatus());
		values.put("canEdit", getCanEdit());
		values.put("documentOrigin", getOriginDocument());
		values.put("fileName", getFileName());
		values.put("filePath", getFilePath());
		values.put("gasUnit", getGasUnit());
		values.put("currencyUnit", getCurrencyUnit());

		return values;
	}

	public byte[] DecodeDocument() {
		byte[] document = null;
		try {
			// Flag 0 is Base64.DEFAULT. A null or malformed receipt throws, is logged, and the
			// method returns null, so callers must check.
			document = Base64.decode(this.receipt, 0);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("FuelReceiptItem:DecodeDocument:", ex.getMessage());
			ApolloLogger.getInstance().e("FuelReceiptItem", "Exception", ex);
		}

		return document;
	}

	public void EncodeDocument(byte[] data) {
		try {
			// Flag 0 is Base64.DEFAULT, which breaks the text into lines that decoding accepts. On
			// failure, such as null data, the old receipt value stays.
			this.receipt = Base64.encodeToString(data, 0);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("FuelReceiptItem:EncodeDocument:", ex.getMessage());
			ApolloLogger.getInstance().e("FuelReceiptItem", "Exception", ex);
		}
	}

	public void convertToFuelReceiptResponse(FuelReceiptRequest re) {
		// A null request leaves the object unchanged. The local id is never touched, so calling
		// this on a loaded receipt keeps its local id.
		if (re != null) {
			try {
				hosFuelReceiptId = re.getHosFuelReceiptId();
				// mobileId, receipt and filePath are reset to empty and serverTimestamp to 0, so
				// no document bytes come across from the request.
				mobileId = "";
				timestamp = re.getTimestamp();
				serverTimestamp = 0;
				hosClientId = re.getHosClientId();
				hosAccountId = re.getHosAccountId();
				hosDriverId = re.getHosDriverId();
				hosCoDriverId = re.getHosCoDriverId();
				hosAssetId = re.getHosAssetId();
				tractorNumber = re.getTractorNumber();
				tractorVin = re.getTractorVin();
				vehicleMiles = re.getVehicleMiles();
				address = re.getAddress();
				city = re.getCity();
				state = re.getState();
				latitude = re.getLatitude();
				longitude = re.getLongitude();
				referenceNumber = re.getReferenceNumber();
				fuelType = re.getFuelType();
				fuelPurchased = re.getFuelPurchased();
				fuelExpenses = re.getFuelExpenses();
				receipt = "";
				notes = re.getNotes();
				// Status, origin and gas unit are fixed here, not taken from the request:
				// COMPLETED, CAMERA and GALLONS.
				status = DocUploadStatus.COMPLETED.ordinal();
				canEdit = re.getDriverOwner();
				originDocument = DocOrigin.CAMERA.ordinal();
				fileName = re.getFileName();
				filePath = "";
				gasUnit = Core.GasUnit.GALLONS.getCode();
				// The currency code comes straight from the request's currency type.
				currencyUnit = re.getCurrencyType();
			} catch (Exception ex) {
				// Fields assigned before the failing getter keep their new values.
				Utils.SendErrorToFirebaseCrashlytics("FuelReceiptItem:convertToFuelReceiptResponse: ", ex.getMessage());
				ApolloLogger.getInstance().e("FuelReceiptItem", "Exception", ex);
			}
		}
	}
	//endregion

	//region Getters
	public String getAddress() {
		return address;
	}

	public int getCanEdit() {
		return canEdit;
	}

	public String getCity() {
		return city;
	}

	public int getCurrencyUnit() {return currencyUnit;}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public double getFuelExpenses() {
		return fuelExpenses;
	}

	public double getFuelPurchased() {
		return fuelPurchased;
	}

	public int getFuelType() {
		return fuelType;
	}

	public int getGasUnit() { return gasUnit; }

	public int getHosAccountId() {
		return hosAccountId;
	}

	public int getHosAssetId() {
		return hosAssetId;
	}

	public int getHosClientId() {
		return hosClientId;
	}

	public int getHosCoDriverId() {
		return hosCoDriverId;
	}

	public int getHosDriverId() {
		return hosDriverId;
	}

	public int getHosFuelReceiptId() {
		return hosFuelReceiptId;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getLocalFuelReceiptId() {
		return localFuelReceiptId;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMobileId() {
		return mobileId;
	}

	public String getNotes() {
		return notes;
	}

	public int getOriginDocument() {
		return originDocument;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public String getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTractorNumber() {
		return tractorNumber;
	}

	public String getTractorVin() {
		return tractorVin;
	}

	public double getVehicleMiles() {
		return vehicleMiles;
	}
	//endregion

	//region Setters
	public void setAddress(String address) {
		this.address = address;
	}

	public void setCanEdit(int canEdit) {
		this.canEdit = canEdit;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCurrencyUnit(int currencyUnit) {this.currencyUnit = currencyUnit;}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFuelExpenses(double fuelExpenses) {
		this.fuelExpenses = fuelExpenses;
	}

	public void setFuelPurchased(double fuelPurchased) {
		this.fuelPurchased = fuelPurchased;
	}

	public void setFuelType(int fuelType) {
		this.fuelType = fuelType;
	}

	public void setGasUnit(int gasUnit) { this.gasUnit = gasUnit; }

	public void setHosAccountId(int hosAccountId) {
		this.hosAccountId = hosAccountId;
	}

	public void setHosAssetId(int hosAssetId) {
		this.hosAssetId = hosAssetId;
	}

	public void setHosClientId(int hosClientId) {
		this.hosClientId = hosClientId;
	}

	public void setHosCoDriverId(int hosCoDriverId) {
		this.hosCoDriverId = hosCoDriverId;
	}

	public void setHosDriverId(int hosDriverId) {
		this.hosDriverId = hosDriverId;
	}

	public void setHosFuelReceiptId(int hosFuelReceiptId) {
		this.hosFuelReceiptId = hosFuelReceiptId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * The constructor sets 0 and request conversion leaves it alone, so only this setter, used by
	 * ConvertToEntity, changes it.
	 */
	public void setLocalFuelReceiptId(int localFuelReceiptId) {
		this.localFuelReceiptId = localFuelReceiptId;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Expects a DocOrigin ordinal; no range check is made.
	 */
	public void setOriginDocument(int originDocument) {
		this.originDocument = originDocument;
	}

	/**
	 * Expects Base64 text, since DecodeDocument decodes it as such.
	 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Expects a DocUploadStatus ordinal; any int is accepted.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTractorNumber(String tractorNumber) {
		this.tractorNumber = tractorNumber;
	}

	public void setTractorVin(String tractorVin) {
		this.tractorVin = tractorVin;
	}

	public void setVehicleMiles(double vehicleMiles) {
		this.vehicleMiles = vehicleMiles;
	}
	//endregion
}
