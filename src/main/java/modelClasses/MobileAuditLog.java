package modelClasses;

public class MobileAuditLog {
	private String imeiCode;
	private int hOSDriverId;
	private int hOSAssetId;
	private long fileSize;
	private String filePath;
	private long timeStamp;

	public String getImeiCode() { return imeiCode; }
	public void setImeiCode(String imeiCode) { this.imeiCode = imeiCode; }
	public int getHOSDriverId() { return hOSDriverId; }
	public void setHOSDriverId(int hOSDriverId) { this.hOSDriverId = hOSDriverId; }
	public int getHOSAssetId() { return hOSAssetId; }
	public void setHOSAssetId(int hOSAssetId) { this.hOSAssetId = hOSAssetId; }
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
}
