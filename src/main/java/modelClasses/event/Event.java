/*
 * A single logged event with its duty, engine, diagnostic and accumulated-time values, built on
 * the fields it inherits from Header. The constructor fills defaults so several string fields
 * start non-null, clone gives a field-by-field copy, and isEqual compares two events through their
 * Gson JSON. additionalData holds a JSON string of EventAdditionalData: readAdditionalData parses
 * it for the short-haul getter and for the manual-odometer setter, which writes the whole object
 * back as JSON.
 */
package modelClasses.event;

import com.google.gson.Gson;

public class Event extends Header implements Cloneable {
	private String oldDriverStatus;
	private String newDriverStatus;
	private long verifiedTime;
	private int clientData0;
	private int clientData1;
	private int eventSequenceId;
	private int eventStatus;
	private int eventOrigin;
	private int eventType;
	private int eventCode;
	private double elapsedEngineHours;
	private int distanceLastCoordinates;
	private String driverLocationDesc;
	private double drivenMiles;
	private double onAcum;
	private double dAcum;
	private int resetType;
	private double offAcum;
	private double durationTime;
	private double onDuty;
	private double onDuty24H;
	private double offDuty;
	private double offDuty24H;
	private double driving;
	private double driving24H;
	private int diagnosticIndicator;
	private int malFunctionIndicator;
	private String malFunctionDiagnosticCode;
	/**
	 * Starts as "00" from the constructor and changes here only through its setter;
	 * EventDataCheckValues.compute returns a two-digit hex string of the same shape.
	 */
	private String dataCheckValue;
	private int exemption;
	private String remark;
	private long editedTime;
	private int adverseConditions;
	private double offAcumUSA;
	private double rightOffDuty;
	private int offDutyTimeDeferred;
	private int hosRuleSetId;
	private int jurisdictionCode;
	private int hosEventReferenceId;
	/**
	 * JSON text of an EventAdditionalData. The constructor sets it to an empty string, and
	 * readAdditionalData returns a default object for that case.
	 */
	private String additionalData;

	/**
	 * Declared apart from the other fields. Its accessors use the ECMDataType spelling, but the
	 * JSON that isEqual compares uses the field name.
	 */
	private int ecmDataType;

	/**
	 * The Header setters run first, giving an empty mobile id, empty coordinates and an event id
	 * of 0; newDriverStatus, driverLocationDesc, remark and malFunctionDiagnosticCode stay null.
	 */
	public Event() {
		setMobileId("");
		setLatitude("");
		setLongitude("");
		setHosEventId(0);
		this.dataCheckValue = "00";
		this.oldDriverStatus = "";
		this.additionalData = "";
	}

	/**
	 * Object.clone copies every field, Header's included, into a new Event. Event's own fields are
	 * all primitives or Strings, so setting one on the copy leaves the source unchanged.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while Event implements Cloneable, so it becomes an unchecked error and
			// the signature needs no checked exception.
			throw new AssertionError(e);
		}
	}

	/** True when every stored value of both events is the same. */
	public boolean isEqual(Event other) {
		// Serializes both events in full on every call. Two events whose fields hold equal values
		// give identical JSON because Gson writes the fields of one class in the same order each
		// time.
		if (other == null) return false;
		Gson gson = new Gson();
		return gson.toJson(this).equals(gson.toJson(other));
	}

	/** The place shown for the event: the driver's description, else "city, state". */
	public String getLocation() {
		// A description that is blank after trimming counts as absent. Otherwise city and state
		// are trimmed and joined: " Austin " and "TX" give "Austin, TX", "TX" alone gives "TX",
		// and neither gives an empty string.
		if (driverLocationDesc != null && driverLocationDesc.trim().length() > 0) return driverLocationDesc;
		String city = getCity() == null ? "" : getCity().trim();
		String state = getState() == null ? "" : getState().trim();
		if (city.length() > 0 && state.length() > 0) return city + ", " + state;
		return city + state;
	}

	/**
	 * Swallows every parse failure, such as malformed JSON, and replaces a null result, so callers
	 * always get a non-null object they can read or change.
	 */
	private EventAdditionalData readAdditionalData() {
		EventAdditionalData data = null;
		try {
			data = new Gson().fromJson(additionalData, EventAdditionalData.class);
		} catch (Exception ignored) {
		}
		return data != null ? data : new EventAdditionalData();
	}

	public boolean getIsShortHaulEnabled() {
		// Only a stored value of exactly 1 counts; a missing key leaves the Integer null, and null
		// or any other number gives false.
		Integer enabled = readAdditionalData().getShortHaulEnabled();
		return enabled != null && enabled == 1;
	}

	/**
	 * Read-modify-write of the JSON: values already parsed are kept, but keys that
	 * EventAdditionalData has no field for, and text that fails to parse, are lost because the
	 * whole string is replaced by the reserialized object.
	 */
	public void setIsManualOdometerFromAdditionalData(int isManualOdometer) {
		EventAdditionalData data = readAdditionalData();
		data.setIsManualOdometer(isManualOdometer);
		this.additionalData = new Gson().toJson(data);
	}

	public int getECMDataType() { return ecmDataType; }
	public void setECMDataType(int ecmDataType) { this.ecmDataType = ecmDataType; }

