/*
 * Code and message reply; only the message can be replaced after creation.
 */
package modelClasses.responses;

public class LoginSupportResponse {
	private int code;
	private String message;
	public int getCode() { return code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
