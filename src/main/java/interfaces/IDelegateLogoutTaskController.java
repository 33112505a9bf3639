/*
 * Logout outcomes: success, failure, failure with a transfer count, and two other cases.
 */
package interfaces;

public interface IDelegateLogoutTaskController {
    void onLogout();

    void onLogoutFailure();

    void onLogoutFailureByTransfers(int transfers);

    void onAnotherDriverLogged();

    void onCarrierEdit();
}