	public String getOldDriverStatus() { return oldDriverStatus; }
	public void setOldDriverStatus(String oldDriverStatus) { this.oldDriverStatus = oldDriverStatus; }
	public String getNewDriverStatus() { return newDriverStatus; }
	public void setNewDriverStatus(String newDriverStatus) { this.newDriverStatus = newDriverStatus; }
	public long getVerifiedTime() { return verifiedTime; }
	public void setVerifiedTime(long verifiedTime) { this.verifiedTime = verifiedTime; }
	public int getClientData0() { return clientData0; }
	public void setClientData0(int clientData0) { this.clientData0 = clientData0; }
	public int getClientData1() { return clientData1; }
	public void setClientData1(int clientData1) { this.clientData1 = clientData1; }
	public int getEventSequenceId() { return eventSequenceId; }
	public void setEventSequenceId(int eventSequenceId) { this.eventSequenceId = eventSequenceId; }
	public int getEventStatus() { return eventStatus; }
	public void setEventStatus(int eventStatus) { this.eventStatus = eventStatus; }
	public int getEventOrigin() { return eventOrigin; }
	public void setEventOrigin(int eventOrigin) { this.eventOrigin = eventOrigin; }
	public int getEventType() { return eventType; }
	public void setEventType(int eventType) { this.eventType = eventType; }
	public int getEventCode() { return eventCode; }
	public void setEventCode(int eventCode) { this.eventCode = eventCode; }
	public double getElapsedEngineHours() { return elapsedEngineHours; }
	public void setElapsedEngineHours(double elapsedEngineHours) { this.elapsedEngineHours = elapsedEngineHours; }
	public int getDistanceLastCoordinates() { return distanceLastCoordinates; }
	public void setDistanceLastCoordinates(int distanceLastCoordinates) { this.distanceLastCoordinates = distanceLastCoordinates; }
	public String getDriverLocationDesc() { return driverLocationDesc; }
	public void setDriverLocationDesc(String driverLocationDesc) { this.driverLocationDesc = driverLocationDesc; }
	public double getDrivenMiles() { return drivenMiles; }
	public void setDrivenMiles(double drivenMiles) { this.drivenMiles = drivenMiles; }
	public double getOnAcum() { return onAcum; }
	public void setOnAcum(double onAcum) { this.onAcum = onAcum; }
	/**
	 * The accessors keep the field name as it stands, giving getdAcum with a lower-case d.
	 */
	public double getdAcum() { return dAcum; }
	public void setdAcum(double dAcum) { this.dAcum = dAcum; }
	public int getResetType() { return resetType; }
	public void setResetType(int resetType) { this.resetType = resetType; }
	public double getOffAcum() { return offAcum; }
	public void setOffAcum(double offAcum) { this.offAcum = offAcum; }
	public double getDurationTime() { return durationTime; }
	public void setDurationTime(double durationTime) { this.durationTime = durationTime; }
	public double getOnDuty() { return onDuty; }
	public void setOnDuty(double onDuty) { this.onDuty = onDuty; }
	public double getOnDuty24H() { return onDuty24H; }
	public void setOnDuty24H(double onDuty24H) { this.onDuty24H = onDuty24H; }
	public double getOffDuty() { return offDuty; }
	public void setOffDuty(double offDuty) { this.offDuty = offDuty; }
	public double getOffDuty24H() { return offDuty24H; }
	public void setOffDuty24H(double offDuty24H) { this.offDuty24H = offDuty24H; }
	public double getDriving() { return driving; }
	public void setDriving(double driving) { this.driving = driving; }
	public double getDriving24H() { return driving24H; }
	public void setDriving24H(double driving24H) { this.driving24H = driving24H; }
	public int getDiagnosticIndicator() { return diagnosticIndicator; }
	public void setDiagnosticIndicator(int diagnosticIndicator) { this.diagnosticIndicator = diagnosticIndicator; }
	public int getMalFunctionIndicator() { return malFunctionIndicator; }
	public void setMalFunctionIndicator(int malFunctionIndicator) { this.malFunctionIndicator = malFunctionIndicator; }
	public String getMalFunctionDiagnosticCode() { return malFunctionDiagnosticCode; }
	public void setMalFunctionDiagnosticCode(String malFunctionDiagnosticCode) { this.malFunctionDiagnosticCode = malFunctionDiagnosticCode; }
	public String getDataCheckValue() { return dataCheckValue; }
	public void setDataCheckValue(String dataCheckValue) { this.dataCheckValue = dataCheckValue; }
	public int getExemption() { return exemption; }
	public void setExemption(int exemption) { this.exemption = exemption; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public long getEditedTime() { return editedTime; }
	public void setEditedTime(long editedTime) { this.editedTime = editedTime; }
	public int getAdverseConditions() { return adverseConditions; }
	public void setAdverseConditions(int adverseConditions) { this.adverseConditions = adverseConditions; }
	public double getOffAcumUSA() { return offAcumUSA; }
	public void setOffAcumUSA(double offAcumUSA) { this.offAcumUSA = offAcumUSA; }
	public double getRightOffDuty() { return rightOffDuty; }
	public void setRightOffDuty(double rightOffDuty) { this.rightOffDuty = rightOffDuty; }
	public int getOffDutyTimeDeferred() { return offDutyTimeDeferred; }
	public void setOffDutyTimeDeferred(int offDutyTimeDeferred) { this.offDutyTimeDeferred = offDutyTimeDeferred; }
	public int getHosRuleSetId() { return hosRuleSetId; }
	public void setHosRuleSetId(int hosRuleSetId) { this.hosRuleSetId = hosRuleSetId; }
	public int getJurisdictionCode() { return jurisdictionCode; }
	public void setJurisdictionCode(int jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }
	public int getHosEventReferenceId() { return hosEventReferenceId; }
	public void setHosEventReferenceId(int hosEventReferenceId) { this.hosEventReferenceId = hosEventReferenceId; }
	public String getAdditionalData() { return additionalData; }
	public void setAdditionalData(String additionalData) { this.additionalData = additionalData; }
}
