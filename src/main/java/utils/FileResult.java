/*
 * Pairs a file with an error message, both set once in the constructor.
 */
package utils;

import java.io.File;

public class FileResult {
	private File file;
	private String errorMessage;

	public FileResult(File file, String errorMessage) {
		this.file = file;
		this.errorMessage = errorMessage;
	}

	public File getFile() { return file; }
	public String getErrorMessage() { return errorMessage; }
}
