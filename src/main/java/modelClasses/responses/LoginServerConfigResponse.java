/*
 * Server config reply whose nested Data holds an HOS app URL; data is null until filled, so check
 * it before calling getHOSAppURL.
 */
package modelClasses.responses;

public class LoginServerConfigResponse {
	private int code;
	private String message;
	private Data data;

	public int getCode() { return code; }
	public String getMessage() { return message; }
	public Data getData() { return data; }

	public static class Data {
		private String HOSAppURL;

		public String getHOSAppURL() { return HOSAppURL; }
	}
}
