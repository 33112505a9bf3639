/*
 * HOS transfers are stored through MySQLClass, and answers to the server are built and queued
 * through TransferBL. GetHOSTransfersFromEvent starts an answer from an event. RejectHOSTransfer
 * fills in that answer's type, status and data, then hands it to AddHOSTransferToTransfer, which
 * wraps it as Gson JSON in a Transfer with the given motive. Every method catches exceptions,
 * reports them to Crashlytics and logs them without rethrowing.
 */
package bussinessLogic;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventStatus;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The carrier/portal transfers (hosTransfer table) and the answers sent back for them.
 */
public class HOSTransferBL {
    private static final String TAG = "HOSTransferBL";

    public static void AddHOSTransfer(HOSTransfer hosTransfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHOSTransfer(hosTransfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.AddHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Removes the stored HOS transfer whose server transfer id matches. Errors are only reported
     * and logged.
     */
    public static void DeleteHOSTransferByTransferId(int transferId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHOSTransferByTransferId(transferId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.DeleteHOSTransferByTransferId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the HOS transfer (with its status and data already set) for the server.
     */
    public static void AddHOSTransferToTransfer(HOSTransfer hosTransfer, int motive) {
        // The HOS transfer is serialized as it is at this moment, so its type, status and data
        // must be set before the call. Only data, driver id and motive are set on the Transfer
        // here; the task keeps whatever the Transfer constructor gives it.
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(hosTransfer));
            transfer.setHosDriverId(hosTransfer.getHosDriverId());
            transfer.setMotive(motive);
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.AddHOSTransferToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Builds the answer for the server transfer an event came from: the transfer id is the one
     * stored in the event's additional data (transferReferenceId), 0 for an event made locally.
     */
    public static HOSTransfer GetHOSTransfersFromEvent(Event event, int transferType, Driver driver) {
        // The object is created outside the try, so a non-null, partly filled HOSTransfer is
        // returned even on failure. For example, if the additional-data JSON fails to parse, the
        // transfer id, driver id and type stay unset.
        HOSTransfer hosTransfer = new HOSTransfer();
        try {
            // Gson returns null for null or empty JSON, which the next line turns into a transfer
            // id of 0. A null event throws here and is caught.
            EventAdditionalData additionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
            hosTransfer.setTransferId(additionalData != null ? additionalData.getTransferReferenceId() : 0);
            // The driver's id is preferred; the event's own driver id is used only when no driver
            // is given.
            hosTransfer.setHosDriverId(driver != null ? driver.getHosDriverId() : event.getHosDriverId());
            hosTransfer.setType(transferType);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.GetHOSTransfersFromEvent: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return hosTransfer;
    }

    /**
     * Answers a server edit/delete whose local event was already changed on the device: the
     * server's event goes back marked INACTIVE_CHANGED_REJECTED under REJECT_HOS_EVENT.
     */
    public static void RejectHOSTransfer(HOSTransfer hosTransfer, TransferEvent transferEvent) {
        try {
            List<Event> events = new ArrayList<>();
            Event driverEvent = transferEvent.getDriverEvent();
            // The server's event object is changed in place, and its status is stored as the enum
            // ordinal.
            driverEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            events.add(driverEvent);

            // The payload is a list holding just this one event, wrapped in the type-4
            // transfer-event structure.
            TransferEventType4 data = new TransferEventType4();
            data.setEventList(events);

            // The type uses the enum's own code, but the status uses its ordinal, so the two are
            // encoded differently.
            hosTransfer.setType(Core.TransferType.REJECT_HOS_EVENT.getCode());
            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            hosTransfer.setData(new Gson().toJson(data));
            AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.RejectHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
