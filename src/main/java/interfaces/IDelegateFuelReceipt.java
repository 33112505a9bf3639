/*
 * Receives a failure as its Throwable together with a String action.
 */
package interfaces;

public interface IDelegateFuelReceipt {
    void onFailure(Throwable throwable, String action);
}
