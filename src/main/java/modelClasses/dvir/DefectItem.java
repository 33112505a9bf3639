/*
 * An empty class with no fields or methods of its own.
 */
package modelClasses.dvir;

public class DefectItem {
}
