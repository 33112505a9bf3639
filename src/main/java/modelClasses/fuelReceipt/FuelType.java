package modelClasses.fuelReceipt;

import apollo.hos.R;

/** Fuel types offered in the lists; the ordinal is stored, 0 is the "select" placeholder. */
public enum FuelType {
	SELECT(R.string.fuel_type_select), DIESEL(R.string.fuel_type_diesel), GASOLINE(R.string.fuel_type_gasoline),
	BIODIESEL(R.string.fuel_type_biodiesel), PROPANE(R.string.fuel_type_propane), NATURAL_GAS(R.string.fuel_type_natural_gas);

	private final int resourceId;

	FuelType(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
