/*
 * Robolectric tests that run the app's sync jobs against a stub server, which is started once and
 * shared by every test in the class. Before each test, setup wipes the static state, then stores a
 * configured ELD, a driver, a carrier client and a vehicle profile. It puts them in the singleton
 * and logs the driver in on the server with this device's mobile id. Each test then queues
 * transfers or records locally and runs the transfer services, either as started services or
 * through the static sendData and downloadData calls. It checks both the local database and the
 * rows read straight from the server's store.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.TestServer;
import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRItemBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DocumentBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.ReportBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.ViolationBL;
import dataAccess.MyConfig;
import ecm.connection.ConnectionManager;
import dataAccess.MySQLClass;
import modelClasses.ECMLinkUpgrade;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;
import modelClasses.Violation;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.VersionUpdateRequest;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import stubserver.HosServer;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import webServices.WebServiceControl;

/** Sync with the server: the transfer queue both ways, report uploads, asset link and firmware. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)   // the replacement server's TLS in this JVM runs on the JDK provider
public class SyncJobsTest {

    /**
     * The one driver id used throughout: queue() tags transfers with it and queued() counts only
     * its transfers. The JSON written by hand in the tests also uses 102, so the two must change
     * together.
     */
    private static final int ID = 102;
    /**
     * Set once before any test runs and shared by all of them. The tests read its store through
     * serverRow and write to it directly to queue carrier edits.
     */
    private static HosServer server;
    private Application app;
    /**
     * Seconds since the epoch, the unit the tests use for event timestamps. For example, now - 600
     * is ten minutes before the test started.
     */
    private long now;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.ensureStarted();
    }

    /** A fresh process (statics of earlier tests dropped), the ELD configured and asmith logged in as the login leaves it. */
    @Before
    public void login() throws Exception {
        // Each triple is a class, a static field name and the value to put there. set(null, ...)
        // works because every one of these fields is static, and setAccessible lets it reach
        // private ones. A renamed field throws NoSuchFieldException and fails setup for every
        // test.
        for (Object[] f : new Object[][]{{MySingleton.class, "instance", null}, 
                {TransferService.class, "isRunning", false}, {TransferService.class, "isSendingData", false},
                {TransferService.class, "isDownloadingData", false}, {ReportTransferService.class, "isRunning", false}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        // The failure test asserts exact values of both counters after a failed send, so both must
        // start from these values in every test.
        TransferService.countTransferFail = -1;
        TransferService.transferServiceTime = 0;
        app = RuntimeEnvironment.getApplication();
        // Integer division drops the milliseconds, so now matches the second-based timestamps
        // compared in the tests.
        now = System.currentTimeMillis() / 1000;
        Utils.SaveKey("URL_HOS", "https://mobile-api-gw-env2.fleetapi.example");
        Utils.GetMobileId();
        ELD eld = EldBL.GetELD();
        // A configured ELD at app version 300. The download test expects 304 afterwards, which
        // shows that the version data really was applied.
        eld.setConfigured(1);
        eld.setAppVersion(300);
        EldBL.AddEld(eld);
        MySingleton.getInstance().setEld(eld);
        HomeBase base = new HomeBase();
        // Home base 11 is the one the download test counts assets for after it deletes every local
        // asset.
        base.setHomeBaseId(11);
        base.setHomeBaseName("Dallas Yard");
        Driver driver = new Driver();
        driver.setHosDriverId(ID);
        driver.setHosClientId(1);
        driver.setHosUserName("asmith");
        driver.setFirstName("Anna");
        driver.setLastName("Smith");
        driver.setRuleSet(1);
        driver.setTimeZone("America/Chicago");
        driver.setJurisdictionCode(Core.JurisdictionCoordinates.USA.getCode());
        driver.setReasonExemption("");
        driver.setShortHaulEnabled(0);
        driver.setHomeBase(base);
        driver.setActive(1);
        driver.setLogged(1);
        // The driver is stored in the database and also set as the active driver below. The logout
        // test checks that both the stored logged flag and the singleton's active driver are
        // cleared.
        DriverBL.AddDriver(driver);
        HosClient client = new HosClient();
        client.setHosClientId(1);
        // The download test renames this client locally and expects this name back from the
        // server.
        client.setCarrierName("Lone Star Freight");
        HosClientBL.ManageHosClient(client);
        MySingleton.getInstance().setActiveDriver(driver);
        MySingleton.getInstance().setCoDriver(null);
        MySingleton.getInstance().setHosAppClient(client);
        MySingleton.getInstance().setLoggedIn(true);
        VehicleProfile vp = new VehicleProfile();
        vp.setTractorNumber("T-101");
        vp.setTractorVin("1XKYD49X0MJ441234");
        // Asset 501 is reused by the DVIR report, the fuel receipt and the asset-link test, which
        // looks up the server's asset row by this id.
        vp.setHosAssetId(501);
        VehicleProfileBL.AddVehicleProfile(vp);
        // Logs in with this device's mobile id. The logout test later logs the same user in again
        // under a different id.
        serverLogin(MySingleton.getInstance().getMobileId());
    }

    private static void serverLogin(String mobileId) {
        AppLoginRequest request = new AppLoginRequest();
        request.setHOSUserName("asmith");
        request.setPassword("Driver#2");
        request.setMobileId(mobileId);
        // Any answer code other than 1 fails setup, or the test that called this, on the spot.
        assertEquals(1, WebServiceControl.LogInCanada(request).getCode().intValue());
    }

    // ---- helpers ----

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each moving the main looper's clock 100 ms and then sleeping 20 ms of
        // real time. Posted main-thread work can run and background threads can make progress.
        // That allows 40 s of looper time, and at least 8 s of real sleep, before it gives up.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked after each idle, so work that is already done returns after
            // the first round.
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private Intent waitForStart(Class<?> activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            // Each poll drains every started intent and keeps the last one that matches.
            // Non-matching intents are thrown away for good.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Implicit intents have no component and are skipped, so they don't cause a
                // NullPointerException.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static long queued(Core.TransferMotive motive) {
        // Compares the stored motive with the enum's ordinal, counting this driver's transfers
        // only. Transfers queued for driver 103 are never seen here.
        return TransferBL.GetTransfersFromTransfer(ID).stream().filter(t -> t.getMotive() == motive.ordinal()).count();
    }

    private static Transfer queue(Core.TransferMotive motive, String data) {
        Transfer t = new Transfer();
        t.setHosDriverId(ID);
        // The motive is stored as the ordinal, which is the same form queued() compares against.
        t.setMotive(motive.ordinal());
        t.setData(data);
        TransferBL.AddTransferToTransfer(t);
        return t;
    }

    /** The server's row of table whose field has the value, or null. */
    private static JsonObject serverRow(String table, String field, Object value) {
        // A table the server never created comes back null, and the method then returns null.
        JsonElement rows = server.store().db().get(table);
        if (rows != null) {
            for (JsonElement e : rows.getAsJsonArray()) {
                JsonElement v = e.getAsJsonObject().get(field);
                // Compares string forms, so the int 501 matches a stored 501 whether it was kept
                // as a number or as text. JSON nulls are skipped, and the first match wins.
                if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Event dutyStatus(long ts, String status) {
        Event e = EventBL.buildNewEvent(null, null, ts, status, false, false, "Dallas, TX", "");
        // The asset id is zeroed before the event is stored. In the first test, a nonzero asset id
        // on the server's event therefore came through the sync.
        e.setHosAssetId(0);
        EventBL.AddEvent(e);
        return e;
    }

    private static VersionUpdateRequest versionRequest(Core.TransferSubMotive sub, String data) {
        VersionUpdateRequest r = new VersionUpdateRequest();
        r.setMotive(sub.ordinal());
        // parseString throws JsonSyntaxException on malformed data, so a typo in a test's JSON
        // fails that test at once.
        r.setData(JsonParser.parseString(data));
        return r;
    }

    // ---- jobs ----

    @Test
    public void transferService_sendsTheQueue_andAppliesEventAssetAndViolationIds() throws Exception {
        Violation violation = new Violation(ID, now, now, 1, "Driving limit");
        // AddViolation returns the local id, which is set back on the object before queuing. The
        // server row is later found by that localViolationId.
        violation.setLocalViolationId(ViolationBL.AddViolation(violation));
        ViolationBL.AddViolationToTransfer(violation);
        // a tractor the server does not know yet, then an event on it: the new asset id reaches the event
        VehicleProfile vp = VehicleProfileBL.GetVehicleProfile();
        vp.setTractorNumber("T-900");
        vp.setTractorVin("1FUJGLDR5CLBP8834");
        // The stored profile now names a tractor with no server asset id. Once the queue is sent,
        // the id the server assigns must be written back to this profile.
        VehicleProfileBL.AddVehicleProfile(vp);
        queue(Core.TransferMotive.ADD_ASSETS, "[{\"type\":0,\"number\":\"T-900\",\"vin\":\"1FUJGLDR5CLBP8834\",\"hosClientId\":1,\"subtypeId\":1}]");
        Event event = dutyStatus(now - 600, "ON");
        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());

        // Created and started like the system would do it, with no flags and start id 1. It is
        // destroyed only after this driver's queue is empty.
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class).create().startCommand(0, 1);
        waitFor("queue sent", () -> TransferBL.GetTransfersFromTransfer(ID).isEmpty());
        service.destroy();

        // Exist reloads the stored event, so the server id read here is the one the send wrote
        // back.
        int hosEventId = EventBL.Exist(event).getHosEventId();
        assertTrue(hosEventId > 0);
        JsonObject asset = serverRow("assets", "number", "T-900");
        assertNotNull(asset);
        int assetId = asset.get("assetId").getAsInt();
        assertEquals(assetId, VehicleProfileBL.GetVehicleProfile().getHosAssetId().intValue());
        // Looks up the server's event by the id it returned and checks the asset id it recorded.
        assertEquals(assetId, serverRow("events", "hosEventId", hosEventId).get("hosAssetId").getAsInt());
        assertEquals(serverRow("violations", "localViolationId", violation.getLocalViolationId()).get("hosViolationId").getAsInt(),
                ViolationBL.GetViolationByLocalId(violation.getLocalViolationId()).getHosViolationId());
    }

    @Test
    public void failedCall_keepsTheTransferQueued_andTwelveFailuresRaiseTheDataTransferDiagnostic() throws Exception {
        TransferService.sendData();
        Event event = dutyStatus(now - 600, "ON");
        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
        queue(Core.TransferMotive.ADD_ASSETS, "[1]");   // the server fails on this one
        TransferService.sendData();
        // The event, queued ahead of the failing asset transfer, still got its server id in that
        // same send.
        assertTrue(EventBL.Exist(event).getHosEventId() > 0);
        // the failed call is not answered with the previous reply: the transfer stays queued
        assertEquals(1, queued(Core.TransferMotive.ADD_ASSETS));
        assertEquals(5, TransferService.transferServiceTime);
        assertEquals(11, TransferService.countTransferFail);

        // a restarted service counts afresh: twelve failures in a row raise the diagnostic (code 3, "4")
        Robolectric.buildService(TransferService.class).create().destroy();
        for (int i = 0; i < 11; i++) TransferService.sendData();
        // The diagnostic is looked up by this device's mobile id. The code is passed already
        // quoted as an SQL literal.
        assertNull(EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'4'"));
        TransferService.sendData();
        Event diagnostic = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'4'");
        assertNotNull(diagnostic);
        assertEquals(3, diagnostic.getEventCode());
        // After twelve failures the asset transfer is still queued, and there is exactly one copy
        // of it.
        assertEquals(1, queued(Core.TransferMotive.ADD_ASSETS));
    }

    @Test
    public void answerCode2_whenLoggedInOnAnotherDevice_logsTheDriverOut() throws Exception {
        // The same user logs in under another mobile id, so the server now links the session to a
        // different device.
        serverLogin("OTHER-DEVICE");
        EventBL.AddEventToTransfer(dutyStatus(now - 600, "ON"), Core.TransferMotive.ADD_EVENT.ordinal());
        TransferService.sendData();
        Intent login = waitForStart(LoginActivity.class);
        // The login screen is opened with origin "transfer", which tells it that the sync caused
        // the logout.
        assertEquals("transfer", login.getStringExtra("origin"));
        assertEquals(0, DriverBL.GetDriver(ID).getLogged());
        assertNull(MySingleton.getInstance().getActiveDriver());
        // The logout also empties this driver's queue, so nothing pending is sent later.
        assertTrue(TransferBL.GetTransfersFromTransfer(ID).isEmpty());
    }

    @Test
    public void carrierEdits_areDownloadedAppliedAndConfirmed_rejectingEditsOfChangedEvents() throws Exception {
        Event changed = dutyStatus(now - 7200, "ON");
        // The edit below targets this event by mobile id, sequence id and timestamp. Because the
        // event is inactive-changed, the edit must be rejected.
        changed.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
        EventBL.UpdateEvent(changed);
        // A portal-made add, timestamped an hour back. Later it has to show up among the local
        // events at exactly now - 3600.
        JsonObject add = JsonParser.parseString("{\"driverEvent\":{\"eventType\":1,\"eventCode\":1,\"newDriverStatus\":\"OFF\",\"eventStatus\":3,"
                + "\"eventOrigin\":2,\"hosDriverId\":102,\"mobileId\":\"PORTAL\",\"timestamp\":" + (now - 3600) + "}}").getAsJsonObject();
        JsonObject edit = JsonParser.parseString("{\"driverEvent\":{\"eventType\":1,\"eventCode\":1,\"newDriverStatus\":\"OFF\",\"eventStatus\":1,"
                + "\"hosDriverId\":102,\"mobileId\":\"" + changed.getMobileId() + "\",\"eventSequenceId\":" + changed.getEventSequenceId()
                + ",\"timestamp\":" + changed.getTimestamp() + "}}").getAsJsonObject();
        // queueCarrierEdit returns the server transfer ids. Those ids are then used to find each
        // edit's row and check its final status or answer.
        int addId = server.store().queueCarrierEdit(ID, "ADD_HOS_EVENT", add);
        int editId = server.store().queueCarrierEdit(ID, "EDIT_HOS_EVENT", edit);

        EventBL.AddEventToTransfer(dutyStatus(now - 600, "D"), Core.TransferMotive.ADD_EVENT.ordinal());
        // A plain send is needed first, because only its answer tells the device that edits are
        // waiting.
        TransferService.sendData();   // the answer says edits wait: their download is queued
        assertEquals(1, queued(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER));
        // Applying the download queues two transfers: one confirmation and one event-processing
        // transfer.
        TransferService.downloadData();
        assertTrue(EventBL.GetEventsAllByTimestamps(ID, 0, now).stream().anyMatch(e -> e.getTimestamp() == now - 3600));
        assertEquals(1, queued(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW));
        assertEquals(1, queued(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER));
        TransferService.sendData();
        // The status is compared as the ordinal of the local TransferStatus enum, so the server
        // and the app must share that order.
        assertEquals(Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal(), serverRow("carrierEdits", "transferId", addId).get("status").getAsInt());
        assertEquals("REJECT_HOS_EVENT", serverRow("carrierEdits", "transferId", editId).get("answer").getAsString());
        assertTrue(TransferBL.GetTransfersFromTransfer(ID).isEmpty());
    }

    @Test
    public void downloads_dateAppUpdateVersionDataAndDvirTemplates_areApplied() throws Exception {
        HosClient client = HosClientBL.GetHosClientById(1);
        // The client is renamed locally and the assets are cleared, so only the downloads below
        // can bring back the expected name and assets.
        client.setCarrierName("Old name");
        HosClientBL.ManageHosClient(client);
        AssetBL.DeleteAll();
        // Four download transfers: server date, app update check, and two version-data sub-motives
        // (the client and the driver list).
        TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_DATE_FROM_SERVER.ordinal(), ID);
        TransferBL.AddTransferToDownload(Core.TransferMotive.CHECK_UPDATE_APP.ordinal(), ID);
        EldBL.AddELDToTransfer(versionRequest(Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT, "{\"hosClientId\":1}"),
                Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
        EldBL.AddELDToTransfer(versionRequest(Core.TransferSubMotive.DOWNLOAD_MOA_INFO, "{\"hosDriverId\":[102]}"),
                Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
        CustomDVIRTemplateBL.downloadCustomDVIRTemplates(ID, 1, 7, 0, 0);
        // After two downloads of the same template, the mapping table must still hold a single
        // row.
        CustomDVIRTemplateBL.downloadCustomDVIRTemplates(ID, 1, 7, 0, 0);   // the same template again: no second mapping

        TransferService.downloadData();
        assertTrue(TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal()).isEmpty());
        // date_server is stored as a seconds string. It must be within a minute of when the test
        // started.
        assertTrue(Math.abs(Long.parseLong(Utils.GetValue("date_server")) - now) < 60);
        assertEquals(1, MySingleton.getInstance().getCodeLogin().intValue());
        assertTrue(Utils.GetValue("UpdateAppData").contains("\"code\":1"));
        assertEquals("Lone Star Freight", HosClientBL.GetHosClientById(1).getCarrierName());
        assertEquals(2, AssetBL.GetAssetsByHosHomeBaseId(11).size());
        assertEquals(304, EldBL.GetELD().getAppVersion().intValue());
        assertNotNull(CustomDVIRTemplateBL.GetCustomDVIRTemplateById(31));
        assertEquals(3102, CustomDVIRItemBL.GetAllItemsByParent(3101).get(0).getItemId());
        // Counts the rows of the template mapping table directly in the database. The count is 1
        // despite the two downloads.
        assertEquals(1, DatabaseUtils.queryNumEntries(MySQLClass.getInstance(app).getReadableDatabase(), MyConfig.table_templateByTypeSubType));
    }

    @Test
    public void reportTransferService_uploadsDvirWithPdf_documentAndReceipt_andTheyDownloadBack() throws Exception {
        File dir = Utils.getAlbumStorageDirHOS();
        // The album directory may not exist in a fresh environment, so it is created before the
        // image and PDF files are written.
        dir.mkdirs();
        Files.write(new File(dir, "dvir-1.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "dvir-1.pdf").toPath(), "%PDF-1.4 report".getBytes());
        ReportService report = new ReportService();
        report.setHosDriverId(ID);
        report.setHosClientId(1);
        report.setHosAssetId(501);
        report.setTractorNumber("T-101");
        report.setTimestamp(now);
        report.setFileName("dvir-1.jpg");
        report.setFileNameFull("dvir-1.pdf");
        report.setReportProgress(3);
        // The local id comes from the stored report, and the wait condition looks the report up by
        // it.
        int reportId = ReportBL.addDVIRReport(report).getLocalDVIRReportId();
        Files.write(Utils.GetDocumentMediaFileStorage("doc-1.jpg", false).toPath(), new byte[]{4, 5});
        Document doc = new Document();
        doc.setHosDriverId(ID);
        doc.setHosClientId(1);
        doc.setFileName("doc-1.jpg");
        doc.setNotes("Bill of lading");
        doc.setOriginDocument(DocOrigin.CAMERA.ordinal());
        DocumentBL.AddDocument(doc);
        Files.write(Utils.GetDocumentMediaFileStorage("fuel-1.jpg", false).toPath(), new byte[]{6});
        FuelReceipt receipt = new FuelReceipt();
        receipt.setHosDriverId(ID);
        receipt.setHosAssetId(501);
        receipt.setFileName("fuel-1.jpg");
        receipt.setFuelPurchased(120.5);
        receipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
        FuelReceiptBL.ManageFuelReceipt(receipt);

        ServiceController<ReportTransferService> service = Robolectric.buildService(ReportTransferService.class).create().startCommand(0, 1);
        // All three uploads run under one service start. The wait ends only when the report has
        // status 2 and both the document and the receipt are marked COMPLETED.
        waitFor("report done", () -> ReportBL.GeDVIRReportById(reportId).getStatus() == 2
                && DocumentBL.GetDocuments().get(0).getStatus() == DocUploadStatus.COMPLETED.ordinal()
                && FuelReceiptBL.GetFuelReceipts().get(0).getStatus() == DocUploadStatus.COMPLETED.ordinal());
        service.destroy();
        // Finds the server's report by the server id the upload wrote back locally.
        JsonObject onServer = serverRow("dvirReports", "hosDVIRReportId", ReportBL.GeDVIRReportById(reportId).getHosDVIRReportId());
        assertEquals("dvir-1.pdf", onServer.get("fileNameFull").getAsString());
        assertEquals(2, onServer.get("status").getAsInt());
        int hosDocumentId = DocumentBL.GetDocuments().get(0).getHosDocumentId();
        assertEquals("Bill of lading", serverRow("documents", "hosDocumentId", hosDocumentId).get("notes").getAsString());
        assertTrue(FuelReceiptBL.GetFuelReceipts().get(0).getHosFuelReceiptId() > 0);

        // on another device (nothing stored) the driver's documents and receipts come down again
        DocumentBL.DeleteAll();
        FuelReceiptBL.DeleteFuelReceiptByDriverId(ID);
        DocumentUpdateRequest docs = new DocumentUpdateRequest();
        docs.setHOSDriverId(ID);
        DocumentBL.DownloadDocumentToTransfer(docs);
        FuelReceiptUpdateRequest receipts = new FuelReceiptUpdateRequest();
        receipts.setHOSDriverId(ID);
        FuelReceiptBL.AddFuelReceiptToTransfer(receipts);
        TransferService.downloadData();
        assertEquals("Bill of lading", DocumentBL.GetDocumentById(hosDocumentId).getNotes());
        assertEquals(120.5, FuelReceiptBL.GetFuelReceipts().get(0).getFuelPurchased(), 0.001);
    }

    @Test
    public void mainScreen_assetLinkAndFirmwareCheck() throws Exception {
        // The activity reads the vehicle profile from the singleton, so it is set from the stored
        // profile (asset 501) before setup.
        MySingleton.getInstance().setVehicleProfile(VehicleProfileBL.GetVehicleProfile());
        ECMLinkUpgrade upgrade = new ECMLinkUpgrade();
        upgrade.setUpgradeAvailable(1);
        // A pending-upgrade flag of 1 is stored. The firmware check has to clear it to 0.
        ECMLinkUpgradeBL.AddECMLinkUpgrade(upgrade);
        // setup() runs the activity through create, start and resume, so its buttons are live for
        // performClick.
        PrincipalActivity screen = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.tvPrincipalMessage);

        screen.findViewById(R.id.btnPrincipalAssetLink).performClick();
        // Polls the server's asset 501 until its linkedMobileId equals this device's id. A missing
        // field counts as an empty string and keeps the wait going.
        waitFor("asset linked", () -> MySingleton.getInstance().getMobileId().equals(
                serverRow("assets", "assetId", 501).has("linkedMobileId") ? serverRow("assets", "assetId", 501).get("linkedMobileId").getAsString() : ""));
        assertEquals(ID, serverRow("assets", "assetId", 501).get("linkedHosDriverId").getAsInt());

        // no device offers new firmware: result 1 and the pending-upgrade flag cleared
        screen.findViewById(R.id.btnPrincipalFirmware).performClick();
        waitFor("firmware result", () -> message.getText().toString().equals("No new firmware is available."));
        assertEquals(0, ECMLinkUpgradeBL.GetECMLinkUpgrade().getUpgradeAvailable());
        // Neither action closes the main screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void dtcCodes_readWithNoVehicleSelected_areStoredAndQueued() {
        // No vehicle selected, so the codes can't be tied to a profile.
        MySingleton.getInstance().setVehicleProfile(null);
        // One DTC item, timestamped in milliseconds, unlike the second-based now used elsewhere.
        ConnectionManager.getInstance().updateDTCCodes(new DTC(0, true, Collections.singletonList(new DTCItem("110", 3, 1, System.currentTimeMillis()))));
        // Checking the codes stores a report and queues exactly one DTC_REPORT transfer for this
        // driver.
        DTCCodeBL.checkDTCImages();
        assertNotNull(DTCCodeBL.getLastDTCCodesReport());
        assertEquals(1, queued(Core.TransferMotive.DTC_REPORT));
        // ConnectionManager is a singleton that setup never resets. Clearing its DTC keeps these
        // codes out of later tests.
        ConnectionManager.getInstance().setDtc(null);
    }

    @Test
    public void downloadedEdits_ofADriverNoLongerOnTheDevice_leaveNoDownloadQueued() {
        // Driver 103 is never stored by setup, so this download belongs to a driver the device
        // does not have.
        TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal(), 103);
        // get(0) is the download just queued, since nothing else is queued for 103.
        Transfer download = TransferBL.GetTransfersFromTransfer(103).get(0);
        String edit = "{\"driverEvent\":{\"eventType\":1,\"eventCode\":1,\"newDriverStatus\":\"OFF\",\"hosDriverId\":103,\"timestamp\":" + (now - 3600) + "}}";
        JsonArray list = new JsonArray();
        // A one-item list shaped like a server answer: transfer id, driver, type code, and the
        // edit JSON as a string in data.
        JsonObject hosTransfer = new JsonObject();
        hosTransfer.addProperty("transferId", 9001);
        hosTransfer.addProperty("hosDriverId", 103);
        hosTransfer.addProperty("type", Core.TransferType.ADD_HOS_EVENT.getCode());
        hosTransfer.addProperty("data", edit);
        list.add(hosTransfer);
        // Processed directly, without the server. Afterwards nothing is queued for 103: no
        // download, confirmation or processing transfer.
        TransferBL.processResponseFromDownload(download, list.toString());
        assertTrue(TransferBL.GetTransfersFromTransfer(103).isEmpty());
    }
}
