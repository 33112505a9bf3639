/*
 * Describes one logged file for a device code, a driver and an asset: its size in a long, its path
 * and its timestamp.
 */
package modelClasses;

public class MobileAuditLog {
	private String imeiCode;
	private int hosDriverId;
	private int hosAssetId;
	private long fileSize;
	private String filePath;
	/**
	 * Boxed Long, so it can be null; unboxing a null getTimeStamp result into a long throws
	 * NullPointerException.
	 */
	private Long timeStamp;

	public String getImeiCode() { return imeiCode; }
	public void setImeiCode(String imeiCode) { this.imeiCode = imeiCode; }
	public int getHOSDriverId() { return hosDriverId; }
	public void setHOSDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public int getHOSAssetId() { return hosAssetId; }
	public void setHOSAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public Long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(Long timeStamp) { this.timeStamp = timeStamp; }
}
