/*
 * Collects a co-driver's user name and password, runs CoDriverLoginTaskController with them behind
 * a loading dialog, and on a successful reply returns to the configured main screen, clearing the
 * screens above it. The activity is the task's listener, so the reply arrives in onLogin. onPause
 * detaches and cancels the task only when the activity is finishing, so a pause that is not a
 * close leaves the login running.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import interfaces.IDelegateLoginTaskControl;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;
import tasks.CoDriverLoginTaskController;
import utils.AlertDialogsUtils;
import utils.MyActivity;

/** Logs a co-driver in beside the active driver ("HOSUserName" prefills the user name). */
public class CoDriverActivity extends MyActivity implements IDelegateLoginTaskControl {
    private static final int LOGIN_REQUEST = 2;
    private EditText etUser;
    private EditText etPassword;
    private TextView tvError;
    private CoDriverLoginTaskController task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_driver);
        etUser = findViewById(R.id.etCoDriverUser);
        etPassword = findViewById(R.id.etCoDriverPassword);
        tvError = findViewById(R.id.tvCoDriverError);
        String userName = getIntent().getStringExtra("HOSUserName");
        if (userName != null) etUser.setText(userName);
        findViewById(R.id.btnCoDriverLogin).setOnClickListener(v -> login());
    }

    /**
     * Both fields must be non-empty. The user name is trimmed but the password is sent as typed,
     * so a space in it counts. Each tap makes a new task and overwrites the field, so onPause only
     * reaches the latest one.
     */
    private void login() {
        String user = etUser.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (user.isEmpty() || password.isEmpty()) {
            tvError.setText(R.string.fill_all_fields);
            return;
        }
        tvError.setText("");
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
        task = new CoDriverLoginTaskController();
        task.setListener(this);
        task.execute(new LoginRequest(LOGIN_REQUEST, user, password));
    }

    @Override
    public void onLogin(LoginTaskResponse response) {
        AlertDialogsUtils.HideLoadingDialog(this);
        // A null response and a getSuccessful() that is null or false both count as failure; the
        // server's message is shown when it has text, else the generic co_driver_login_failed
        // string.
        if (response != null && Boolean.TRUE.equals(response.getSuccessful())) {
            startActivity(new Intent(this, PrincipalActivity.mainScreen()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            String message = response != null ? response.getMessage() : null;
            tvError.setText(message != null && !message.isEmpty() ? message : getString(R.string.co_driver_login_failed));
        }
    }

    @Override
    public void onPause() {
        if (task != null && isFinishing()) {
            task.setListener(null);
            task.cancel();
        }
        super.onPause();
    }
}
