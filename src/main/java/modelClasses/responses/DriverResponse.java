/*
 * Driver profile: identity, rule set and time zone, permission and exemption flags, the license,
 * unit codes, operating mode, short haul settings and home base details, plus account and reseller
 * ids. LoginResponse and LoginTaskResponse each hold one. ConvertToJSON turns the whole object
 * into an org.json JSONObject by serializing it with Gson and parsing the result, so the JSON keys
 * are the field names, not the accessor names.
 */
package modelClasses.responses;

import com.google.gson.Gson;
import org.json.JSONObject;
import services.ApolloLogger;
import utils.Utils;

public class DriverResponse {
	/**
	 * Static, so Gson leaves it out of the JSON; it only tags log lines.
	 */
	private static final String TAG = "DriverResponse";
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
	/**
	 * Operating mode, starting 24h time and the flag fields are ints, not booleans, so they carry
	 * numeric codes whose meaning lives outside this class.
	 */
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
	 * Integer rather than int, so it can be null, and Gson then omits the shortHaul key from the
	 * JSON; its accessors are named ShortHaulEnabled, but the key stays shortHaul.
	 */
	private Integer shortHaul;
	private long shortHaulTimestamp;
	/**
	 * The home base id, name, address and coordinates are plain copies; nothing here checks that
	 * the latitude and longitude lie in range.
	 */
	private int homeBaseId;
	private String homeBaseName;
	private String homeBaseAddress;
	private double homeBaseLatitude;
	private double homeBaseLongitude;

	/**
	 * Nullable like shortHaul: when it is null the JSON has no hosAccountId key, and when it is 12
	 * the JSON has "hosAccountId":12.
	 */
	private Integer hosAccountId;
	private int hosResellerId;

	/**
	 * Returns null instead of throwing when serialization or parsing fails, so every caller must
	 * check the result before using it.
	 */
	public JSONObject ConvertToJSON() {
		try {
			// Gson writes each non-static field under its own name, and JSONObject then parses
			// that text, so doubles such as homeBaseLatitude come back as JSON numbers and null
			// fields are absent rather than null.
			return new JSONObject(new Gson().toJson(this));
		} catch (Exception ex) {
			// Reports the message and logs the exception with TAG before returning null;
			// ex.getMessage() may itself be null.
			Utils.SendErrorToFirebaseCrashlytics("DriverResponse.ConvertToJSON: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
			return null;
		}
	}

	/**
	 * The account and reseller accessors use an HOS prefix while the rest use Hos; the JSON keys
	 * still follow the field names hosAccountId and hosResellerId.
	 */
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
	public Integer getShortHaulEnabled() { return shortHaul; }
	public void setShortHaulEnabled(Integer shortHaul) { this.shortHaul = shortHaul; }
	public long getShortHaulTimestamp() { return shortHaulTimestamp; }
	public void setShortHaulTimestamp(long shortHaulTimestamp) { this.shortHaulTimestamp = shortHaulTimestamp; }
	public int getHomeBaseId() { return homeBaseId; }
	public void setHomeBaseId(int homeBaseId) { this.homeBaseId = homeBaseId; }
	public String getHomeBaseName() { return homeBaseName; }
	public void setHomeBaseName(String homeBaseName) { this.homeBaseName = homeBaseName; }
	public String getHomeBaseAddress() { return homeBaseAddress; }
	public void setHomeBaseAddress(String homeBaseAddress) { this.homeBaseAddress = homeBaseAddress; }
	public double getHomeBaseLatitude() { return homeBaseLatitude; }
	public void setHomeBaseLatitude(double homeBaseLatitude) { this.homeBaseLatitude = homeBaseLatitude; }
	public double getHomeBaseLongitude() { return homeBaseLongitude; }
	public void setHomeBaseLongitude(double homeBaseLongitude) { this.homeBaseLongitude = homeBaseLongitude; }
}
