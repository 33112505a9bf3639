/*
 * Lets a driver change their password by entering a user name, driver license, new password and
 * confirmation. It uses one of two layouts, chosen by Utils.isWithoutDonutsConfig(). onCreate sets
 * the theme and layout, LoadingUI binds only that layout's views, and LoadingEvent attaches the
 * click handler. A valid form builds a ChangePasswordRequest, runs it through
 * ChangePasswordTaskController with this activity as listener, and shows a loading dialog.
 * onChangePasswordSuccess and onChangePasswordFailure hide that dialog and report the result
 * through ShowDialog, whose OK button closes the screen only after a successful change.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import tasks.ChangePasswordTaskController;

import utils.AlertDialogsUtils;
import utils.LocaleManager;
import utils.Utils;

import webServices.URLConnections;

public class ChangePasswordActivity extends AppCompatActivity implements IDelegateChangePassword {

    //region 1. Constants
    private static final String TAG = "ChangePasswordActivity";
    /**
     * Sent as the first argument of each ChangePasswordRequest this screen builds.
     */
    private static final int CHANGE_PASSWORD = 6;
    //endregion

    //region 2. Attributes
    
    /**
     * Elements of the default layout.
     */
    private EditText etUserName, etPassword, etDriverLicence, etPassConfirmation;
    /**
     * Bound only when the without-donuts config is off; otherwise these stay null.
     */
    private Button btnChangePassword;
    private TextView tvLoginError, tvEnvironment, tvAppVersion;
    /**
     * Elements of the without-donuts layout.
     */
    private TextInputLayout tilUserName, tilLicense, tilNewPassword, tilConfirmPassword;
    /**
     * Bound only when the without-donuts config is on; otherwise these stay null.
     */
    private MaterialButton mbChangePassword;
    private AppCompatTextView actvEnvironment, actvAppVersion;

    /**
     * Trimmed form values, written by the click handler and read afterwards by
     * launchChangePassword, so the request always carries the values from the latest valid click.
     */
    private String userName, password, driverLicense, passwordConfirm;
    //endregion

    //region 3. Class methods
    @SuppressLint("SetTextI18n")
    private void LoadingUI() {
        // Only one view set is bound, so any code that touches these fields must branch on the
        // same config check.
        if(!Utils.isWithoutDonutsConfig()){
            btnChangePassword = findViewById(R.id.btnChangePassword);
            tvLoginError = findViewById(R.id.tvLoginError);
            etUserName = findViewById(R.id.etUser);
            etPassword = findViewById(R.id.etPass);
            etPassConfirmation = findViewById(R.id.etPassConfirmation);
            etDriverLicence = findViewById(R.id.etDriverLicence);
            tvEnvironment = findViewById(R.id.tv_env);
            tvAppVersion = findViewById(R.id.tv_app_version);
            tvEnvironment.setText(URLConnections.GetEnvironment());
            tvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
        }else{
            tilUserName = findViewById(R.id.tilUsername);
            tilLicense = findViewById(R.id.tilLicense);
            tilNewPassword = findViewById(R.id.tilPassword);
            tilConfirmPassword = findViewById(R.id.tilConfirmPassword);
            mbChangePassword = findViewById(R.id.mbChangePassword);
            actvEnvironment = findViewById(R.id.actvEnv);
            actvAppVersion = findViewById(R.id.actvAppVersion);
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
        }
    }

    private void LoadingEvent() {
        if(!Utils.isWithoutDonutsConfig())
            btnChangePassword.setOnClickListener(view -> {
                ApolloLogger.getInstance().d(TAG, "btnChangePassword::onClick");
                // Clears the previous message so a stale error does not stay visible after the
                // next validation.
                tvLoginError.setText("");
                userName = etUserName.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                passwordConfirm = etPassConfirmation.getText().toString().trim();
                driverLicense = etDriverLicence.getText().toString().trim();
                // Empty fields are checked before the match test. For example, a blank license
                // with matching passwords shows fill_all_fields, not the mismatch text.
                if(userName.length() == 0 || driverLicense.length() == 0 || password.length() == 0 || passwordConfirm.length() == 0) {
                    tvLoginError.setText(R.string.fill_all_fields);
                } else if(password.equals(passwordConfirm)) {
                    launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                    // Returning here skips the red coloring below, which only the two error
                    // branches reach.
                    return;
                } else {
                    tvLoginError.setText(getString(R.string.text_dont_match));
                }
                tvLoginError.setTextColor(Color.RED);
            });
        else
            mbChangePassword.setOnClickListener(view -> {
                TextInputLayout field;
                @StringRes int stringId;

                ApolloLogger.getInstance().d(TAG, "mbChangePassword::onClick");

                // TextInputLayout.getEditText() returns null when the layout has no EditText
                // child, so each of these layouts must contain one.
                userName = tilUserName.getEditText().getText().toString().trim();
                driverLicense = tilLicense.getEditText().getText().toString().trim();
                password = tilNewPassword.getEditText().getText().toString().trim();
                passwordConfirm = tilConfirmPassword.getEditText().getText().toString().trim();

                // Fields are checked in screen order and only the first problem is flagged. For
                // example, an empty user name together with mismatched passwords marks only
                // tilUserName.
                if (userName.isEmpty()) {
                    field = tilUserName;
                    stringId = R.string.fill_all_fields;
                } else if (driverLicense.isEmpty()) {
                    field = tilLicense;
                    stringId = R.string.fill_all_fields;
                } else if (password.isEmpty()){
                    field = tilNewPassword;
                    stringId = R.string.fill_all_fields;
                }else if (passwordConfirm.isEmpty()) {
                    field = tilConfirmPassword;
                    stringId = R.string.fill_all_fields;
                } else if (password.equals(passwordConfirm)) {
                    launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                    return;
                } else {
                    // A mismatch is shown on the confirmation field, leaving the new-password
                    // field unmarked.
                    field = tilConfirmPassword;
                    stringId = R.string.text_dont_match;
                }
                field.setError(getString(stringId));
            });
    }

    @Override
    public void onChangePasswordSuccess(ChangePasswordResponse changePasswordResponse){
        try{
            String message;
            // The loading dialog is hidden first, so it closes whatever the response holds.
            AlertDialogsUtils.HideLoadingDialog(this);
            if (changePasswordResponse != null){
                // A code of 1 counts as success. Any other code shows the server's own message as
                // an error, and a null response falls back to the generic server error text.
                if (changePasswordResponse.getCode() == 1)
                    ShowDialog(false,
                            getString(R.string.text_change_successfully));
                else
                    ShowDialog(true, changePasswordResponse.getMessage());
            }else
                ShowDialog(true, getString(R.string.text_error_config_server));
        }catch (Exception e){
            // Exceptions are reported and logged here but not rethrown, so the user may see no
            // dialog at all.
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordActivity.onChangePasswordSuccess", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    //endregion

    @Override
    public void onChangePasswordFailure(Throwable throwable) {
        // This call sits outside the try block, so an exception from it is not caught here.
        AlertDialogsUtils.HideLoadingDialog(this);
        try{
            ShowDialog(true, getString(R.string.text_error_config_server));
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordActivity.onChangePasswordFailure", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    //region 4. Launching class methods
    private void launchChangePassword(int id, String title) {
        // The id parameter is not read; the request takes the constant, the stored field values
        // and the current language from LocaleManager.
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(CHANGE_PASSWORD, userName, password, driverLicense, LocaleManager.getLanguage());
        final ChangePasswordTaskController changePasswordTaskController = new ChangePasswordTaskController();
        changePasswordTaskController.setListener(this);
        // The loading dialog is shown after the task starts; each callback hides it again.
        changePasswordTaskController.execute(changePasswordRequest);
        AlertDialogsUtils.ShowLoadingDialog(this, title, false);
    }
    //endregion

    //region 5. Override methods

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen through
        // LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    public void onCreate(Bundle savedInstanceState){
        // The theme must be applied before super.onCreate and setContentView so the views inflate
        // with it.
        Utils.setViewAppTheme(ChangePasswordActivity.this, R.style.AppTheme_NoActionBar,
                R.style.AppThemeDayNight_NotActionBar);

        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        if(!Utils.isWithoutDonutsConfig())
            setContentView(R.layout.activity_change_password);
        else {
            setContentView(R.layout.activity_vs_change_password);
            Window window = getWindow();
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the status bar
            // background, and setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ChangePasswordActivity.this, android.R.color.transparent));
        }

        // Views must be bound before LoadingEvent, which attaches listeners to the buttons found
        // here.
        LoadingUI();
        LoadingEvent();
    }

    public void onResume(){
        super.onResume();
        // Stops the floating view service while this screen is in the foreground.
        stopService(new Intent(this, FloatingSmallViewService.class));
    }

    public void onPause(){
        super.onPause();
        // Hides the loading dialog when the screen leaves the foreground. The running request is
        // not cancelled, so its callback can still show a result dialog later.
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    public void onBackPressed(){
        super.onBackPressed();
        // The config is read before finishing so the slide-out animation is applied only in the
        // without-donuts config.
        boolean isRelease = Utils.isWithoutDonutsConfig();
        this.finish();
        if(isRelease)
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void onDestroy(){
        super.onDestroy();
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    public void ShowDialog(final boolean isError, final String message){
        try{
            // Builds and shows the dialog through runOnUiThread, so this method can be called from
            // callbacks on any thread.
            runOnUiThread(() -> {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.alert))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            // Only a successful change leaves the screen. After an error the form
                            // stays open so the user can correct it and try again.
                            if (!isError){
                                ChangePasswordActivity.this.onBackPressed();
                            }
                        });
                builder.create().show();
            });
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordActivity.showMessage", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
    //endregion

}
