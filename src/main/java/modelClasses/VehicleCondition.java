package modelClasses;

/** Condition of the vehicle in a DVIR; the ordinal is stored. */
public enum VehicleCondition {
	SATISFACTORY, DEFECTS_CORRECTED, DEFECTS_NOT_CORRECTED, DEFECTS_NEED_BE_CORRECTED
}
