/*
 * Lists the dates the active driver still has to certify and lets the driver select them, with the
 * floating button checking or unchecking all of them at once. On agreement, one certification
 * event is built and stored per selected date, then queued for transfer, and the list is reloaded.
 * When the screen was opened from logout and no dates remain, the driver's logout state is
 * checked. If transfers are still pending, a runnable on the shared handler polls them every 5
 * seconds before LogoutTaskController runs. The controller reports back through the listener
 * callbacks, which close the dialogs and leave the screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import apollo.hos.adapters.CertifyRecordListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dataAccess.MySQLClass;

import interfaces.IDelegateLogoutTaskController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import services.ApolloLogger;

import tasks.LogoutTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class CertifyRecordListActivity extends MyActivity implements IDelegateLogoutTaskController {

    private static final String TAG = "CertifyRecordListActivity";
    private ListView lvRecords = null;
    /**
     * Reset to an empty list by LoadData and passed to EventBL.buildCertificationsEvents for each
     * selected date.
     */
    private List<Event> events = null;
    /**
     * Dates from EventBL.getDatesForCertifying; their count decides whether the list is shown and,
     * after certifying, whether the logout path continues.
     */
    private List<Long> dates = null;
    private CertifyRecordListAdapter adapter;
    /**
     * Runs the transfer polling runnable on the thread that created the activity; onPause removes
     * its pending callbacks.
     */
    private final Handler handler = new Handler();

    private LogoutTaskController logoutTaskController;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    /**
     * Last state applied by the floating button; it is recomputed from the adapter on each click,
     * not trusted as is.
     */
    private boolean allChecked = false;

    private Driver activeDriver;

    private Button btnCancel;
    private Button btnVerify;
    private TextView emptyTextView;
    /**
     * True only when the launching intent carries the extra "origin" with the value "logout".
     */
    private boolean isLogoutOrigin;

    /**
     * Total number of pending transfers seen at the first poll; the progress dialog uses it as the
     * full amount.
     */
    int initialTasks = 0;
    /**
     * Pending count at the last time polling was extended, used to tell whether transfers are
     * still draining.
     */
    private int lastTasks;
    /**
     * Counts polls that found pending transfers; it is set to 0 before each new polling run
     * starts.
     */
    private int logoutTries ;

    /**
     * Built by getRunnable when polling starts and null before that, so dialogs shown earlier
     * receive a null runnable.
     */
    private Runnable runnable;

    /**
     * Pending transfer count from the latest poll, also shown by the progress dialog opened before
     * polling starts.
     */
    private int transferAmount = 0;

    /**
     * Shows the logging-out dialog with nothing left to transfer, then runs a fresh
     * LogoutTaskController with this activity as listener. The outcome arrives later through
     * onLogout, onLogoutFailure or onLogoutFailureByTransfers, and any exception here is only
     * logged.
     */
    private void executeLogout(){
        try {
            ApolloLogger.getInstance().i(TAG, "Logout triggered from " + TAG);
            AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.logging_out), false,
                    initialTasks, 0, handler,  runnable);

            logoutTaskController = new LogoutTaskController();
            logoutTaskController.setListener(this);
            logoutTaskController.execute(1);
        } catch (Exception e) {
            ApolloLogger.getInstance().i("CertifyRecordList", "executeLogout exception");
        }
    }

    /**
     * Each run counts the driver's pending transfers and refreshes the progress dialog. While any
     * remain, it reposts itself after 5 seconds, and once none remain it starts the logout. Poll
     * counts and baselines live in the activity fields, so a run depends on the values left by the
     * previous one.
     */
    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                // Stops polling once the logout-cancelled flag is set; onResume clears that flag.
                if (MySingleton.getInstance().isLogoutCancelled()) {
                    return;
                }

                ApolloLogger.getInstance().i(TAG, "Starting logout runnable for " + TAG);

                transferAmount = TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size();
                ApolloLogger.getInstance().e(TAG, "Transfers amount: " + transferAmount);

                // The first poll of a run fixes both the dialog total and the progress baseline at
                // the current count.
                if(logoutTries == 0) {
                    initialTasks = lastTasks = transferAmount;
                }

                // Refreshes the dialog with the total against the remaining count, so the bar
                // advances as transfers finish.
                AlertDialogsUtils.ShowProgressLoadingDialog(CertifyRecordListActivity.this, getString(R.string.logging_out),
                        false, initialTasks, transferAmount, handler, runnable);

                ApolloLogger.getInstance().i(TAG, "Pending transfers: " + transferAmount);

                if (transferAmount > 0) {

                    logoutTries++;
                    ApolloLogger.getInstance().i(TAG, "Transfers pending. Attempt: " + logoutTries);
                    // Polling gives up after 10 attempts about 5 s apart. If the count has dropped
                    // since the last check, logoutTries falls back to 5, which allows five more
                    // polls. For example, with initialTasks 8 and 3 left at attempt 10, polling
                    // continues. With 8 or more left, the driver gets the "cannot logout" toast.
                    if(logoutTries >= 10) {
                        if((transferAmount > 0) && (transferAmount < lastTasks)) {
                            // Transfers are still progressing, so allow more attempts
                            lastTasks = transferAmount;
                            logoutTries = 5;
                        } else {
                            ApolloLogger.getInstance().w(TAG, "Max attempts reached. Cannot logout.");
                            AlertDialogsUtils.HideProgressLoadingDialog(CertifyRecordListActivity.this);

                            ApolloLogger.getInstance().d(TAG, "Loading dialog dismissed");
                            Toast.makeText(CertifyRecordListActivity.this,  getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();

                            ApolloLogger.getInstance().d(TAG, "Displayed 'cannot logout' toast message 1");
                            // In testing builds only, the current time is saved under
                            // "LAST_S3_SAVED" and the local logs are uploaded before giving up.
                            if(BuildConfig.IS_TESTING_BUILD) {
                                try {
                                    long lastUpdate = new Date().getTime();
                                    Utils.SaveKey("LAST_S3_SAVED", lastUpdate+"");

                                    ApolloLogger.getInstance().d(TAG, "Triggered Upload Logs. Last update time: " + lastUpdate);
                                    MySQLClass.getInstance(CertifyRecordListActivity.this).uploadLogsToS3();
                                } catch (IOException e) {
                                    ApolloLogger.getInstance().e(TAG, "Error uploading logs to S3", e);
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                    }

                    ApolloLogger.getInstance().i(TAG, "Scheduling next attempt in 5 seconds");
                    // Reposts this same instance, which is the one stored in runnable, so onPause
                    // can remove it.
                    handler.postDelayed(this, 5000L);
                } else {
                    ApolloLogger.getInstance().i(TAG, "No pending transfers. Proceeding with logout.");
                    // Resets the dialog to zero remaining before handing over to executeLogout.
                    AlertDialogsUtils.ShowProgressLoadingDialog(CertifyRecordListActivity.this, getString(R.string.logging_out),
                            false, initialTasks, 0, handler, runnable);

                    ApolloLogger.getInstance().d(TAG, "Loading dialog dismissed");
                    executeLogout();
                    ApolloLogger.getInstance().i(TAG, "Executed logout");
                }
            }
        };
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.certify_records);
    }

    /**
     * Without an active driver, the activity goes to login with a cleared task stack and finishes
     * without building its layout. Otherwise LoadingUI must run before LoadingEvent and LoadData,
     * because both use the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Always call the superclass first
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG, "onCreate");

        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            //Creo el layout asociado.
            setContentView(R.layout.activity_certify_record_list);
            setTitle(getString(R.string.certify_records));

            // With no "origin" extra, isLogoutOrigin keeps its default of false.
            if (getIntent().hasExtra("origin")) {
                String origen = getIntent().getStringExtra("origin");
                isLogoutOrigin = "logout".equals(origen);
            }

            LoadingUI();

            LoadingEvent();

            LoadData();
        }
    }

    @SuppressLint("RestrictedApi")
    public void LoadData(){
        dates = new ArrayList<>();
        events = new ArrayList<>();

        if(activeDriver != null) {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                dates = EventBL.getDatesForCertifying(driverAcum, activeDriver);
                TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
                adapter = new CertifyRecordListAdapter(this, dates, timeZone);
                lvRecords.setAdapter(adapter);
                if(dates.size() == 0) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    lvRecords.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnVerify.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    public void LoadingUI(){
        lvRecords = findViewById(R.id.lvRecords);
        lvRecords.setDivider(new ColorDrawable(getResources().getColor(R.color.listDivider)));
        lvRecords.setDividerHeight(1);

        btnVerify = findViewById(R.id.btnVerify);
        btnCancel = findViewById(R.id.btnCancel);
        emptyTextView = findViewById(R.id.tv_empty_view);
        setupToolbar();
        fab = findViewById(R.id.fab);
        fab.bringToFront();

        // use a default image
        fab.setImageResource(R.drawable.ic_check_box_outline_blank_white);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG, "fab::onClick"+allChecked);

                // The adapter exists only after LoadData found an accumulator record, so clicks
                // before that do nothing.
                if (adapter == null) {
                    return;
                }
                // The toggle follows the adapter's real state, so items checked by hand count. For
                // example, if every row is checked, the state reads true, flips to false, and all
                // rows are unchecked with the empty-box icon shown.
                allChecked = adapter.allItemsChecked();
                allChecked = !allChecked;
                adapter.changeAllCheck(allChecked);
                updateFabState(allChecked);
            }
        });
    }

    /**
     * Wires Cancel to leave the screen and Verify to open the certification confirmation.
     */
    public void LoadingEvent(){
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG, "btnCancel::onClick");
                onBackPressed();
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG, "btnVerify::onClick");
                // The confirmation only opens with at least one selected date; otherwise a toast
                // says there is nothing to certify.
                if(adapter!=null && adapter.getSelectedIds().size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CertifyRecordListActivity.this);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.hereby_certify))
                            .setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Choosing "not ready" closes the dialog and also leaves the
                                    // screen.
                                    onBackPressed();
                                }

                            })
                            .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    VehicleProfile currentVehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                    // Events are created only when a vehicle profile is set;
                                    // without one, nothing is stored, but the list is still
                                    // reloaded below.
                                    if (adapter.getSelectedIds().size() > 0 && currentVehicleProfile != null) {
                                        for(Long date: adapter.getSelectedIds()){
                                            Event event = EventBL.buildCertificationsEvents(activeDriver, date, events);
                                            if(event != null) {
                                                // Only an event stored with a positive id is queued
                                                // for transfer, using the ADD_EVENT motive ordinal.
                                                long eventId =EventBL.AddEvent(event);
                                                if (eventId > 0){
                                                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                                                }
                                            }
                                        }

                                    }
                                    // Reloading updates dates, which the check below relies on.
                                    LoadData();

                                    // Logout continues only when every date is certified and the
                                    // screen was opened from logout.
                                    if (dates.size() == 0) {
                                        if (isLogoutOrigin) {
                                            String logoutStatus = DriverBL.ValidateLogoutComplete(activeDriver, MySingleton.getInstance().getCoDriver());
                                            // With transfers pending, the transfer service is
                                            // started and a fresh polling run begins after 5
                                            // seconds. Any other status logs out at once.
                                            if("TRANSFERS_PENDING".equals(logoutStatus)){
                                                Utils.StartTransferService();

                                                AlertDialogsUtils.ShowProgressLoadingDialog(CertifyRecordListActivity.this,
                                                        getString(R.string.data_to_transfer), false,
                                                        initialTasks, transferAmount, handler, runnable);

                                                ApolloLogger.getInstance().d(TAG, getString(R.string.data_to_transfer));

                                                logoutTries=0;
                                                runnable = getRunnable();
                                                handler.postDelayed(runnable, 5000L);
                                            } else {
                                                executeLogout();
                                            }
                                        }
                                    }
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    Toast.makeText(CertifyRecordListActivity.this, getString(R.string.there_are_no_certify_log), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Another driver took over, so both dialogs are closed and the screen is left.
     */
    @Override
    public void onAnotherDriverLogged(){
        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        onBackPressed();
    }

    @Override
    public void onCarrierEdit() {
        AlertDialogsUtils.HideLoadingDialog(this);
        onBackPressed();
    }

    /**
     * Logout finished, so the progress dialog is closed and finishLogout completes the flow.
     */
    @Override
    public void onLogout() {
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        finishLogout();
    }

    /**
     * Restores the logged-in state and marks assets for update, then closes the dialog and tells
     * the driver that logout failed. In testing builds it also uploads the logs before leaving the
     * screen.
     */
    @Override
    public void onLogoutFailure() {
        ApolloLogger.getInstance().w(TAG, "Logout failure in " + TAG);

        MySingleton.getInstance().setLoggedIn(true);

        ApolloLogger.getInstance().d(TAG, "Updated logged in status to true");
        Utils.toUpdateAssets(true);

        ApolloLogger.getInstance().d(TAG, "Set assets to be updated");
        AlertDialogsUtils.HideProgressLoadingDialog(this);

        ApolloLogger.getInstance().d(TAG, "Dismissed loading dialog");

        Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();

        ApolloLogger.getInstance().d(TAG, "Displayed 'cannot logout' toast message 2");
        if(BuildConfig.IS_TESTING_BUILD) {
            try {
                long lastUpdate = new Date().getTime();
                Utils.SaveKey("LAST_S3_SAVED", lastUpdate + "");

                ApolloLogger.getInstance().d(TAG, "Saved last S3 update time: " + lastUpdate);
                ApolloLogger.getInstance().d(TAG, "Triggering Upload Logs");
                MySQLClass.getInstance(this).uploadLogsToS3();

            } catch (IOException e) {
                ApolloLogger.getInstance().e(TAG, "Error uploading logs to S3", e);
                e.printStackTrace();
            }
        }

        ApolloLogger.getInstance().d(TAG, "Calling onBackPressed()");

        onBackPressed();
    }

    @Override
    public void onLogoutFailureByTransfers(int transfers) {
        ApolloLogger.getInstance().w(TAG, "Logout failure in " + TAG);

        AlertDialogsUtils.HideProgressLoadingDialog(this);
        Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();

        ApolloLogger.getInstance().d(TAG, "Displayed 'cannot logout' toast message 3");
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(logoutTaskController != null){
            logoutTaskController.cancel();
            logoutTaskController = null;
        }
        if(this.handler != null && this.runnable != null) {
            this.handler.removeCallbacks(this.runnable);
        }

        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.HideProgressLoadingDialog(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setLogoutCancelled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    /**
     * Shows the filled checkbox icon when everything is checked and the empty one otherwise.
     */
    public void updateFabState(boolean allChecked) {
        if(allChecked) {
            fab.setImageResource(R.drawable.ic_check_box_white);
        } else {
            fab.setImageResource(R.drawable.ic_check_box_outline_blank_white);
        }
    }
}
