package modelClasses.requests;

public class LoginRequest {
	private String action;
	private String hosUsername;
	private String password;

	// CTOR? int,String,String
	public String getAction() { return action; }
	public String getHosUsername() { return hosUsername; }
	public String getPassword() { return password; }
}
