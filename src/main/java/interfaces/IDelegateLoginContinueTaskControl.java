/*
 * Receives the LoginTaskResponse of a task that continues the login.
 */
package interfaces;

import modelClasses.responses.LoginTaskResponse;

public interface IDelegateLoginContinueTaskControl {
    void onLoginContinue(LoginTaskResponse response);
}
