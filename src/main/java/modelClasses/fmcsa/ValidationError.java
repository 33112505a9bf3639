/*
 * Holds one validation error's detail, type and message, fixed by the constructor and exposed
 * through getters only.
 */
package modelClasses.fmcsa;

public class ValidationError {
	private String detail;
	private String errorType;
	private String message;

	public ValidationError(String detail, String errorType, String message) {
		this.detail = detail;
		this.errorType = errorType;
		this.message = message;
	}

	public String getDetail() { return detail; }
	public String getErrorType() { return errorType; }
	public String getMessage() { return message; }
}
