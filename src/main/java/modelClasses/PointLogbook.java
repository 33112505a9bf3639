/*
 * Point on a drawn duty-status logbook grid. It carries an event's type, code, origin, status,
 * name, timestamp, remark, location and duration, plus its coordinates and middle Y.
 * getNewMiddleYFromEventCode picks a row index from the event type and code. It turns that row
 * into a pixel offset below a given middleY, using the Context's screen density. The Context and
 * both driver ids are fixed by the constructor, and every other field is set through setters.
 */
package modelClasses;

import android.content.Context;
import modelClasses.event.Event;

public class PointLogbook {
	private Coordinates coordinates;
	private int motionAction;
	private int eventType;
	private int eventCode;
	private int eventOrigin;
	private int eventStatus;
	private String eventName;
	private float middleY;
	private long timestamp;
	private int hosHeaderId;
	private boolean isMiddlePoint;
	private String remark;
	private String location;
	private double durationTime;

	/** Height of one duty-status row of the logbook grid, in dp. */
	private static final float ROW_DP = 20f;
	/**
	 * Marked transient, so serialization leaves it out. When it is null,
	 * getNewMiddleYFromEventCode falls back to a density of 1.
	 */
	private final transient Context context;
	private final int hosDriverId;
	private final int hosCoDriverId;

	public PointLogbook(Context context, int hosDriverId, int hosCoDriverId) {
		this.context = context;
		this.hosDriverId = hosDriverId;
		this.hosCoDriverId = hosCoDriverId;
	}

	/**
	 * Y of the event's row, middleY being the OFF row: OFF, SB, D, ON downwards; personal use is
	 * drawn on OFF, yard move on ON, an event with no type (NONE) on the row of its new duty
	 * status, waiting time (clientData1 1) and other events on ON.
	 */
	public float getNewMiddleYFromEventCode(float middleY, int eventCode, int eventType, int clientData1, Driver driver, Event event) {
		int row;
		if (eventType == 1) {
			// Codes 1 to 4 map to rows 0 to 3, and any other code drops to row 0. For example,
			// code 3 gives row 2 and code 7 gives row 0.
			row = eventCode >= 1 && eventCode <= 4 ? eventCode - 1 : 0;
		} else if (eventType == 3) {
			// Code 1 goes to row 0, and every other code goes to row 3.
			row = eventCode == 1 ? 0 : 3;
		} else if (eventType == 0 && event != null) {
			// Takes the row from the event's new duty status through LogbookChart.row. A type 0
			// with a null event skips this branch and lands on row 3 below.
			row = utilsGraph.LogbookChart.row(event.getNewDriverStatus());
		} else {
			row = 3;
		}
		// Density converts dp to pixels. For example, row 2 at density 2.0 returns middleY + 2 *
		// 20 * 2 = middleY + 80; row 0 always returns middleY unchanged.
		float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
		return middleY + row * ROW_DP * density;
	}

	public Coordinates getCoordinates() { return coordinates; }
	public void setCoordinates(Coordinates coordinates) { this.coordinates = coordinates; }
	public int getMotionAction() { return motionAction; }
	public void setMotionAction(int motionAction) { this.motionAction = motionAction; }
	public int getEventType() { return eventType; }
	public void setEventType(int eventType) { this.eventType = eventType; }
	public int getEventCode() { return eventCode; }
	public void setEventCode(int eventCode) { this.eventCode = eventCode; }
	public int getEventOrigin() { return eventOrigin; }
	public void setEventOrigin(int eventOrigin) { this.eventOrigin = eventOrigin; }
	public int getEventStatus() { return eventStatus; }
	public void setEventStatus(int eventStatus) { this.eventStatus = eventStatus; }
	public String getEventName() { return eventName; }
	public void setEventName(String eventName) { this.eventName = eventName; }
	public float getMiddleY() { return middleY; }
	public void setMiddleY(float middleY) { this.middleY = middleY; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public int getHosHeaderId() { return hosHeaderId; }
	public void setHosHeaderId(int hosHeaderId) { this.hosHeaderId = hosHeaderId; }
	public boolean getIsMiddlePoint() { return isMiddlePoint; }
	public void setIsMiddlePoint(boolean isMiddlePoint) { this.isMiddlePoint = isMiddlePoint; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public double getDurationTime() { return durationTime; }
	public void setDurationTime(double durationTime) { this.durationTime = durationTime; }
}
