/*
 * Holds a notification action's title, int icon and PendingIntent, all set once by the
 * constructor; the class has no setters.
 */
package modelClasses;

import android.app.PendingIntent;

public class Action_Notification {
	private String title;
	private int icon;
	private PendingIntent pendingIntent;

	public Action_Notification(String title, int icon, PendingIntent pendingIntent) {
		this.title = title;
		this.icon = icon;
		this.pendingIntent = pendingIntent;
	}

	public String getTitle() { return title; }
	public int getIcon() { return icon; }
	public PendingIntent getPendingIntent() { return pendingIntent; }
}
