/*
 * Holds one driver's running hours-of-service state: shift, cycle and daily accumulators as
 * doubles, start and event timestamps as longs, and violation, split and deferral indicators as
 * ints. The class only stores these values; none of its methods computes or checks them. An
 * instance is built either empty or through the long positional constructor and then adjusted
 * through setters. clone gives an independent copy because every field is a primitive.
 */
package modelClasses;

import java.io.Serializable;

public class DriverAcum implements Serializable, Cloneable {
	/**
	 * The only identifying field; the class does not override equals or hashCode, so two instances
	 * compare by reference.
	 */
	private int hosDriverId;
	/**
	 * The accumulators are doubles and the timestamps are longs, and nothing here converts between
	 * them, so callers must keep units consistent.
	 */
	private double drvShiftAcum;
	private double onShiftAcum;
	private double onCycleAcum;
	private long shiftStartTimestamp;
	private long cycleStartTimestamp;
	/**
	 * The vio fields are plain ints, stored and returned as given; nothing here limits them to 0
	 * or 1.
	 */
	private int vioDrvShift;
	private int vioOnShift;
	private int vioOnCycle;
	private int sb8H;
	private double sbSplitDuration;
	private long sbSplitTimestamp;
	private int offSplit;
	private long offSplitTimestamp;
	private int vioBreak;
	private long lastBreakTimestamp;
	private int deferralDay;
	private long deferralTimestamp;
	/**
	 * The daily accumulators change only when callers set them; no method in this class advances
	 * or resets them.
	 */
	private double drvDailyAcum;
	private double onDailyAcum;
	private double offDailyAcum;
	private double sbDailyAcum;
	private int sb10HDaily;
	private double off8HDailyAcum;
	private int off10HDaily;
	private long off24HTimestamp;
	private long dayStartTimestamp;
	private int vioDrvDaily;
	private int vioOnDaily;
	private int vioShift;
	private int vio24HCycle2;
	private int vio24Off;
	private int vioHomeBase;
	private double sb8HDaily;
	private int offDutyTimeDeferred;
	private double off2HDailyAcum;
	private long longHaulTimestamp;
	/**
	 * The full constructor has no parameters for puDailyAcum, pu24HTimestamp, vio72Off,
	 * off24HTimestamp2 or off24HTimestamp3, so after it runs they stay 0 until set.
	 */
	private double puDailyAcum;
	private long pu24HTimestamp;
	private int vio72Off;
	private long off24HTimestamp2;
	private long off24HTimestamp3;

	/**
	 * Leaves every field at its default of 0, so a fresh instance has all-zero accumulators, flags
	 * and timestamps.
	 */
	public DriverAcum() {
	}

	/**
	 * Parameters follow the field declarations in order from hosDriverId to longHaulTimestamp.
	 * Many neighbouring parameters share a type, so a swapped pair of ints, doubles or longs still
	 * compiles and silently stores the wrong values.
	 */
	public DriverAcum(int hosDriverId, double drvShiftAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, int vioDrvShift, int vioOnShift, int vioOnCycle, int sb8H, double sbSplitDuration, long sbSplitTimestamp, int offSplit, long offSplitTimestamp, int vioBreak, long lastBreakTimestamp, int deferralDay, long deferralTimestamp, double drvDailyAcum, double onDailyAcum, double offDailyAcum, double sbDailyAcum, int sb10HDaily, double off8HDailyAcum, int off10HDaily, long off24HTimestamp, long dayStartTimestamp, int vioDrvDaily, int vioOnDaily, int vioShift, int vio24HCycle2, int vio24Off, int vioHomeBase, double sb8HDaily, int offDutyTimeDeferred, double off2HDailyAcum, long longHaulTimestamp) {
		this.hosDriverId = hosDriverId;
		this.drvShiftAcum = drvShiftAcum;
		this.onShiftAcum = onShiftAcum;
		this.onCycleAcum = onCycleAcum;
		this.shiftStartTimestamp = shiftStartTimestamp;
		this.cycleStartTimestamp = cycleStartTimestamp;
		this.vioDrvShift = vioDrvShift;
		this.vioOnShift = vioOnShift;
		this.vioOnCycle = vioOnCycle;
		this.sb8H = sb8H;
		this.sbSplitDuration = sbSplitDuration;
		this.sbSplitTimestamp = sbSplitTimestamp;
		this.offSplit = offSplit;
		this.offSplitTimestamp = offSplitTimestamp;
		this.vioBreak = vioBreak;
		this.lastBreakTimestamp = lastBreakTimestamp;
		this.deferralDay = deferralDay;
		this.deferralTimestamp = deferralTimestamp;
		this.drvDailyAcum = drvDailyAcum;
		this.onDailyAcum = onDailyAcum;
		this.offDailyAcum = offDailyAcum;
		this.sbDailyAcum = sbDailyAcum;
		this.sb10HDaily = sb10HDaily;
		this.off8HDailyAcum = off8HDailyAcum;
		this.off10HDaily = off10HDaily;
		this.off24HTimestamp = off24HTimestamp;
		this.dayStartTimestamp = dayStartTimestamp;
		this.vioDrvDaily = vioDrvDaily;
		this.vioOnDaily = vioOnDaily;
		this.vioShift = vioShift;
		this.vio24HCycle2 = vio24HCycle2;
		this.vio24Off = vio24Off;
		this.vioHomeBase = vioHomeBase;
		this.sb8HDaily = sb8HDaily;
		this.offDutyTimeDeferred = offDutyTimeDeferred;
		this.off2HDailyAcum = off2HDailyAcum;
		this.longHaulTimestamp = longHaulTimestamp;
	}

