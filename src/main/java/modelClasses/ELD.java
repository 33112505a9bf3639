/*
 * Serializable settings and state for one ELD unit: operating mode, configured value, language,
 * mobile id, odometer delta, device address and name, logging and location switches, app version,
 * a version timestamp, an ECM connection setting and a last sequence id. The fields are plain
 * storage with getters and setters and no checks.
 */
package modelClasses;

import java.io.Serializable;

public class ELD implements Serializable {
	private int operatingMode;
	private int configured;
	/**
	 * Language is a String here, while AssetSubtype stores its language as an int.
	 */
	private String language;
	private String mobileId;
	/**
	 * Kept as text; this class does no numeric parsing or formatting of it.
	 */
	private String odometerDelta;
	private String deviceAddress;
	private int logEcmData;
	private int automaticLocation;
	private String deviceName;
	/**
	 * The only field with an initial value: it starts at 0 rather than null, although
	 * setAppVersion still accepts null.
	 */
	private Integer appVersion = 0;
	/**
	 * A long timestamp with no unit fixed by this class.
	 */
	private long timestampVersion;
	private int forceECMLinkConnection;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int lastSequenceId;

	public int getOperatingMode() { return operatingMode; }
	public void setOperatingMode(int operatingMode) { this.operatingMode = operatingMode; }
	public int getConfigured() { return configured; }
	public void setConfigured(int configured) { this.configured = configured; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getMobileId() { return mobileId; }
	public void setMobileId(String mobileId) { this.mobileId = mobileId; }
	public String getOdometerDelta() { return odometerDelta; }
	public void setOdometerDelta(String odometerDelta) { this.odometerDelta = odometerDelta; }
	public String getDeviceAddress() { return deviceAddress; }
	public void setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; }
	public int getLogEcmData() { return logEcmData; }
	public void setLogEcmData(int logEcmData) { this.logEcmData = logEcmData; }
	public int getAutomaticLocation() { return automaticLocation; }
	public void setAutomaticLocation(int automaticLocation) { this.automaticLocation = automaticLocation; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public Integer getAppVersion() { return appVersion; }
	public void setAppVersion(Integer appVersion) { this.appVersion = appVersion; }
	public long getTimestampVersion() { return timestampVersion; }
	public void setTimestampVersion(long timestampVersion) { this.timestampVersion = timestampVersion; }
	public int getForceECMLinkConnection() { return forceECMLinkConnection; }
	public void setForceECMLinkConnection(int forceECMLinkConnection) { this.forceECMLinkConnection = forceECMLinkConnection; }
	public int getLastSequenceId() { return lastSequenceId; }
	public void setLastSequenceId(int lastSequenceId) { this.lastSequenceId = lastSequenceId; }
}
