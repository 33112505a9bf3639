/*
 * Pairs a driver event with a carrier event; each is set and read on its own and may be null.
 */
package modelClasses.responses;

import modelClasses.event.Event;

public class TransferEvent {
	private Event driverEvent;
	private Event carrierEvent;

	public Event getDriverEvent() { return driverEvent; }
	public void setDriverEvent(Event driverEvent) { this.driverEvent = driverEvent; }
	public Event getCarrierEvent() { return carrierEvent; }
	public void setCarrierEvent(Event carrierEvent) { this.carrierEvent = carrierEvent; }
}
