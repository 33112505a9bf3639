package modelClasses.dtc;

public class DTCCodeReport {
	private int dtcCodeId;
	private String fmi;
	private long timestamp;

	public int getDtcCodeId() { return dtcCodeId; }
	public String getFmi() { return fmi; }
	public long getTimestamp() { return timestamp; }
}
