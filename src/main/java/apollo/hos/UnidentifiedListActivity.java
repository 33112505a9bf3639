/*
 * Lists the unidentified driving records for the active driver, this mobile device and the
 * vehicle's tractor number, each selectable in the adapter. Accept rewrites every event of each
 * selected record to the driver, queues one server transfer per record, then runs the adjuster
 * task from the earliest driving time found; its callback onAdjustedTask moves on. Skip, a missing
 * driver or vehicle profile, and an empty selection all go straight to goToNextActivity, which
 * either returns to the caller or opens carrier edits or the main screen.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import apollo.hos.adapters.UnidentifiedListAdapter;
import bussinessLogic.EventBL;
import bussinessLogic.HOSTransferBL;
import bussinessLogic.TransferBL;
import interfaces.IDelegateAdjusterTaskControl;
import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;
import services.ApolloLogger;
import tasks.AdjusterTaskController;
import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The unidentified driving records of this vehicle. The driver may take the selected ones as
 * their own (assumed from unidentified driver, sent to the server, logs recalculated) or skip;
 * then carrier edits come next if any, else the main screen.
 */
public class UnidentifiedListActivity extends MyActivity implements IDelegateAdjusterTaskControl {
    private static final String TAG = "UnidentifiedListActivity";
    private UnidentifiedListAdapter adapter;
    private AdjusterTaskController task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unidentified_list);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        // Without both there is no way to query this vehicle's records, so the screen is skipped
        // instead of being shown empty.
        if (driver == null || vp == null) {
            goToNextActivity();
            return;
        }
        List<UnidentifiedLog> logs = EventBL.GetUnidentifiedEventsLogsList(driver.getHosDriverId(), MySingleton.getInstance().getMobileId(), vp.getTractorNumber());
        adapter = new UnidentifiedListAdapter(this, logs, driver);
        ((ListView) findViewById(R.id.lvUnidentified)).setAdapter(adapter);
        findViewById(R.id.tvUnidentifiedEmpty).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnUnidentifiedAccept).setOnClickListener(v -> accept(driver));
        findViewById(R.id.btnUnidentifiedSkip).setOnClickListener(v -> goToNextActivity());
    }

    private void accept(Driver driver) {
        try {
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            Gson gson = new Gson();
            // Long.MAX_VALUE is a sentinel that survives the loop only when no log is selected.
            long firstTimestamp = Long.MAX_VALUE;
            for (UnidentifiedLog log : adapter.getItems()) {
                if (!log.isSelect()) continue;
                // Each record's events are the driving event, any movement events, then the
                // on-duty event, all rewritten and sent together.
                List<Event> events = new ArrayList<>();
                events.add(log.getDrivingEvent());
                if (log.getMovementEvents() != null) events.addAll(log.getMovementEvents());
                events.add(log.getOnDutyEvent());
                for (Event event : events) {
                    event.setHosDriverId(driver.getHosDriverId());
                    // Without a co-driver, the co-driver id is 0.
                    event.setHosCoDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
                    event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                    event.setVerifiedTime(System.currentTimeMillis() / 1000);
                    // Computed after the driver, co-driver, origin and verified time are set, so
                    // the check value covers the new values; computing it earlier would store a
                    // value for the old fields.
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    EventBL.UpdateEvent(event);
                }
                // The transfer is built from the driving event only, but its data carries the
                // whole event list as JSON, and it is then wrapped again as JSON inside the queued
                // Transfer.
                HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(log.getDrivingEvent(), Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode(), driver);
                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 data = new TransferEventType4();
                data.setEventList(events);
                hosTransfer.setData(gson.toJson(data));
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(hosTransfer));
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
                // For selected records with driving timestamps 1000 and 400, the adjuster starts
                // from 400.
                firstTimestamp = Math.min(firstTimestamp, log.getDrivingEvent().getTimestamp());
            }
            if (firstTimestamp == Long.MAX_VALUE) {
                goToNextActivity();
                return;
            }
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.unidentified_updating), false);
            task = new AdjusterTaskController();
            task.setListener(this);
            // Recalculation runs from the earliest reassigned time; the loading dialog stays until
            // onAdjustedTask hides it.
            task.execute(new AdjusterTaskParams(driver, firstTimestamp));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListActivity.accept: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "accept", e);
        }
    }

    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(this);
        goToNextActivity();
    }

    private void goToNextActivity() {
        // When opened with origin "principal", finishing returns to the caller without starting
        // anything.
        if ("principal".equals(getIntent().getStringExtra("origin"))) {
            finish();
            return;
        }
        Driver driver = MySingleton.getInstance().getActiveDriver();
        List<Event> carrierEdits = driver != null ? EventBL.GetCarrierEditEvents(driver.getHosDriverId()) : null;
        // Pending carrier edits for the driver are shown first; otherwise the screen chosen by
        // PrincipalActivity.mainScreen() opens.
        Class<?> next = carrierEdits != null && !carrierEdits.isEmpty() ? CarrierEditListActivity.class : PrincipalActivity.mainScreen();
        startActivity(new Intent(this, next));
        finish();
    }
}
