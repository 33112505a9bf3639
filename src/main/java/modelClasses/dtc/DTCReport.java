/*
 * Holds one diagnostic report: when and where it was taken, the driver and co-driver ids, tractor
 * VIN and number, client and asset ids, bus type, and its list of DTCCodeReport entries. Every
 * field has a plain setter, and a no-argument constructor lets callers fill the report step by
 * step.
 */
package modelClasses.dtc;

import java.util.List;

public class DTCReport {
	private int dtcReportId;
	private long timestamp;
	private int hosDriverId;
	/**
	 * Primitive int, so a report with no co-driver still has a number here, 0 unless set.
	 */
	private int hosCoDriverId;
	/**
	 * Latitude and longitude are plain doubles, so a missing position reads as 0.0 rather than
	 * null.
	 */
	private double latitude;
	private double longitude;
	private String tractorVin;
	private String tractorNumber;
	private int hosClientId;
	/**
	 * Stored by reference from the constructor or setter, so changes to the caller's list show
	 * here; null unless given.
	 */
	private List<DTCCodeReport> codes;
	private int busType;
	private int hosAssetId;

	public DTCReport() {
	}

	/**
	 * Sets every field except dtcReportId, which stays 0 until setDtcReportId is called.
	 */
	public DTCReport(long timestamp, int hosDriverId, int hosCoDriverId, double latitude, double longitude, String tractorVin, String tractorNumber, int hosClientId, List<DTCCodeReport> codes, int busType, int hosAssetId) {
		this.timestamp = timestamp;
		this.hosDriverId = hosDriverId;
		this.hosCoDriverId = hosCoDriverId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.tractorVin = tractorVin;
		this.tractorNumber = tractorNumber;
		this.hosClientId = hosClientId;
		this.codes = codes;
		this.busType = busType;
		this.hosAssetId = hosAssetId;
	}

	public int getDtcReportId() { return dtcReportId; }
	public void setDtcReportId(int dtcReportId) { this.dtcReportId = dtcReportId; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getHosCoDriverId() { return hosCoDriverId; }
	public void setHosCoDriverId(int hosCoDriverId) { this.hosCoDriverId = hosCoDriverId; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getTractorVin() { return tractorVin; }
	public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public List<DTCCodeReport> getCodes() { return codes; }
	public void setCodes(List<DTCCodeReport> codes) { this.codes = codes; }
	public int getBusType() { return busType; }
	public void setBusType(int busType) { this.busType = busType; }
	public int getHosAssetId() { return hosAssetId; }
	public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }
}
