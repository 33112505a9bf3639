package modelClasses.responses;

public class ActionResponse {
	private String data;

	public String getData() { return data; }
}
