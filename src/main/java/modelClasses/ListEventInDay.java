/*
 * Groups one day's events in eventList and keeps one Event on each side of that day in beforeDay
 * and afterDay; each field is null until its setter runs.
 */
package modelClasses;

import java.util.List;
import modelClasses.event.Event;

public class ListEventInDay {
	private Event beforeDay;
	private Event afterDay;
	private List<Event> eventList;

	public Event getBeforeDay() { return beforeDay; }
	public void setBeforeDay(Event beforeDay) { this.beforeDay = beforeDay; }
	public Event getAfterDay() { return afterDay; }
	public void setAfterDay(Event afterDay) { this.afterDay = afterDay; }
	public List<Event> getEventList() { return eventList; }
	public void setEventList(List<Event> eventList) { this.eventList = eventList; }
}
