/*
 * Wraps one File reference, null until setFile is called.
 */
package modelClasses;

import java.io.File;

public class PictureFile {
	private File file;

	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
}
