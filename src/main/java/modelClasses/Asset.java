/*
 * A mutable asset record with a getter and a setter for each field and no other logic. Java
 * serialization writes every field, because none is marked transient.
 */
package modelClasses;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or changing
 * fields makes earlier serialized forms unreadable.
 */
public class Asset implements Serializable {
	/**
	 * An Integer rather than an int, so an asset can hold null here; unboxing getAssetId's null
	 * into an int throws NullPointerException.
	 */
	private Integer assetId;
	private int hosClientId;
	private String number;
	private String vin;
	private String plate;
	private String registrationState;
	private int type;
	private long timestamp;
	private String ecmAddress;
	private int hosHomeBaseId;
	private int hosAccountId;
	private int defaultCustomDVIRTemplateId;
	/**
	 * Stored as an int, not a boolean like byCarrier and selected, and read and written unchanged.
	 */
	private int isCustomDVIRTemplateRestricted;
	private int subtypeId;
	private int fuelGroupId;
	private int statusToDelete;
	/**
	 * byCarrier and selected default to false, so a new asset is neither until a setter changes
	 * them.
	 */
	private boolean byCarrier;
	private boolean selected;

	/**
	 * Getters and setters pass values through unchanged, and only Java's defaults apply: 0, false,
	 * and null for assetId and the String fields.
	 */
	public Integer getAssetId() { return assetId; }
	public void setAssetId(Integer assetId) { this.assetId = assetId; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getVin() { return vin; }
	public void setVin(String vin) { this.vin = vin; }
	public String getPlate() { return plate; }
	public void setPlate(String plate) { this.plate = plate; }
	public String getRegistrationState() { return registrationState; }
	public void setRegistrationState(String registrationState) { this.registrationState = registrationState; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getEcmAddress() { return ecmAddress; }
	public void setEcmAddress(String ecmAddress) { this.ecmAddress = ecmAddress; }
	public int getHosHomeBaseId() { return hosHomeBaseId; }
	public void setHosHomeBaseId(int hosHomeBaseId) { this.hosHomeBaseId = hosHomeBaseId; }
	public int getHosAccountId() { return hosAccountId; }
	public void setHosAccountId(int hosAccountId) { this.hosAccountId = hosAccountId; }
	public int getDefaultCustomDVIRTemplateId() { return defaultCustomDVIRTemplateId; }
	public void setDefaultCustomDVIRTemplateId(int defaultCustomDVIRTemplateId) { this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId; }
	public int getIsCustomDVIRTemplateRestricted() { return isCustomDVIRTemplateRestricted; }
	public void setIsCustomDVIRTemplateRestricted(int isCustomDVIRTemplateRestricted) { this.isCustomDVIRTemplateRestricted = isCustomDVIRTemplateRestricted; }
	public int getSubtypeId() { return subtypeId; }
	public void setSubtypeId(int subtypeId) { this.subtypeId = subtypeId; }
	public int getFuelGroupId() { return fuelGroupId; }
	public void setFuelGroupId(int fuelGroupId) { this.fuelGroupId = fuelGroupId; }
	public int getStatusToDelete() { return statusToDelete; }
	public void setStatusToDelete(int statusToDelete) { this.statusToDelete = statusToDelete; }
	public boolean getByCarrier() { return byCarrier; }
	public void setByCarrier(boolean byCarrier) { this.byCarrier = byCarrier; }
	public boolean getSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
