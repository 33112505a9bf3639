/*
 * Three reviewer roles, driver, mechanic and other, with no data attached.
 */
package modelClasses.dvir;

public enum DVIReviewer {
	DRIVER, MECHANIC, OTHER
}
