/*
 * Holds a driver's account, rule, licence, unit, exemption and feature settings, filled either
 * field by field through setters or in bulk from a DriverResponse by ConvertResponseToValues. The
 * stored time zone string is read in two ways: TimeZone and TimeZoneName first try it as a numeric
 * code that indexes two parallel tables, one of zone ids and one of display names. If that fails
 * they fall back to the string itself or to the JVM default zone. The home base is either supplied
 * by the caller or built from the response's flat home-base fields.
 */
package modelClasses;

import java.io.Serializable;
import modelClasses.responses.DriverResponse;

public class Driver implements Serializable {
	private int hosDriverId;
	private int hosClientId;
	private String hosUserName;
	private String firstName;
	private String lastName;
	private int ruleSet;
	private String ruleSetName;
	private String timeZone;
	private int yardMove;
	private int personalUse;
	private int exemption;
	private String licenseState;
	private String licenseNumber;
	private int distanceUnitCode;
	private int fuelUnitCode;
	private int eldOperatingMode;
	private int starting24hTime;
	private int adverseConditions;
	private int allowExemptionSelection;
	private int jurisdictionCode;
	private String reasonExemption;
	private int canadaEnabled;
	private int takeDVIRPhotoEnabled;
	private int dvirAccess;
	/**
	 * An Integer, unlike the int flags around it, so it can hold null.
	 */
	private Integer shortHaul;
	private long shortHaulTimestamp;
	/**
	 * ConvertResponseToValues never assigns hosPassword, active, logged, startedLogin,
	 * ruleSetTimestamp or wifi, so these change only through their setters.
	 */
	private String hosPassword;
	private int active;
	private int logged;
	private int startedLogin;
	private long ruleSetTimestamp;
	private int wifi;
	private HomeBase homeBase;

	/**
	 * An Integer, so it can be null, while hosResellerId is a primitive that defaults to 0.
	 */
	private Integer hosAccountId;
	private int hosResellerId;

	/** Time zone codes as stored for the driver and the carrier: index = code. */
	private static final String[] ZONE_IDS = {"UTC", "America/New_York", "America/Chicago", "America/Denver", "America/Los_Angeles",
			"America/Anchorage", "Pacific/Honolulu", "America/Phoenix", "America/Halifax", "America/St_Johns", "America/Regina",
			"America/Mexico_City"};
	/**
	 * Display names parallel to ZONE_IDS: entry i names the zone at ZONE_IDS[i]. Both arrays must
	 * keep the same length and order, because zoneIndex checks bounds only against ZONE_IDS.
	 */
	private static final String[] ZONE_NAMES = {"UTC", "Eastern", "Central", "Mountain", "Pacific", "Alaska", "Hawaii", "Arizona",
			"Atlantic", "Newfoundland", "Saskatchewan", "Mexico City"};

