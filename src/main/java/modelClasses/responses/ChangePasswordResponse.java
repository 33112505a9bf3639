/*
 * Read-only reply holding a result code and a message.
 */
package modelClasses.responses;

public class ChangePasswordResponse {
	private int code;
	private String message;

	public int getCode() { return code; }
	public String getMessage() { return message; }
}
