/*
 * Bundles a full logbook export: a header, the grouped event lists and the remarks, each held by
 * reference and null until set.
 */
package modelClasses.export;

import java.util.List;

public class LogbookReport {
	private LogbookHeader header;
	private LogbookEvents events;
	private List<LogbookRemark> remarks;

	public LogbookHeader getHeader() { return header; }
	public void setHeader(LogbookHeader header) { this.header = header; }
	public LogbookEvents getEvents() { return events; }
	public void setEvents(LogbookEvents events) { this.events = events; }
	public List<LogbookRemark> getRemarks() { return remarks; }
	public void setRemarks(List<LogbookRemark> remarks) { this.remarks = remarks; }
}