	/**
	 * Turns the stored timeZone into a table index. A trimmed integer from 0 to ZONE_IDS.length-1
	 * is returned as is, so " 2 " gives 2 (America/Chicago). Anything else gives -1: null, text
	 * such as "America/Denver", or numbers like 12 or -1.
	 */
	private int zoneIndex() {
		try {
			// A null timeZone throws NullPointerException here and non-numeric text throws
			// NumberFormatException; both are caught below and become -1.
			int code = Integer.parseInt(timeZone.trim());
			return code >= 0 && code < ZONE_IDS.length ? code : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** A java.util.TimeZone id for the stored time zone (a code, or already an id). */
	public String TimeZone() {
		// A valid code maps straight to its zone id; otherwise the stored string is treated as if
		// it were already an id.
		int i = zoneIndex();
		if (i >= 0) return ZONE_IDS[i];
		// Null or blank falls back to the JVM default zone id. Any other text is returned trimmed
		// but not validated, so an unknown id passes through unchanged.
		return timeZone == null || timeZone.trim().isEmpty() ? java.util.TimeZone.getDefault().getID() : timeZone.trim();
	}

	/**
	 * Returns the table name for a valid code (code 7 gives "Arizona"); otherwise it returns
	 * whatever TimeZone returns, so "Europe/Paris" stays "Europe/Paris".
	 */
	public String TimeZoneName() {
		int i = zoneIndex();
		return i >= 0 ? ZONE_NAMES[i] : TimeZone();
	}

	/** Copies the server's driver record (and its home base) into this driver. */
	public void ConvertResponseToValues(DriverResponse r, HomeBase base) {
		// A null response returns at once and leaves every field, including homeBase, untouched.
		if (r == null) return;
		hosDriverId = r.getHosDriverId();
		hosClientId = r.getHosClientId();
		hosUserName = r.getHosUserName();
		firstName = r.getFirstName();
		lastName = r.getLastName();
		ruleSet = r.getRuleSet();
		ruleSetName = r.getRuleSetName();
		// The raw value from the response is stored; mapping a code to an id happens only when
		// TimeZone or TimeZoneName is read.
		timeZone = r.getTimeZone();
		yardMove = r.getYardMove();
		personalUse = r.getPersonalUse();
		exemption = r.getExemption();
		licenseState = r.getLicenseState();
		licenseNumber = r.getLicenseNumber();
		distanceUnitCode = r.getDistanceUnitCode();
		fuelUnitCode = r.getFuelUnitCode();
		eldOperatingMode = r.getEldOperatingMode();
		starting24hTime = r.getStarting24hTime();
		adverseConditions = r.getAdverseConditions();
		allowExemptionSelection = r.getAllowExemptionSelection();
		jurisdictionCode = r.getJurisdictionCode();
		reasonExemption = r.getReasonExemption();
		canadaEnabled = r.getCanadaEnabled();
		takeDVIRPhotoEnabled = r.getTakeDVIRPhotoEnabled();
		dvirAccess = r.getDvirAccess();
		shortHaul = r.getShortHaulEnabled();
		shortHaulTimestamp = r.getShortHaulTimestamp();
		hosAccountId = r.getHOSAccountId();
		hosResellerId = r.getHOSResellerId();
		// When the caller passes no base, a new HomeBase is built from the response's home-base
		// id, name, address and coordinates. When a base is supplied, those response fields are
		// ignored.
		if (base == null) {
			base = new HomeBase();
			base.setHomeBaseId(r.getHomeBaseId());
			base.setHomeBaseName(r.getHomeBaseName());
			base.setHomeBaseAddress(r.getHomeBaseAddress());
			base.setLatitude(r.getHomeBaseLatitude());
			base.setLongitude(r.getHomeBaseLongitude());
		}
		// Stores the reference itself, so later changes to that HomeBase object show through
		// getHomeBase.
		homeBase = base;
	}

	public Integer getHOSAccountId() { return hosAccountId; }
	public void setHOSAccountId(Integer hosAccountId) { this.hosAccountId = hosAccountId; }
	public int getHOSResellerId() { return hosResellerId; }
	public void setHOSResellerId(int hosResellerId) { this.hosResellerId = hosResellerId; }

	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getHosClientId() { return hosClientId; }
	public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }
	public String getHosUserName() { return hosUserName; }
	public void setHosUserName(String hosUserName) { this.hosUserName = hosUserName; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public int getRuleSet() { return ruleSet; }
	public void setRuleSet(int ruleSet) { this.ruleSet = ruleSet; }
	public String getRuleSetName() { return ruleSetName; }
	public void setRuleSetName(String ruleSetName) { this.ruleSetName = ruleSetName; }
	public String getTimeZone() { return timeZone; }
	public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
	public int getYardMove() { return yardMove; }
	public void setYardMove(int yardMove) { this.yardMove = yardMove; }
	public int getPersonalUse() { return personalUse; }
	public void setPersonalUse(int personalUse) { this.personalUse = personalUse; }
	public int getExemption() { return exemption; }
	public void setExemption(int exemption) { this.exemption = exemption; }
	public String getLicenseState() { return licenseState; }
	public void setLicenseState(String licenseState) { this.licenseState = licenseState; }
	public String getLicenseNumber() { return licenseNumber; }
	public void setLicenseNumber(String licenseNumber) { this.licenseNumber = licenseNumber; }
	public int getDistanceUnitCode() { return distanceUnitCode; }
	public void setDistanceUnitCode(int distanceUnitCode) { this.distanceUnitCode = distanceUnitCode; }
	public int getFuelUnitCode() { return fuelUnitCode; }
	public void setFuelUnitCode(int fuelUnitCode) { this.fuelUnitCode = fuelUnitCode; }
	public int getEldOperatingMode() { return eldOperatingMode; }
	public void setEldOperatingMode(int eldOperatingMode) { this.eldOperatingMode = eldOperatingMode; }
	public int getStarting24hTime() { return starting24hTime; }
	public void setStarting24hTime(int starting24hTime) { this.starting24hTime = starting24hTime; }
	public int getAdverseConditions() { return adverseConditions; }
	public void setAdverseConditions(int adverseConditions) { this.adverseConditions = adverseConditions; }
	public int getAllowExemptionSelection() { return allowExemptionSelection; }
	public void setAllowExemptionSelection(int allowExemptionSelection) { this.allowExemptionSelection = allowExemptionSelection; }
	public int getJurisdictionCode() { return jurisdictionCode; }
	public void setJurisdictionCode(int jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }
	public String getReasonExemption() { return reasonExemption; }
	public void setReasonExemption(String reasonExemption) { this.reasonExemption = reasonExemption; }
	public int getCanadaEnabled() { return canadaEnabled; }
	public void setCanadaEnabled(int canadaEnabled) { this.canadaEnabled = canadaEnabled; }
	public int getTakeDVIRPhotoEnabled() { return takeDVIRPhotoEnabled; }
	public void setTakeDVIRPhotoEnabled(int takeDVIRPhotoEnabled) { this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled; }
	public int getDvirAccess() { return dvirAccess; }
	public void setDvirAccess(int dvirAccess) { this.dvirAccess = dvirAccess; }
	/**
	 * The accessor names say ShortHaulEnabled even though the field is named shortHaul.
	 */
	public Integer getShortHaulEnabled() { return shortHaul; }
	public void setShortHaulEnabled(Integer shortHaul) { this.shortHaul = shortHaul; }
	public long getShortHaulTimestamp() { return shortHaulTimestamp; }
	public void setShortHaulTimestamp(long shortHaulTimestamp) { this.shortHaulTimestamp = shortHaulTimestamp; }
	public String getHosPassword() { return hosPassword; }
	public void setHosPassword(String hosPassword) { this.hosPassword = hosPassword; }
	public int getActive() { return active; }
	public void setActive(int active) { this.active = active; }
	public int getLogged() { return logged; }
	public void setLogged(int logged) { this.logged = logged; }
	public int getStartedLogin() { return startedLogin; }
	public void setStartedLogin(int startedLogin) { this.startedLogin = startedLogin; }
	public long getRuleSetTimestamp() { return ruleSetTimestamp; }
	public void setRuleSetTimestamp(long ruleSetTimestamp) { this.ruleSetTimestamp = ruleSetTimestamp; }
	public int getWifi() { return wifi; }
	public void setWifi(int wifi) { this.wifi = wifi; }
	public HomeBase getHomeBase() { return homeBase; }
	public void setHomeBase(HomeBase homeBase) { this.homeBase = homeBase; }
}
