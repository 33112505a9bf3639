package modelClasses.dvir;

/** Review of a defect; the ordinal is stored (0 = not reviewed). */
public enum DVIRDefectsStatus {
	NOT_REVIEWED, REPAIR_MADE, REPAIR_NOT_NEED, REPAIR_NEED
}
