/*
 * A snapshot of one driver's accumulated shift, driving and cycle values, last break time, duty
 * status, timestamp and next-violation text. The constructor fixes all of these, and only
 * next30Break has a setter.
 */
package modelClasses;

import modelClasses.Driver;

public class Dashboard {
	private int hosDriverId;
	private double onShiftAcum;
	private double drvShiftAcum;
	private double onCycleAcum;
	private long lastBreakTimestamp;
	private String dutyStatus;
	private long timestamp;
	private String nextViolation;
	/**
	 * The constructor does not set this field, so it stays 0 until setNext30Break is called.
	 */
	private long next30Break;

	/**
	 * Marked transient, so serializers that honour the keyword skip it; there is no getter, so the
	 * driver passed to the constructor is held only inside this object.
	 */
	private transient Driver driver;

	/**
	 * Every argument is stored as given, with no range or null checks; note that timestamp and
	 * lastBreakTimestamp are both longs sitting next to each other.
	 */
	public Dashboard(int hosDriverId, double onShiftAcum, double drvShiftAcum, double onCycleAcum, long lastBreakTimestamp, String dutyStatus, long timestamp, String nextViolation, Driver driver) {
		this.hosDriverId = hosDriverId;
		this.onShiftAcum = onShiftAcum;
		this.drvShiftAcum = drvShiftAcum;
		this.onCycleAcum = onCycleAcum;
		this.lastBreakTimestamp = lastBreakTimestamp;
		this.dutyStatus = dutyStatus;
		this.timestamp = timestamp;
		this.nextViolation = nextViolation;
		this.driver = driver;
	}

	public int getHosDriverId() { return hosDriverId; }
	public double getOnShiftAcum() { return onShiftAcum; }
	public double getDrvShiftAcum() { return drvShiftAcum; }
	public double getOnCycleAcum() { return onCycleAcum; }
	public long getLastBreakTimestamp() { return lastBreakTimestamp; }
	public String getDutyStatus() { return dutyStatus; }
	public long getTimestamp() { return timestamp; }
	public String getNextViolation() { return nextViolation; }
	public long getNext30Break() { return next30Break; }
	public void setNext30Break(long next30Break) { this.next30Break = next30Break; }
}
