/*
 * Serializable holder for one vehicle's data: tractor identity, up to three trailers, mileage
 * values, numeric ids and DVIR template settings. Each field has a plain getter and setter with no
 * checks, and setHomeBaseId writes the same home-base field as setHosHomeBaseId. Java
 * serialization writes every non-transient field, so lastEcmVehicleMiles must refer to a
 * serializable object whenever it is not null.
 */
package modelClasses;

import ecm.data.ECMDoubleValue;
import java.io.Serializable;

public class VehicleProfile implements Serializable {
	/**
	 * Tractor identity: number, VIN, licence plate and registration, each null until set.
	 */
	private String tractorNumber;
	private String tractorVin;
	private String tractorLicensePlate;
	private String tractorRegistration;
	/**
	 * First trailer slot, with the same four values as the tractor.
	 */
	private String trailerNumber;
	private String trailerVin;
	private String trailerLicensePlate;
	private String trailerRegistration;
	/**
	 * Second trailer slot, again number, VIN, plate and registration, all null until set.
	 */
	private String trailerNumber2;
	private String trailerVin2;
	private String trailerLicensePlate2;
	private String trailerRegistration2;
	/**
	 * Third trailer slot with the same four values.
	 */
	private String trailerNumber3;
	private String trailerVin3;
	private String trailerLicensePlate3;
	private String trailerRegistration3;
	/**
	 * Boxed Double, so it stays null until set; callers that unbox it into a double without a null
	 * check would throw NullPointerException.
	 */
	private Double visualVehicleMile;
	/**
	 * Also nullable, unlike ecmVehicleMiles below, which is a primitive and reads 0.0 before
	 * anything is stored.
	 */
	private Double offsetVehicleMile;
	private double ecmVehicleMiles;
	/**
	 * Kept as the ECMDoubleValue wrapper rather than a plain double, and null until set.
	 */
	private ECMDoubleValue lastEcmVehicleMiles;
	private int hosClientId;
	/**
	 * The only id kept as Integer, so it can be null; the other ids are primitives that read 0
	 * when never set.
	 */
	private Integer hosAssetId;
	private int hosHomeBaseId;
	private int defaultCustomDVIRTemplateId;
	/**
	 * Stored as an int, not a boolean; the getter returns the raw number.
	 */
	private int isCustomDVIRTemplateRestricted;
	private int hosAssetSubTypeId;
	/**
	 * Integer code for the fuel type; the class places no range on it.
	 */
	private int fuelType;

	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public String getTractorVin() { return tractorVin; }
	public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
	public String getTractorLicensePlate() { return tractorLicensePlate; }
	public void setTractorLicensePlate(String tractorLicensePlate) { this.tractorLicensePlate = tractorLicensePlate; }
	public String getTractorRegistration() { return tractorRegistration; }
	public void setTractorRegistration(String tractorRegistration) { this.tractorRegistration = tractorRegistration; }
	public String getTrailerNumber() { return trailerNumber; }
	public void setTrailerNumber(String trailerNumber) { this.trailerNumber = trailerNumber; }
	public String getTrailerVin() { return trailerVin; }
	public void setTrailerVin(String trailerVin) { this.trailerVin = trailerVin; }
	public String getTrailerLicensePlate() { return trailerLicensePlate; }
	public void setTrailerLicensePlate(String trailerLicensePlate) { this.trailerLicensePlate = trailerLicensePlate; }
	public String getTrailerRegistration() { return trailerRegistration; }
	public void setTrailerRegistration(String trailerRegistration) { this.trailerRegistration = trailerRegistration; }
	public String getTrailerNumber2() { return trailerNumber2; }
	public void setTrailerNumber2(String trailerNumber2) { this.trailerNumber2 = trailerNumber2; }
	public String getTrailerVin2() { return trailerVin2; }
	public void setTrailerVin2(String trailerVin2) { this.trailerVin2 = trailerVin2; }
	public String getTrailerLicensePlate2() { return trailerLicensePlate2; }
	public void setTrailerLicensePlate2(String trailerLicensePlate2) { this.trailerLicensePlate2 = trailerLicensePlate2; }
	public String getTrailerRegistration2() { return trailerRegistration2; }
	public void setTrailerRegistration2(String trailerRegistration2) { this.trailerRegistration2 = trailerRegistration2; }
	public String getTrailerNumber3() { return trailerNumber3; }
	public void setTrailerNumber3(String trailerNumber3) { this.trailerNumber3 = trailerNumber3; }
	public String getTrailerVin3() { return trailerVin3; }
	public void setTrailerVin3(String trailerVin3) { this.trailerVin3 = trailerVin3; }
	public String getTrailerLicensePlate3() { return trailerLicensePlate3; }
	public void setTrailerLicensePlate3(String trailerLicensePlate3) { this.trailerLicensePlate3 = trailerLicensePlate3; }
	public String getTrailerRegistration3() { return trailerRegistration3; }
	public void setTrailerRegistration3(String trailerRegistration3) { this.trailerRegistration3 = trailerRegistration3; }
	/**
	 * Returns the stored reference as is, null when nothing was set.
	 */
	public Double getVisualVehicleMile() { return visualVehicleMile; }
	public void setVisualVehicleMile(Double visualVehicleMile) { this.visualVehicleMile = visualVehicleMile; }
	public Double getOffsetVehicleMile() { return offsetVehicleMile; }
	public void setOffsetVehicleMile(Double offsetVehicleMile) { this.offsetVehicleMile = offsetVehicleMile; }
	public double getEcmVehicleMiles() { return ecmVehicleMiles; }
	public void setEcmVehicleMiles(double ecmVehicleMiles) { this.ecmVehicleMiles = ecmVehicleMiles; }
	public ECMDoubleValue getLastEcmVehicleMiles() { return lastEcmVehicleMiles; }
	public void setLastEcmVehicleMiles(ECMDoubleValue lastEcmVehicleMiles) { this.lastEcmVehicleMiles = lastEcmVehicleMiles; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	/**
	 * Returns the boxed value as is, which may be null; assigning it to an int unboxes it and
	 * throws when null.
	 */
	public Integer getHosAssetId() { return hosAssetId; }
	public void setHosAssetId(Integer hosAssetId) { this.hosAssetId = hosAssetId; }
	public int getHosHomeBaseId() { return hosHomeBaseId; }
	public void setHosHomeBaseId(int hosHomeBaseId) { this.hosHomeBaseId = hosHomeBaseId; }
	public int getDefaultCustomDVIRTemplateId() { return defaultCustomDVIRTemplateId; }
	public void setDefaultCustomDVIRTemplateId(int defaultCustomDVIRTemplateId) { this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId; }
	public int getIsCustomDVIRTemplateRestricted() { return isCustomDVIRTemplateRestricted; }
	public void setIsCustomDVIRTemplateRestricted(int isCustomDVIRTemplateRestricted) { this.isCustomDVIRTemplateRestricted = isCustomDVIRTemplateRestricted; }
	public int getHosAssetSubTypeId() { return hosAssetSubTypeId; }
	public void setHosAssetSubTypeId(int hosAssetSubTypeId) { this.hosAssetSubTypeId = hosAssetSubTypeId; }
	public int getFuelType() { return fuelType; }
	public void setFuelType(int fuelType) { this.fuelType = fuelType; }
	/**
	 * Alias of setHosHomeBaseId: both write hosHomeBaseId, so the last call of either one wins.
	 */
	public void setHomeBaseId(int homeBaseId) { this.hosHomeBaseId = homeBaseId; }
}
