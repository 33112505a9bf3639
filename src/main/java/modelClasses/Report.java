/*
 * Holds one vehicle inspection report in memory. It has file names, a timestamp, and location,
 * odometer and seal number kept as text. It also keeps the vehicle's inspection elements, a list
 * of inspection lists for trailers, driver, mechanic and other reviews, and a VehicleCondition.
 * Three signature files and a list of picture files complete it. getTrailerInspectionDataElements
 * reads one trailer's list by index and returns null when the outer list is missing or too short.
 */
package modelClasses;

import java.io.File;
import java.util.List;
import modelClasses.dvir.InspectionElement;

public class Report {
	private String filename;
	private String filenameLarge;
	private long timestamp;
	private String location;
	/**
	 * Odometer is kept as a String, so callers parse it themselves where a number is needed.
	 */
	private String odometer;
	private String sealNumber;
	private List<InspectionElement> vehicleInspectionDataElements;
	private ReviewData driverData;
	private ReviewData mechanicData;
	private ReviewData otherData;
	private VehicleCondition condition;
	private File driverSignature;
	private File mechanicSignature;
	private File carrierSignature;
	private List<PictureFile> pictures;

	/**
	 * One inner list per trailer. There is no setter, so within this class it is read only through
	 * getTrailerInspectionDataElements.
	 */
	private List<List<InspectionElement>> trailerInspectionDataElements;

	/** Remark, name and time (seconds) of one reviewer of the report. */
	public static class ReviewData {
		private String remark;
		private String name;
		/**
		 * Only remark has a setter here; name and timestamp stay null and 0 unless filled without
		 * these methods.
		 */
		private long timestamp;

		public String getRemark() { return remark; }
		public void setRemark(String remark) { this.remark = remark; }
		public String getName() { return name; }
		public long getTimestamp() { return timestamp; }
	}

	/** Inspection of the trailer at index (0-2), null when there is none. */
	public List<InspectionElement> getTrailerInspectionDataElements(int index) {
		// The index must not be negative, because a negative value passes the size check and get
		// then throws IndexOutOfBoundsException. An index at or past the size returns null; for
		// example, index 2 on a list of two trailers gives null.
		return trailerInspectionDataElements != null && index < trailerInspectionDataElements.size() ? trailerInspectionDataElements.get(index) : null;
	}

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public String getFilenameLarge() { return filenameLarge; }
	public void setFilenameLarge(String filenameLarge) { this.filenameLarge = filenameLarge; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getOdometer() { return odometer; }
	public void setOdometer(String odometer) { this.odometer = odometer; }
	public String getSealNumber() { return sealNumber; }
	public void setSealNumber(String sealNumber) { this.sealNumber = sealNumber; }
	public List<InspectionElement> getVehicleInspectionDataElements() { return vehicleInspectionDataElements; }
	public void setVehicleInspectionDataElements(List<InspectionElement> vehicleInspectionDataElements) { this.vehicleInspectionDataElements = vehicleInspectionDataElements; }
	public ReviewData getDriverData() { return driverData; }
	public void setDriverData(ReviewData driverData) { this.driverData = driverData; }
	public ReviewData getMechanicData() { return mechanicData; }
	public void setMechanicData(ReviewData mechanicData) { this.mechanicData = mechanicData; }
	public ReviewData getOtherData() { return otherData; }
	public void setOtherData(ReviewData otherData) { this.otherData = otherData; }
	public VehicleCondition getCondition() { return condition; }
	public void setCondition(VehicleCondition condition) { this.condition = condition; }
	public File getDriverSignature() { return driverSignature; }
	public void setDriverSignature(File driverSignature) { this.driverSignature = driverSignature; }
	public File getMechanicSignature() { return mechanicSignature; }
	public void setMechanicSignature(File mechanicSignature) { this.mechanicSignature = mechanicSignature; }
	public File getCarrierSignature() { return carrierSignature; }
	public void setCarrierSignature(File carrierSignature) { this.carrierSignature = carrierSignature; }
	public List<PictureFile> getPictures() { return pictures; }
	public void setPictures(List<PictureFile> pictures) { this.pictures = pictures; }
}
