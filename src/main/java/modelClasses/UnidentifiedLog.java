/*
 * Groups a driving event with an on-duty event, a list of movement events and a selected flag that
 * starts false.
 */
package modelClasses;

import java.util.ArrayList;
import java.util.List;
import modelClasses.event.Event;

public class UnidentifiedLog {
	private Event drivingEvent;
	private Event onDutyEvent;
	private List<Event> movementEvents;
	private boolean select;

	public UnidentifiedLog(Event drivingEvent, Event onDutyEvent) {
		this.drivingEvent = drivingEvent;
		this.onDutyEvent = onDutyEvent;
		// Begins empty, never null after construction; the setter can swap in another list,
		// including null.
		this.movementEvents = new ArrayList<>();
	}

	public boolean isSelect() {
		return select;
	}

	public Event getDrivingEvent() { return drivingEvent; }
	public void setDrivingEvent(Event drivingEvent) { this.drivingEvent = drivingEvent; }
	public Event getOnDutyEvent() { return onDutyEvent; }
	public void setOnDutyEvent(Event onDutyEvent) { this.onDutyEvent = onDutyEvent; }
	public List<Event> getMovementEvents() { return movementEvents; }
	public void setMovementEvents(List<Event> movementEvents) { this.movementEvents = movementEvents; }
	/**
	 * Reads the same field as isSelect, so both return the same value.
	 */
	public boolean getSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
