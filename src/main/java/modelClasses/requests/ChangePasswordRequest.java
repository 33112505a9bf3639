/*
 * Carries a password change request: an int action code, user name, password, licence and
 * language, all set once by the constructor with no accessors.
 */
package modelClasses.requests;

public class ChangePasswordRequest {
	private int action;
	private String userName;
	private String password;
	private String driverLicense;
	private String language;

	public ChangePasswordRequest(int action, String userName, String password, String driverLicense, String language) {
		this.action = action;
		this.userName = userName;
		this.password = password;
		this.driverLicense = driverLicense;
		this.language = language;
	}
}
