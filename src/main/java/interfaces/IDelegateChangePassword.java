/*
 * Receives either a ChangePasswordResponse on success or the Throwable of a failed change.
 */
package interfaces;

import modelClasses.responses.ChangePasswordResponse;

public interface IDelegateChangePassword {
    void onChangePasswordSuccess(ChangePasswordResponse response);

    void onChangePasswordFailure(Throwable throwable);
}
