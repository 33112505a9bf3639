/*
 * Two markers for whether a value was set manually or taken from the ECM.
 */
package modelClasses.ECMDataType;

public enum ECMDataType {
	SET_MANUALLY, SET_FROM_ECM
}
