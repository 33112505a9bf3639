package modelClasses.export;

import java.util.List;
import java.util.Map;
import utils.Core;

public class LogbookHeaderUnidentified {
	private String recordDate;
	private String dayStartingTime;
	private String utcTimeZoneOffset;
	private String currentLocation;
	private String latitude;
	private String longitude;
	private String fileComment;
	private String currentDatetime;
	private String driverLastName;
	private String driverName;
	private String driverUserName;
	private String exemptDriverStatus;
	private String driverLicenceNumber;
	private String driverLicenceJurisdiction;
	private String coDriverName;
	private String coDriverLastName;
	private String coDriverUserName;
	private List<LogbookCMV> tractors;
	private List<LogbookCMV> trailerNumber;
	private String carrierName;
	private String homeBaseAddress;
	private String carrierAddress;
	private int operatingZone;
	private int cycle;
	private String totalHoursShift;
	private String totalHoursCycle;
	private String remainingHoursCycle;
	private String offDutyTimeDeferral;
	private Map<String, Core.DiagnosticCode> dataDiagnosticStatus;
	private int unidentifiedDrivingRecords;
	private Map<String, Core.MalfunctionCode> dataMalfunctionStatus;
	private String eldIdentifier;
	private String eldProvider;
	private String eldCertificationId;
	private String eldAuthenticationValue;

	public String getRecordDate() { return recordDate; }
	public void setRecordDate(String recordDate) { this.recordDate = recordDate; }
	public String getDayStartingTime() { return dayStartingTime; }
	public void setDayStartingTime(String dayStartingTime) { this.dayStartingTime = dayStartingTime; }
	public String getUtcTimeZoneOffset() { return utcTimeZoneOffset; }
	public void setUtcTimeZoneOffset(String utcTimeZoneOffset) { this.utcTimeZoneOffset = utcTimeZoneOffset; }
	public String getCurrentLocation() { return currentLocation; }
	public void setCurrentLocation(String currentLocation) { this.currentLocation = currentLocation; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getFileComment() { return fileComment; }
	public void setFileComment(String fileComment) { this.fileComment = fileComment; }
	public String getCurrentDatetime() { return currentDatetime; }
	public void setCurrentDatetime(String currentDatetime) { this.currentDatetime = currentDatetime; }
	public String getDriverLastName() { return driverLastName; }
	public void setDriverLastName(String driverLastName) { this.driverLastName = driverLastName; }
	public String getDriverName() { return driverName; }
	public void setDriverName(String driverName) { this.driverName = driverName; }
	public String getDriverUserName() { return driverUserName; }
	public void setDriverUserName(String driverUserName) { this.driverUserName = driverUserName; }
	public String getExemptDriverStatus() { return exemptDriverStatus; }
	public void setExemptDriverStatus(String exemptDriverStatus) { this.exemptDriverStatus = exemptDriverStatus; }
	public String getDriverLicenceNumber() { return driverLicenceNumber; }
	public void setDriverLicenceNumber(String driverLicenceNumber) { this.driverLicenceNumber = driverLicenceNumber; }
	public String getDriverLicenceJurisdiction() { return driverLicenceJurisdiction; }
	public void setDriverLicenceJurisdiction(String driverLicenceJurisdiction) { this.driverLicenceJurisdiction = driverLicenceJurisdiction; }
	public String getCoDriverName() { return coDriverName; }
	public void setCoDriverName(String coDriverName) { this.coDriverName = coDriverName; }
	public String getCoDriverLastName() { return coDriverLastName; }
	public void setCoDriverLastName(String coDriverLastName) { this.coDriverLastName = coDriverLastName; }
	public String getCoDriverUserName() { return coDriverUserName; }
	public void setCoDriverUserName(String coDriverUserName) { this.coDriverUserName = coDriverUserName; }
	public List<LogbookCMV> getTractors() { return tractors; }
	public void setTractors(List<LogbookCMV> tractors) { this.tractors = tractors; }
	public List<LogbookCMV> getTrailerNumber() { return trailerNumber; }
	public void setTrailerNumber(List<LogbookCMV> trailerNumber) { this.trailerNumber = trailerNumber; }
	public String getCarrierName() { return carrierName; }
	public void setCarrierName(String carrierName) { this.carrierName = carrierName; }
	public String getHomeBaseAddress() { return homeBaseAddress; }
	public void setHomeBaseAddress(String homeBaseAddress) { this.homeBaseAddress = homeBaseAddress; }
	public String getCarrierAddress() { return carrierAddress; }
	public void setCarrierAddress(String carrierAddress) { this.carrierAddress = carrierAddress; }
	public int getOperatingZone() { return operatingZone; }
	public void setOperatingZone(int operatingZone) { this.operatingZone = operatingZone; }
	public int getCycle() { return cycle; }
	public void setCycle(int cycle) { this.cycle = cycle; }
	public String getTotalHoursShift() { return totalHoursShift; }
	public void setTotalHoursShift(String totalHoursShift) { this.totalHoursShift = totalHoursShift; }
	public String getTotalHoursCycle() { return totalHoursCycle; }
	public void setTotalHoursCycle(String totalHoursCycle) { this.totalHoursCycle = totalHoursCycle; }
	public String getRemainingHoursCycle() { return remainingHoursCycle; }
	public void setRemainingHoursCycle(String remainingHoursCycle) { this.remainingHoursCycle = remainingHoursCycle; }
	public String getOffDutyTimeDeferral() { return offDutyTimeDeferral; }
	public void setOffDutyTimeDeferral(String offDutyTimeDeferral) { this.offDutyTimeDeferral = offDutyTimeDeferral; }
	public Map<String, Core.DiagnosticCode> getDataDiagnosticStatus() { return dataDiagnosticStatus; }
	public void setDataDiagnosticStatus(Map<String, Core.DiagnosticCode> dataDiagnosticStatus) { this.dataDiagnosticStatus = dataDiagnosticStatus; }
	public int getUnidentifiedDrivingRecords() { return unidentifiedDrivingRecords; }
	public void setUnidentifiedDrivingRecords(int unidentifiedDrivingRecords) { this.unidentifiedDrivingRecords = unidentifiedDrivingRecords; }
	public Map<String, Core.MalfunctionCode> getDataMalfunctionStatus() { return dataMalfunctionStatus; }
	public void setDataMalfunctionStatus(Map<String, Core.MalfunctionCode> dataMalfunctionStatus) { this.dataMalfunctionStatus = dataMalfunctionStatus; }
	public String getEldIdentifier() { return eldIdentifier; }
	public void setEldIdentifier(String eldIdentifier) { this.eldIdentifier = eldIdentifier; }
	public String getEldProvider() { return eldProvider; }
	public void setEldProvider(String eldProvider) { this.eldProvider = eldProvider; }
	public String getEldCertificationId() { return eldCertificationId; }
	public void setEldCertificationId(String eldCertificationId) { this.eldCertificationId = eldCertificationId; }
	public String getEldAuthenticationValue() { return eldAuthenticationValue; }
	public void setEldAuthenticationValue(String eldAuthenticationValue) { this.eldAuthenticationValue = eldAuthenticationValue; }
}
