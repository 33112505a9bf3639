package modelClasses;

import java.util.ArrayList;
import java.util.List;

public class System_Notification {
	private !int id;
	private !String action;
	private !Long timeout;
	private !String title;
	private !String body;
	private !String channelId;
	private !long timestamp;
	private !int hosDriverId;
	private !List<Action_Notification> actionNotificationList;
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
		this.actionNotificationList = new ArrayList<>();
	}

	public !int getId() { return id; }
	public void setId(!int id) { this.id = id; }
	public !String getAction() { return action; }
	public void setAction(!String action) { this.action = action; }
	public !Long getTimeout() { return timeout; }
	public void setTimeout(!Long timeout) { this.timeout = timeout; }
	public !String getTitle() { return title; }
	public void setTitle(!String title) { this.title = title; }
	public !String getBody() { return body; }
	public void setBody(!String body) { this.body = body; }
	public !String getChannelId() { return channelId; }
	public void setChannelId(!String channelId) { this.channelId = channelId; }
	public !long getTimestamp() { return timestamp; }
	public void setTimestamp(!long timestamp) { this.timestamp = timestamp; }
	public !int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(!int hosDriverId) { this.hosDriverId = hosDriverId; }
	public !List<Action_Notification> getActionNotificationList() { return actionNotificationList; }
	public void setActionNotificationList(!List<Action_Notification> actionNotificationList) { this.actionNotificationList = actionNotificationList; }
	public Action_Notification getActionDeleteNotificationObj() { return actionDeleteNotificationObj; }
	public void setActionDeleteNotificationObj(Action_Notification actionDeleteNotificationObj) { this.actionDeleteNotificationObj = actionDeleteNotificationObj; }
}
