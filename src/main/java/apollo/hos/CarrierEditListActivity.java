/*
 * Shows the carrier's proposed log edits for the active driver and lets the driver accept or
 * reject a selection of them. LoadData sorts the stored edit events into two index-paired row
 * lists for CarrierEditListAdapter, plus three side lists that group related unidentified and
 * co-driver assignment events. Each button confirms through a dialog and then calls
 * UpdateCarrierEditLogs, which rejects the rows not being applied, applies the rest through
 * per-type handlers, and queues HOS transfers that describe every change. When an applied edit
 * falls inside the current rule-set cycle, an AdjusterTaskController runs first, and its callback
 * leads to goToNextActivity, which either reloads the list or moves on to PrincipalActivity.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import apollo.hos.adapters.CarrierEditListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HOSTransferBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements IDelegateAdjusterTaskControl so that the adjuster task started at the end of
 * UpdateCarrierEditLogs can report back through onAdjustedTask.
 */
public class CarrierEditListActivity extends MyActivity implements IDelegateAdjusterTaskControl {

    private final static String TAG = "CarrierEditListActivity";

    private ListView carrierLogListView = null;
    private Button btnAccept;
    private Button btnReject;

    private CarrierEditListAdapter adapter;

    /**
     * Read from MySingleton in onCreate; the loading and update methods dereference it without a
     * check, so they only run on the branch where it is non-null.
     */
    private Driver activeDriver;

    /**
     * Left side of each row: the local event a proposal refers to, or the proposal itself for add
     * and delete types. It is paired by index with carrierItems, but for unidentified groups the
     * two lists can grow to different lengths.
     */
    private List<Event> items = new ArrayList<>();
    /**
     * Right side of each row: the carrier proposal that UpdateCarrierEditLogs applies or rejects
     * at the same index as items.
     */
    private List<Event> carrierItems = new ArrayList<>();
    /**
     * Holds every ASSIGN_UNIDENTIFIED_DUTY_STATUS event in load order; GetEventsUnidentified cuts
     * a group out of it by position, so that order is what defines the group.
     */
    private List<Event> unidentifiedItems = new ArrayList<>();
    /**
     * Holds every CHANGE_DUTY_STATUS_TO_UNIDENTIFIED event in load order, sliced into groups by
     * GetEventsToChangeUnidentified.
     */
    private List<Event> dutyStatusToUnidentifiedItems = new ArrayList<>();
    /**
     * Holds both co-driver assignment types in load order, sliced into groups by
     * GetEventsToChangeCoDriver.
     */
    private List<Event> dutyStatusToCoDriver = new ArrayList<>();

    /**
     * Must be created before LoadData, because LoadData can already call RejectCarrierEditLog,
     * which serializes transfer data with this instance.
     */
    private Gson gson;

    /**
     * Kept so that onPause can detach and cancel a running adjustment before it calls back into a
     * paused screen.
     */
    private AdjusterTaskController task = null;

