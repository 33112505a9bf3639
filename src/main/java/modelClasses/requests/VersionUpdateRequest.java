package modelClasses.requests;

public class VersionUpdateRequest {
	private Version168UpdateRequest data;

	public void setData(Version168UpdateRequest data) { this.data = data; }
}
