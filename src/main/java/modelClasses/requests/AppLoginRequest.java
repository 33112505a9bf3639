/*
 * Carries a login request: user name and password, device id and SDK version, package name, push
 * token and sender id, home-base ids, the last asset change timestamp, account id, app version and
 * language. Each field is set and read as given, with no checks.
 */
package modelClasses.requests;

public class AppLoginRequest {
	private String hOSUserName;
	private String password;
	private String mobileId;
	/**
	 * androidSDKVersion and appVersion are ints that stay 0 until set.
	 */
	private int androidSDKVersion;
	private String packageName;
	private String deviceToken;
	private String firebaseSenderId;
	/**
	 * Two home-base ids are carried, one for the driver and one for the asset, each 0 when unset.
	 */
	private int hOSHomeBaseId;
	private int hOSHomeBaseIdAsset;
	/**
	 * A long that stays 0 when never set; this class does not fix its unit.
	 */
	private long lastModifiedAssetTimestamp;
	private int hOSAccountId;
	private int appVersion;
	private String language;

	public String getHOSUserName() { return hOSUserName; }
	public void setHOSUserName(String hOSUserName) { this.hOSUserName = hOSUserName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getMobileId() { return mobileId; }
	public void setMobileId(String mobileId) { this.mobileId = mobileId; }
	public int getAndroidSDKVersion() { return androidSDKVersion; }
	public void setAndroidSDKVersion(int androidSDKVersion) { this.androidSDKVersion = androidSDKVersion; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getDeviceToken() { return deviceToken; }
	public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
	public String getFirebaseSenderId() { return firebaseSenderId; }
	public void setFirebaseSenderId(String firebaseSenderId) { this.firebaseSenderId = firebaseSenderId; }
	public int getHOSHomeBaseId() { return hOSHomeBaseId; }
	public void setHOSHomeBaseId(int hOSHomeBaseId) { this.hOSHomeBaseId = hOSHomeBaseId; }
	public int getHOSHomeBaseIdAsset() { return hOSHomeBaseIdAsset; }
	public void setHOSHomeBaseIdAsset(int hOSHomeBaseIdAsset) { this.hOSHomeBaseIdAsset = hOSHomeBaseIdAsset; }
	public long getLastModifiedAssetTimestamp() { return lastModifiedAssetTimestamp; }
	public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) { this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp; }
	/**
	 * hOSAccountId has a setter but no getter, so it can be filled in but is never read back
	 * through this class.
	 */
	public void setHOSAccountId(int hOSAccountId) { this.hOSAccountId = hOSAccountId; }
	public int getAppVersion() { return appVersion; }
	public void setAppVersion(int appVersion) { this.appVersion = appVersion; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
}
