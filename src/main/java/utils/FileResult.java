package utils;

public class FileResult {
	private String file;
	private String errorMessage;

	// CTOR? File,String
	public String getFile() { return file; }
	public String getErrorMessage() { return errorMessage; }
}
