/*
 * Declares an empty abstract class with no fields or methods.
 */
package utils;

public abstract class UtilsBaseMarker {
}
