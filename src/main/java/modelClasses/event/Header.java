/*
 * Holds one header record: driver and co-driver ids, client, asset and home-base ids, tractor and
 * trailer identifiers and plates, a location as city and state plus text latitude and longitude,
 * and mileage readings. Every member is a plain getter/setter pair that stores or returns the
 * field as given, with no validation, so callers keep related fields consistent. It is
 * Serializable with the default serial form, so each field below is part of what gets written.
 */
package modelClasses.event;

import java.io.Serializable;

public class Header implements Serializable {
	// equals/hashCode stay Object's: HeaderBL.AddHeaders keys its map by the header object itself.
	private int hosHeaderId;
	private String mobileId;
	private int hosClientId;
	private long timestamp;
	private int hosDriverId;
	private int hosCoDriverId;
	/**
	 * tractorNumber, trailerNumber, tractorVin, latitude and longitude start as empty strings
	 * while the other String fields start null, so only these five are non-null on a fresh
	 * instance; a setter can still store null in them.
	 */
	private String tractorNumber = "";
	private String tractorPlate;
	private String trailerNumber = "";
	private String trailerPlate;
	private String tractorVin = "";
	private String city;
	private String state;
	private String latitude = "";
	private String longitude = "";
	private double vehicleMiles;
	private int type;
	/**
	 * vehicleMiles is a primitive double that defaults to 0, whereas visualVehicleMiles and
	 * offsetVehicleMiles are boxed Doubles that stay null until set, so unboxing them without a
	 * null check throws NullPointerException.
	 */
	private Double visualVehicleMiles;
	private Double offsetVehicleMiles;
	private String trailer2Number;
	private String trailer2Plate;
	/**
	 * hosEventId is boxed and may be null, unlike the int ids around it, which default to 0.
	 */
	private Integer hosEventId;
	private int hosAssetId;

	private int hosHomeBaseId;

	/**
	 * These home-base accessors spell the prefix as HOS in capitals, unlike the other accessors
	 * here, so callers must use getHOSHomeBaseId and setHOSHomeBaseId.
	 */
	public int getHOSHomeBaseId() { return hosHomeBaseId; }
	public void setHOSHomeBaseId(int hosHomeBaseId) { this.hosHomeBaseId = hosHomeBaseId; }

	public int getHosHeaderId() { return hosHeaderId; }
	public void setHosHeaderId(int hosHeaderId) { this.hosHeaderId = hosHeaderId; }
	public String getMobileId() { return mobileId; }
	public void setMobileId(String mobileId) { this.mobileId = mobileId; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getHosCoDriverId() { return hosCoDriverId; }
	public void setHosCoDriverId(int hosCoDriverId) { this.hosCoDriverId = hosCoDriverId; }
	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public String getTractorPlate() { return tractorPlate; }
	public void setTractorPlate(String tractorPlate) { this.tractorPlate = tractorPlate; }
	public String getTrailerNumber() { return trailerNumber; }
	public void setTrailerNumber(String trailerNumber) { this.trailerNumber = trailerNumber; }
	public String getTrailerPlate() { return trailerPlate; }
	public void setTrailerPlate(String trailerPlate) { this.trailerPlate = trailerPlate; }
	public String getTractorVin() { return tractorVin; }
	public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public double getVehicleMiles() { return vehicleMiles; }
	public void setVehicleMiles(double vehicleMiles) { this.vehicleMiles = vehicleMiles; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public Double getVisualVehicleMiles() { return visualVehicleMiles; }
	public void setVisualVehicleMiles(Double visualVehicleMiles) { this.visualVehicleMiles = visualVehicleMiles; }
	public Double getOffsetVehicleMiles() { return offsetVehicleMiles; }
	public void setOffsetVehicleMiles(Double offsetVehicleMiles) { this.offsetVehicleMiles = offsetVehicleMiles; }
	public String getTrailer2Number() { return trailer2Number; }
	public void setTrailer2Number(String trailer2Number) { this.trailer2Number = trailer2Number; }
	public String getTrailer2Plate() { return trailer2Plate; }
	public void setTrailer2Plate(String trailer2Plate) { this.trailer2Plate = trailer2Plate; }
	public Integer getHosEventId() { return hosEventId; }
	public void setHosEventId(Integer hosEventId) { this.hosEventId = hosEventId; }
	public int getHosAssetId() { return hosAssetId; }
	public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }
}
