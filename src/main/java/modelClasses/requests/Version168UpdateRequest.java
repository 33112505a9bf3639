package modelClasses.requests;

public class Version168UpdateRequest {
	private long lastModifiedAssetTimestamp;

	public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) { this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp; }
}
