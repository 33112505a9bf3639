/*
 * Read-only token string with its expiry time as a long.
 */
package modelClasses.responses;

public class DeviceAuthTokenResponse {
	private String token;
	private long expiryTime;

	public String getToken() { return token; }
	public long getExpiryTime() { return expiryTime; }
}
