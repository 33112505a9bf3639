/*
 * Holds one attached file as a name, text data and raw bytes; the text data has only a setter, and
 * the byte array is kept as given.
 */
package modelClasses.requests;

public class FilesRequest {
	private String dataFile;
	private String fileName;
	private byte[] fileByte;

	public void setDataFile(String dataFile) { this.dataFile = dataFile; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public byte[] getFileByte() { return fileByte; }
	public void setFileByte(byte[] fileByte) { this.fileByte = fileByte; }
}
