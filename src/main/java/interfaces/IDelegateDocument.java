/*
 * Receives a failure as its Throwable together with a String action.
 */
package interfaces;

public interface IDelegateDocument {
    void onFailure(Throwable throwable, String action);
}
