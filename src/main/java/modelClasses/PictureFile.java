package modelClasses;

public class PictureFile {
	private String file;

	public String getFile() { return file; }
}
