/*
 * Declares an empty abstract class with only a public no-argument constructor.
 */
package bussinessLogic;

public abstract class AbstractBusinessLogicMarkerF {

    public AbstractBusinessLogicMarkerF() {
    }
}
