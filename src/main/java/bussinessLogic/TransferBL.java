/*
 * Keeps the local queue of pending Transfer records and applies what the server returns for them.
 * The small static helpers add, update, query and delete rows through the MySQLClass singleton,
 * and they report exceptions to Firebase Crashlytics instead of throwing.
 * processResponseFromDownload switches on the transfer's motive and parses the JSON reply with
 * Gson. It writes the results to local tables through the other BL classes and the MySingleton
 * state, may queue new outgoing transfers such as confirmations, and then deletes the handled
 * transfer. processResponseFromUnload copies server-assigned ids and a new asset back onto local
 * records after an upload, and deletes the transfer in a finally block.
 */
package bussinessLogic;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.DriverCMV;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.ConfirmationTransfersRequest;
import modelClasses.requests.DocumentRequest;
import modelClasses.requests.FuelReceiptRequest;
import modelClasses.requests.TransferStatusRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.CheckAppVersionResponse;
import modelClasses.responses.CurrentCMVResponse;
import modelClasses.responses.DocumentListResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventResponse;
import modelClasses.responses.FuelReceiptListResponse;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;
import modelClasses.responses.UpdateDateResponse;
import modelClasses.responses.Version168UpdateResponse;
import modelClasses.responses.VersionMOAUpdateResponse;
import modelClasses.responses.VersionUpdateResponse;
import modelClasses.responses.ViolationResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds only static methods and no instance state; everything it reads or writes lives in the
 * database, in MySingleton, or in the key store behind Utils.GetValue and Utils.SaveKey.
 */
public class TransferBL {
    private static final String TAG = "TransferBL";

    /**
     * Queues a download request for one driver. The row carries an empty data string, the given
     * motive and the DOWNLOAD task ordinal, and processResponseFromDownload later reads that
     * motive to decide how to apply the server reply. Failures here and in AddTransferToTransfer
     * are reported and swallowed, so the caller cannot tell whether the row was stored.
     */
    public static void AddTransferToDownload(int motive, int hosDriverId) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData("");
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(motive);
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

