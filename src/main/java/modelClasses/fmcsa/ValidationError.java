package modelClasses.fmcsa;

public class ValidationError {
	private String detail;
	private int errorType;
	private String message;

	// CTOR? String,String,String
	public String getDetail() { return detail; }
	public int getErrorType() { return errorType; }
	public String getMessage() { return message; }
}
