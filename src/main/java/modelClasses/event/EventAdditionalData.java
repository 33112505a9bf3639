/*
 * Extra event values that Event stores as one JSON string in additionalData and parses when
 * needed. Most members are primitives, which read as 0 when the JSON lacks them. shortHaulEnabled
 * is an Integer, so a missing value stays null, and eventAnnotationData is a nested object that
 * stays null unless present.
 */
package modelClasses.event;

public class EventAdditionalData {
	/**
	 * An int flag that Event.setIsManualOdometerFromAdditionalData writes with whatever value it
	 * is given.
	 */
	private int isManualOdometer;
	private double onAcumShift;
	private double onAcumCycle;
	private double remainingOnAcumCycle;
	private EventAnnotationData eventAnnotationData;
	private double deltaInAllowCondition;
	/**
	 * Event counts only the value 1 as enabled; null and any other number both read as not
	 * enabled.
	 */
	private Integer shortHaulEnabled;
	private long shortHaulTimestamp;
	private int transferReferenceId;

	public int getIsManualOdometer() { return isManualOdometer; }
	public void setIsManualOdometer(int isManualOdometer) { this.isManualOdometer = isManualOdometer; }
	public double getOnAcumShift() { return onAcumShift; }
	public void setOnAcumShift(double onAcumShift) { this.onAcumShift = onAcumShift; }
	public double getOnAcumCycle() { return onAcumCycle; }
	public void setOnAcumCycle(double onAcumCycle) { this.onAcumCycle = onAcumCycle; }
	public double getRemainingOnAcumCycle() { return remainingOnAcumCycle; }
	public void setRemainingOnAcumCycle(double remainingOnAcumCycle) { this.remainingOnAcumCycle = remainingOnAcumCycle; }
	public EventAnnotationData getEventAnnotationData() { return eventAnnotationData; }
	public void setEventAnnotationData(EventAnnotationData eventAnnotationData) { this.eventAnnotationData = eventAnnotationData; }
	public double getDeltaInAllowCondition() { return deltaInAllowCondition; }
	public void setDeltaInAllowCondition(double deltaInAllowCondition) { this.deltaInAllowCondition = deltaInAllowCondition; }
	public Integer getShortHaulEnabled() { return shortHaulEnabled; }
	public void setShortHaulEnabled(Integer shortHaulEnabled) { this.shortHaulEnabled = shortHaulEnabled; }
	public long getShortHaulTimestamp() { return shortHaulTimestamp; }
	public void setShortHaulTimestamp(long shortHaulTimestamp) { this.shortHaulTimestamp = shortHaulTimestamp; }
	public int getTransferReferenceId() { return transferReferenceId; }
	public void setTransferReferenceId(int transferReferenceId) { this.transferReferenceId = transferReferenceId; }
}