            AddTransferToTransfer(transfer);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.AddTransferToDownload: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Persists any prepared transfer. Outside callers use it, and processResponseFromDownload uses
     * it to queue the confirmation of downloaded items. Errors are reported to Crashlytics and
     * logged, never rethrown.
     */
    public static void AddTransferToTransfer(Transfer transferObject) {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.AddTransfer(transferObject);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.AddTransferToTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Removes every queued transfer of one driver through MySQLClass.DeleteTransfers; an error is
     * reported and swallowed, so some rows may remain.
     */
    public static void DeleteTransferByHOSDriverId(int hosDriverId) {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteTransfers(hosDriverId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.DeleteTransferByHOSDriverId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Removes a single queued transfer by its id. Both response handlers call this as their last
     * step, so a transfer is handled once and then leaves the queue.
     */
    public static void DeleteTransferFromTransfer(int transferId) {

        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteTransfer(transferId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.DeleteTransferFromTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    public static ArrayList<DefectItem> GetDefectItemList(JSONArray arrayDefectItems) {

        return new ArrayList<>();
    }

    /**
     * Returns the queued transfers with the given motive. The list is created empty before the
     * query, so a failing query yields an empty list rather than an exception, and the failure
     * goes only to Crashlytics.
     */
    public static List<Transfer> GetTransfersByMotive(int motive) {
        List<Transfer> transfers = new ArrayList<>();
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            transfers = db.GetTransfersByMotive(motive);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransferByMotive: ", ex.getMessage());
        }
        return transfers;
    }

    /**
     * Same pattern as GetTransfersByMotive but filtered by driver id: an exception leaves the
     * initial empty list in place.
     */
    public static List<Transfer> GetTransfersFromTransfer(int hosDriverId) {
        List<Transfer> transfers = new ArrayList<>();
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            transfers = db.GetTransfers(hosDriverId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransfer: ", ex.getMessage());
        }
        return transfers;
    }

    /**
     * Same pattern, filtered by the task ordinal stored on the transfer, such as the DOWNLOAD
     * value set by AddTransferToDownload.
     */
    public static List<Transfer> GetTransfersFromTransferByTask(int task) {
        List<Transfer> transfers = new ArrayList<>();
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            transfers = db.GetTransfersByTypeOfTask(task);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransfer: ", ex.getMessage());
        }
        return transfers;
    }

    /**
     * Writes back a changed transfer; processResponseFromUnload uses it to save event payloads
     * that received a new asset so the queued upload carries it.
     */
    public static void UpdateTransfer(Transfer transfer) {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.UpdateTransfer(transfer);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.UpdateTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Applies the downloaded server response according to the transfer motive
     * and removes the transfer afterwards.
     *
     * @param transfer
     * @param data
     */
    public static void processResponseFromDownload(Transfer transfer, String data) {

        // The motive blocks below are separate if statements, and a transfer carries one motive,
        // so at most one of them runs. Any exception, including a Gson parse error, jumps to the
        // catch and skips the final delete, which leaves the transfer queued. The one early return
        // deletes the transfer itself before leaving.
        try {
            // A null reply skips all parsing but still reaches the delete after this block, so the
            // transfer is dropped without any local change.
            if (data != null) {
                Gson gson = new Gson();

                // Both CMV motives share one reply shape: the driver-to-vehicle list plus the
                // events tied to vehicle changes.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal() || transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal()) {
                    Type typeToken = new TypeToken<CurrentCMVResponse>() {
                    }.getType();
                    CurrentCMVResponse currentCMVResponse = gson.fromJson(data, typeToken);

                    if (currentCMVResponse != null) {
                        // The stored driver CMV rows are cleared as soon as a reply parses. A
                        // reply with a null or empty list therefore leaves the table empty rather
                        // than keeping the old rows.
                        DriverCMVBL.DeleteAllDriverCMV();
                        List<DriverCMV> list = currentCMVResponse.getDriversCMVList();
                        if (currentCMVResponse.getDriversCMVList() != null && list.size() > 0) {
                            for (DriverCMV driver : list) {
                                DriverCMVBL.AddDriver(driver);
                            }

                        }

                        // Events are handed over only when at least one is present;
                        // EventBL.adjustEventsForChangeCMV applies them to the local log.
                        List<?> events = currentCMVResponse.getEventCMVList();
                        if (events != null && events.size() > 0) {
                            EventBL.adjustEventsForChangeCMV(currentCMVResponse.getEventCMVList());
                        }

                    }
                }

                // The reply wraps a sub-motive and a generic data payload; the sub-motive picks
                // the concrete type the payload is parsed into.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()) {

                    Type typeToken = new TypeToken<VersionUpdateResponse>() {
                    }.getType();
                    VersionUpdateResponse versionUpdateResponse = gson.fromJson(data, typeToken);
                    // A null reply or a null payload skips every sub-motive, but the ELD version
                    // bump after this if still runs.
                    if (versionUpdateResponse != null && versionUpdateResponse.getData() != null) {

                        if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal()) {

                            typeToken = new TypeToken<Version168UpdateResponse>() {
                            }.getType();
                            // The payload is serialised back to a Gson tree and read again as the
                            // concrete response type. getAsJsonObject throws when the payload is
                            // not a JSON object, which sends control to the outer catch and keeps
                            // the transfer queued.
                            Version168UpdateResponse version168UpdateResponse = gson.fromJson(gson.toJsonTree(versionUpdateResponse.getData()).getAsJsonObject().toString(), typeToken);

                            if (version168UpdateResponse != null) {
                                // Same replace-then-add handling of driver CMV rows and CMV events
                                // as the download motives above.
                                DriverCMVBL.DeleteAllDriverCMV();
                                List<DriverCMV> list = version168UpdateResponse.getDriversCMVList();
                                if (version168UpdateResponse.getDriversCMVList() != null && list.size() > 0) {
                                    for (DriverCMV driver : list) {
                                        DriverCMVBL.AddDriver(driver);
                                    }

                                }

                                List<?> events = version168UpdateResponse.getEventCMVList();
                                if (events != null && events.size() > 0) {
                                    EventBL.adjustEventsForChangeCMV(version168UpdateResponse.getEventCMVList());
                                }

                                // The force-asset-selection flag is written both to the stored
                                // client and to the cached copy in MySingleton so the two stay in
                                // step. When no client is cached, the flag is not applied.
                                HosClient client = MySingleton.getInstance().getHosAppClient();
                                if (client != null) {
                                    client.setForceAssetSelection(version168UpdateResponse.getForceAssetSelection());
                                    HosClientBL.UpdateHosClient(client);
                                    MySingleton.getInstance().setHosAppClient(client);
                                }

                                // Assets from the reply are handed to AssetBL.ManageAsset, which
                                // decides how they merge with the local table.
                                List<Asset> assetList = version168UpdateResponse.getAssets();
                                AssetBL.ManageAsset(assetList);

                            }

                        } else if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal()) {
                            // nothing to update for this sub motive
                        } else if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal()) {

                            typeToken = new TypeToken<HosClient>() {
                            }.getType();
                            // Same re-parse of the generic payload, here into a HosClient.
                            HosClient hosClient = gson.fromJson(gson.toJsonTree(versionUpdateResponse.getData()).getAsJsonObject().toString(), typeToken);

                            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

                            Driver mainDriver = MySingleton.getInstance().getCoDriver();

                            if (hosClient != null) {

                                // When the server copy has Canada disabled but the device runs a
                                // Canada rule set, the flag is set to 1 and the client is queued
                                // for upload with the active driver. Example: the server sends
                                // canadaEnabled 0 and the local rule set is a Canada one, so 1 is
                                // stored and sent back.
                                if (hosClient.getCanadaEnabled() == 0) {
                                    if (Utils.isRuleSetCanada()) {
                                        hosClient.setCanadaEnabled(1);
                                        // add hosClient to transfer for update a record in server
                                        HosClientBL.AddHosClientToTransfer(hosClient, activeDriver);
                                    }
                                }

                                // The singleton copy is replaced before ManageHosClient stores it,
                                // so later reads in this method and elsewhere see the downloaded
                                // client.
                                MySingleton.getInstance().setHosAppClient(hosClient);
                                HosClientBL.ManageHosClient(hosClient);

                                // enable Canada for drivers using a Canada rule set
                                // add driver to transfer if currently it's not Canada Enable

                                if (activeDriver != null) {

                                    // A driver whose own rule set is a Canada one and whose flag
                                    // is 0 gets the flag set, saved locally, queued for upload and
                                    // written back to the singleton. A driver whose flag is
                                    // already set is left untouched.
                                    if (activeDriver.getCanadaEnabled() == 0) {
                                        if (Utils.isCanada(activeDriver.getRuleSet())) {
                                            activeDriver.setCanadaEnabled(1);
                                            DriverBL.UpdateDriver(activeDriver);
                                            DriverBL.AddDriverToTransfer(activeDriver);
                                            MySingleton.getInstance().setActiveDriver(activeDriver);
                                        }
                                    }

                                }

                                // Same handling for the driver cached as co-driver in MySingleton.
                                if (mainDriver != null) {
                                    if (mainDriver.getCanadaEnabled() == 0) {
                                        if (Utils.isCanada(mainDriver.getRuleSet())) {
                                            mainDriver.setCanadaEnabled(1);
                                            DriverBL.UpdateDriver(mainDriver);
                                            DriverBL.AddDriverToTransfer(mainDriver);
                                            MySingleton.getInstance().setCoDriver(mainDriver);
                                        }
                                    }

                                }

                                // The Canada device check runs only when a Bluetooth device is
                                // attached.
                                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                                if (device != null) {
                                    Core.BTDeviceType type = ConnectionManager.getInstance().getDeviceType(device.getName());

                                    // disconnect device if the device doesn't allow to use Canada Mode
                                    boolean disallowDevice = Utils.isAllowToUseCanada() && Utils.isRuleSetCanada() && !Utils.isDeviceAllowToUseCanada(type);
                                    // The device is cleared only when all three hold: Canada mode
                                    // is allowed, the rule set is a Canada one, and the device
                                    // type reported by ConnectionManager is not permitted for
                                    // Canada. If any of the three fails, the connection stays.
                                    if (disallowDevice) {
                                        BluetoothHelper.clearBluetoothDevice(true);
                                    }
                                }

                            }

                        } else if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal()) {
                            // Driver update
                            typeToken = new TypeToken<VersionMOAUpdateResponse>() {
                            }.getType();
                            // Same re-parse, here into the MOA response, which carries drivers,
                            // home bases, assets and the client.
                            VersionMOAUpdateResponse versionMOAUpdateResponse = gson.fromJson(gson.toJsonTree(versionUpdateResponse.getData()).getAsJsonObject().toString(), typeToken);
                            if (versionMOAUpdateResponse != null) {

                                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                                Driver mainDriver = MySingleton.getInstance().getCoDriver();

                                // A non-null but empty asset list logs out the active driver and
                                // the co-driver and skips every other update in this sub-motive. A
                                // null asset list does not count as empty and falls through to the
                                // else branch.
                                if (versionMOAUpdateResponse.getAssets() != null && versionMOAUpdateResponse.getAssets().size() == 0) {
                                    // empty vehicle list
                                    if (activeDriver != null) {
                                        DriverBL.Logout(activeDriver.getHosDriverId());
                                    }

                                    if (mainDriver != null) {
                                        DriverBL.Logout(mainDriver.getHosDriverId());
                                    }

                                } else {

                                    // Each returned driver is rebuilt from its response and saved
                                    // with UpdateDriver, whether or not it is one of the two
                                    // cached drivers.
                                    if (versionMOAUpdateResponse.getHosDrivers() != null && versionMOAUpdateResponse.getHosDrivers().size() > 0) {

                                        // add drivers
                                        for (DriverResponse response : versionMOAUpdateResponse.getHosDrivers()) {

                                            Driver driverToEdit = new Driver();
                                            HomeBase homeBase = null;
                                            // Finds the home base whose id equals the driver's
                                            // home base id, and the first match wins. homeBase
                                            // stays null when the list is missing or has no match,
                                            // and that null is passed on to
                                            // ConvertResponseToValues.
                                            if (versionMOAUpdateResponse.getHomeBases() != null && versionMOAUpdateResponse.getHomeBases().size() > 0) {

                                                for (HomeBase homeBase1 : versionMOAUpdateResponse.getHomeBases()) {
                                                    if (homeBase1.getHomeBaseId() == response.getHomeBaseId()) {
                                                        homeBase = homeBase1;
                                                        break;
                                                    }
                                                }

                                            }
                                            driverToEdit.ConvertResponseToValues(response, homeBase);

                                            // The cached active driver is replaced by the rebuilt
                                            // one with active 1 and logged 1, and the cached
                                            // co-driver gets active 0 and logged 1. Other drivers
                                            // keep whatever flags ConvertResponseToValues set.
                                            if (activeDriver != null && activeDriver.getHosDriverId() == driverToEdit.getHosDriverId()) {
                                                driverToEdit.setActive(1);
                                                driverToEdit.setLogged(1);
                                                MySingleton.getInstance().setActiveDriver(driverToEdit);
                                            } else if (mainDriver != null && mainDriver.getHosDriverId() == response.getHosDriverId()) {
                                                driverToEdit.setActive(0);
                                                driverToEdit.setLogged(1);
                                                MySingleton.getInstance().setCoDriver(driverToEdit);
                                            }

                                            DriverBL.UpdateDriver(driverToEdit);
                                        }

                                    }

                                    // The client is cached in MySingleton and stored through
                                    // ManageHosClient only when the reply includes one.
                                    if (versionMOAUpdateResponse.getHosClient() != null) {
                                        MySingleton.getInstance().setHosAppClient(versionMOAUpdateResponse.getHosClient());

                                        HosClientBL.ManageHosClient(versionMOAUpdateResponse.getHosClient());
                                    }

                                    // All local assets are deleted and replaced with the reply's
                                    // list. The profile's hosAssetId is kept in subtype so that
                                    // the matching asset's home base can be copied to the vehicle
                                    // profile. Example: profile hosAssetId 42 and an asset with id
                                    // 42 and home base 7 give profile home base 7. With no match,
                                    // hosHomeBaseId stays 0 and the profile is not saved.
                                    if (versionMOAUpdateResponse.getAssets() != null) {
                                        int subtype = 0;
                                        int hosHomeBaseId = 0;
                                        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
                                        AssetBL.DeleteAll();
                                        if (profile != null) {
                                            subtype = profile.getHosAssetId();
                                        }

                                        for (Asset asset : versionMOAUpdateResponse.getAssets()) {
                                            // A null asset id never matches. When several assets
                                            // match, the home base of the last one is kept.
                                            if (profile != null && subtype != 0 && asset.getAssetId() != null && asset.getAssetId().equals(subtype)) {
                                                hosHomeBaseId = asset.getHosHomeBaseId();
                                            }
                                            AssetBL.AddAsset(asset);

                                        }

                                        if (profile != null && hosHomeBaseId > 0) {
                                            profile.setHomeBaseId(hosHomeBaseId);
                                            VehicleProfileBL.AddVehicleProfile(profile);
                                        }

                                    }

                                    // Home bases are replaced only when the reply has at least
                                    // one, so a null or empty list keeps the current rows.
                                    if (versionMOAUpdateResponse.getHomeBases() != null && versionMOAUpdateResponse.getHomeBases().size() > 0) {

                                        HomeBaseBL.DeleteAll();

                                        for (HomeBase base : versionMOAUpdateResponse.getHomeBases()) {
                                            HomeBaseBL.AddHomeBase(base);
                                        }

                                    }

                                }

                            }

                        }
                    }

                    // update eld version number incrementing 1
                    ELD eldObj = MySingleton.getInstance().getEld();
                    // Only a positive stored version is bumped; a missing ELD record or version 0
                    // is left as is. The timestamp reset to 0 is saved together with it, so
                    // version 5 is stored as 6 with timestamp 0.
                    if (eldObj != null && eldObj.getAppVersion() > 0) {
                        eldObj.setAppVersion(eldObj.getAppVersion() + 1);
                        eldObj.setTimestampVersion(0L);
                        EldBL.AddEld(eldObj);
                    }

                }

                // store the downloaded transfers, apply them locally and confirm their status to the server
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal()) {

                    // TypeToken.getParameterized builds the ArrayList<HOSTransfer> type, so Gson
                    // creates HOSTransfer elements rather than untyped maps.
                    Type collectionType = TypeToken.getParameterized(ArrayList.class, HOSTransfer.class).getType();

                    ArrayList<HOSTransfer> transferList = gson.fromJson(data, collectionType);
                    // A null or empty list skips everything, sends no confirmation, and goes
                    // straight to the final delete.
                    if (transferList != null && transferList.size() > 0) {
                        Transfer newTransferObj;
                        List<TransferStatusRequest> transferStatusRequestList = new ArrayList<>();
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver driverToProcess = null;
                        Driver mainDriver = MySingleton.getInstance().getCoDriver();

                        // driverToProcess stays null when neither the active driver nor the
                        // co-driver has the transfer's driver id, and the transfer is then dropped.
                        if (activeDriver != null && activeDriver.getHosDriverId() == transfer.getHosDriverId()) {
                            // The active driver is preferred when its id equals the transfer's;
                            // the co-driver is tried only otherwise.
                            driverToProcess = activeDriver;

                        } else {
                            if (mainDriver != null && mainDriver.getHosDriverId() == transfer.getHosDriverId()) {
                                driverToProcess = mainDriver;
                            }
                        }

                        // all permission checks
                        boolean callReviewWarning = false;
                        // Both flags collect results over the whole loop and are read once after
                        // it. removeDuplicatedEventsAllPermission becomes 1 when any
                        // all-permission handler reports a change, and callReviewWarning becomes
                        // true when a change falls at or after the start of the current cycle.
                        int removeDuplicatedEventsAllPermission = 0;

                        if (driverToProcess == null) {
                            // With no matching logged driver, the transfer is deleted and the
                            // method returns at once, so none of the downloaded items are saved or
                            // confirmed.
                            DeleteTransferFromTransfer(transfer.getTransferId());
                            return;
                        }

                        int ruleSet = driverToProcess.getRuleSet();
                        // Start of the current cycle for this driver, computed from the driver's
                        // accumulated data and rule set; the handlers compare against it to decide
                        // whether a recalculation is needed.
                        long currentDayCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(transfer.getHosDriverId()), ruleSet);

                        for (HOSTransfer objHOSTransfer : transferList) {
                            // Each item is marked DOWNLOAD_COMPLETED and saved before it is
                            // processed, so it exists locally even if a later step fails.
                            objHOSTransfer.setStatus(Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());

                            //SAVE ALL TRANSFERS IN DB
                            HOSTransferBL.AddHOSTransfer(objHOSTransfer);

                            // Process transfer
                            if (objHOSTransfer.getHosDriverId() != 0 && objHOSTransfer.getData() != null && objHOSTransfer.getTransferId() != 0) {

                                // Items that have a driver id, data and a transfer id are
                                // dispatched on their type code. Handlers that end in continue
                                // skip the delete after the chain, so their saved HOSTransfer row
                                // stays in the local table; the others fall through to that
                                // delete.
                                if (objHOSTransfer.getType().equals(Core.TransferType.ADD_HOS_EVENT.getCode()) ||
                                        objHOSTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) ||
                                        objHOSTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode())) {

                                    // Driver added/modified/deleted event on server

                                    int transferStatusId = Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal();

                                    // These three types are confirmed as DOWNLOAD_COMPLETED. The
                                    // request is kept in a variable so it can be withdrawn from
                                    // the list if the item is rejected below.
                                    TransferStatusRequest statusRequest = new TransferStatusRequest(objHOSTransfer.getTransferId(), transferStatusId);
                                    transferStatusRequestList.add(statusRequest);

                                    Type collectionType1 = new TypeToken<TransferEvent>() {
                                    }.getType();
                                    TransferEvent objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getDriverEvent() != null) {
                                        if (objHOSTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) || objHOSTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode())) {
                                            // check if the event on mobile was already changed, in this case the server transfer is rejected
                                            int eventType = objTransferEvent.getDriverEvent().getEventType();
                                            // Delete actions carry their own event type codes, so
                                            // they are mapped back to the base duty status or
                                            // allowed condition type before the lookup. The lookup
                                            // also matches timestamp, driver, mobile id and
                                            // sequence id.
                                            if (eventType == EventTypeAction.DELETE_DUTY_STATUS.toValue()) {
                                                eventType = EventType.DUTY_STATUS.getCode();
                                            } else if (eventType == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                                                eventType = EventType.ALLOWED_CONDITIONS.getCode();
                                            }
                                            Event event = EventBL.GetEventByFields(eventType, objTransferEvent.getDriverEvent().getTimestamp(), objTransferEvent.getDriverEvent().getHosDriverId(), objTransferEvent.getDriverEvent().getMobileId(), objTransferEvent.getDriverEvent().getEventSequenceId());
                                            // If the local copy is already INACTIVE_CHANGED, the
                                            // server change is rejected, its saved row is deleted,
                                            // its confirmation is withdrawn, and nothing is
                                            // applied.
                                            if (event != null && event.getEventStatus() == EventStatus.INACTIVE_CHANGED.ordinal()) {
                                                //reject event for the server
                                                HOSTransferBL.RejectHOSTransfer(objHOSTransfer, objTransferEvent);
                                                // delete from  Transfers
                                                HOSTransferBL.DeleteHOSTransferByTransferId(objHOSTransfer.getTransferId());
                                                // remove from confirmation list
                                                transferStatusRequestList.remove(statusRequest);
                                                continue;
                                            }
                                        }

