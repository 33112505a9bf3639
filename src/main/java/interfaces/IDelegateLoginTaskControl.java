/*
 * Receives the LoginTaskResponse of a login task.
 */
package interfaces;

import modelClasses.responses.LoginTaskResponse;

public interface IDelegateLoginTaskControl {
    void onLogin(LoginTaskResponse response);
}
