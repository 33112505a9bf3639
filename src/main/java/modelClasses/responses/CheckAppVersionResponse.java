/*
 * Read-only code and message returned for an app version check.
 */
package modelClasses.responses;

public class CheckAppVersionResponse {
	private int code;
	private String message;

	public int getCode() { return code; }
	public String getMessage() { return message; }
}
