/*
 * Immutable login payload: the action code, user name and password are set once by the constructor
 * and only read afterwards.
 */
package modelClasses.requests;

public class LoginRequest {
	private int action;
	private String hosUsername;
	private String password;

	public LoginRequest(int action, String hosUsername, String password) {
		this.action = action;
		this.hosUsername = hosUsername;
		this.password = password;
	}

	public int getAction() { return action; }
	public String getHosUsername() { return hosUsername; }
	public String getPassword() { return password; }
}
