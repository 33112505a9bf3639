/*
 * Carries one notification's fixed details, which are set once through the constructor and then
 * only read. It also holds an action list and an optional delete action, and both of these can
 * still change after construction.
 */
package modelClasses;

import java.util.ArrayList;
import java.util.List;

public class System_Notification {
	private int id;
	private String action;
	/**
	 * Boxed, so a caller may pass null for no timeout; unboxing a null from here into a long would
	 * throw.
	 */
	private Long timeout;
	private String title;
	private String body;
	private String channelId;
	private long timestamp;
	private int hosDriverId;
	private List<Action_Notification> actionNotificationList;
	private Action_Notification actionDeleteNotificationObj;

	public System_Notification(int id, String action, Long timeout, String title, String body, String channelId, long timestamp, int hosDriverId) {
		this.id = id;
		this.action = action;
		this.timeout = timeout;
		this.title = title;
		this.body = body;
		this.channelId = channelId;
		this.timestamp = timestamp;
		this.hosDriverId = hosDriverId;
		// Starts empty rather than null, and the getter hands out this same list, so callers add
		// actions by changing it directly.
		this.actionNotificationList = new ArrayList<>();
	}

	public int getId() { return id; }
	public String getAction() { return action; }
	public Long getTimeout() { return timeout; }
	public String getTitle() { return title; }
	public String getBody() { return body; }
	public String getChannelId() { return channelId; }
	public long getTimestamp() { return timestamp; }
	public int getHosDriverId() { return hosDriverId; }
	public List<Action_Notification> getActionNotificationList() { return actionNotificationList; }
	public Action_Notification getActionDeleteNotificationObj() { return actionDeleteNotificationObj; }
	public void setActionDeleteNotificationObj(Action_Notification actionDeleteNotificationObj) { this.actionDeleteNotificationObj = actionDeleteNotificationObj; }
}
