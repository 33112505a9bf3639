package modelClasses.fuelReceipt;

public enum FuelType {
	;
}
