package modelClasses.dtc;

public class DTCItem {
	private int dtcCodeId;
	private String fmi;
	private long timestamp;
	private int count;

	// CTOR? String,int,int,long
	public int getDtcCodeId() { return dtcCodeId; }
	public String getFmi() { return fmi; }
	public long getTimestamp() { return timestamp; }
	public int getCount() { return count; }
}
