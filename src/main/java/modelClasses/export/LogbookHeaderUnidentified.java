package modelClasses.export;

public class LogbookHeaderUnidentified {
	private long recordDate;
	private long dayStartingTime;
	private String utcTimeZoneOffset;
	private String currentLocation;
	private String latitude;
	private String longitude;
	private String fileComment;
	private String currentDatetime;
	private String driverLastName;
	private String driverName;
	private String driverUserName;
	private int exemptDriverStatus;
	private String driverLicenceJurisdiction;
	private String driverLicenceNumber;
	private String coDriverName;
	private String coDriverLastName;
	private String coDriverUserName;
	private String tractors;
	private String trailerNumber;
	private String carrierName;
	private String homeBaseAddress;
	private String carrierAddress;
	private String operatingZone;
	private String cycle;
	private String totalHoursShift;
	private String totalHoursCycle;
	private String remainingHoursCycle;
	private String offDutyTimeDeferral;
	private int dataDiagnosticStatus;
	private String unidentifiedDrivingRecords;
	private int dataMalfunctionStatus;
	private String eldIdentifier;
	private String eldProvider;
	private int eldCertificationId;
	private String eldAuthenticationValue;

	public long getRecordDate() { return recordDate; }
	public long getDayStartingTime() { return dayStartingTime; }
	public String getUtcTimeZoneOffset() { return utcTimeZoneOffset; }
	public String getCurrentLocation() { return currentLocation; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getFileComment() { return fileComment; }
	public String getCurrentDatetime() { return currentDatetime; }
	public String getDriverLastName() { return driverLastName; }
	public String getDriverName() { return driverName; }
	public String getDriverUserName() { return driverUserName; }
	public int getExemptDriverStatus() { return exemptDriverStatus; }
	public String getDriverLicenceJurisdiction() { return driverLicenceJurisdiction; }
	public String getDriverLicenceNumber() { return driverLicenceNumber; }
	public String getCoDriverName() { return coDriverName; }
	public String getCoDriverLastName() { return coDriverLastName; }
	public String getCoDriverUserName() { return coDriverUserName; }
	public String getTractors() { return tractors; }
	public String getTrailerNumber() { return trailerNumber; }
	public String getCarrierName() { return carrierName; }
	public String getHomeBaseAddress() { return homeBaseAddress; }
	public String getCarrierAddress() { return carrierAddress; }
	public String getOperatingZone() { return operatingZone; }
	public String getCycle() { return cycle; }
	public String getTotalHoursShift() { return totalHoursShift; }
	public String getTotalHoursCycle() { return totalHoursCycle; }
	public String getRemainingHoursCycle() { return remainingHoursCycle; }
	public String getOffDutyTimeDeferral() { return offDutyTimeDeferral; }
	public int getDataDiagnosticStatus() { return dataDiagnosticStatus; }
	public String getUnidentifiedDrivingRecords() { return unidentifiedDrivingRecords; }
	public int getDataMalfunctionStatus() { return dataMalfunctionStatus; }
	public String getEldIdentifier() { return eldIdentifier; }
	public String getEldProvider() { return eldProvider; }
	public int getEldCertificationId() { return eldCertificationId; }
	public String getEldAuthenticationValue() { return eldAuthenticationValue; }
}
