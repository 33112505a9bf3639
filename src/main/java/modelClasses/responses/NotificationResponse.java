/*
 * Reply carrying only a message string, which can be read and set.
 */
package modelClasses.responses;

public class NotificationResponse {
	private String message;

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