	/**
	 * Object.clone copies each field. Every field is a primitive, so the copy shares no state with
	 * the original, and changing one through setters leaves the other unchanged.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot be reached because the class implements Cloneable; wrapping the
			// exception as AssertionError spares callers a checked exception.
			throw new AssertionError(e);
		}
	}

	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public double getDrvShiftAcum() { return drvShiftAcum; }
	public void setDrvShiftAcum(double drvShiftAcum) { this.drvShiftAcum = drvShiftAcum; }
	public double getOnShiftAcum() { return onShiftAcum; }
	public void setOnShiftAcum(double onShiftAcum) { this.onShiftAcum = onShiftAcum; }
	public double getOnCycleAcum() { return onCycleAcum; }
	public void setOnCycleAcum(double onCycleAcum) { this.onCycleAcum = onCycleAcum; }
	public long getShiftStartTimestamp() { return shiftStartTimestamp; }
	public void setShiftStartTimestamp(long shiftStartTimestamp) { this.shiftStartTimestamp = shiftStartTimestamp; }
	public long getCycleStartTimestamp() { return cycleStartTimestamp; }
	public void setCycleStartTimestamp(long cycleStartTimestamp) { this.cycleStartTimestamp = cycleStartTimestamp; }
	public int getVioDrvShift() { return vioDrvShift; }
	public void setVioDrvShift(int vioDrvShift) { this.vioDrvShift = vioDrvShift; }
	public int getVioOnShift() { return vioOnShift; }
	public void setVioOnShift(int vioOnShift) { this.vioOnShift = vioOnShift; }
	public int getVioOnCycle() { return vioOnCycle; }
	public void setVioOnCycle(int vioOnCycle) { this.vioOnCycle = vioOnCycle; }
	public int getSb8H() { return sb8H; }
	public void setSb8H(int sb8H) { this.sb8H = sb8H; }
	public double getSbSplitDuration() { return sbSplitDuration; }
	public void setSbSplitDuration(double sbSplitDuration) { this.sbSplitDuration = sbSplitDuration; }
	public long getSbSplitTimestamp() { return sbSplitTimestamp; }
	public void setSbSplitTimestamp(long sbSplitTimestamp) { this.sbSplitTimestamp = sbSplitTimestamp; }
	public int getOffSplit() { return offSplit; }
	public void setOffSplit(int offSplit) { this.offSplit = offSplit; }
	public long getOffSplitTimestamp() { return offSplitTimestamp; }
	public void setOffSplitTimestamp(long offSplitTimestamp) { this.offSplitTimestamp = offSplitTimestamp; }
	public int getVioBreak() { return vioBreak; }
	public void setVioBreak(int vioBreak) { this.vioBreak = vioBreak; }
	public long getLastBreakTimestamp() { return lastBreakTimestamp; }
	public void setLastBreakTimestamp(long lastBreakTimestamp) { this.lastBreakTimestamp = lastBreakTimestamp; }
	public int getDeferralDay() { return deferralDay; }
	public void setDeferralDay(int deferralDay) { this.deferralDay = deferralDay; }
	public long getDeferralTimestamp() { return deferralTimestamp; }
	public void setDeferralTimestamp(long deferralTimestamp) { this.deferralTimestamp = deferralTimestamp; }
	public double getDrvDailyAcum() { return drvDailyAcum; }
	public void setDrvDailyAcum(double drvDailyAcum) { this.drvDailyAcum = drvDailyAcum; }
	public double getOnDailyAcum() { return onDailyAcum; }
	public void setOnDailyAcum(double onDailyAcum) { this.onDailyAcum = onDailyAcum; }
	public double getOffDailyAcum() { return offDailyAcum; }
	public void setOffDailyAcum(double offDailyAcum) { this.offDailyAcum = offDailyAcum; }
	public double getSbDailyAcum() { return sbDailyAcum; }
	public void setSbDailyAcum(double sbDailyAcum) { this.sbDailyAcum = sbDailyAcum; }
	public int getSb10HDaily() { return sb10HDaily; }
	public void setSb10HDaily(int sb10HDaily) { this.sb10HDaily = sb10HDaily; }
	public double getOff8HDailyAcum() { return off8HDailyAcum; }
	public void setOff8HDailyAcum(double off8HDailyAcum) { this.off8HDailyAcum = off8HDailyAcum; }
	public int getOff10HDaily() { return off10HDaily; }
	public void setOff10HDaily(int off10HDaily) { this.off10HDaily = off10HDaily; }
	public long getOff24HTimestamp() { return off24HTimestamp; }
	public void setOff24HTimestamp(long off24HTimestamp) { this.off24HTimestamp = off24HTimestamp; }
	public long getDayStartTimestamp() { return dayStartTimestamp; }
	public void setDayStartTimestamp(long dayStartTimestamp) { this.dayStartTimestamp = dayStartTimestamp; }
	public int getVioDrvDaily() { return vioDrvDaily; }
	public void setVioDrvDaily(int vioDrvDaily) { this.vioDrvDaily = vioDrvDaily; }
	public int getVioOnDaily() { return vioOnDaily; }
	public void setVioOnDaily(int vioOnDaily) { this.vioOnDaily = vioOnDaily; }
	public int getVioShift() { return vioShift; }
	public void setVioShift(int vioShift) { this.vioShift = vioShift; }
	public int getVio24HCycle2() { return vio24HCycle2; }
	public void setVio24HCycle2(int vio24HCycle2) { this.vio24HCycle2 = vio24HCycle2; }
	public int getVio24Off() { return vio24Off; }
	public void setVio24Off(int vio24Off) { this.vio24Off = vio24Off; }
	public int getVioHomeBase() { return vioHomeBase; }
	public void setVioHomeBase(int vioHomeBase) { this.vioHomeBase = vioHomeBase; }
	public double getSb8HDaily() { return sb8HDaily; }
	public void setSb8HDaily(double sb8HDaily) { this.sb8HDaily = sb8HDaily; }
	public int getOffDutyTimeDeferred() { return offDutyTimeDeferred; }
	public void setOffDutyTimeDeferred(int offDutyTimeDeferred) { this.offDutyTimeDeferred = offDutyTimeDeferred; }
	public double getOff2HDailyAcum() { return off2HDailyAcum; }
	public void setOff2HDailyAcum(double off2HDailyAcum) { this.off2HDailyAcum = off2HDailyAcum; }
	public long getLongHaulTimestamp() { return longHaulTimestamp; }
	public void setLongHaulTimestamp(long longHaulTimestamp) { this.longHaulTimestamp = longHaulTimestamp; }
	/**
	 * Accessors for the fields the full constructor skips; on an instance built by that
	 * constructor they read 0 until their setters are called.
	 */
	public double getPuDailyAcum() { return puDailyAcum; }
	public void setPuDailyAcum(double puDailyAcum) { this.puDailyAcum = puDailyAcum; }
	public long getPu24HTimestamp() { return pu24HTimestamp; }
	public void setPu24HTimestamp(long pu24HTimestamp) { this.pu24HTimestamp = pu24HTimestamp; }
	public int getVio72Off() { return vio72Off; }
	public void setVio72Off(int vio72Off) { this.vio72Off = vio72Off; }
	public long getOff24HTimestamp2() { return off24HTimestamp2; }
	public void setOff24HTimestamp2(long off24HTimestamp2) { this.off24HTimestamp2 = off24HTimestamp2; }
	public long getOff24HTimestamp3() { return off24HTimestamp3; }
	public void setOff24HTimestamp3(long off24HTimestamp3) { this.off24HTimestamp3 = off24HTimestamp3; }
}
