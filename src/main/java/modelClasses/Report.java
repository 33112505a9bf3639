package modelClasses;

public class Report {
	private String filename;
	private String filenameLarge;
	private long timestamp;
	private String location;
	private double odometer;
	private String vehicleInspectionDataElements;
	private String trailerInspectionDataElements;
	private String sealNumber;
	private String driverData;
	private String mechanicData;
	private String otherData;
	private String condition;
	private String driverSignature;
	private String mechanicSignature;
	private String carrierSignature;
	private String pictures;

	public String getFilename() { return filename; }
	public String getFilenameLarge() { return filenameLarge; }
	public long getTimestamp() { return timestamp; }
	public String getLocation() { return location; }
	public double getOdometer() { return odometer; }
	public String getVehicleInspectionDataElements() { return vehicleInspectionDataElements; }
	public String getTrailerInspectionDataElements() { return trailerInspectionDataElements; }
	public String getSealNumber() { return sealNumber; }
	public String getDriverData() { return driverData; }
	public String getMechanicData() { return mechanicData; }
	public String getOtherData() { return otherData; }
	public String getCondition() { return condition; }
	public String getDriverSignature() { return driverSignature; }
	public String getMechanicSignature() { return mechanicSignature; }
	public String getCarrierSignature() { return carrierSignature; }
	public String getPictures() { return pictures; }
}
