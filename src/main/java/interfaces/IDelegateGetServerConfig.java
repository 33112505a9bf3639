/*
 * Receives either a LoginServerConfigResponse on success or the Throwable of a failure.
 */
package interfaces;

import modelClasses.responses.LoginServerConfigResponse;

public interface IDelegateGetServerConfig {
    void onGetServerConfigSuccess(LoginServerConfigResponse response);

    void onGetServerConfigFailure(Throwable throwable);
}
