/*
 * Bundles the unidentified-driving export: a LogbookHeaderUnidentified header and grouped events,
 * with no remarks list.
 */
package modelClasses.export;

public class LogbookReportUnidentified {
	private LogbookHeaderUnidentified header;
	private LogbookEvents events;

	public LogbookHeaderUnidentified getHeader() { return header; }
	public void setHeader(LogbookHeaderUnidentified header) { this.header = header; }
	public LogbookEvents getEvents() { return events; }
	public void setEvents(LogbookEvents events) { this.events = events; }
}
