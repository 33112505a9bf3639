package modelClasses.responses;

public class ViolationResponse {
	private int hosViolationId;

	public int getHosViolationId() { return hosViolationId; }
}