                                        if (objTransferEvent.getDriverEvent() != null) {
                                            // The driver event and, when present, the carrier
                                            // event are each applied through
                                            // adjustEventsEditForServer with the driver chosen
                                            // above and this transfer's id.
                                            EventBL.adjustEventsEditForServer(objTransferEvent.getDriverEvent(), driverToProcess, objHOSTransfer.getTransferId());
                                        }

                                        if (objTransferEvent.getCarrierEvent() != null) {
                                            EventBL.adjustEventsEditForServer(objTransferEvent.getCarrierEvent(), driverToProcess, objHOSTransfer.getTransferId());
                                        }

                                    }
                                    continue;

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())) {

                                    // Assign duty status to co driver

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal()));
                                    // Every event in the list is applied with the same edit
                                    // routine. An empty or missing list applies nothing, but the
                                    // item is still confirmed.
                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        for (Event event : objTransferEvent.getEventList()) {
                                            EventBL.adjustEventsEditForServer(event, driverToProcess, objHOSTransfer.getTransferId());
                                        }
                                    }
                                    continue;

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())) {

                                    // Response assign duty status to co driver from server
                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));
                                    // This type is confirmed as PROCESS_COMPLETED. For each duty
                                    // status or allowed condition event, the local event it
                                    // references through hosEventReferenceId is marked
                                    // INACTIVE_CHANGED; events of other types and references that
                                    // are not found are skipped. With no continue, the saved row
                                    // is deleted after the chain.
                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        for (Event event : objTransferEvent.getEventList()) {
                                            // mark the referenced duty status / allowed condition as changed
                                            if (event.getEventType() == EventType.DUTY_STATUS.ordinal() || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                                                Event referencedEvent = EventBL.GetEventByHosEventId(event.getHosEventReferenceId());
                                                if (referencedEvent != null) {
                                                    referencedEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                                    EventBL.UpdateEvent(referencedEvent);
                                                }
                                            }
                                        }
                                    }

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.ADD_HOS_EVENT_ALL_PERMISSION.getCode())) {

                                    // Add event all permission from server

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));

                                    // The confirmation is queued before this check. In a flavor
                                    // without all-permission support the item is still confirmed
                                    // as processed, but it is not applied and, because of
                                    // continue, not deleted locally.
                                    if (!Utils.isFlavorAllowToUseAllPermission()) {
                                        continue;
                                    }

                                    Type collectionType1 = new TypeToken<TransferEvent>() {
                                    }.getType();
                                    // The driver event's timestamp decides the review flag.
                                    // Example: with a cycle start of 1000, an event at 1200 sets
                                    // callReviewWarning and an event at 900 does not.
                                    TransferEvent objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getDriverEvent() != null) {
                                        // Only a result of 1 sets the flag, so a later transfer
                                        // in the same loop cannot clear it.
                                        if (EventBL.adjustAddEventsForServerAllPermission(objHOSTransfer, objTransferEvent, activeDriver) == 1) {
                                            removeDuplicatedEventsAllPermission = 1;
                                        }
                                        // check if the event falls within the current cycle
                                        if (objTransferEvent.getDriverEvent() != null && objTransferEvent.getDriverEvent().getTimestamp() >= currentDayCycle) {
                                            callReviewWarning = true;
                                        }
                                    }

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT_ALL_PERMISSION.getCode())) {

                                    // Edit event all permission from server

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));

                                    if (!Utils.isFlavorAllowToUseAllPermission()) {
                                        continue;
                                    }

                                    Type collectionType1 = new TypeToken<TransferEvent>() {
                                    }.getType();
                                    TransferEvent objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getDriverEvent() != null) {
                                        // Same flow as the add case above, through the edit
                                        // handler, with the same rule for the two flags.
                                        if (EventBL.adjustEditEventsForServerAllPermission(objHOSTransfer, objTransferEvent, activeDriver) == 1) {
                                            removeDuplicatedEventsAllPermission = 1;
                                        }
                                        // check if the event falls within the current cycle
                                        if (objTransferEvent.getDriverEvent() != null && objTransferEvent.getDriverEvent().getTimestamp() >= currentDayCycle) {
                                            callReviewWarning = true;
                                        }
                                    }

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT_ALL_PERMISSION.getCode())) {

                                    // Delete event all permission from server

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));

                                    if (!Utils.isFlavorAllowToUseAllPermission()) {
                                        continue;
                                    }

                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        // The value returned by the delete handler drives both
                                        // flags: any positive value asks for duplicate removal,
                                        // and the same value compared with the cycle start decides
                                        // the recalculation.
                                        long subtractMinutes = EventBL.adjustDeleteEventsForServerAllPermission(objHOSTransfer, objTransferEvent, driverToProcess);
                                        if (subtractMinutes > 0) {
                                            removeDuplicatedEventsAllPermission = 1;
                                        }
                                        if (subtractMinutes >= currentDayCycle) {
                                            callReviewWarning = true;
                                        }

                                    }

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED_ALL_PERMISSION.getCode())) {

                                    // Unassign unidentified driving to duty status from server

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));
                                    if (!Utils.isFlavorAllowToUseAllPermission()) {
                                        continue;
                                    }

                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        // The returned value is used the same way as in the delete
                                        // case, here for moving duty status to unidentified.
                                        long subtractMinutes = EventBL.adjustDutyStatusToUnidentifiedAllPermission(objHOSTransfer, objTransferEvent, driverToProcess);
                                        if (subtractMinutes > 0) {
                                            removeDuplicatedEventsAllPermission = 1;
                                        }
                                        if (subtractMinutes >= currentDayCycle) {
                                            callReviewWarning = true;
                                        }

                                    }

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_DUTY_STATUS_ALL_PERMISSION.getCode())) {

                                    // Assign driving to unidentified event from server all permission

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));

                                    if (!Utils.isFlavorAllowToUseAllPermission()) {
                                        continue;
                                    }

                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        // This handler receives both the active driver and the
                                        // co-driver; its returned value sets the two flags as in
                                        // the cases above.
                                        long subtractMinutes = EventBL.adjustUnidentifiedToDutyStatusAllPermission(objHOSTransfer, objTransferEvent, activeDriver, mainDriver);
                                        if (subtractMinutes > 0) {
                                            removeDuplicatedEventsAllPermission = 1;
                                        }
                                        if (subtractMinutes >= currentDayCycle) {
                                            callReviewWarning = true;
                                        }

                                    }
                                } else if (objHOSTransfer.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode())) {

                                    // Assign unidentified event

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal()));

                                    // Assigning and unassigning unidentified events both confirm
                                    // DOWNLOAD_COMPLETED, apply each listed event with the edit
                                    // routine, and continue, which leaves the saved row in place.
                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        for (Event event : objTransferEvent.getEventList()) {
                                            EventBL.adjustEventsEditForServer(event, driverToProcess, objHOSTransfer.getTransferId());
                                        }
                                    }
                                    continue;

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode())) {

                                    // Unassign unidentified driving to duty status

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal()));

                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        for (Event event : objTransferEvent.getEventList()) {
                                            EventBL.adjustEventsEditForServer(event, driverToProcess, objHOSTransfer.getTransferId());
                                        }
                                    }
                                    continue;

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.ADD_TWO_EVENT.getCode())) {

                                    // Add two events that reference each other

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal()));

                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);

                                    // At least two events are required. The first is treated as
                                    // the location event and the second as the status event, and
                                    // each gets the other's hosEventId as its reference before
                                    // both are applied. With fewer than two, nothing is applied,
                                    // but the item is still confirmed and deleted.
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() >= 2) {

                                        Event locationEvent = objTransferEvent.getEventList().get(0);
                                        Event statusEvent = objTransferEvent.getEventList().get(1);

                                        locationEvent.setHosEventReferenceId(statusEvent.getHosEventId());
                                        statusEvent.setHosEventReferenceId(locationEvent.getHosEventId());

                                        objTransferEvent.getEventList().set(0, locationEvent);
                                        objTransferEvent.getEventList().set(1, statusEvent);

                                        for (Event event : objTransferEvent.getEventList()) {
                                            EventBL.adjustEventsEditForServer(event, driverToProcess, objHOSTransfer.getTransferId());
                                        }

                                    }

                                } else if (objHOSTransfer.getType().equals(Core.TransferType.ADD_TWO_EVENT_ALL_PERMISSION.getCode())) {

                                    // Add two events with all permission

                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));

                                    if (!Utils.isFlavorAllowToUseAllPermission()) {
                                        continue;
                                    }

                                    Type collectionType1 = new TypeToken<TransferEventType4>() {
                                    }.getType();
                                    TransferEventType4 objTransferEvent = gson.fromJson(objHOSTransfer.getData(), collectionType1);

                                    // Only the first event's timestamp is checked against the
                                    // cycle start for the review flag.
                                    if (objTransferEvent != null && objTransferEvent.getEventList() != null && objTransferEvent.getEventList().size() > 0) {
                                        if (EventBL.adjustAddListEventsForServerAllPermission(objHOSTransfer, objTransferEvent, activeDriver) == 1) {
                                            removeDuplicatedEventsAllPermission = 1;
                                        }
                                        // check if the event falls within the current cycle
                                        if (objTransferEvent.getEventList().get(0) != null && objTransferEvent.getEventList().get(0).getTimestamp() >= currentDayCycle) {
                                            callReviewWarning = true;
                                        }

                                    }

                                } else {
                                    // unhandled type, only confirm it
                                    transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));
                                }

                                // Removes the saved row for every branch that did not continue,
                                // once its change has been applied or ignored.
                                HOSTransferBL.DeleteHOSTransferByTransferId(objHOSTransfer.getTransferId());

                            } else {
                                // incomplete transfer, only confirm it
                                transferStatusRequestList.add(new TransferStatusRequest(objHOSTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal()));
                                // Items missing a driver id, data or a transfer id are confirmed
                                // as processed and deleted without being applied.
                                HOSTransferBL.DeleteHOSTransferByTransferId(objHOSTransfer.getTransferId());
                            }

                        }

                        // submit ack to server
                        if (transferStatusRequestList.size() > 0) {

                            // The collected confirmations go out as one new queued transfer. Its
                            // data is the JSON of the request, its motive is
                            // CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW, and it is filed under
                            // the same driver id as the download.
                            ConfirmationTransfersRequest confirmationTransfersRequest = new ConfirmationTransfersRequest();
                            confirmationTransfersRequest.setTransferIds(transferStatusRequestList);

                            newTransferObj = new Transfer();
                            newTransferObj.setData(gson.toJson(confirmationTransfersRequest));
                            newTransferObj.setHosDriverId(transfer.getHosDriverId());
                            newTransferObj.setMotive(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW.ordinal());
                            AddTransferToTransfer(newTransferObj);

                        }

                        // remove duplicated events and recalculate if needed
                        if (removeDuplicatedEventsAllPermission == 1) {
                            // Duplicates are removed only when some handler changed events. The
                            // recalculation from the cycle start runs only when, in addition, a
                            // change reached the current cycle, so callReviewWarning on its own
                            // triggers nothing.
                            EventBL.removeTwiceEventsAllPermission(driverToProcess);
                            if (callReviewWarning) {
                                runDynamicAlgorithm(driverToProcess, currentDayCycle);
                            }
                        }

                    }

                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATE_FROM_SERVER.ordinal()) {

                    Type typeToken = new TypeToken<UpdateDateResponse>() {
                    }.getType();
                    // The reply carries a server epoch timestamp, which is compared with the value
                    // stored under date_server.
                    UpdateDateResponse updateDateResponse = gson.fromJson(data, typeToken);

                    // call dynamic algorithm
                    if (updateDateResponse != null) {

                        String recordedDate = Utils.GetValue("date_server");
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver mainDriver = MySingleton.getInstance().getCoDriver();
                        // The new value is saved before the comparison, and the old value read
                        // just above is the one that decides. When nothing or an empty string was
                        // stored, the reply only records the date.
                        Utils.SaveKey("date_server", String.valueOf(updateDateResponse.getEpochTimestamp()));

                        if (recordedDate != null) {

                            // Recalculation runs only when the stored date existed, was not empty
                            // and differs from the new one, and only when an active driver is
                            // logged.
                            if (!recordedDate.equals("") && !recordedDate.equals(String.valueOf(updateDateResponse.getEpochTimestamp()))) {

                                if (activeDriver != null) {
                                    // todayDate is the current time in seconds, so the server
                                    // timestamp is treated as seconds. The adjuster runs when the
                                    // server date lies between the driver's cycle start and now.
                                    // Example: cycle start 1500, server 2000 and now 3000 run it;
                                    // a server value of 1400 does not.
                                    long todayDate = System.currentTimeMillis() / 1000L;
                                    long epochTimestamp = updateDateResponse.getEpochTimestamp();
                                    int ruleSet = activeDriver.getRuleSet();

                                    long currentDayCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), ruleSet);
                                    if ((epochTimestamp >= currentDayCycle) && epochTimestamp <= todayDate) {
                                        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                                        adjusterTaskController.execute((new AdjusterTaskParams(activeDriver, currentDayCycle, false)));
                                    }

                                    // The co-driver is checked with its own rule set and cycle
                                    // start, and only when there is also an active driver.
                                    if (mainDriver != null) {
                                        int ruleSet2 = mainDriver.getRuleSet();

                                        long currentDayCycle2 = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(mainDriver.getHosDriverId()), ruleSet2);
                                        if ((epochTimestamp >= currentDayCycle2) && epochTimestamp <= todayDate) {
                                            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                                            adjusterTaskController.execute((new AdjusterTaskParams(mainDriver, currentDayCycle2, false)));
                                        }
                                    }

                                }

                            }

                        }

                    }

                }

                if (transfer.getMotive() == Core.TransferMotive.CHECK_UPDATE_APP.ordinal()) {
                    Type typeToken = new TypeToken<CheckAppVersionResponse>() {
                    }.getType();
                    CheckAppVersionResponse responseObject = gson.fromJson(data, typeToken);
                    // The code and message are cached in MySingleton, the raw reply is kept under
                    // UpdateAppData, and a broadcast tells listeners to show the server message.
                    if (responseObject != null) {
                        MySingleton.getInstance().setCodeLogin(responseObject.getCode());
                        MySingleton.getInstance().setMessageFromServer(responseObject.getMessage());
                        Utils.SaveKey("UpdateAppData", data);
                        sendBroadcastForUpdatePrincipal();
                    }
                }

                // GET TEMPLATES CUSTOM DVIR
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_CUSTOM_DVIR_TEMPLATES.ordinal()) {

                    // The reply's data list holds the templates. Each entry is turned into a
                    // JSONObject and parsed again into a CustomDVIRTemplate.
                    ActionResponse actionResponse = new Gson().fromJson(data, ActionResponse.class);

                    // data is a list of templates custom dvir

                    ArrayList<Object> response = actionResponse.getData();

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CustomDVIRTemplate template = new Gson().fromJson(jsonObject.toString(), CustomDVIRTemplate.class);

                        if (template != null) {
                            // A template with active 0 takes this branch; any other value is added
                            // or updated in the else branch.
                            if (template.getActive() == 0) {
                                // Remove everything from tables
                                // CustomDVIRTemplate, CustomDVIRItem, TemplateByTypeAndSubtype
                                CustomDVIRTemplateBL.DeleteByTemplateId(template.getTemplateId());
                                CustomDVIRItemBL.DeleteAllCustomDVIRItemsByTemplateId(template.getTemplateId());
                                TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId(template.getTemplateId());

                            } else {

                                // 1. ADD template-type once per asset subtype if it has any
                                if (template.getAssetSubtypes() != null && template.getAssetSubtypes().size() > 0) {

                                    // One mapping row is added per subtype the template names. An
                                    // existing combination of template, type and subtype is
                                    // skipped, so downloading the same template again adds no
                                    // duplicates.
                                    for (AssetSubtype subtype : template.getAssetSubtypes()) {

                                        // check if combination exists, template, assettype, subtype

                                        TemplateByTypeAndSubtype existObject = TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype(template.getHosAssetTypeId(), subtype.getSubtypeId(), template.getTemplateId());
                                        if (existObject == null) {
                                            TemplateByTypeAndSubtype typeAndSubtype = new TemplateByTypeAndSubtype();
                                            typeAndSubtype.setTemplateId(template.getTemplateId());
                                            typeAndSubtype.setAssetTypeId(template.getHosAssetTypeId());
                                            typeAndSubtype.setAssetSubtypeId(subtype.getSubtypeId());
                                            TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(typeAndSubtype);
                                        }

                                    }

                                } else {
                                    // 1b. otherwise ADD template-type once per subtype of the asset type
                                    List<AssetSubtype> assetSubtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(template.getHosAssetTypeId(), LocaleManager.getLangId());
                                    // When the template names no subtypes, it is mapped to every
                                    // subtype of its asset type found in the current language,
                                    // with the same duplicate check.
                                    if (assetSubtypes != null && assetSubtypes.size() > 0) {

                                        for (AssetSubtype subtype : assetSubtypes) {

                                            // check if combination exists, template, assettype, subtype

                                            TemplateByTypeAndSubtype existObject = TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype(template.getHosAssetTypeId(), subtype.getSubtypeId(), template.getTemplateId());
                                            if (existObject == null) {
                                                TemplateByTypeAndSubtype typeAndSubtype = new TemplateByTypeAndSubtype();
                                                typeAndSubtype.setTemplateId(template.getTemplateId());
                                                typeAndSubtype.setAssetTypeId(template.getHosAssetTypeId());
                                                typeAndSubtype.setAssetSubtypeId(subtype.getSubtypeId());
                                                TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(typeAndSubtype);
                                            }

                                        }
                                    }
                                }

                                // 2. ADD customItems (could be active and inactive) getActive

                                ArrayList<CustomDVIRItem> itemList = new ArrayList<>();
                                // take out sections of items and subitems to add them into the table CustomDVIRItem
                                if (template.getCustomItems() != null && !template.getCustomItems().isEmpty()) {
                                    // Items are flattened into one list: each top-level item
                                    // followed by its sub-items. Each sub-item's parentId is set
                                    // to its item's id, so the hierarchy survives in the single
                                    // CustomDVIRItem table.
                                    for (CustomDVIRItem item : template.getCustomItems()) {
                                        itemList.add(item);
                                        if (item.getCustomSubItems() != null && !item.getCustomSubItems().isEmpty()) {
                                            for (int index = 0; index < item.getCustomSubItems().size(); index++) {
                                                item.getCustomSubItems().get(index).setParentId(item.getItemId());
                                            }
                                            itemList.addAll(item.getCustomSubItems());
                                        }
                                    }
                                }

                                // The template is updated when a row with this id already exists
                                // and inserted otherwise.
                                CustomDVIRTemplate customDVIRTemplateFromDatabase = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(template.getTemplateId());
                                if (customDVIRTemplateFromDatabase != null) {

                                    CustomDVIRTemplateBL.UpdateTemplate(template);

                                } else {
                                    CustomDVIRTemplateBL.AddTemplate(template);
                                }

                                if (!itemList.isEmpty()) {

                                    for (CustomDVIRItem item : itemList) {

                                        // Inactive items, whether top-level or sub-item, are
                                        // deleted by id. Active ones get the template id and are
                                        // updated or inserted depending on whether their id
                                        // already exists.
                                        if (item.getActive() == 0) {

                                            // remove inactive item
                                            CustomDVIRItemBL.DeleteByItemId(item.getItemId());

                                        } else {

                                            item.setCustomDVIRTemplateId(template.getTemplateId());
                                            CustomDVIRItem itemInDatabase = CustomDVIRItemBL.GetItemById(item.getItemId());
                                            if (itemInDatabase != null) {
                                                CustomDVIRItemBL.UpdateItem(item);
                                            } else {
                                                CustomDVIRItemBL.AddItem(item);
                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                    // Same ELD version bump as after the version-update download: a positive
                    // version goes up by one and its timestamp is reset to 0.
                    ELD eldObj = MySingleton.getInstance().getEld();
                    if (eldObj != null && eldObj.getAppVersion() > 0) {
                        eldObj.setAppVersion(eldObj.getAppVersion() + 1);
                        eldObj.setTimestampVersion(0L);
                        EldBL.AddEld(eldObj);
                    }


                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal()) {
                    Type typeToken = new TypeToken<DocumentListResponse>() {
                    }.getType();
                    DocumentListResponse map = gson.fromJson(data, typeToken);
                    // Nothing changes when the list is missing or empty. Entries are handled one
                    // by one; deletes are keyed by HOSDriverDocId, and every other entry goes
                    // through ManageDocument.
                    if (map != null && map.getDocumentUpdateResponseList() != null && map.getDocumentUpdateResponseList().size() > 0) {
                        for (DocumentRequest response : map.getDocumentUpdateResponseList()) {
                            if (response.getDelete() == 1) {
                                //delete this record
                                DocumentBL.DeleteDocumentById(response.getHOSDriverDocId());
                            } else {
                                Document d = new Document();
                                // add or update the document record
                                d.convertToDocumentResponse(response);
                                DocumentBL.ManageDocument(d);
                            }
                        }
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT.ordinal()) {
                    Type typeToken = new TypeToken<FuelReceiptListResponse>() {
                    }.getType();
                    // All fuel receipts of this driver are deleted before the reply is parsed, so
                    // the reply fully replaces them. A reply with no receipts leaves the driver
                    // with none, and a parse failure after the delete also leaves none while the
                    // transfer stays queued.
                    FuelReceiptBL.DeleteFuelReceiptByDriverId(transfer.getHosDriverId());

                    FuelReceiptListResponse map = gson.fromJson(data, typeToken);
                    if (map != null && map.getFuelReceiptList() != null && map.getFuelReceiptList().size() > 0) {
                        for (FuelReceiptRequest response : map.getFuelReceiptList()) {
                            FuelReceipt f = new FuelReceipt();
                            f.convertToFuelReceiptResponse(response);
                            FuelReceiptBL.ManageFuelReceipt(f);
                        }
                    }
                }
            }

            // Reached after every motive, including an unknown one or a null reply, so each
            // handled transfer leaves the queue.
            DeleteTransferFromTransfer(transfer.getTransferId());

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromDownload: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Handles the server reply to an uploaded transfer. transferList is the batch the transfer
     * came from, and it is used to pass a newly created asset on to later event transfers. The
     * finally block deletes the transfer whatever happens, so a failed or empty reply is not
     * retried.
     */
    public static void processResponseFromUnload(Transfer transfer, String data, List<Transfer> transferList) {
        try {


            // An empty or null reply skips every update, but the transfer is still deleted in
            // finally.
            if (data != null && !data.isEmpty()) {

                if (transfer.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal()) {
                    Gson gson = new Gson();
                    // The local event is rebuilt from the transfer's own data, and its header is
                    // found through EventBL.Exist. The server id is written to the header only
                    // when the uploaded event had id 0, the reply id is positive and a header
                    // exists. Example: local hosEventId 0 and reply 5123 with a header found store
                    // 5123 on the header.
                    Event event = gson.fromJson(transfer.getData(), Event.class);
                    EventResponse result = gson.fromJson(data, EventResponse.class);
                    Header header = EventBL.Exist(event);
                    if (result != null && event.getHosEventId() == 0 && result.getHosEventId() > 0 && header != null) {
                        header.setHosEventId(result.getHosEventId());
                        HeaderBL.UpdateHeader(header);
                    }
                }

                //CHECK/ADAPT VEHICLE PROFILE INFORMATION WITH TRANSFERS
                if (transfer.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_ASSETS_MOA.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_ASSETS_DIRECTLY.ordinal()) {
                    Gson gson = new Gson();
                    Type typeToken = new TypeToken<ArrayList<Asset>>() {
                    }.getType();
                    // The reply is the list of assets as the server stored them; ManageAsset
                    // merges it into the local table before the profile check.
                    List<Asset> listAsset = gson.fromJson(data, typeToken);
                    AssetBL.ManageAsset(listAsset);

                    VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();

                    // Only the first asset is looked at, and only when its type is 0 and it has a
                    // positive server id; it is then used as the tractor.
                    if (profile != null && listAsset != null && listAsset.size() > 0
                            && listAsset.get(0).getType() == 0
                            && listAsset.get(0).getAssetId() > 0) {

                        Asset tractor = listAsset.get(0);

                        // The profile takes the tractor's id, number, VIN, plate, registration
                        // state and subtype only when isSameVehicleProfileCMV matches the
                        // tractor's number and VIN with the profile's.
                        if (EventBL.isSameVehicleProfileCMV(tractor.getNumber(), tractor.getVin(), profile.getTractorNumber(), profile.getTractorVin())) {
                            profile.setHosAssetId(listAsset.get(0).getAssetId());
                            profile.setTractorNumber(tractor.getNumber());
                            profile.setTractorVin(tractor.getVin());
                            profile.setTractorLicensePlate(tractor.getPlate());
                            profile.setTractorRegistration(tractor.getRegistrationState());
                            profile.setHosAssetSubTypeId(tractor.getSubtypeId());
                            VehicleProfileBL.AddVehicleProfile(profile);
                        }

                        // set the new asset on the following event transfers until the next asset transfer
                        int index = transferList.indexOf(transfer);
                        // indexOf relies on Transfer equality; when the transfer is not in the
                        // list, it returns -1 and the walk starts at the first element.
                        // ADD_ASSETS_DIRECTLY does not end the walk, only ADD_ASSETS and
                        // ADD_ASSETS_MOA do.
                        for (int i = index + 1; i < transferList.size(); i++) {
                            Transfer trf = transferList.get(i);
                            if (trf.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal() || trf.getMotive() == Core.TransferMotive.ADD_ASSETS_MOA.ordinal()) {
                                break;
                            }
                            if (trf.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() || trf.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() || trf.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal()) {
                                if (trf.getData() != null && trf.getData().length() > 0) {
                                    try {
                                        Type eventType = new TypeToken<Event>() {
                                        }.getType();
                                        Event event = gson.fromJson(trf.getData(), eventType);
                                        // Each following event without a positive asset id gets
                                        // the tractor's id, number and VIN and is saved locally.
                                        // Its transfer data is then rewritten and stored, so the
                                        // queued upload carries the asset. Transfers of other
                                        // motives are passed over.
                                        if (event != null && !(event.getHosAssetId() > 0)) {
                                            event.setHosAssetId(tractor.getAssetId());
                                            event.setTractorNumber(tractor.getNumber());
                                            event.setTractorVin(tractor.getVin());

                                            EventBL.UpdateEvent(event);

                                            trf.setData(gson.toJson(event));

                                            // update value here on transfers,
                                            UpdateTransfer(trf);
                                        } else {
                                            // stop at the first event that already has an asset
                                            break;
                                        }
                                    } catch (Exception e) {
                                        // A bad payload on one transfer is reported, and the walk
                                        // moves on to the next transfer.
                                        Utils.SendErrorToFirebaseCrashlytics("TransferBL:processResponseFromUnload:ADD_ASSETS", e.getMessage());
                                    }

                                }
                            }
                        }
                    }
                }


                //CHECK/ADAPT VIOLATIONS INFORMATION WITH TRANSFERS
                if (transfer.getMotive() == Core.TransferMotive.ADD_VIOLATION.ordinal()) {
                    Gson gson = new Gson();
                    // Same id mapping for violations: the local row is found by its local id. The
                    // server id is stored only when the uploaded violation had id 0, the reply id
                    // is positive and the local row exists.
                    Violation violation = gson.fromJson(transfer.getData(), Violation.class);

                    ViolationResponse result = gson.fromJson(data, ViolationResponse.class);

                    Violation localVioliation = ViolationBL.GetViolationByLocalId(violation.getLocalViolationId());

                    if (result != null && violation.getHosViolationId() == 0 && result.getHosViolationId() > 0 && localVioliation != null) {
                        localVioliation.setHosViolationId(result.getHosViolationId());
                        ViolationBL.UpdateViolation(localVioliation);
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromSend: ", ex.getMessage());
            ApolloLogger.getInstance().e("TransferBL", "Exception in TransferBL.processResponseFromUnload ", ex);
        } finally {
            ApolloLogger.getInstance().i("TransferBL", "Invoked Delete Transfers");
            // Runs after success and after any exception, so the transfer is removed in every
            // case.
            DeleteTransferFromTransfer(transfer.getTransferId());


        }
    }

    /**
     * Starts the log recalculation for one driver from the given cycle start with no listener, so
     * the caller gets no result. Failures while starting the task are reported and swallowed.
     */
    public static void runDynamicAlgorithm(Driver driver, long currentCycleTimestamp) {
        try {
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(null);
            AdjusterTaskParams param = new AdjusterTaskParams(driver, currentCycleTimestamp);
            adjusterTaskController.execute(param);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.runDynamicAlgorithm: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }


    /**
     * Sends the showMessageServer broadcast with no extras. setPackage limits it to this app's own
     * package, so receivers in other apps do not get it.
     */
    private static void sendBroadcastForUpdatePrincipal() {
        Intent intent = new Intent();
        intent.setAction("showMessageServer");
        intent.setPackage(MyApplication.GetAppContext().getPackageName());
        MyApplication.GetAppContext().sendBroadcast(intent);
    }
}