    /**
     * Either redirects to login or builds the screen, depending on whether a driver is active.
     */
    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG,"onCreate");

        gson = new Gson();

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // Every event query here is keyed by the active driver, so without one the user is sent
        // back to log in.
        if (null == activeDriver) {
            updateWidgetLogout();

            // RESTART VIEW
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot return
            // to this screen without a driver.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
        } else {
            // Order matters: LoadingUI finds the buttons that LoadingEvent wires, and LoadData
            // sets the adapter on the list view that LoadingUI found.
            setContentView(R.layout.activity_carrier_edit_list);
            this.setTitle(this.getString(R.string.carrier_proposed_edits));
            LoadingUI();
            LoadingEvent();
            LoadData();
        }
    }

    // =========================================================================================
    // LOADING UI
    // =========================================================================================

    public void LoadingUI() {
        // Looks up the list view and both buttons that the rest of the activity uses; a one-pixel
        // divider in the listDivider colour separates the rows.
        carrierLogListView = findViewById(R.id.lvCarrierdLogs);
        carrierLogListView.setDivider(new ColorDrawable(getResources().getColor(R.color.listDivider)));
        carrierLogListView.setDividerHeight(1);

        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnReject);
    }



    // =========================================================================================
    // LOADING EVENTS
    // =========================================================================================

    public void LoadingEvent() {
        // The reject path passes status 2 to UpdateCarrierEditLogs, which rejects the selected
        // rows and applies every row that is not selected.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG,"btnReject::onClick");

                // With nothing selected only a warning dialog appears and no event is touched; the
                // same check guards the accept button.
                if (adapter.getSelectedItems().size() == 0) {
                    Utils.ShowDialog(CarrierEditListActivity.this, getString(R.string.warning), getString(R.string.select_logs_accept_reject));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CarrierEditListActivity.this);
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.selected_logs_rejected))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Runs only after the driver confirms; Cancel just dismisses
                                    // the dialog and leaves all events as they are.
                                    UpdateCarrierEditLogs(adapter.getSelectedItems(), items, carrierItems, 2);

                                    ApolloLogger.getInstance().d(TAG,"UpdateCarrierEditLogs clicked");
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // The accept path passes status 1, which applies the selected rows and rejects every row
        // that is not selected.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG,"btnAccept::onClick");

                if (adapter.getSelectedItems().size() == 0) {
                    Utils.ShowDialog(CarrierEditListActivity.this, getString(R.string.warning), getString(R.string.select_logs_accept_reject));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CarrierEditListActivity.this);
                    builder
                            .setCancelable(false)
                            .setMessage(getString(R.string.selected_logs_accepted))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    // For unidentified assignments, interleave items and carrier items into one list
                                    if(items.get(0) != null)
                                    {
                                        // Only the first row decides whether interleaving happens.
                                        // This reads items at index 0, so items must be non-empty,
                                        // and the loop below reads carrierItems at every index of
                                        // items, so carrierItems needs at least as many entries.
                                        Event event = items.get(0);
                                        if(event != null && event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue())
                                        {
                                            // Worked example: items [A0, A1] and carrierItems [C0,
                                            // C1] become one list [A0, C0, A1, C1].
                                            // UpdateCarrierEditLogs then walks four positions and
                                            // pairs each entry with itself.
                                            List<Event> itemsAppendCarrier = new ArrayList<>();
                                            for (int k=0; k<items.size(); k++)
                                            {
                                                itemsAppendCarrier.add(items.get(k));
                                                itemsAppendCarrier.add(carrierItems.get(k));
                                            }
                                            // Both fields now refer to the same list object, so a
                                            // change made through one is also seen through the
                                            // other.
                                            items = itemsAppendCarrier;
                                            carrierItems = itemsAppendCarrier;
                                        }
                                    }

                                    UpdateCarrierEditLogs(adapter.getSelectedItems(), items, carrierItems, 1);
                                    ApolloLogger.getInstance().d(TAG,"UpdateCarrierEditLogs 2 clicked");
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }



    // =========================================================================================
    // LOAD DATA
    // =========================================================================================

    public void LoadData() {
        // Rebuilds the row lists from the carrier edit events that EventBL returns for the driver,
        // sorting each event by its EventTypeAction value.
        items.clear();
        carrierItems.clear();
        if(null != activeDriver) {

            List<Event> eventList = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            for (int i = 0; i < eventList.size(); i++) {

                // Add and delete proposals have no separate original, so the same event fills both
                // sides of its row.
                if (eventList.get(i).getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() || eventList.get(i).getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue() ||
                        eventList.get(i).getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() || eventList.get(i).getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                    items.add(eventList.get(i));
                    carrierItems.add(eventList.get(i));
                } else if (eventList.get(i).getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {

                    // Every event of an unidentified assignment is kept here so that its group can
                    // be recovered later. Only events with code 3 or 4 become rows; the others are
                    // reached through GetEventsUnidentified.
                    unidentifiedItems.add(eventList.get(i));

                    Event event = eventList.get(i);
                    //Only add to item list the origin event. Then in GetEventsUnidentified will get all related events
                    if (event.getEventCode() == 3 || event.getEventCode() == 4) {
                        // A group start with status "D" goes to the items side and any other
                        // status goes to the carrierItems side, so one row can pair events from
                        // different groups.
                        if (event.getNewDriverStatus().equalsIgnoreCase("D")) {
                            items.add(event);
                        } else {
                            carrierItems.add(event);
                        }
                    }
                } else if (eventList.get(i).getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {

                    dutyStatusToUnidentifiedItems.add(eventList.get(i));

                    Event event = eventList.get(i);
                    //Only add to item list the origin event. Then in GetEventsToChangeUnidentified will get all related events
                    if (event.getEventCode() == 3 || event.getEventCode() == 4) {
                        // Same split as the unidentified assignments: code 3 or 4 makes a row, and
                        // status "D" decides which side it joins.
                        if (event.getNewDriverStatus().equalsIgnoreCase("D")) {
                            items.add(event);
                        } else {
                            carrierItems.add(event);
                        }
                    }
                } else if (eventList.get(i).getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                    || eventList.get(i).getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {

                    dutyStatusToCoDriver.add(eventList.get(i));

                    Event event = eventList.get(i);
                    //Only add to item list the origin event. Then in GetEventsToChangeCoDriver will get all related events
                    if (event.getEventCode() == 3) {
                        // For co-driver assignments only code 3 makes a row, and the event fills
                        // both sides, as the add and delete types do.
                        items.add(event);
                        carrierItems.add(event);
                    }
                } else {
                    // Every other type is treated as an edit of an existing event: the active
                    // local event is looked up by the proposal's edited time and becomes the row's
                    // left side.
                    Event event = EventBL.GetOriginalActiveForCarrierEdit(activeDriver.getHosDriverId(), eventList.get(i).getEditedTime());
                    //VALIDATE THAT THIS EDIT IN CARRIER LOG MATCHES WITH SOME EVENT THAT EXISTS IN ACTIVE DRIVER
                    if (event != null) {
                        // The original goes to items and the proposal to carrierItems, which keeps
                        // them at the same index.
                        items.add(event);
                        carrierItems.add(eventList.get(i));
                    } else {
                        // An edit with no matching local event is rejected at once and never
                        // shown, so it adds no row.
                        RejectCarrierEditLog(eventList.get(i));
                    }
                }
            }


            // No carrier edits left to show: delete the loaded events and move on
            if(carrierItems.size() == 0)
            {

                // When nothing is left to show, every loaded event is deleted by header id, and
                // goToNextActivity re-queries and either leaves or calls LoadData again.
                if(eventList.size() > 0)
                {
                    for (Event item : eventList) {
                        EventBL.DeleteEventByHosHeaderId(item.getHosHeaderId());
                    }
                }

                goToNextActivity();
            }

            // The adapter is still built after the possible goToNextActivity call; it is handed
            // the items and carrierItems lists as they stand, shown in the driver's time zone.
            TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());

            adapter = new CarrierEditListAdapter(this, items, carrierItems, tz);
            carrierLogListView.setAdapter(adapter);
        }
    }

    /**
     * Applies one accepted unidentified assignment: each event of its group is claimed for the
     * active driver, given a type and code from its status, stored, and sent in batches as
     * ASSIGN_UNIDENTIFIED_HOS_EVENT transfers.
     */
    private void AddEventUnidentified(Event newEvent, Event beforeEvent) {
        try {

            // Only a proposal that LoadData placed in unidentifiedItems can be applied; any other
            // proposal is rejected instead.
            if(unidentifiedItems.indexOf(newEvent) > -1) {
                List<Event> eventListUnidentified = GetEventsUnidentified(newEvent);
                if(eventListUnidentified.size() > 0) {
                    List<Event> eventList = new ArrayList<>();
                    Gson gson = new Gson();
                    for (Event event : eventListUnidentified) {
                        // The position found by indexOf is used below to recognise the last event
                        // of the group, which closes the final batch.
                        int index = eventListUnidentified.indexOf(event);

                        event.setHosDriverId(activeDriver.getHosDriverId());

                        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                        // The client id comes from the active driver, with the app client from
                        // MySingleton and then 0 as fallbacks.
                        event.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0));
                        // Each applied event gets a fresh sequence id from the device's mobile id.
                        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));

                        boolean addedAssumed = false;
                        Event after;
                        switch (event.getNewDriverStatus()) {
                            // ASSUMED
                            case "D":
                                // Chained to the previous status: the old status and ClientData0
                                // come from beforeEvent, or the old status is "OFF" when there is
                                // no earlier event.
                                event.setEventType(1);
                                event.setEventCode(3);
                                if (beforeEvent != null) {
                                    event.setOldDriverStatus(beforeEvent.getNewDriverStatus());
                                    event.setClientData0(beforeEvent.getClientData1());
                                } else {
                                    event.setOldDriverStatus("OFF");
                                }
                                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                event.setVerifiedTime(System.currentTimeMillis()/1000);
                                break;
                            // "MOV" becomes type 2 code 1 and does not close a batch on its own.
                            case "MOV":

                                // ASSUMED
                                event.setEventType(2);
                                event.setEventCode(1);
                                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                event.setVerifiedTime(System.currentTimeMillis()/1000);

                                break;
                            case "ON":
                                // The local event that follows this one is fetched so that a
                                // matching type 1 code 4 successor can be retired.
                                after = EventBL.GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());

                                event.setEventType(1);
                                event.setEventCode(4);
                                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                event.setVerifiedTime(System.currentTimeMillis()/1000);
                                // A following event of the same type and code is marked
                                // INACTIVE_CHANGED, queued as an ADD_EVENT transfer and saved.
                                if (after != null && after.getEventType() == 1 && after.getEventCode() == 4) {
                                    after.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                    EventBL.AddEventToTransfer(after, Core.TransferMotive.ADD_EVENT.ordinal());
                                    EventBL.UpdateEvent(after);
                                }
                                // An "ON" event closes the current batch right after it is stored;
                                // statuses outside the three cases keep their type and code
                                // unchanged.
                                addedAssumed = true;
                                break;
                        }

                        // The data check value is recomputed only after the switch has changed the
                        // event's fields.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));

                        eventList.add(event);
                        EventBL.UpdateEvent(event);

                        // The condition is true for an "ON" event or for the last event of the
                        // group. Worked example: statuses [D, MOV, ON, MOV] send one transfer at
                        // index 2 holding three events and a second one at index 3 holding the
                        // last MOV.
                        if ((!addedAssumed && index == (eventListUnidentified.size() - 1)) || addedAssumed) {
                            Core.TransferType transferType = Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT;
                            // The transfer header is built from newEvent, the group start, even
                            // though the data carries every event of the batch.
                            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);
                            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            TransferEventType4 transferData = new TransferEventType4();
                            transferData.setEventList(eventList);
                            hosTransfer.setData(gson.toJson(transferData));

                            // The HOSTransfer is serialized into a Transfer with motive
                            // PROCESS_HOS_EVENT_TRANSFER and queued through TransferBL.
                            Transfer transfer = new Transfer();
                            transfer.setData(gson.toJson(hosTransfer));
                            transfer.setHosDriverId(hosTransfer.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            TransferBL.AddTransferToTransfer(transfer);
                            // Clearing starts the next batch, so no event is sent twice.
                            eventList.clear();
                        }
                    }
                    // Runs after the whole group has been processed, deleting the locally stored
                    // unidentified events.
                    clearUnidentifiedEventsOnDeviceAcceptingUnidentifiedRecordsFromPortal();
                }
            } else {
                RejectCarrierEditLog(newEvent);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.AddEventUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception",e);
        }
    }

    /**
     * Applies one accepted change-to-unidentified request: each event of its group is deleted
     * locally, its reference chain is adjusted, and the whole group goes out as one
     * CHANGE_DUTY_STATUS_TO_UNIDENTIFIED transfer.
     */
    public void ChangeDutyStatusToUnidentified(Event newEvent, Event beforeEvent) {
        try {

            if(dutyStatusToUnidentifiedItems.indexOf(newEvent) > -1) {
                List<Event> eventListUnidentified = GetEventsToChangeUnidentified(newEvent);
                if(eventListUnidentified.size() > 0) {
                    List<Event> eventList = new ArrayList<>();
                    Gson gson = new Gson();
                    for (Event event : eventListUnidentified) {
                        int index = eventListUnidentified.indexOf(event);

                        eventList.add(event);
                        // The stored copy is deleted by header id, while the event object itself
                        // still goes into the transfer list.
                        EventBL.DeleteEventByHosHeaderId(event.getHosHeaderId());

                        // The reference chain is walked two steps: the event this one refers to is
                        // disabled, and the event that one refers to is set back to ACTIVE.
                        Event eventParent = EventBL.GetEventByHosEventId(event.getHosEventReferenceId());

                        if (eventParent != null) {

                            //mark as edited
                            EventBL.disableEvent(eventParent);

                            Event event2 = EventBL.GetEventByHosEventId(eventParent.getHosEventReferenceId());
                            if (event2 != null) {
                                event2.setEventStatus(EventStatus.ACTIVE.ordinal());
                                EventBL.UpdateEvent(event2);
                            }
                        }

                        // Only the last event of the group sends the transfer, so one transfer
                        // carries the whole group.
                        if (index == (eventListUnidentified.size() - 1)) {
                            Core.TransferType transferType = Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED;
                            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);
                            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            TransferEventType4 transferData = new TransferEventType4();
                            transferData.setEventList(eventList);
                            hosTransfer.setData(gson.toJson(transferData));

                            Transfer transfer = new Transfer();
                            transfer.setData(gson.toJson(hosTransfer));
                            transfer.setHosDriverId(hosTransfer.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            TransferBL.AddTransferToTransfer(transfer);
                            eventList.clear();
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(newEvent);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.ChangeDutyStatusToUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception",e);
        }
    }

    /**
     * Applies one accepted co-driver assignment: each event of its group becomes an active
     * duty-status event for this driver, its referenced event is disabled, and the group is
     * reported back as RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.
     */
    public void AssignDutyStatusToCoDriver(Event newEvent, Event beforeEvent) {
        try {

            if(dutyStatusToCoDriver.indexOf(newEvent) > -1) {
                List<Event> eventListCoDriver = GetEventsToChangeCoDriver(newEvent);
                if(eventListCoDriver.size() > 0) {
                    List<Event> eventList = new ArrayList<>();
                    Gson gson = new Gson();
                    for (Event event : eventListCoDriver) {
                        int index = eventListCoDriver.indexOf(event);

                        // The incoming type is saved before being overwritten so that the LOCAL
                        // variant can still be recognised further down.
                        int oldEventType = event.getEventType();
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        event.setEventType(EventType.DUTY_STATUS.ordinal());

                        Event after;
                        // Status "D" is chained to beforeEvent the same way as in
                        // AddEventUnidentified and marked AUTOMATICALLY_RECORDED.
                        if ("D".equals(event.getNewDriverStatus())) {
                            if (beforeEvent != null) {
                                event.setOldDriverStatus(beforeEvent.getNewDriverStatus());
                                event.setClientData0(beforeEvent.getClientData1());
                            } else {
                                event.setOldDriverStatus("OFF");
                            }
                            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        } else {
                            // "PU" and "YM" get type 3 instead of DUTY_STATUS, and this adjusted
                            // type is what the comparison with the following event uses.
                            if ("PU".equals(event.getNewDriverStatus()) || "YM".equals(event.getNewDriverStatus())) {
                                event.setEventType(3);
                            }

                            after = EventBL.GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());

                            // A following event with the same type and code is marked
                            // INACTIVE_CHANGED and queued as ADD_EVENT, the same handling as the
                            // "ON" case for unidentified events.
                            if (after != null && after.getEventType() == event.getEventType() && after.getEventCode() == event.getEventCode())
                            {
                                after.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                EventBL.AddEventToTransfer(after, Core.TransferMotive.ADD_EVENT.ordinal());
                                EventBL.UpdateEvent(after);
                            }
                        }

                        // The check value is computed once every field above is final; the event
                        // referenced by hosEventReferenceId is then disabled through
                        // disableEventWithHeaderId.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        // disable the event referenced by this one
                        disableEventWithHeaderId(event.getHosEventReferenceId());

                        // local assignments are turned into new active events
                        if (oldEventType == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                            // LOCAL assignments have their ids reset to 0 and are stored and
                            // queued one by one as ADD_EVENT, so they never enter the batched
                            // response.
                            event.setHosEventId(0);
                            event.setHosEventReferenceId(0);
                            event.setEventStatus(EventStatus.ACTIVE.ordinal());
                            event.setEventType(EventType.DUTY_STATUS.ordinal());
                            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else {
                            eventList.add(event);
                            EventBL.UpdateEvent(event);

                            // The batched response goes out at the last index of the group.
                            if (index == (eventListCoDriver.size() - 1))
                            {
                                Core.TransferType transferType = Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER;
                                HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);

                                // The inner HOSTransfer is addressed to the co-driver, while the
                                // outer Transfer below stays tied to the active driver.
                                hosTransfer.setHosDriverId(event.getHosCoDriverId());
                                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                TransferEventType4 transferData = new TransferEventType4();
                                transferData.setEventList(eventList);
                                hosTransfer.setData(gson.toJson(transferData));

                                Transfer transfer = new Transfer();
                                transfer.setData(gson.toJson(hosTransfer));
                                transfer.setHosDriverId(activeDriver.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                                TransferBL.AddTransferToTransfer(transfer);
                                eventList.clear();
                            }
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(newEvent);
            }
        } catch (Exception e) {
            // Failures are reported and logged; no rollback happens, so partial updates remain.
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.AssignDutyStatusToCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"AssignDutyStatusToCoDriver",e);
        }
    }


    /**
     * Turns an accepted add proposal into a real event chained after beforeEvent. It returns the
     * HTTP status from the server check, and on HTTP_OK appends every touched event to
     * eventsChanged.
     */
    private int AddEvent(Event newEvent, Event beforeEvent, Event originalEvent, List<Event> eventsChanged) {
        // The new event is built from the proposal's timestamp, status, location and remark, with
        // beforeEvent as its predecessor.
        Event event = EventBL.buildNewEvent(null, beforeEvent, newEvent.getTimestamp(), newEvent.getNewDriverStatus(), false, false, newEvent.getLocation(), newEvent.getRemark());
        // Only HTTP_OK applies the proposal; any other code rejects it, and that code is returned
        // to the caller.
        int result = EditLogController.checkFromServer(event, newEvent.getTimestamp(), activeDriver);

        if (HttpURLConnection.HTTP_OK == result) {
            // When an original event is given, it is re-chained after the new event by taking its
            // status and ClientData1 as its old status and ClientData0. UpdateCarrierEditLogs
            // passes null here.
            if(null != originalEvent) {
                originalEvent.setOldDriverStatus(event.getNewDriverStatus());
                originalEvent.setClientData0(event.getClientData1());
                EventBL.UpdateEvent(originalEvent);
                eventsChanged.add(originalEvent);
            }

            event.setEventOrigin(newEvent.getEventOrigin());
            // Events with the EDIT_REQUESTED_BY_OTHER_DRIVER origin have miles and engine hours
            // set to 0.
            if(newEvent.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()){
                event.setVehicleMiles(0);
                event.setElapsedEngineHours(0);
            }
            EventBL.AddEvent(event);
            eventsChanged.add(event);

            // The proposal is retired as INACTIVE_CHANGED only after the new event exists, and it
            // is also reported in eventsChanged.
            newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(newEvent);
            eventsChanged.add(newEvent);
        } else {
            RejectCarrierEditLog(newEvent);
        }

        return result;
    }

     /**
      * Marks a proposal, or its whole group, as INACTIVE_CHANGED_REJECTED and reports the changed
      * events in one REJECT_HOS_EVENT transfer.
      */
     private void RejectCarrierEditLog(Event newEvent) {
        List<Event> eventsChanged = new ArrayList<>();

        // Group types reject every event of the group that the matching Get method returns, not
        // only the row's event.
        if (newEvent.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            for(Event event : GetEventsUnidentified(newEvent)) {
                EventBL.SetTypeCodeToEvent(event);
                event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(event);
                eventsChanged.add(event);
            }
        } else if (newEvent.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            for(Event event : GetEventsToChangeUnidentified(newEvent)) {
                EventBL.SetTypeCodeToEvent(event);
                event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(event);
                eventsChanged.add(event);
            }
        } else if (newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                || newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
            List<Event> events = GetEventsToChangeCoDriver(newEvent);
            // LOCAL co-driver events are deleted rather than marked, and they add nothing to
            // eventsChanged, so no reject transfer is sent for them.
            if (newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
            {
                for (Event event : events) {
                    EventBL.DeleteEventByHosHeaderId(event.getHosHeaderId());
                }
            }
            else
            {
                for (Event event : events) {
                    EventBL.SetTypeCodeToEvent(event);
                    event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(event);
                    eventsChanged.add(event);
                }
            }
        } else {
            // A single edit or add/delete proposal is rejected on its own; SetTypeCodeToEvent runs
            // before the status change.
            EventBL.SetTypeCodeToEvent(newEvent);
            newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            newEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(newEvent);
            eventsChanged.add(newEvent);
        }

        //Only save log to transfer hos if it has events
        if (eventsChanged.size() > 0) {
            // Runs only when something changed. The add-then-delete pair below follows every
            // HOSTransfer in this method and in UpdateCarrierEditLogs; the group handlers instead
            // wrap theirs in a Transfer.
            Core.TransferType transferType = Core.TransferType.REJECT_HOS_EVENT;
            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);
            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            TransferEventType4 transferData = new TransferEventType4();
            transferData.setEventList(eventsChanged);
            hosTransfer.setData(gson.toJson(transferData));

            HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
        }
    }

    /**
     * Marks the same events rejected as RejectCarrierEditLog does, but queues each event on its
     * own through AddEventToTransfer with motive ADD_EDITED_EVENT instead of one REJECT_HOS_EVENT
     * batch.
     */
    private void RejectCarrierEditLogByHOSTransfer(Event newEvent) {
        if (newEvent.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            for(Event event : GetEventsUnidentified(newEvent)) {
                EventBL.SetTypeCodeToEvent(event);
                event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(event);
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } else if (newEvent.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            for(Event event : GetEventsToChangeUnidentified(newEvent)) {
                EventBL.SetTypeCodeToEvent(event);
                event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(event);
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } else if (newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                || newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
            List<Event> events = GetEventsToChangeCoDriver(newEvent);
            if (newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
            {
                for (Event event : events) {
                    EventBL.DeleteEventByHosHeaderId(event.getHosHeaderId());
                }
            }
            else
            {
                for (Event event : events) {
                    EventBL.SetTypeCodeToEvent(event);
                    event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(event);
                }

                // Non-local co-driver events are sent together as one
                // ASSIGN_DUTY_STATUS_TO_CO_DRIVER transfer for the active driver, with no status
                // set on the HOSTransfer.
                Gson gson = new Gson();
                HOSTransfer hosTransfer = new HOSTransfer();
                hosTransfer.setHosDriverId(activeDriver.getHosDriverId());
                hosTransfer.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(events);
                hosTransfer.setData(gson.toJson(transferData));

                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(hosTransfer));
                transfer.setHosDriverId(hosTransfer.getHosDriverId());
                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }
        } else {
            EventBL.SetTypeCodeToEvent(newEvent);
            newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            newEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(newEvent);
            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }
    }

    /**
     * Returns newEvent followed by the entries after it in unidentifiedItems, stopping before the
     * next event with code 3. Worked example: [A(3), B(1), C(4), D(3)] with newEvent A gives [A,
     * B, C].
     */
    private List<Event> GetEventsUnidentified(Event newEvent) {
        List<Event> events = new ArrayList<>();
        try {
            events.add(newEvent);
            // indexOf relies on Event's equals. If newEvent is absent it returns -1, the scan
            // starts at 0, and the result is newEvent plus the leading entries up to the first
            // code 3.
            for (int i = unidentifiedItems.indexOf(newEvent) + 1; i < unidentifiedItems.size(); i++) {
                Event event = unidentifiedItems.get(i);

                if (event.getEventCode() == 3) {
                    break;
                }
                events.add(event);
            }
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.GetEventsUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"GetEventsUnidentified",e);
        }
        return events;
    }

    /**
     * Same slicing as GetEventsUnidentified, applied to dutyStatusToUnidentifiedItems: newEvent
     * and the entries after it up to the next code 3.
     */
    private List<Event> GetEventsToChangeUnidentified(Event newEvent) {
        List<Event> events = new ArrayList<>();
        try {
            events.add(newEvent);
            for (int i = dutyStatusToUnidentifiedItems.indexOf(newEvent) + 1; i < dutyStatusToUnidentifiedItems.size(); i++) {
                Event event = dutyStatusToUnidentifiedItems.get(i);

                if (event.getEventCode() == 3) {
                    break;
                }
                events.add(event);
            }
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.GetEventsToChangeUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"GetEventsToChangeUnidentified",e);
        }
        return events;


    }

    /**
     * Same slicing again on dutyStatusToCoDriver; both co-driver types share this list, so a group
     * can mix them.
     */
    private List<Event> GetEventsToChangeCoDriver(Event newEvent) {
        List<Event> events = new ArrayList<>();
        try {
            events.add(newEvent);
            for (int i = dutyStatusToCoDriver.indexOf(newEvent) + 1; i < dutyStatusToCoDriver.size(); i++) {
                Event event = dutyStatusToCoDriver.get(i);

                if (event.getEventCode() == 3) {
                    break;
                }
                events.add(event);
            }
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.GetEventsToChangeCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"GetEventsToChangeCoDriver", e);
        }
        return events;
    }

    /**
     * Deletes the local unidentified events once unidentified records have been accepted.
     */
    private static void clearUnidentifiedEventsOnDeviceAcceptingUnidentifiedRecordsFromPortal() {
        // Called after each accepted unidentified group; every event that GetUnidentifiedEvents
        // returns for the argument 0 is deleted by header id, and an empty result returns early.
        List<Event> eventList = EventBL.GetUnidentifiedEvents(0);
        if (eventList.isEmpty()) {
            return;
        }

        for (Event item : eventList) {
            EventBL.DeleteEventByHosHeaderId(item.getHosHeaderId());
        }
    }

    /**
     * Disables the event with the given header id, if it exists.
     * @param headerId
     */
    private void disableEventWithHeaderId(int headerId) {
        Event event = EventBL.GetEventByHeaderId(headerId);
        if (event != null) {
            // Defaults to the active driver from MySingleton, and is replaced by the event's own
            // driver only when that driver is logged in on this device.
            int driverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
            int eventDriverId = event.getHosDriverId();
            // use the event's own driver when that driver is logged in on this device
            if (DriverBL.isDriverLoggedInThisDevice(eventDriverId))
            {
                driverId = eventDriverId;
            }
            // The event is disabled on behalf of whichever driver id was chosen above.
            EventBL.disableEventByDriverId(event, driverId);
        }
    }

    // =========================================================================================
    // UPDATE EVENTS
    // =========================================================================================

    private void UpdateCarrierEditLogs(List<Integer> selectedItems, List<Event> items, List<Event> carrierItems, int status) {
        // Status 1 comes from the accept button and 2 from the reject button. The method first
        // splits rows into applied and rejected, then applies each kept proposal by type, and
        // finally runs the adjustment or moves on.
        ApolloLogger.getInstance().d(TAG,"selectedItems size: "+ selectedItems.size() + " items size: "+items.size()+" carrierItems size: "+carrierItems.size() + " action: "+status);
        // timeStart is the start of the driver's current rule-set cycle, taken from the driver's
        // accumulated totals.
        long timeStart = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet());

        List<Event> newItems = new ArrayList<>();
        List<Event> newCarrierItems = new ArrayList<>();
        // Walks by the size of carrierItems and reads items at the same index, so items must be at
        // least as long.
        for (int i = 0; i < carrierItems.size(); i++) {
            Event carrierEvent = items.get(i);
            Event newEvent = carrierItems.get(i);

            // Worked example with three rows and selection {0, 2}: status 1 keeps rows 0 and 2 and
            // rejects row 1, while status 2 rejects rows 0 and 2 and applies row 1.
            if((selectedItems.contains(i) && status == 1) || (!selectedItems.contains(i) && status != 1)) {
                newItems.add(carrierEvent);
                newCarrierItems.add(newEvent);
            } else {
                RejectCarrierEditLog(newEvent);
            }
        }

        // Set when any kept proposal falls inside the current cycle, which then calls for
        // recalculation before leaving.
        boolean requireAccum = false;
        for (int i = 0; i < newCarrierItems.size(); i++) {
            Event newEvent = newCarrierItems.get(i);
            // The event just before the proposal's timestamp decides whether an add is chained to
            // an earlier event or taken over directly.
            Event beforeEvent = EventBL.GetBefore(newEvent.getHosDriverId(), newEvent.getTimestamp());

            ApolloLogger.getInstance().d(TAG,"before in EventBL.GetBefore : " + new Gson().toJson(beforeEvent));

            if (newEvent.getTimestamp() >= timeStart) {
                requireAccum = true;
            }

            if (newEvent.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue()
                    || newEvent.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                boolean isFromPortalTranfer = true;
                // A delete looks for a local event at exactly the proposal's timestamp. When one
                // exists it is removed from the log and the transfer type is LOCAL; otherwise only
                // the proposal is reported as SERVER.
                Event event = EventBL.GetEvent(newEvent.getHosDriverId(), newEvent.getTimestamp());
                List<Event> eventsChanged = new ArrayList<>();
                // The status is set before serialization, so the transfer data already carries
                // INACTIVE_CHANGED.
                newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                eventsChanged.add(newEvent);
                if(null != event) {
                    isFromPortalTranfer = false;
                    EventBL.RemoveEventFromCarrierLog(event, eventsChanged);
                }
                Core.TransferType transferType = isFromPortalTranfer ? Core.TransferType.ACCEPT_DELETE_HOS_EVENT_SERVER : Core.TransferType.ACCEPT_DELETE_HOS_EVENT_LOCAL;
                HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);
                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(eventsChanged);
                hosTransfer.setData(gson.toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                EventBL.UpdateEvent(newEvent);
            }

            ApolloLogger.getInstance().d(TAG,"carrierLog: " + new Gson().toJson(newEvent));

            // Also matches plain DUTY_STATUS and ALLOWED_CONDITIONS types, which are the edit
            // proposals paired with an original in LoadData.
            if (newEvent.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue()
                    || newEvent.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()
                    || newEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                    || newEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                if (null != beforeEvent) {
                    Core.TransferType transferType;
                    List<Event> eventsChanged = new ArrayList<>();

                    if ((newEvent.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue()) ||
                            (newEvent.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue())) {
                        // On a failed server check AddEvent has already rejected the proposal, so
                        // the transfer is only built on HTTP_OK.
                        int result = AddEvent(newEvent, beforeEvent, null, eventsChanged);
                        transferType = Core.TransferType.ACCEPT_ADD_HOS_EVENT_LOCAL;
                        if (HttpURLConnection.HTTP_OK == result) {
                            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);
                            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            TransferEventType4 transferData = new TransferEventType4();
                            transferData.setEventList(eventsChanged);
                            hosTransfer.setData(gson.toJson(transferData));
                            HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                        }

                        ApolloLogger.getInstance().d(TAG,"Events added");

                    } else {
                        // EDIT
                        ApolloLogger.getInstance().d(TAG,"Within else");
                        // newItems and newCarrierItems were filled together, so index i picks the
                        // original that belongs to this proposal.
                        EventBL.EditEventCarrierEdit(newItems.get(i), newEvent, beforeEvent, eventsChanged);

                        transferType = Core.TransferType.ACCEPT_EDIT_HOS_EVENT_LOCAL;
                        HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, transferType.getCode(), activeDriver);
                        hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());

                        TransferEventType4 transferData = new TransferEventType4();
                        transferData.setEventList(eventsChanged);
                        hosTransfer.setData(gson.toJson(transferData));

                        ApolloLogger.getInstance().d(TAG,"hosTransfer: "+ new Gson().toJson(hosTransfer));

                        HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                    }
                } else {
                    List<Event> eventsChanged = new ArrayList<>();
                    if ((newEvent.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue()) ||
                            (newEvent.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue())) {
                        ApolloLogger.getInstance()
                                .d(TAG,"AssignDutyStatusToCoDriver else : " + new Gson().toJson(newEvent));
                        // Without an earlier event the proposal itself becomes the active event
                        // instead of a newly built one.
                        EventBL.SetTypeCodeToEvent(newEvent);
                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
                        newEvent.setVerifiedTime(System.currentTimeMillis()/1000);
                        eventsChanged.add(newEvent);

                        // Serialized while the proposal is still ACTIVE; only afterwards is the
                        // stored copy marked INACTIVE_CHANGED.
                        HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, Core.TransferType.ACCEPT_ADD_HOS_EVENT_SERVER.getCode(), activeDriver);
                        hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                        TransferEventType4 transferData = new TransferEventType4();
                        transferData.setEventList(eventsChanged);
                        hosTransfer.setData(gson.toJson(transferData));

                        HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                        newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                        EventBL.UpdateEvent(newEvent);
                        ApolloLogger.getInstance()
                                .d(TAG,"AssignDutyStatusToCoDriver else carrierLog now : " + new Gson().toJson(newEvent));
                    } else {
                        // EDIT
                        ApolloLogger.getInstance()
                                .d(TAG,"AssignDutyStatusToCoDriver else if : " + new Gson().toJson(newEvent));
                        // Edit of an event with no predecessor: the proposal replaces the original
                        // directly.
                        Event originalEvent = newItems.get(i);

                        // Whether the original is automatic driving is checked before anything
                        // changes, because the original's origin is copied onto the proposal
                        // below.
                        boolean isCarrierEditFromPortalOfDirvingAutomatic = EventBL.isEventDrivingAutomatic(originalEvent);
                        // The proposal's edited time is saved before it is cleared, so the added
                        // record can keep it.
                        long editedTimeFromNewEvent = newEvent.getEditedTime();

                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());

                        if (isCarrierEditFromPortalOfDirvingAutomatic) {
                            newEvent.setEventOrigin(originalEvent.getEventOrigin());
                            newEvent.setEditedTime(0);
                        }

                        newEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
                        newEvent.setVerifiedTime(System.currentTimeMillis()/1000);

                        eventsChanged.add(newEvent);
                        // The original is retired and stamped with the current time in seconds,
                        // then reported in the same transfer.
                        originalEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                        originalEvent.setEditedTime(System.currentTimeMillis()/1000);
                        EventBL.UpdateEvent(originalEvent);
                        eventsChanged.add(originalEvent);
                        ApolloLogger.getInstance()
                                .d(TAG,"AssignDutyStatusToCoDriver else if : " + new Gson().toJson(newEvent));

                        // If the origin is automatic then a new record is added and associated with the transfer
                        if (isCarrierEditFromPortalOfDirvingAutomatic) {
                            // For an automatic original, a clone of the proposal with event id 0
                            // is stored as a separate INACTIVE_CHANGED record that holds the
                            // edit's time, remark cleared and the original's additional data.
                            Event automaticEventAdded = (Event) newEvent.clone();

                            automaticEventAdded.setHosEventId(0);

                            automaticEventAdded.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                            automaticEventAdded.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                            automaticEventAdded.setEditedTime(editedTimeFromNewEvent);
                            automaticEventAdded.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                            automaticEventAdded.setDataCheckValue(Utils.CalculateDataCheckValue(automaticEventAdded, activeDriver));
                            automaticEventAdded.setAdditionalData(originalEvent.getAdditionalData());
                            automaticEventAdded.setRemark("");
                            automaticEventAdded.setVerifiedTime(System.currentTimeMillis()/1000);

                            eventsChanged.add(automaticEventAdded);
                            EventBL.AddEvent(automaticEventAdded);

                            // mark it as not to calculate elapsed and engine hours
                            newEvent.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                            // After the clone is stored, the proposal itself switches to
                            // EDIT_REQUESTED_BY_OTHER_DRIVER with miles and engine hours set to 0.
                            newEvent.setElapsedEngineHours(0);
                            newEvent.setVehicleMiles(0);
                            EventBL.UpdateEvent(newEvent);
                        }

                        // Serialized before the proposal's status changes to INACTIVE_CHANGED on
                        // the lines below.
                        HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(newEvent, Core.TransferType.ACCEPT_EDIT_HOS_EVENT_SERVER.getCode(), activeDriver);
                        hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                        TransferEventType4 transferData = new TransferEventType4();
                        transferData.setEventList(eventsChanged);
                        hosTransfer.setData(gson.toJson(transferData));
                        HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                        newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                        EventBL.UpdateEvent(newEvent);
                    }
                }
            } else if (newEvent.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                // beforeEvent is only logged here and passed on; the handler decides how it is
                // used.
                if (null != beforeEvent) {
                    ApolloLogger.getInstance()
                            .d(TAG,"AddEventUnidentified: " + new Gson().toJson(newEvent));
                }
                AddEventUnidentified(newEvent, beforeEvent);
            } else if (newEvent.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                if (null != beforeEvent) {
                    ApolloLogger.getInstance()
                            .d(TAG,"ChangeDutyStatusToUnidentified: " + new Gson().toJson(newEvent));
                }
                ChangeDutyStatusToUnidentified(newEvent, beforeEvent);
            } else if (newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                    || newEvent.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                // Both co-driver types go to the same handler, which separates LOCAL events by
                // their original type.
                if (null != beforeEvent) {
                    ApolloLogger.getInstance()
                            .d(TAG,"AssignDutyStatusToCoDriver: " + new Gson().toJson(newEvent));
                }
                AssignDutyStatusToCoDriver(newEvent, beforeEvent);
            }
        }

        // navigate back to Principal
        if (requireAccum) {

            // The adjuster recalculates from timeStart, and its callback, onAdjustedTask, then
            // calls goToNextActivity.
            task = new AdjusterTaskController();
            task.setListener(this);

            AdjusterTaskParams params = new AdjusterTaskParams(activeDriver,timeStart);

            task.execute(params);
        } else {
            // Nothing falls inside the cycle, so the activity moves on at once.
            goToNextActivity();
        }
    }

    /**
     * Leaves for PrincipalActivity only when no carrier edit events remain for the driver.
     */
    public void goToNextActivity() {
        try{
            List<Event> carrierLogEvents = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            if (carrierLogEvents.size() == 0) {
                Intent intent = new Intent(CarrierEditListActivity.this, PrincipalActivity.class);
                startActivity(intent);
                finish();
            } else {
                // When edits are still pending the list is rebuilt, and LoadData may call back
                // here if nothing is left to show.
                LoadData();
            }
        } catch (Exception e){
            // Failures are reported and logged, and the screen stays where it is.
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.goToNextActivity: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"goToNextActivity",e);
        }

    }


    @Override
    public void onAdjustedTask() {
        // Invoked by the adjuster task when it finishes, continuing the same path as the
        // synchronous branch.
        goToNextActivity();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching the listener before cancelling keeps a finishing task from calling
        // onAdjustedTask on a paused activity.
        if (task != null) {
            task.setListener(null);
            task.cancel();
        }
    }
}
