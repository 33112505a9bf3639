/*
 * Checks a support user's credentials with WebServiceControl.LogInForAppSupportUser and, when the
 * reply's code is 1, hides the credential fields and shows the buttons to the support screens. The
 * network call runs on a new thread. Its result, or null after an exception, is posted back
 * through a main-looper Handler, so onLoggedIn runs on the UI thread.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import modelClasses.requests.AppLoginRequest;
import modelClasses.responses.LoginSupportResponse;
import services.ApolloLogger;
import utils.MyActivity;
import utils.Utils;
import webServices.WebServiceControl;

/**
 * Logs a support user in on the server; once in, the support screens are offered:
 * troubleshooting (log upload) and storage settings.
 */
public class LoginSupportActivity extends MyActivity {
    private static final String TAG = "LoginSupportActivity";
    /**
     * The reply code that counts as a successful login; any other code, or no reply, shows an
     * error.
     */
    private static final int SUCCESS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_support);
        findViewById(R.id.btnSupportLogin).setOnClickListener(v -> login());
        findViewById(R.id.btnSupportTroubleshoot).setOnClickListener(v -> startActivity(new Intent(this, TroubleshootActivity.class)));
        findViewById(R.id.btnSupportStorage).setOnClickListener(v -> startActivity(new Intent(this, StorageSettingActivity.class)));
    }

    private void login() {
        TextView tvError = findViewById(R.id.tvSupportError);
        String user = ((EditText) findViewById(R.id.etSupportUser)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.etSupportPassword)).getText().toString();
        if (user.isEmpty() || password.isEmpty()) {
            tvError.setText(R.string.fill_all_fields);
            return;
        }
        // The loading string goes into the error line as the progress indicator; the button stays
        // active, so another tap starts another request.
        tvError.setText(R.string.loading);
        AppLoginRequest request = new AppLoginRequest();
        request.setHOSUserName(user);
        request.setPassword(password);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LoginSupportResponse response = null;
            try {
                response = WebServiceControl.LogInForAppSupportUser(request);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("LoginSupportActivity.login: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "login", e);
            }
            // The lambda needs an effectively final variable, and response is reassigned inside
            // the try.
            final LoginSupportResponse result = response;
            main.post(() -> onLoggedIn(result));
        }).start();
    }

    private void onLoggedIn(LoginSupportResponse response) {
        TextView tvError = findViewById(R.id.tvSupportError);
        if (response != null && response.getCode() == SUCCESS) {
            tvError.setText("");
            findViewById(R.id.llSupportCredentials).setVisibility(View.GONE);
            findViewById(R.id.llSupportScreens).setVisibility(View.VISIBLE);
        } else {
            // A failed reply's own message is shown when it has text; no reply or an empty message
            // gives support_login_failed.
            String message = response != null ? response.getMessage() : null;
            tvError.setText(message != null && !message.isEmpty() ? message : getString(R.string.support_login_failed));
        }
    }
}
