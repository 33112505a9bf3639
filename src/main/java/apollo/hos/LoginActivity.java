/*
 * Runs the driver login screen in one of two layouts, chosen by Utils.isWithoutDonutsConfig(): a
 * plain-view layout (activity_login) or a Material input layout (activity_vs_login). Startup sets
 * the theme and night mode, binds views and listeners and restores saved login state. It then asks
 * for permissions, and once none are pending LoadAfterAllPermissions either sends an already
 * stored driver onward or waits for credentials. A login click passes loginProcedure's checks into
 * launchLoginTask, whose LoginTaskController answers through onLogin, or first through
 * onGetServerConfigSuccess when no server URL is stored. continueLogin picks a carrier and starts
 * LoginContinueTaskController; onLoginContinue then runs runDynamicAlgorithm, and its adjuster
 * callback onAdjustedTask opens the vehicle profile screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import apollo.hos.adapters.HOSClientListAdapter;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginContinueTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.event.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;
import receivers.HosLinkUpdateReceiver;

import services.ApolloLogger;
import services.BluetoothService;
import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.LoginContinueTaskController;
import tasks.LoginTaskController;

import utils.AlertDialogsUtils;
import utils.AppInfo;
import utils.Core;
import utils.GlobalCrashHandler;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.URLConnections;
import webServices.WebServiceControl;

/**
 * Implements the callbacks of the login, login-continue, adjuster and server-config tasks plus
 * location selection, so each asynchronous step reports back into this activity. The steps share
 * their state through instance fields (loginResponse, hosClient, message, password) rather than
 * through return values.
 */
