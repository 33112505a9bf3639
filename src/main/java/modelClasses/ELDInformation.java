/*
 * Groups the descriptive strings for an ELD: device name, model identifier, registration id,
 * provider, identifier, certification and authentication value. Each one is null until set.
 */
package modelClasses;

public class ELDInformation {
	private String deviceName;
	private String modelIdentifier;
	private String registrationId;
	private String eldProvider;
	private String eldIdentifier;
	/**
	 * All seven fields are Strings with no format or length check, so any text, including an empty
	 * string, is accepted as is.
	 */
	private String eldCertification;
	private String eldAuthentication;

	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getModelIdentifier() { return modelIdentifier; }
	public void setModelIdentifier(String modelIdentifier) { this.modelIdentifier = modelIdentifier; }
	public String getRegistrationId() { return registrationId; }
	public void setRegistrationId(String registrationId) { this.registrationId = registrationId; }
	public String getEldProvider() { return eldProvider; }
	public void setEldProvider(String eldProvider) { this.eldProvider = eldProvider; }
	public String getEldIdentifier() { return eldIdentifier; }
	public void setEldIdentifier(String eldIdentifier) { this.eldIdentifier = eldIdentifier; }
	public String getEldCertification() { return eldCertification; }
	public void setEldCertification(String eldCertification) { this.eldCertification = eldCertification; }
	public String getEldAuthentication() { return eldAuthentication; }
	public void setEldAuthentication(String eldAuthentication) { this.eldAuthentication = eldAuthentication; }
}
