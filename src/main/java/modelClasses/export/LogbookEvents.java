/*
 * Groups four separate lists of LogbookEvent for one report. Each list is stored and returned by
 * reference, with no copying, and stays null until its setter is called.
 */
package modelClasses.export;

import java.util.List;

public class LogbookEvents {
	private List<LogbookEvent> list1;
	private List<LogbookEvent> list2;
	private List<LogbookEvent> list3;
	private List<LogbookEvent> list4;

	public List<LogbookEvent> getList1() { return list1; }
	public void setList1(List<LogbookEvent> list1) { this.list1 = list1; }
	public List<LogbookEvent> getList2() { return list2; }
	public void setList2(List<LogbookEvent> list2) { this.list2 = list2; }
	public List<LogbookEvent> getList3() { return list3; }
	public void setList3(List<LogbookEvent> list3) { this.list3 = list3; }
	public List<LogbookEvent> getList4() { return list4; }
	public void setList4(List<LogbookEvent> list4) { this.list4 = list4; }
}