public class LoginActivity extends AppCompatActivity implements IDelegateLoginTaskControl,
        IDelegateLoginContinueTaskControl, IUpdateLocationSelected, IDelegateAdjusterTaskControl, IDelegateGetServerConfig {

    /**
     * Action code sent in a LoginRequest and matched again in onLogin through
     * response.getAction(), which routes the result to continueLogin.
     */
    private static final int LOGIN_REQUEST = 2;
    /**
     * Action code for the device-configuration request; onLogin uses it to show the configured
     * confirmation or to retry login.
     */
    private static final int CONFIG_ELD_REQUEST = 3;
    /**
     * Action code used only for the server-config request, whose result goes to the
     * IDelegateGetServerConfig callbacks rather than to onLogin.
     */
    private static final int CONFIG_SERVER = 4;
    /**
     * typeOperation values for ShowPermissionView. The other paths there use the literal codes
     * 101, 103 and 104, which are also the request codes onActivityResult switches on.
     */
    private static final int ACCESS_BACKGROUND_LOCATION_PATH = 1;
    private static final int ALLOW_FILE_ACCESS_PATH = 2;
    private static final String TAG = "LoginActivity";

    private RelativeLayout rlLoginView;
    private Button btnLogin, btnShowLogin, btnGoSupport;
    private ArrayAdapter<HosClient> adapter;
    private ListView lvHOSClients;
    private LinearLayout llBtnLoginContainer, llCredentials, llHOSClients, llViewButtonsLogin;
    private TextView btnSupport, btnChangePassword;
    private TextView tvLoginError;
    private EditText etUserName, etPassword;
    /**
     * Points into the cycle-change dialog built by ConfirmChangeCycle; it stays null until that
     * dialog is inflated, which is why OnLocationSelected checks it.
     */
    private EditText etLocation;
    private TextView tvEnvironment, tvAppVersion;
    /**
     * Server message copied from loginResponse in continueLogin and handed to
     * LoginContinueTaskController along with the chosen carrier.
     */
    private String message;
    private String username;
    /**
     * Trimmed password captured in loginProcedure. It is forwarded to LoginContinueTaskController
     * and written to the instance-state bundle so a recreated activity can finish the carrier
     * step.
     */
    private String password;
    private android.app.AlertDialog loadingDialog;
    /**
     * Latest login task result. While it is non-null, every onResume replays continueLogin, so a
     * recreated or resumed screen returns to the carrier step.
     */
    private LoginTaskResponse loginResponse;
    /**
     * Carrier the login continues with. continueLogin pre-sets it to the driver's current carrier,
     * and a list tap changes it before confirmation.
     */
    private HosClient hosClient = null;
    // DVIR & ELD 2.0
    private LinearLayoutCompat VsllCredentials, VsllHOSClients;
    private Spinner languages_spinner;
    private TextInputLayout tilUserName, tilPassword;
    private AutoCompleteTextView actvLanguage;
    private MaterialButton mbLogin;
    private AppCompatTextView actvEnvironment, actvAppVersion;
    private LinearLayoutCompat llSupport;

    // General
    private AlertDialog appCompatLoadingDialog;
    /**
     * Plain framework dialog slot. showAlertDialog reuses it so a new dialog replaces the previous
     * one, and onPause and onDestroy dismiss it.
     */
    private android.app.AlertDialog alertDialog = null;
    /**
     * Holds the version-control dialog shown when the server requires an app update; onPause and
     * onDestroy dismiss it.
     */
    private android.app.AlertDialog versionAlertDialog;
    private VideoView videoSplash;

    /**
     * Permission-denied and explanation dialog slot. Several checks read it to avoid stacking a
     * second permission dialog on top of one already showing.
     */
    private android.app.AlertDialog alertDialogPermission = null;
    private AlertDialog alertAppCompatDialog = null;
    /**
     * Material-layout explanation dialog built by ShowPermissionView; it is tracked separately
     * from alertDialogPermission.
     */
    private AlertDialog alertAppCompatDialogPermission = null;
    /**
     * Task in flight, if any. launchLoginTask cancels it before starting a new one, onPause
     * detaches and cancels it, and onLogin clears it when a result arrives.
     */
    private LoginTaskController loginTaskController;
    /**
     * Index into LocaleManager.getLenOption() for the language in use. Language listeners compare
     * the picked position with it to decide whether a restart is needed.
     */
    private int selectedLanguage = 0;
    /**
     * Set only by processLoginByReceiver for an ACTION_LOGIN_DRIVER intent. Permission handling
     * and the device-configuration flow check it so they can press the login button automatically
     * without asking the user.
     */
    private boolean isLoginAutomatic = false;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Called only from the Material-layout branch of loginProcedure. There it marks just the first
     * empty field: with both empty, only the username shows the error, and the password error
     * appears on the next attempt. The plain-layout branch writes to tvLoginError and reports code
     * 0 to HosLinkReceiver.
     */
    private void displayValidationError() {
        if (!Utils.isWithoutDonutsConfig()) {
            tvLoginError.setText(R.string.fill_all_fields);
            HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.fill_all_fields));
        } else {
            if (tilUserName.getEditText().getText().toString().length() == 0) {
                tilUserName.setError(getString(R.string.fill_all_fields));
            } else if (tilPassword.getEditText().getText().toString().length() == 0) {
                tilPassword.setError(getString(R.string.fill_all_fields));
            }
        }

    }

    /**
     * Returns true when either field is empty, so true means "invalid". It tests raw text, so a
     * username of only spaces passes here even though loginProcedure trims it afterwards.
     */
    private boolean validateFields() {
        if (!Utils.isWithoutDonutsConfig()) {
            return etUserName.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty();
        }
        return tilUserName.getEditText().getText().toString().isEmpty() || tilPassword.getEditText().getText().toString().isEmpty();
    }

    /**
     * Only on API 29 and above does it set the app to follow the system day/night mode and record
     * in MySingleton whether the default mode reads MODE_NIGHT_YES. On older devices the stored
     * flag is left as it was.
     */
    private void SetMode() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Follow the system day/night setting
                AppCompatDelegate.setDefaultNightMode
                        (AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    MySingleton.getInstance().setNightModeEnabled(true);
                } else {
                    MySingleton.getInstance().setNightModeEnabled(false);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e("LoginActivity", "Exception", e);
        }
    }

    /**
     * Acts on loginResponse once the credential check is done, and runs again from onResume
     * whenever a response is held. The LAST_S3_SAVED key is reset to "0" on every call, success or
     * failure.
     */
    private void continueLogin() {
        message = loginResponse.getMessage();
        Utils.SaveKey("LAST_S3_SAVED", "0");
        // Both the plain success code and the success-with-optional-update code count as success;
        // any other code takes the failure branch at the end.
        if (loginResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS.getCode() || loginResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()) {
            Utils.hideKeyboard(this);

            // More than one carrier opens a picker. Exactly one carrier continues at once. None
            // shows only the server message and leaves the driver logged out.
            if (loginResponse.getHosClients().size() > 1) {
                // in and out slide the credentials away and the carrier list in. out2 and in2
                // reverse that when the chosen carrier needs assets that the response does not
                // contain.
                final Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right2);
                final Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left2);
                final Animation out2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right2);
                final Animation in2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left2);

                if (!Utils.isWithoutDonutsConfig()) {
                    // The adapter gets the driver's current carrier id, presumably so its row can
                    // be drawn as checked.
                    HOSClientListAdapter adapter = new HOSClientListAdapter(this, loginResponse.getHosDriverResponse().getHosClientId(), loginResponse.getHosClients());

                    lvHOSClients.setAdapter(adapter);
                    // Stays -1 when the driver's current carrier is not in the list. Later code
                    // then skips unchecking an old row.
                    int selected = -1;

                    if (loginResponse.getHosDriverResponse() != null) {
                        int clientId = loginResponse.getHosDriverResponse().getHosClientId();

                        // Finds the row of the driver's current carrier and pre-selects it. For
                        // example, with carrier ids [7, 12, 30] and a current id of 12, selected
                        // becomes 1 and hosClient becomes the second carrier, so Cancel can fall
                        // back to it.
                        for (int i = 0; i < loginResponse.getHosClients().size(); i++) {
                            if (clientId == loginResponse.getHosClients().get(i).getHosClientId()) {
                                hosClient = loginResponse.getHosClients().get(i);
                                selected = i;
                                break;
                            }
                        }

                        lvHOSClients.setSelection(selected);
                    }

                    // Final copy for the lambdas. It keeps the initially matched row for the life
                    // of the listener, even after the user taps other rows.
                    final int finalSelected = selected;

                    lvHOSClients.setOnItemClickListener((parent, view, position, id) -> {
                        // Unselect old
                        if (finalSelected != -1) {
                            // getChildAt returns only views that are currently laid out; an
                            // off-screen row yields null, which the check skips.
                            View oldView = lvHOSClients.getChildAt(finalSelected);
                            if (oldView != null) {
                                RadioButton rbSelected = oldView.findViewById(R.id.rbSelected);
                                rbSelected.setChecked(false);
                            }
                        }

                        // Select new
                        RadioButton rbSelected = view.findViewById(R.id.rbSelected);
                        rbSelected.setChecked(true);

                        // The tapped carrier is taken on trust until the dialog confirms. Cancel
                        // below restores the initial one.
                        hosClient = (HosClient) parent.getItemAtPosition(position);

                        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);

                        // Not cancelable, so the user must press Cancel or OK; this keeps the
                        // radio state and hosClient in step.
                        alertDialog.setCancelable(false)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.carrier_selected_confirmation_message, hosClient.getCarrierName()))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel unchecks the tapped row, re-checks the initial
                                        // row if it is visible, and points hosClient back at the
                                        // initial carrier.
                                        rbSelected.setChecked(false);
                                        if (finalSelected != -1) {
                                            View oldView = lvHOSClients.getChildAt(finalSelected);
                                            if (oldView != null) {
                                                RadioButton rbSelected = oldView.findViewById(R.id.rbSelected);
                                                rbSelected.setChecked(true);
                                            }
                                        }

                                        hosClient = (HosClient) parent.getItemAtPosition(finalSelected);

                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    // A carrier with forceAssetSelection == 1 cannot continue when
                                    // the response has no assets. The driver is logged out on the
                                    // server and the screen slides back to the credential form
                                    // with a red message.
                                    if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                                        WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                                        ((TextView) findViewById(R.id.tvLoginError)).setText(getString(R.string.text_list_asset_empty));
                                        ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
                                        llHOSClients.setVisibility(View.GONE);
                                        llHOSClients.startAnimation(out2);
                                        llCredentials.setVisibility(View.VISIBLE);
                                        llCredentials.startAnimation(in2);
                                        llBtnLoginContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        dialog.dismiss();
                                        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
                                        // The result arrives in onLoginContinue, which hides the
                                        // loading dialog shown on the previous line.
                                        new LoginContinueTaskController(this, loginResponse, hosClient, message, password).execute();
                                    }
                                });

                        // Kept in the field so onPause and onDestroy can dismiss this confirmation
                        // if the activity goes away while it is open.
                        this.alertDialog = alertDialog.create();
                        this.alertDialog.show();
                    });

                    // The login button is hidden while the carrier list is shown;
                    // onLoginContinue's failure branch and the asset check restore it.
                    llBtnLoginContainer.setVisibility(View.GONE);

                    llCredentials.startAnimation(out);
                    llCredentials.setVisibility(View.GONE);
                    llHOSClients.startAnimation(in);
                    llHOSClients.setVisibility(View.VISIBLE);
                } else {
                    /* DVIR & ELD 2.0 */

                    HOSClientListAdapter adapter = new HOSClientListAdapter(this, loginResponse.getHosDriverResponse().getHosClientId(), loginResponse.getHosClients());

                    lvHOSClients.setAdapter(adapter);
                    int selected = -1;

                    if (loginResponse.getHosDriverResponse() != null) {
                        int clientId = loginResponse.getHosDriverResponse().getHosClientId();

                        for (int i = 0; i < loginResponse.getHosClients().size(); i++) {
                            if (clientId == loginResponse.getHosClients().get(i).getHosClientId()) {
                                hosClient = loginResponse.getHosClients().get(i);
                                selected = i;
                                break;
                            }
                        }

                        lvHOSClients.setSelection(selected);
                    }

                    final int finalSelected = selected;

                    // Same selection and confirmation flow as the plain layout, but with an
                    // AppCompat dialog in CustomAlertDialog style and toasts in place of the
                    // tvLoginError text.
                    lvHOSClients.setOnItemClickListener((parent, view, position, id) -> {
                        // Unselect old
                        if (finalSelected != -1) {
                            View oldView = lvHOSClients.getChildAt(finalSelected);
                            if (oldView != null) {
                                RadioButton rbSelected = oldView.findViewById(R.id.rbSelected);
                                rbSelected.setChecked(false);
                            }
                        }

                        // Select new
                        RadioButton rbSelected = view.findViewById(R.id.rbSelected);
                        rbSelected.setChecked(true);

                        hosClient = (HosClient) parent.getItemAtPosition(position);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

                        alertDialog.setCancelable(false)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.carrier_selected_confirmation_message, hosClient.getCarrierName()))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rbSelected.setChecked(false);
                                        if (finalSelected != -1) {
                                            View oldView = lvHOSClients.getChildAt(finalSelected);
                                            if (oldView != null) {
                                                RadioButton rbSelected = oldView.findViewById(R.id.rbSelected);
                                                rbSelected.setChecked(true);
                                            }
                                        }

                                        hosClient = (HosClient) parent.getItemAtPosition(finalSelected);

                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                                        WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                                        // The Material layout has no error label, so the
                                        // empty-assets message goes to a toast before sliding back
                                        // to the credentials.
                                        Toast.makeText(this, getString(R.string.text_list_asset_empty), Toast.LENGTH_SHORT).show();
                                        VsllHOSClients.setVisibility(View.GONE);
                                        VsllHOSClients.startAnimation(out2);
                                        VsllCredentials.setVisibility(View.VISIBLE);
                                        VsllCredentials.startAnimation(in2);
                                    } else {
                                        dialog.dismiss();
                                        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
                                        new LoginContinueTaskController(this, loginResponse, hosClient, message, password).execute();
                                    }
                                });

                        // Stored in alertAppCompatDialog so onDestroy can dismiss it.
                        alertAppCompatDialog = alertDialog.create();
                        alertAppCompatDialog.show();
                    });

                    VsllCredentials.startAnimation(out);
                    VsllCredentials.setVisibility(View.GONE);
                    VsllHOSClients.startAnimation(in);
                    VsllHOSClients.setVisibility(View.VISIBLE);
                }

                // The carrier picker is now waiting for the user, so the authenticating spinner is
                // removed. The continuation shows its own loading dialog after confirmation.
                AlertDialogsUtils.HideLoadingDialog(this);
            } else if (loginResponse.getHosClients().size() == 1) {
                // With exactly one carrier there is no picker or confirmation; it is taken
                // directly.
                hosClient = loginResponse.getHosClients().get(0);

                // Same asset rule as the picker. Here the logged-in flag is also cleared, and the
                // return skips the setLoggedIn(true) further down.
                if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                    AlertDialogsUtils.HideLoadingDialog(this);
                    Toast.makeText(this, getString(R.string.text_list_asset_empty), Toast.LENGTH_SHORT).show();
                    WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                    MySingleton.getInstance().setLoggedIn(false);
                    return;
                } else {
                    // The loading dialog from launchLoginTask stays up until onLoginContinue hides
                    // it.
                    new LoginContinueTaskController(this, loginResponse, hosClient, message, password).execute();
                }
            } else {
                AlertDialogsUtils.HideLoadingDialog(this);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                MySingleton.getInstance().setLoggedIn(false);
                return;
            }

            // Set once the picker is shown or the continuation has started, before the final
            // outcome is known. onLoginContinue clears it again if continuation fails.
            MySingleton.getInstance().setLoggedIn(true);

        } else {
            // Failure path: the server message goes to the label or a toast, and the movement
            // snapshot process and BluetoothService speed check are reset. The driver is then
            // marked logged out with assets not to be updated.
            AlertDialogsUtils.HideLoadingDialog(this);
            if (!Utils.isWithoutDonutsConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText(message);
                ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = true;
            MySingleton.getInstance().setLoggedIn(false);
            Utils.toUpdateAssets(false);
        }
    }

    /**
     * Dismisses the given dialog if it is showing, then builds and shows a new one from the
     * builder. Java passes the reference by value, so callers must store the return value back
     * into their field. If create or show throws, the return is whatever the local held at that
     * moment.
     */
    private android.app.AlertDialog showAlertDialog(android.app.AlertDialog.Builder alertDialogBuilder, android.app.AlertDialog alertDialog) {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return alertDialog;
    }

    /**
     * AppCompat counterpart of showAlertDialog. It writes the new dialog straight into
     * alertAppCompatDialog, so it returns nothing. It dismisses the previous dialog even if that
     * one is not showing.
     */
    private void showAppCompatAlertDialog(AlertDialog.Builder alertDialogBuilder, AlertDialog alertDialog) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = alertAppCompatDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * On an automatic login there is no prompt: with a usable mobile id the configuration request
     * starts at once. Otherwise a cancelable dialog offers Configure, which runs the same check. A
     * mobile id is unusable when it is null, empty, "not available" or "unknown", the same rule
     * loginProcedure applies.
     */
    private void showConfigureELDDialog() {
        try {
            if (isLoginAutomatic) {
                String eldId = MySingleton.getInstance().getMobileId();
                if (eldId != null && eldId.length() != 0 && !eldId.equals("not available") && !eldId.equals("unknown")) {
                    // The loading text follows Utils.isDVIRConfig(); the result comes back to
                    // onLogin under CONFIG_ELD_REQUEST.
                    launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                } else {
                    // An automatic login has no dialog to show the error in, so the invalid-id
                    // message goes to the layout's usual error place.
                    if (!Utils.isWithoutDonutsConfig()) {
                        tvLoginError.setText(getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld));
                    } else {
                        Toast.makeText(this, getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                if (!Utils.isWithoutDonutsConfig()) {
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                    ApolloLogger.getInstance().d(TAG, "ELD not configured");
                    alertDialogBuilder.setCancelable(true)
                            .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_not_configured : R.string.eld_not_configured))
                            .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    String eldId = MySingleton.getInstance().getMobileId();
                                    if (eldId != null && eldId.length() != 0 && !eldId.equals("not available") && !eldId.equals("unknown")) {
                                        launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                                    } else {
                                        if (!Utils.isWithoutDonutsConfig()) {
                                            tvLoginError.setText(getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld));
                                        } else {
                                            Toast.makeText(LoginActivity.this, getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    // The return value is stored back so the field tracks the dialog now on
                    // screen.
                    alertDialog = showAlertDialog(alertDialogBuilder, alertDialog);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    ApolloLogger.getInstance().d(TAG, "ELD not configured 2");
                    alertDialogBuilder.setCancelable(true)
                            .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_not_configured : R.string.eld_not_configured))
                            .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    String eldId = MySingleton.getInstance().getMobileId();
                                    if (eldId != null && eldId.length() != 0 && !eldId.equals("not available") && !eldId.equals("unknown")) {
                                        launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                                    } else {
                                        if (!Utils.isWithoutDonutsConfig()) {
                                            tvLoginError.setText(getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld));
                                        } else {
                                            Toast.makeText(LoginActivity.this, getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    showAppCompatAlertDialog(alertDialogBuilder, alertAppCompatDialog);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Opens the plain or Material vehicle profile screen with origin "login" and finishes this
     * activity, so Back does not return to the login form. Errors are only logged, and the user
     * stays on this screen.
     */
    private void goToNextActivity() {
        try {
            if (!Utils.isWithoutDonutsConfig()) {

                Intent intent = new Intent(this, VehicleProfileActivity.class);
                Bundle b = new Bundle();
                b.putString("origin", "login");
                intent.putExtras(b);
                startActivity(intent);
                finish();

            } else {
                Intent intent = new Intent(this, VsVehicleProfileActivity.class);
                Bundle b = new Bundle();
                b.putString("origin", "login");
                intent.putExtras(b);
                startActivity(intent);
                finish();
                // A transition override must come after startActivity/finish to affect this
                // switch; only the Material layout slides.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }


    }

    /**
     * loginResponse and hosClient are stored as Gson JSON strings and read back with getString in
     * onCreate. Gson writes null as "null" and reads it back as null, so a screen saved before any
     * login restores with loginResponse still null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("LoginTaskResponse", new Gson().toJson(loginResponse));
        outState.putSerializable("HosClient", new Gson().toJson(hosClient));
        outState.putString("Message", message);
        outState.putString("Password", password);

        super.onSaveInstanceState(outState);
    }


    /**
     * Opens the support screen only when the device is configured; otherwise it shows the
     * configuration dialog. When true, the login screen finishes; when false, it stays on the back
     * stack and a slide transition is applied.
     */
    private void checkSupportLoginActivity(Boolean showInstance) {
        if (EldBL.isELDConfigured()) {
            startActivity(new Intent(this, LoginSupportActivity.class));
            if (showInstance) {
                finish();
            } else {
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else {
            showConfigureELDDialog();
        }
    }


    /**
     * Wires listeners for whichever layout is active. It runs once from onCreate, after LoadingUI
     * has bound the views it uses.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void LoadingEvent() {
        if (!Utils.isWithoutDonutsConfig()) {

            // A Spinner also reports the selection made programmatically in LoadingUI. The locale
            // is written every time, but the widget refresh and restart happen only when the
            // position differs from selectedLanguage.
            languages_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String newLang = LocaleManager.getLenOption().get(position);
                    LocaleManager.setNewLocale(LoginActivity.this, newLang);
                    if (position != selectedLanguage) {
                        // A widget id of 0 is treated as no home-screen widget placed, so the
                        // locale refresh of widget text is skipped.
                        int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                        if (mAppWidgetId != 0) {
                            Context ctx = MyApplication.GetAppContext();
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
                            AppWidget.updateAllTextByLocale(ctx, appWidgetManager, mAppWidgetId);
                        }
                        // Finishing and starting the same intent recreates the screen, so
                        // attachBaseContext applies the new locale to every string.
                        finish();
                        startActivity(getIntent());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            btnSupport.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "btnSupport::onClick");
                // askPermissions returns true while any permission step is still pending; support
                // opens only when it returns false.
                if (!askPermissions(false)) {
                    checkSupportLoginActivity(true);
                }
            });

            btnChangePassword.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "btnChangePassword::onClick");
                if (!askPermissions(false)) {
                    startActivity(new Intent(this, ChangePasswordActivity.class));
                }
            });

            // All login checks and the request itself live in loginProcedure, which is also
            // reached by the programmatic clicks used for automatic login.
            btnLogin.setOnClickListener((v) -> {
                ApolloLogger.getInstance().d(TAG, "btnLogin::onClick");
                loginProcedure();
            });

        } else {

            // Material-layout language picker. It writes the locale and restarts only when the
            // chosen index differs from selectedLanguage, with the same widget refresh as the
            // spinner.
            actvLanguage.setOnItemClickListener((parent, view, position, id) -> {
                LocaleManager.setNewLocale(LoginActivity.this, LocaleManager.getLenOption().get(position));
                if (position != selectedLanguage) {
                    int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                    if (mAppWidgetId != 0) {
                        Context ctx = MyApplication.GetAppContext();
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
                        AppWidget.updateAllTextByLocale(ctx, appWidgetManager, mAppWidgetId);
                    }
                    finish();
                    startActivity(getIntent());
                }
            });

            // LoadingUI also sets a listener on llSupport that calls
            // checkSupportLoginActivity(false). onResume runs LoadingUI again after this method,
            // so that later listener is the one left attached.
            llSupport.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "llSupport::onClick");
                if (!askPermissions(false)) {
                    checkSupportLoginActivity(true);
                }
            });

            mbLogin.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "mbLogin::onClick");
                loginProcedure();
            });

        }

    }


    /**
     * Runs in onCreate and again on every onResume. Each run rebinds views, resets adapters and
     * texts, and may restart the activity when the stored language is not among the options.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void LoadingUI() {
        if (BuildConfig.IS_TESTING_BUILD) {
            findViewById(R.id.testing_build_layout).setVisibility(View.VISIBLE);
        }
        // Finds the index of the current language, defaulting to 0. For example, if the current
        // language is the third entry of getLenOption(), selectedLanguage becomes 2.
        selectedLanguage = 0;
        String l = LocaleManager.getLanguage();
        ArrayList<String> languageOptions = LocaleManager.getLenOption();

        for (int li = 0; li < languageOptions.size(); li++) {
            if (languageOptions.get(li).equals(l)) {
                selectedLanguage = li;
                break;
            }
        }

        if (!Utils.isWithoutDonutsConfig()) {

            btnLogin = findViewById(R.id.btnLogin);
            btnSupport = findViewById(R.id.btnSupport);
            btnChangePassword = findViewById(R.id.btnChangePassword);
            tvLoginError = findViewById(R.id.tvLoginError);
            etUserName = findViewById(R.id.etUser);
            etPassword = findViewById(R.id.etPass);
            languages_spinner = findViewById(R.id.lenguages_spinner);
            llCredentials = findViewById(R.id.llCredentials);
            llHOSClients = findViewById(R.id.llHOSClients);
            lvHOSClients = findViewById(R.id.lvHOSClients);
            llBtnLoginContainer = findViewById(R.id.llBtnLoginContainer);

            tvEnvironment = findViewById(R.id.tv_env);
            tvAppVersion = findViewById(R.id.tv_app_version);

            // Display names come from getLenguageOption() and codes from getLenOption(); the two
            // lists are matched by index.
            ArrayAdapter<String> adapterLng = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());
            adapterLng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languages_spinner.setAdapter(adapterLng);
            // post defers the selection until the spinner has been laid out, and any failure there
            // is only logged.
            languages_spinner.post(() -> {
                try {
                    languages_spinner.setSelection(selectedLanguage);
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("LoginActivity.LoadingUI: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, "LoadingUI", e);
                }
            });
            tvEnvironment.setText(URLConnections.GetEnvironment());
            // The lower-cased version label is prefixed directly to the version name, with no
            // separator added here.
            tvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
        } else {

            VsllCredentials = findViewById(R.id.llCredentials);
            VsllHOSClients = findViewById(R.id.llHOSClients);
            tilUserName = findViewById(R.id.tilUsername);
            tilPassword = findViewById(R.id.tilPassword);
            actvLanguage = findViewById(R.id.actvLanguage);
            mbLogin = findViewById(R.id.mbLogin);
            lvHOSClients = findViewById(R.id.lvHOSClients);
            ArrayAdapter<String> adapterLng = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());
            actvLanguage.setAdapter(adapterLng);
            // Passing false as the filter flag sets the text without filtering, so the dropdown
            // still offers every language.
            actvLanguage.setText(LocaleManager.getLenguageOption().get(selectedLanguage), false);

            actvEnvironment = findViewById(R.id.actvEnv);
            actvAppVersion = findViewById(R.id.actvAppVersion);
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText("v " + Utils.GetVersionName());

            MaterialTextView mtvForgotMyPassword = findViewById(R.id.mtvForgotMyPassword);

            SpannableString content = new SpannableString(getString(R.string.forgot_my_password));
            // The underline spans the whole string so the text reads as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            mtvForgotMyPassword.setText(content);

            mtvForgotMyPassword.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "mtvForgotMyPassword::onClick");
                Intent passwordScreen = new Intent(this, ChangePasswordActivity.class);
                startActivity(passwordScreen);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });

            llSupport = findViewById(R.id.llSupport);
            llSupport.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "llSupport::onClick");
                if (!askPermissions(false)) {
                    // Passing false keeps the login screen on the back stack and slides to
                    // support.
                    checkSupportLoginActivity(false);
                }
            });

        }

        // If the current language is not in the option list, the loop above left selectedLanguage
        // at 0. The first option is then stored and the activity restarts; after restart the
        // languages match and no further restart happens.
        String newLang = languageOptions.get(selectedLanguage);
        if (!l.equals(newLang)) {
            LocaleManager.setNewLocale(this, newLang);
            finish();
            startActivity(getIntent());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ApolloLogger.getInstance().d(TAG, "onCreate");
        // Installs a process-wide default handler, replaced each time this activity is created,
        // that logs the crash and hands it to GlobalCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                ApolloLogger.getInstance().e(TAG, "AppTerminatingException", exception);
                GlobalCrashHandler globalCrashHandler = new GlobalCrashHandler(LoginActivity.this.getApplicationContext());
                globalCrashHandler.uncaughtException(thread, exception);
            }
        });
        try {
            // Diagnostic logging only. The Throwable catch keeps any failure here from stopping
            // creation.
            if (MySingleton.getInstance().getEld() != null)    {
                if (MySingleton.getInstance().getActiveDriver() != null) {
                    ApolloLogger.getInstance().d(TAG, "Active driver: " + (new Gson().toJson(MySingleton.getInstance().getActiveDriver())) + " AppInfo: " + (new AppInfo().toString()));
                } else {
                    ApolloLogger.getInstance().d(TAG, "No driver detected. AppInfo: " + (new AppInfo().toString()));
                }
            }
        } catch (Throwable e)  {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            e.printStackTrace();
        }
        try {
            if (Utils.isVeosphereValdelinConfig()) {
                // Check if the device is provisioned
                int isProvisioned = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
                if (isProvisioned != 1) {
                    finish();
                    System.exit(0);
                }
            }

            Utils.setViewAppTheme(LoginActivity.this, R.style.AppTheme_NotActionBar, R.style.AppThemeDayNight_NotActionBar);
            super.onCreate(savedInstanceState);

            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);

            if (!Utils.isWithoutDonutsConfig()) {
                setContentView(R.layout.activity_login);
            } else {
                setContentView(R.layout.activity_vs_login);
                // The Material layout uses a transparent status bar with dark icons.
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            SetMode();

            LoadingUI();
            LoadingEvent();
            // Restored after the UI is built. "Message" and "Password" fall back to their current
            // values when absent.
            if (savedInstanceState != null) {
                Gson gson = new Gson();
                loginResponse = gson.fromJson(savedInstanceState.getString("LoginTaskResponse"), LoginTaskResponse.class);
                hosClient = gson.fromJson(savedInstanceState.getString("HosClient"), HosClient.class);
                message = savedInstanceState.getString("Message", message);
                password = savedInstanceState.getString("Password", password);
            }

            // When permissions are still pending, LoadAfterAllPermissions is reached later from
            // the explanation dialog, onRequestPermissionsResult or onActivityResult.
            if (!askPermissions(false)) {
                LoadAfterAllPermissions();
            }
            // Look for auto-login message.
            processLoginByReceiver();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onDestroy() {
        // Every tracked dialog is dismissed so none outlives the activity window, and the flag set
        // in onCreate and onResume is cleared.
        super.onDestroy();

        MySingleton.getInstance().setFlagStartActivity(false);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (alertAppCompatDialog != null) {
            alertAppCompatDialog.dismiss();
        }
        if (versionAlertDialog != null) {
            versionAlertDialog.dismiss();
        }
        AlertDialogsUtils.HideLoadingDialog(this);

        if (alertDialogPermission != null) {
            alertDialogPermission.dismiss();
        }

        if (alertAppCompatDialogPermission != null) {
            alertAppCompatDialogPermission.dismiss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onResume() {
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            if (!Utils.isWithoutDonutsConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText("");
            }
            AlertDialogsUtils.HideLoadingDialog(this);
            super.onResume();
            SetMode();
            LoadingUI();

            if (loginResponse != null) {
                continueLogin();
            }
            Intent intentHOSService = new Intent(this, FloatingSmallViewService.class);
            stopService(intentHOSService);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
            AlertDialogsUtils.HideLoadingDialog(this);
            if (versionAlertDialog != null) {
                if (versionAlertDialog.isShowing()) {
                    versionAlertDialog.dismiss();
                }
            }

            if (loginTaskController != null) {
                loginTaskController.setListener(null);
                loginTaskController.cancel();
                loginTaskController = null;
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onPause: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onBackPressed() {
        Context mContext = getApplicationContext();
        String prefix = mContext.getPackageName();
        if (prefix != null && prefix.length() > 0) {
            String[] prefixList = prefix.split("\\.");
            if (prefixList.length > 0) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(prefixList[0] + ".edash");
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
            }
        }

        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (permissions.length == 0 || grantResults.length == 0) {
                return;
            }
            // The loop stops at the first denied permission. The first denial stores the
            // permission name as a key with value "1". A later denial of fine location shows the
            // location explanation (path 104) and takes the early return; other repeated denials
            // fall through to the denied message.
            if (requestCode == 1) {

                boolean ask = true;
                boolean neverAskAgain = false;
                String permissionDenied = "";

                // Check if permissions were not granted
                for (int result = 0; result < grantResults.length && !neverAskAgain; result++) {
                    if (grantResults[result] != PackageManager.PERMISSION_GRANTED) {
                        String permissionAlreadyValidated = Utils.GetValue(permissions[result]);
                        permissionDenied = permissions[result];
                        if (permissionAlreadyValidated == null || permissionAlreadyValidated.length() <= 0) {
                            Utils.SaveKey(permissions[result], "1");
                        } else if (permissions[result].equals("android.permission.ACCESS_FINE_LOCATION")) {
                            String str_message_information = getString(R.string.text_information_location);
                            if (Utils.isDVIRConfig()) {
                                str_message_information = getString(R.string.text_information_location_dvir);
                            }
                            // In the Material layout this explanation is held in
                            // alertAppCompatDialogPermission, so the alertDialogPermission check
                            // below does not see it.
                            ShowPermissionView(getString(R.string.text_title_information_location), str_message_information, 104, !Utils.isWithoutDonutsConfig() ? R.drawable.ic_location_on_gray : R.drawable.ic_vs_map_location);
                            ask = false;
                        }
                        neverAskAgain = true;
                    }
                }

                // Show message
                if (neverAskAgain) {
                    // Shown only when no framework permission dialog is already up, so an
                    // explanation just shown in the plain layout is not covered.
                    if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                        ShowPermissionDeniedMessage(permissionDenied);
                    }
                }
                // After the location explanation, an automatic login presses the login button,
                // whose own permission check decides whether to proceed.
                if (!ask) {
                    if (isLoginAutomatic) {
                        if (!Utils.isWithoutDonutsConfig()) {
                            btnLogin.callOnClick();
                        } else {
                            mbLogin.callOnClick();
                        }
                    }
                    return;
                }
            } else if (requestCode == 2) {
                boolean neverAskAgain = false;
                String permissionDenied = "";

                // Check if permissions were not granted
                for (int result = 0; result < grantResults.length && !neverAskAgain; result++) {
                    if (grantResults[result] != PackageManager.PERMISSION_GRANTED) {
                        permissionDenied = permissions[result];
                        neverAskAgain = true;
                    }
                }
                // Show message
                if (neverAskAgain) {
                    if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                        ShowPermissionDeniedMessage(permissionDenied);
                    }
                }
            }
            // Ask again for any permissions still missing
            if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                askPermissions(false);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    @SuppressLint("NewApi")
    public void ShowPermissionView(final String title, @NonNull final String message, final int typeOperation, int resIcon) {
        try {
            final LoginActivity activity = this;
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
            // callers on any thread can use this.
            activity.runOnUiThread(() -> {
                Dialog dialog;
                LayoutInflater inflater;
                int idView;
                if (!Utils.isWithoutDonutsConfig()) {
                    if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                        alertDialogPermission.dismiss();
                    }
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    idView = R.layout.view_alert_dialog;
                } else {
                    if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()) {
                        alertAppCompatDialogPermission.dismiss();
                    }
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    idView = R.layout.dialog_vs_permissions;
                }


                // Inflated with no parent so the dialog supplies the layout parameters.
                View view = inflater.inflate(idView, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvMessage = view.findViewById(R.id.tvMessage);
                Button btnOk = view.findViewById(R.id.btnAgree);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView ivLogoPermission = view.findViewById(R.id.ivLogoPermission);

                tvTitle.setText(title);

                tvMessage.setText(message);
                ivLogoPermission.setImageResource(resIcon);

                btnOk.setOnClickListener((v) -> {
                    ApolloLogger.getInstance().d(TAG, "btnAgree::onClick");
                    if (typeOperation == ACCESS_BACKGROUND_LOCATION_PATH) {
                        Utils.SaveKey("android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    } else if (typeOperation == 103 && PermissionController.needFullFileAccessPermission(this)) {
                        PermissionController.requestFullAccessFilePermission(this);
                    } else if (typeOperation == 101 && PermissionController.needOverlayPermission(this)) {
                        PermissionController.requestOverlayPermission(this);
                    } else if (typeOperation == 104) {
                        PermissionController.requestGeneralPermission(this);
                    } else {
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }
                    if (!Utils.isWithoutDonutsConfig()) {
                        if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                            alertDialogPermission.dismiss();
                        }
                    } else {
                        if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()) {
                            alertAppCompatDialogPermission.dismiss();
                        }
                    }
                });

                ivClose.setOnClickListener((v) -> {
                    ApolloLogger.getInstance().d(TAG, "ivClose::onClick");
                    if (typeOperation == ACCESS_BACKGROUND_LOCATION_PATH) {
                        Utils.SaveKey("android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    } else if (typeOperation == 103 && PermissionController.needFullFileAccessPermission(this)) {
                        PermissionController.requestFullAccessFilePermission(this);
                    } else if (typeOperation == 101 && PermissionController.needOverlayPermission(this)) {
                        PermissionController.requestOverlayPermission(this);
                    } else if (typeOperation == 104) {
                        PermissionController.requestGeneralPermission(this);
                    } else {
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }
                    if (!Utils.isWithoutDonutsConfig()) {
                        if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                            alertDialogPermission.dismiss();
                        }
                    } else {
                        if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()) {
                            alertAppCompatDialogPermission.dismiss();
                        }
                    }
                });

                if (!Utils.isWithoutDonutsConfig()) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                    builder.setView(view).setCancelable(false);
                    alertDialogPermission = builder.create();
                    // The slide-up animation is set only on the plain-layout dialog.
                    alertDialogPermission.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    alertDialogPermission.show();
                    dialog = alertDialogPermission;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.CustomAlertDialog);
                    builder.setView(view).setCancelable(false);
                    alertAppCompatDialogPermission = builder.create();
                    alertAppCompatDialogPermission.show();
                    dialog = alertAppCompatDialogPermission;
                }
                // Keeps the soft keyboard hidden while the explanation is shown.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.ShowEditView: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

    }

    // Shows that a required permission was denied.
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void ShowPermissionDeniedMessage(String pPermission) {
        // Builds "<name> <denied text> <settings hint> <app name> <permissions text> <name>" from
        // the cleaned permission name. An empty permission or a name that cleans to nothing shows
        // nothing.
        StringBuffer sb = new StringBuffer("");
        if (!pPermission.isEmpty()) {
            String permissionCleaned = PermissionController.getPermissionCleaned(pPermission);
            if (permissionCleaned != null && !permissionCleaned.isEmpty()) {
                String message = sb.append(permissionCleaned).append(" ")
                        .append(getString(R.string.permission_was_denied_but_is_required_to_use_this_app)).append(" ")
                        .append(getString(R.string.please_go_to_settings_apps)).append(" ")
                        .append(getString(R.string.app_name)).append(" ")
                        .append(getString(R.string.permissions_and_grant_access_to)).append(" ")
                        .append(permissionCleaned).toString();
                // On API 29 and above, a denied background location also triggers the full
                // location request before the settings message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && pPermission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    PermissionController.requestFullLocationPermission(this);
                }
                if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                    // The OK button sends the user to this app's system settings page to grant the
                    // permission by hand.
                    builder.setTitle(getString(R.string.alert)).setCancelable(false).setMessage(message).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        PermissionController.GotoAppSettings(this);
                    });
                    alertDialogPermission = builder.create();
                    alertDialogPermission.show();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                if (PermissionController.needOverlayPermission(this)) {
                    ShowPermissionView(getString(R.string.text_title_information_location), getString(R.string.text_overlay_permission), 101, !Utils.isWithoutDonutsConfig() ? R.drawable.baseline_swipe_white : R.drawable.ic_vs_touch_screen);
                    return;
                }
                break;
            case 103:
                if (PermissionController.needFullFileAccessPermission(LoginActivity.this)) {
                    ShowPermissionView(getString(R.string.text_title_information_location), getString(R.string.text_full_file_access_permission), 103, !Utils.isWithoutDonutsConfig() ? R.drawable.baseline_save_as_white : R.drawable.ic_vs_floppy_disk);
                    return;
                }
                break;
            case 104:
                break;
            default:
                return;
        }
        askPermissions(false);
    }

    /**
     * Acts only on an ACTION_LOGIN_DRIVER intent with extras. It fills the credential fields and
     * then presses the login button, so the request goes through all the normal checks in
     * loginProcedure.
     */
    private void processLoginByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null && "ACTION_LOGIN_DRIVER".equals(intent.getAction())) {
                isLoginAutomatic = true;
                Bundle b = intent.getExtras();

                String driverName = b.getString("user", "");
                String driverPass = b.getString("password", "");
                // The language defaults to "en" when the extra is missing; an unsupported language
                // leaves the current one in place.
                String lang = b.getString("language", "en");

                (Utils.isWithoutDonutsConfig() ? tilUserName.getEditText() : etUserName).setText(driverName);
                (Utils.isWithoutDonutsConfig() ? tilPassword.getEditText() : etPassword).setText(driverPass);

                // Set language
                if (!LocaleManager.getLanguage().equals(lang) && LocaleManager.getLenOption().contains(lang)) {
                    ArrayList<String> languageOptions = LocaleManager.getLenOption();

                    for (int li = 0; li < languageOptions.size(); li++) {
                        if (languageOptions.get(li).equals(lang)) {
                            selectedLanguage = li;
                            break;
                        }
                    }
                    if (!Utils.isWithoutDonutsConfig()) {
                        languages_spinner.setSelection(selectedLanguage);
                    }
                    LocaleManager.setNewLocale(LoginActivity.this, lang);
                    // Restart activity
                    finish();
                    startActivity(intent);
                    return;
                }
                if (!Utils.isWithoutDonutsConfig()) {
                    btnLogin.callOnClick();
                } else {
                    mbLogin.callOnClick();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.processLoginByReceiver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onLogin(LoginTaskResponse response) {
        loginResponse = response;
        // The task has delivered its result, so the reference is dropped and a later launch has
        // nothing to cancel.
        loginTaskController = null;
        try {
            switch (response.getAction()) {
                case LOGIN_REQUEST:
                    continueLogin();
                    break;
                case CONFIG_ELD_REQUEST:
                    AlertDialogsUtils.HideLoadingDialog(this);

                    if (loginResponse.getSuccessful()) {
                        if (isLoginAutomatic) {
                            if (!Utils.isWithoutDonutsConfig()) {
                                btnLogin.callOnClick();
                            } else {
                                mbLogin.callOnClick();
                            }
                        } else {
                            if (!Utils.isWithoutDonutsConfig()) {
                                ApolloLogger.getInstance().d(TAG, "ELD configured");
                                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

                                alertDialogBuilder
                                        .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_configured : R.string.eld_configured))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int i) {
                                                LoadAfterAllPermissions();
                                            }
                                        });
                                alertDialog = showAlertDialog(alertDialogBuilder, alertDialog);
                            } else {

                                ApolloLogger.getInstance().d(TAG, "ELD configured 2");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

                                alertDialogBuilder
                                        .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_configured : R.string.eld_configured))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int i) {
                                                LoadAfterAllPermissions();
                                            }
                                        });
                                showAppCompatAlertDialog(alertDialogBuilder, alertAppCompatDialog);
                            }
                        }
                    } else {
                        HosLinkReceiver.notifyResponseInLoginProcess(this, 0, loginResponse.getMessage());
                        if (BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                            showConfigureELDDialog();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onLoginContinue(LoginTaskResponse response) {
        AlertDialogsUtils.HideLoadingDialog(this);
        loginResponse = response;
        if (loginResponse.getSuccessful()) {
            if (loginResponse.getDriver() != null) {
                MySingleton.getInstance().setLoggedIn(true);
                Utils.toUpdateAssets(true);
                String jsonDriverConfig = Utils.GetValue("DriverConfigKey");
                // Only for builds allowed to use Canada and a stored DriverConfigKey JSON;
                // otherwise the logs are recalculated directly.
                if (Utils.isAllowToUseCanada() && jsonDriverConfig != null && jsonDriverConfig.length() > 0) {
                    Gson gson = new Gson();
                    DriverConfig driverConfig = gson.fromJson(jsonDriverConfig, DriverConfig.class);
                    if (driverConfig != null) {
                        // A rule-set change opens ConfirmChangeCycle, which handles any
                        // jurisdiction change itself and calls runDynamicAlgorithm from either
                        // button.
                        if (driverConfig.changeRuleSet()) {
                            ConfirmChangeCycle(driverConfig, loginResponse.getDriver());
                        } else {
                            if (driverConfig.changeJurisdiction()) {
                                EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                            }
                            runDynamicAlgorithm(loginResponse.getDriver());
                        }
                    } else {
                        runDynamicAlgorithm(loginResponse.getDriver());
                    }

                } else {
                    runDynamicAlgorithm(loginResponse.getDriver());
                }

                Document driverDocument = DocumentBL.GetLastDocument();
                // Documents are requested only past the last stored document's server timestamp;
                // with no stored document the timestamp is 0.
                long driverTransactionId = driverDocument != null ? driverDocument.getServerTimestamp() : 0;
                DocumentUpdateRequest documentUpdateRequest = new DocumentUpdateRequest();
                documentUpdateRequest.setHOSDriverId(loginResponse.getDriver().getHosDriverId());
                documentUpdateRequest.setLastServerTimestampUpdate(driverTransactionId);
                DocumentBL.DownloadDocumentToTransfer(documentUpdateRequest);

                // Fuel receipts are always requested from timestamp 0 at login, with no
                // stored-timestamp lookup.
                long lastFuelReceiptTimestampUpdate = 0;
                FuelReceiptUpdateRequest fuelReceiptUpdateRequest = new FuelReceiptUpdateRequest();
                fuelReceiptUpdateRequest.setHOSDriverId(loginResponse.getDriver().getHosDriverId());
                fuelReceiptUpdateRequest.setLastServerTimestampUpdate(lastFuelReceiptTimestampUpdate);
                FuelReceiptBL.AddFuelReceiptToTransfer(fuelReceiptUpdateRequest);
            }
            // Success is reported to HosLinkReceiver with code 1, even when the response carried
            // no driver.
            HosLinkReceiver.notifyResponseInLoginProcess(this, 1, getString(R.string.login_success));
        } else {
            MySingleton.getInstance().setLoggedIn(false);
            Utils.toUpdateAssets(false);
            final Animation swipeRightOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right2);
            final Animation swipeLeftIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left2);
            if (!Utils.isWithoutDonutsConfig()) {
                llHOSClients.setVisibility(View.GONE);
                llHOSClients.startAnimation(swipeRightOut);
                llCredentials.setVisibility(View.VISIBLE);
                llCredentials.startAnimation(swipeLeftIn);
            } else {
                VsllHOSClients.setVisibility(View.GONE);
                VsllHOSClients.startAnimation(swipeRightOut);
                VsllCredentials.setVisibility(View.VISIBLE);
                VsllCredentials.startAnimation(swipeLeftIn);
            }
            if (loginResponse.getDriver() != null) {
                DriverBL.Logout(loginResponse.getDriver().getHosDriverId());
                WebServiceControl.Logout(loginResponse.getDriver().getHosDriverId(), MySingleton.getInstance().getMobileId());
            }

            // For the required-update code, three configurations show a plain alert. All others
            // get the version-control dialog, stored so onPause can dismiss it.
            if (loginResponse.getCode() == Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode()) {
                if (Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig()) {
                    Utils.ShowDialog(this, getString(R.string.alert), loginResponse.getMessage());
                } else {
                    versionAlertDialog = showAlertDialog(Utils.buildVersionControlDialog(loginResponse.getMessage(), this, getString(R.string.cancel), true), versionAlertDialog);
                }
            }
            if (!Utils.isWithoutDonutsConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText(loginResponse.getMessage());
                ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
                llBtnLoginContainer.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }
            HosLinkReceiver.notifyResponseInLoginProcess(this, 0, loginResponse.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void loginProcedure() {
        if (!Utils.isWithoutDonutsConfig()) {
            tvLoginError.setText("");
            if (Utils.GetLastSpeed() > Core.VELOCITY_IN_MOTION) {
                Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                return;
            }
            // Passing true stops askPermissions from pressing the login button itself, which would
            // call this method again.
            if (askPermissions(true)) {
                return;
            }

            // Only the device-configuration state is checked here; a true result means the
            // configuration dialog is now showing.
            if(handlePermissionsAndConfig()) return ;

            if (validateFields()) {
                tvLoginError.setText(R.string.fill_all_fields);
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.fill_all_fields));
                return;
            }

            if (!Utils.IsOnline()) {
                tvLoginError.setText(HosLinkUpdateReceiver.ValidateMessage());
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, HosLinkUpdateReceiver.ValidateMessage());
                return;
            }

            // Login is refused when more than one driver is already stored on the device.
            if (DriverBL.GetDrivers().size() > 1) {
                tvLoginError.setText(R.string.two_drivers);
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.two_drivers));
                return;
            }

            String mobileId = MySingleton.getInstance().getMobileId();
            if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {
                tvLoginError.setText(getString(R.string.invalid_eld));
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.invalid_eld));
                return;
            }
            username = etUserName.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            // This configuration clears the stored server URL and device, so launchLoginTask takes
            // the server-config path first when SHOULD_CONNECT_TO_BACKBONE is set.
            if (Utils.isRandEldConfig()) {
                Utils.RemoveValue("URL_HOS");
                MySingleton.getInstance().setEld(null);
            }

        } else {
            Utils.hideKeyboard(this);

            if (Utils.GetLastSpeed() > Core.VELOCITY_IN_MOTION) {
                Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                return;
            }

            if (askPermissions(true)) {
                return;
            }

            if(handlePermissionsAndConfig()) return ;

            if (validateFields()) {
                displayValidationError();
                return;
            }

            if (!Utils.IsOnline()) {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            if (DriverBL.GetDrivers().size() > 1) {
                Toast.makeText(this, getString(R.string.two_drivers), Toast.LENGTH_SHORT).show();
                return;
            }


            String mobileId = MySingleton.getInstance().getMobileId();
            if (mobileId == null || mobileId.length() == 0 || mobileId.equals("not available") || mobileId.equals("unknown")) {
                Toast.makeText(this, getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                return;
            }

            username = tilUserName.getEditText().getText().toString().trim();
            password = tilPassword.getEditText().getText().toString().trim();

        }

        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
    }

    /**
     * Any earlier task is cancelled and credentials are read afresh from the fields. With no
     * stored URL_HOS and SHOULD_CONNECT_TO_BACKBONE set, a CONFIG_SERVER request runs instead, and
     * its success callback then launches LOGIN_REQUEST whatever loginTaskType was passed here.
     * Otherwise the requested action runs and reports to onLogin.
     */
    private void launchLoginTask(int loginTaskType, @NonNull String loadingMessage) {
        AlertDialogsUtils.HideLoadingDialog(this);
        if (loginTaskController != null) {
            loginTaskController.cancel();
        }
        loginTaskController = new LoginTaskController();
        String url_motive_access = Utils.GetValue("URL_HOS");
        boolean hasServerUrl = url_motive_access != null && !url_motive_access.isEmpty();
        EditText userNameEditor = Utils.isWithoutDonutsConfig() ? tilUserName.getEditText() : etUserName;
        String userName = userNameEditor.getText().toString().trim();
        EditText userPassEditor = Utils.isWithoutDonutsConfig() ? tilPassword.getEditText() : etPassword;
        String userPassword = userPassEditor.getText().toString().trim();
        if (!hasServerUrl && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
            AlertDialogsUtils.ShowLoadingDialog(this, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld), false);
            loginTaskController.setDelegateGetServerConfig(this);
            // The server-config result goes only to the delegate, not to onLogin, because
            // setListener is not called on this path.
            loginTaskController.execute(new LoginRequest(CONFIG_SERVER, userName, userPassword));
        } else {
            AlertDialogsUtils.ShowLoadingDialog(this, loadingMessage, false);
            loginTaskController.setListener(this);
            loginTaskController.execute(new LoginRequest(loginTaskType, userName, userPassword));
        }
    }

    /**
     * Returns true, after showing the configuration dialog, when the device is not configured and
     * the build connects to the backbone; otherwise false.
     */
    private boolean handlePermissionsAndConfig() {
        if (!EldBL.isELDConfigured() && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
            showConfigureELDDialog();
            return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private boolean askPermissions(boolean isLogin) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permission = PermissionController.getPermissions();
            String permissionAlreadyValidated = Utils.GetValue("android.permission.ACCESS_BACKGROUND_LOCATION");
            if (permissionAlreadyValidated.equals("") && PermissionController.needPermission(this, permission)) {
                String str_message_information = getString(R.string.text_information_location);
                if (Utils.isDVIRConfig()) {
                    str_message_information = getString(R.string.text_information_location_dvir);
                }
                ShowPermissionView(getString(R.string.text_title_information_location), str_message_information, ACCESS_BACKGROUND_LOCATION_PATH, !Utils.isWithoutDonutsConfig() ? R.drawable.ic_location_on_gray : R.drawable.ic_vs_map_location);
                return true;
            } else {
                result = PermissionController.askPermissions(this);
                if (!result && isLoginAutomatic && !isLogin) {
                    if (!Utils.isWithoutDonutsConfig()) {
                        btnLogin.callOnClick();
                    } else {
                        mbLogin.callOnClick();
                    }
                }
            }
            // On API 33 and above, a missing exact-alarm grant opens its settings screen and
            // reports a pending step. The automatic login press above has already happened by this
            // point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    startActivity(intent);
                    result = true;
                }
            }
        } else {
            result = PermissionController.askPermissions(this);
            if (!result && isLoginAutomatic && !isLogin) {
                if (!Utils.isWithoutDonutsConfig()) {
                    btnLogin.callOnClick();
                } else {
                    mbLogin.callOnClick();
                }
            }
        }
        return result;
    }

    /**
     * Starts the background service for the configuration, then routes on the intent's origin.
     * From "bootReceiver" with an active driver, it goes straight to the dashboard. "transfer" and
     * "principal" with a server message show the account-locked alert once. Otherwise it routes by
     * the HOSDriverId extra and the number of stored drivers.
     */
    private void LoadAfterAllPermissions() {
        try {

            if (!Utils.isDVIRConfig()) {
                if (EldBL.isELDConfigured()) {
                    // Periodic events start only for a configured device; the DVIR configuration
                    // starts the report service instead.
                    Utils.StartAlarmService();// Start periodic events.
                }
            } else {
                Utils.StartReportService();// Start Report service
            }
            if ("bootReceiver".equals(getIntent().getStringExtra("origin")) && MySingleton.getInstance().getActiveDriver() != null) {
                if (MySingleton.getInstance().getVehicleProfile() != null) {
                    Intent intent;
                    if (Utils.isDVIRConfig()) {
                        if (!Utils.isWithoutDonutsConfig()) {
                            intent = new Intent(LoginActivity.this, DashboardDVIRActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, VsDVIRReportsActivity.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    } else if (Utils.isBluetoothConfig()) {
                        if (!Utils.isWithoutDonutsConfig()) {
                            intent = new Intent(LoginActivity.this, DeviceListActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, VsDevicesListActivity.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        intent.putExtra("origin", "principal");
                    } else {
                        if (!Utils.isWithoutDonutsConfig()) {
                            intent = new Intent(LoginActivity.this, DiagnosticDashboardActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, VsDiagnosticActivity.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        intent.putExtra("origin", "principal");
                    }
                    // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, so nothing
                    // from the login flow stays behind it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    DriverBL.VerifyDriverStatus();
                    startActivity(intent);
                    finish();
                } else {
                    goToNextActivity();
                }
            } else if ("transfer".equals(getIntent().getStringExtra("origin"))) {
                // The origin is cleared first so a later resume or permission pass does not show
                // the same alert again.
                getIntent().putExtra("origin", "");
                Utils.ShowSystemAlert(getString(R.string.account_locked), getString(R.string.driver_logged_different_device), 60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null, null);
                ApolloLogger.getInstance().d(TAG, "Account locked. This driver logged in from a different device");
            } else if ("principal".equals(getIntent().getStringExtra("origin")) && getIntent().getStringExtra("MessageFromServer") != null) {
                String message = getIntent().getStringExtra("MessageFromServer");
                getIntent().putExtra("origin", "");
                getIntent().putExtra("MessageFromServer", "");
                Utils.ShowSystemAlert(getString(R.string.account_locked), message, 60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null, null);
                ApolloLogger.getInstance().d(TAG, "Account locked. BUNDLE_MESSAGE_FROM_SERVER");
            } else {

                // Load drivers
                int numDrivers = DriverBL.GetDrivers().size();
                Intent intentOrigin = getIntent();
                int hosDriverId = intentOrigin.getIntExtra("HOSDriverId", 0);


                // A positive driver id means the intent names a driver. If that driver is not
                // stored, the result depends on the count: none prefills the username, one opens
                // the co-driver screen, and more than one shows the two-drivers alert.
                if (hosDriverId > 0) {
                    Driver driver = DriverBL.GetDriver(hosDriverId);
                    if (driver == null) {
                        // Go to add co driver
                        String userName = intentOrigin.getStringExtra("HOSUserName");
                        if (numDrivers == 0) {
                            (Utils.isWithoutDonutsConfig() ? tilUserName.getEditText() : etUserName).setText(userName);
                        } else if (numDrivers > 1) {
                            Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.two_drivers));
                        } else {
                            Intent coDriverActivity = new Intent(LoginActivity.this, CoDriverActivity.class);
                            coDriverActivity.putExtra("HOSUserName", userName);

                            startActivity(coDriverActivity);
                            finish();
                        }
                    } else {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        // A stored driver that is not the active one is made active, by id where
                        // several drivers are allowed and by a plain toggle otherwise.
                        if (activeDriver != null && activeDriver.getHosDriverId() != driver.getHosDriverId()) {
                            if (Utils.isFlavorAllowToUseNDrivers()) {
                                DriverBL.ToggleDriverNew(driver);
                            } else {
                                DriverBL.ToggleDriver();
                            }
                        }
                        if (MySingleton.getInstance().getVehicleProfile() != null) {
                            Intent intent;
                            if (!Utils.isDVIRConfig()) {
                                if (!Utils.isWithoutDonutsConfig()) {
                                    intent = new Intent(LoginActivity.this, PrincipalActivity.class);
                                } else {
                                    MenuItem item = VsMainActivity.diagnosticMenuItem;
                                    intent = new Intent(LoginActivity.this, VsMainActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            } else {
                                if (!Utils.isWithoutDonutsConfig()) {
                                    intent = new Intent(LoginActivity.this, DashboardDVIRActivity.class);
                                } else {
                                    intent = new Intent(LoginActivity.this, VsDVIRReportsActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            }
                            // All incoming extras are forwarded so the next screen sees the same
                            // origin and driver data.
                            if (intentOrigin.getExtras() != null) {
                                intent.putExtras(intentOrigin.getExtras());
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            goToNextActivity();
                        }
                    }
                } else {
                    // Without a driver id and with no stored driver, the screen stays for a manual
                    // login, first prompting for device configuration if needed. With any stored
                    // driver, it routes straight to the main screen.
                    if (numDrivers == 0) {
                        // Go to add main driver
                        if (!EldBL.isELDConfigured() && BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                            showConfigureELDDialog();
                        }
                        return;
                    } else if (numDrivers > 0) {

                        if (MySingleton.getInstance().getVehicleProfile() != null) {

                            Intent intent;
                            if (!Utils.isDVIRConfig()) {
                                if (!Utils.isWithoutDonutsConfig()) {
                                    intent = new Intent(LoginActivity.this, PrincipalActivity.class);
                                } else {

                                    MenuItem item = VsMainActivity.diagnosticMenuItem;
                                    intent = new Intent(LoginActivity.this, VsMainActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            } else {
                                if (!Utils.isWithoutDonutsConfig()) {
                                    intent = new Intent(LoginActivity.this, DashboardDVIRActivity.class);
                                } else {
                                    intent = new Intent(LoginActivity.this, VsDVIRReportsActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            }
                            if (intentOrigin.getExtras() != null) {
                                intent.putExtras(intentOrigin.getExtras());
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            goToNextActivity();
                        }

                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onGetServerConfigSuccess(LoginServerConfigResponse serverConfigResponse) {
        try {
            runOnUiThread(() -> {

                ApolloLogger.getInstance().d(TAG, "Successful server config");
                AlertDialogsUtils.HideLoadingDialog(this);
                if (serverConfigResponse == null) {
                    if (Utils.isWithoutDonutsConfig())
                        Toast.makeText(this, getString(R.string.text_error_config_server), Toast.LENGTH_SHORT).show();
                    else
                        tvLoginError.setText(getString(R.string.text_error_config_server));
                    return;
                }
                if (serverConfigResponse.getCode() != 1) {
                    if (Utils.isWithoutDonutsConfig())
                        Toast.makeText(this, serverConfigResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    else
                        tvLoginError.setText(serverConfigResponse.getMessage());
                    return;
                }
                if (serverConfigResponse.getCode() == 1) {
                    // The stored URL_HOS makes later launchLoginTask calls skip the server-config
                    // step.
                    Utils.SaveKey("SERVER_CONFIG_DATA", new Gson().toJson(serverConfigResponse));
                    if (serverConfigResponse.getData() != null) {
                        if (serverConfigResponse.getData().getHOSAppURL() != null) {
                            Utils.SaveKey("URL_HOS", serverConfigResponse.getData().getHOSAppURL());
                            if (!Utils.isWithoutDonutsConfig())
                                tvEnvironment.setText(URLConnections.GetEnvironment());
                            else
                                actvEnvironment.setText(URLConnections.GetEnvironment());
                        }
                    }
                    if (EldBL.isELDConfigured() || !BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                    } else {
                        showConfigureELDDialog();
                    }
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onGetServerConfigSuccess:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    @Override
    public void onGetServerConfigFailure(Throwable serverConfigError) {
        try {
            runOnUiThread(() -> {
                AlertDialogsUtils.HideLoadingDialog(this);
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity.onGetServerConfigFailure:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    @Override
    public void OnLocationSelected(GeoLocation pGeo) {
        CloseGeolocationDialog();
        if (pGeo != null && etLocation != null) {
            etLocation.setText(pGeo.GetDescription());
        }
    }

    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    /**
     * Hides the loading dialog shown by the location search button, whether a location was picked
     * or the search was cancelled.
     */
    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CloseGeolocationDialog: ", ex.getMessage());
        }
    }

    /**
     * Asks the driver to accept or reject a pending rule-set or jurisdiction change, showing the
     * new driving, on-duty and cycle hours. Reject records the rejection and still applies the
     * jurisdiction change. Accept checks the location and the cycle change first. Both buttons,
     * and any exception while building the dialog, end in runDynamicAlgorithm so login can finish.
     */
    private void ConfirmChangeCycle(final DriverConfig currentDriverConfig, final Driver activeDriver) {

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.custom_cycle_change, null, false);

            LinearLayout llCycleChange = view.findViewById(R.id.llCycleChange);
            TextView tvCycleChange = view.findViewById(R.id.tvCycleChange);
            LinearLayout llJurisdictionChange = view.findViewById(R.id.llJurisdictionChange);
            LinearLayout llLocationTitle = view.findViewById(R.id.llLocationTitle);
            LinearLayout llLocation1 = view.findViewById(R.id.llLocation);
            LinearLayout llCycleDonat1 = view.findViewById(R.id.llCycleDonat);
            etLocation = view.findViewById(R.id.etLocation);
            ImageView etGoLocation = view.findViewById(R.id.ivSearchLocation);
            Button btnBack = view.findViewById(R.id.btnBack);
            btnBack.setText(getString(R.string.reject));
            Button btnSave = view.findViewById(R.id.btnSave);
            btnSave.setText(getString(R.string.accept));

            TextView tvJurisdictionChange = view.findViewById(R.id.tvJurisdictionChange);
            TextView tvDriving = view.findViewById(R.id.tvDriving);
            TextView tvOn = view.findViewById(R.id.tvOn);
            TextView tvCycle = view.findViewById(R.id.tvCycle);

            TextView tvError = view.findViewById(R.id.tvError);
            tvError.setText("");

            int ruleSet = currentDriverConfig.getNewRuleSet();
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, currentDriverConfig.getNewJurisdiction(), false);
            // The on-duty figure also depends on whether the driver has short haul enabled.
            int onDuty = EventManagerUtil.getOnDutyShiftHoursAmount(currentDriverConfig.getNewRuleSet(), currentDriverConfig.getNewJurisdiction(), false, activeDriver.getShortHaulEnabled() == 1);
            int cycle = EventManagerUtil.getOnDutyCycleHoursAmount(currentDriverConfig.getNewRuleSet(), currentDriverConfig.getNewJurisdiction());

            // Each amount is shown with an H suffix; a driving amount of 13 displays as "13H".
            tvDriving.setText(String.format("%sH", String.valueOf(driving)));
            tvOn.setText(String.format("%sH", String.valueOf(onDuty)));
            tvCycle.setText(String.format("%sH", String.valueOf(cycle)));

            if (currentDriverConfig.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, RuleSetBL.getRuleSetName(currentDriverConfig.getNewRuleSet()).getRulesetName()));
                // For an oilfield Canada rule set, llCycleDonat is hidden.
                if (Utils.isOilfieldCanada(currentDriverConfig.getNewRuleSet())) {
                    llCycleDonat1.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }
            if (currentDriverConfig.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, Core.JurisdictionCoordinates.getJurisdictionByCode(currentDriverConfig.getNewJurisdiction()).getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // A location has to be typed or picked only when no current geolocation is stored.
            boolean shouldShowLocation = Utils.getGeoLocation().length() == 0;

            if (shouldShowLocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
            }

            llLocation1.setVisibility(shouldShowLocation ? View.VISIBLE : View.GONE);

            if (shouldShowLocation) {
                int countryUSA = Core.CountryCode.USA.getValue();
                // The USA default is replaced by the country of the driver's rule set. Free typing
                // is allowed only when no stored geolocations exist for that country; otherwise
                // the search button must be used.
                countryUSA = Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue();
                int count = GeoLocationBL.CountGeoLocationsByCountryCode(countryUSA);
                etLocation.setEnabled(count == 0);
                etGoLocation.setVisibility(View.VISIBLE);
            }

            etLocation.clearFocus();

            etGoLocation.setOnClickListener((v) -> {
                ApolloLogger.getInstance().d(TAG, "ivSearchLocation::onClick");
                etLocation.setError(null);
                etLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_loading_geolocations), false);

                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, this, this);
            });

            android.app.AlertDialog alertDialog1 = new android.app.AlertDialog.Builder(this)
                    .setView(view)
                    .setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set))
                    .setCancelable(false)
                    .create();

            btnBack.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "btnBack::onClick");
                // Rule set / jurisdiction change rejected
                EventBL.RejectChangeCycle(activeDriver, currentDriverConfig, true);
                if (currentDriverConfig.changeJurisdiction()) {
                    EventBL.CreateChangeJurisdiction(currentDriverConfig, Utils.getGeoLocation());
                }
                if (alertDialog1 != null && alertDialog1.isShowing()) {
                    alertDialog1.dismiss();
                }
                runDynamicAlgorithm(activeDriver);

            });

            btnSave.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "btnSave::onClick");
                // The trimmed text must be at least 5 characters and the raw text at most 60. For
                // example, "  ab  " trims to 2 and is rejected.
                if (shouldShowLocation && (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60)) {
                    etLocation.setError(getString(R.string.field_between, 5, 60));
                } else {
                    // Rule set / jurisdiction change accepted
                    String geolocation = shouldShowLocation ? etLocation.getText().toString().trim() : "";
                    if (currentDriverConfig.changeCycle()) {
                        // Validate the cycle change
                        Event eventSelected = EventBL.GetLastActiveDutyStatusWithDriver(activeDriver.getHosDriverId());

                        // A failed cycle-change check shows the error and disables Save for the
                        // rest of this dialog, leaving Reject as the only way on.
                        if (!EventBL.ValidateChangeCycle(activeDriver, currentDriverConfig, true, eventSelected, geolocation)) {
                            tvError.setText(getString(R.string.text_change_cycle_error));
                            btnSave.setEnabled(false);
                            return;
                        }
                    }

                    if (currentDriverConfig.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(currentDriverConfig, geolocation);
                    }

                    if (alertDialog1 != null && alertDialog1.isShowing()) {
                        alertDialog1.dismiss();
                    }

                    runDynamicAlgorithm(activeDriver);
                }

            });

            alertDialog1.show();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            runDynamicAlgorithm(activeDriver);
        }

    }

    /**
     * Shows the updating-logs spinner and computes the current and new cycle start timestamps. It
     * queues a DELETE_VIOLATIONS transfer whose data is {"timestamp": newCycleTimestamp}, then
     * runs the adjuster from the current timestamp. The adjuster reports to onAdjustedTask, which
     * hides the spinner and moves on.
     */
    public void runDynamicAlgorithm(final Driver activeDriver) {
        try {
            AlertDialogsUtils.ShowLoadingDialog(LoginActivity.this, LoginActivity.this.getString(R.string.updating_logs), false);

            long currentTimestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet());
            long newCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(activeDriver, currentTimestamp);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", newCycleTimestamp);
            Transfer transfer = new Transfer();
            transfer.setData(jsonObject.toString());
            transfer.setHosDriverId(activeDriver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);

            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(activeDriver, currentTimestamp));

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null && (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()))) {
            EventBL.EnabledShortHaulInDriver(driver, true);
        }
        goToNextActivity();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean isDvir = Utils.isDVIRConfig();


        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.SupportMenu) {
                    if (!isDvir) {
                        item.setVisible(true);

                    } else {
                        item.setVisible(false);

                    }
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() == R.id.SupportMenu && !askPermissions(false)) {
                checkSupportLoginActivity(true);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginActivity. : ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return true;
    }

}
