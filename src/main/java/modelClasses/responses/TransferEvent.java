package modelClasses.responses;

public class TransferEvent {
	private String driverEvent;
	private String carrierEvent;

	public String getDriverEvent() { return driverEvent; }
	public String getCarrierEvent() { return carrierEvent; }
}
