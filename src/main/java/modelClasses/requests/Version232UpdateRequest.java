package modelClasses.requests;

public class Version232UpdateRequest {
	private int hosDriverId;

	public int getHosDriverId() { return hosDriverId; }
}
