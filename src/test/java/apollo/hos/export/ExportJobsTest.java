/*
 * Robolectric tests of the export paths against the stub HOS server. setUp stores a driver,
 * carrier, vehicle and three duty events, and each test then either clicks the main screen's
 * export and FMCSA buttons or runs the task controllers directly, and checks what the app saved,
 * sent or reported. Task results come back through a listener that fills an AtomicReference, which
 * waitFor polls while advancing the main looper. Output is verified through the emails and
 * submissions the stub server stores, by recomputing CSV check values and by extracting PDF text.
 * Every class shares the one server, so several checks compare counts before and after, or count
 * by recipient.
 */
package apollo.hos.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.TestServer;
import apollo.hos.eld.EldDataManager;
import apollo.hos.eld.Canada.CanadaELDInformation;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.PDFHandler;
import bussinessLogic.VehicleProfileBL;
import dataAccess.MySQLClass;
import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Report;
import modelClasses.VehicleCondition;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.FMCSAResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStorageManager;
import stubserver.HosServer;
import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/** ELD export, FMCSA submission, DVIR inspection PDF and ELD identity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExportJobsTest {

    /**
     * Hos id of the test driver; it also keys the DriverAcum row added in setUp.
     */
    private static final int ID = 101;
    /**
     * Set once per class from the shared stub server; tests read its store to see what the app
     * emailed or submitted.
     */
    private static HosServer server;
    private Driver driver;
    private HosClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.ensureStarted();
    }

    /**
     * Builds the state of a logged-in driver on a configured device, in both the database and the
     * singleton, before each test.
     */
    @Before
    public void setUp() throws Exception {
        // Clearing the singleton's static instance makes each test start from fresh in-memory
        // state rather than the driver, client or vehicle a previous test left there.
        for (Class<?> c : new Class<?>[]{MySingleton.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        // A mounted external storage directory gives the app somewhere to write its export files.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Maps this process uid to the app's package, the pair the all-files app-op entry below is
        // keyed by.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A last known GPS fix near Dallas gives the app a location without any live location
        // updates.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.78);
        fix.setLongitude(-96.8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Utils.SaveKey("URL_HOS", "https://mobile-api-gw-env2.fleetapi.example");
        // The mobile id is created here, before any ELD lookup happens during the export.
        Utils.GetMobileId();
        // Times are Unix seconds; the events placed 5, 4 and 1 hours before now all fall inside
        // the two-day window that request builds.
        long now = System.currentTimeMillis() / 1000;
        HomeBase base = new HomeBase();
        base.setHomeBaseId(11);
        base.setHomeBaseName("Dallas Yard");
        base.setHomeBaseAddress("1200 Commerce St, Dallas, TX");
        driver = new Driver();
        driver.setHosDriverId(ID);
        driver.setHosClientId(1);
        driver.setHosUserName("jdoe");
        driver.setFirstName("John");
        driver.setLastName("Doe");
        driver.setRuleSet(1);
        driver.setTimeZone("America/Chicago");
        driver.setLicenseState("TX");
        driver.setLicenseNumber("TX4827615");
        driver.setDistanceUnitCode(1);
        driver.setJurisdictionCode(Core.JurisdictionCoordinates.USA.getCode());
        driver.setReasonExemption("");
        driver.setShortHaulEnabled(0);
        driver.setHomeBase(base);
        driver.setActive(1);
        driver.setLogged(1);
        // The driver must exist in the database as well as on the singleton, because exports and
        // lookups may read either.
        DriverBL.AddDriver(driver);
        client = new HosClient();
        client.setHosClientId(1);
        client.setCarrierId("2214567");
        client.setCarrierName("Lone Star Freight");
        client.setCarrierAddress("1200 Commerce St, Dallas, TX");
        // Carrier 1 matches the driver's client id; exportDelivery changes that id to get the
        // carrier-mismatch refusal.
        HosClientBL.ManageHosClient(client);
        // The row is keyed by ID; its other values are zero, now, or a day or an hour before now.
        DriverAcumBL.AddDriverAcum(new DriverAcum(ID, 0.0, 0.0, 0.0, now, now - 86400, 0, 0, 0, 0, 0.0, now, 0, now, 0,
                now, 0, now, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, now, now - 3600, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L));
        MySingleton.getInstance().setActiveDriver(driver);
        MySingleton.getInstance().setCoDriver(null);
        MySingleton.getInstance().setHosAppClient(client);
        VehicleProfile vp = new VehicleProfile();
        vp.setTractorNumber("T-100");
        vp.setTractorVin("1M8GDM9AXKP042788");
        vp.setTrailerNumber("TR-1");
        vp.setHosAssetId(501);
        VehicleProfileBL.AddVehicleProfile(vp);
        MySingleton.getInstance().setVehicleProfile(vp);
        // The events go ON, then D, then OFF; the first carries the Pre-trip remark that the PDF
        // and Canadian annotation checks look for.
        EventBL.AddEvent(EventBL.buildNewEvent(null, null, now - 5 * 3600, "ON", false, false, "Dallas, TX", "Pre-trip"));
        EventBL.AddEvent(EventBL.buildNewEvent(null, null, now - 4 * 3600, "D", false, false, "Dallas, TX", ""));
        EventBL.AddEvent(EventBL.buildNewEvent(null, null, now - 3600, "OFF", false, false, "Waco, TX", ""));
    }

    @After
    public void tearDown() {
        // Removes the storage volume exportDelivery adds, so later tests do not find a USB target.
        ShadowStorageManager.reset();
    }

    /**
     * Unlike TestApp.waitFor, the condition is tested before each round and once more in the final
     * assert. Each of up to 600 rounds advances the main-looper clock by 100 ms, then sleeps 50 ms
     * of real time so worker threads can move on.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /**
     * Joins the text of every page, one line per page, and keeps a copy of the file when asked to.
     */
    private static String pdfText(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) text.append(extractor.getTextFromPage(p)).append('\n');
        reader.close();
        keep(pdf);
        return text.toString();
    }

    /** With -Dexport.keep=dir, a copy of each file made goes there to be looked at. */
    private static void keep(File f) throws Exception {
        // Does nothing unless the property is set; an earlier copy with the same name is
        // overwritten.
        String dir = System.getProperty("export.keep");
        if (dir != null) Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Builds an export request for the action code and recipient, covering two whole days in the
     * driver's own time zone.
     */
    private ELDDataFile request(int action, String recipient) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Moving from today's midnight one day forward makes the end date midnight tomorrow.
        c.add(Calendar.DATE, 1);
        ELDDataFile file = new ELDDataFile();
        file.setAction(action);
        file.setDriver(driver);
        file.setHosClient(client);
        file.setFileComment("Roadside check");
        file.setRecipient(recipient);
        file.setEndDate(c.getTime());
        // Two days back from the end gives midnight yesterday. For example, at 15:00 on the 10th
        // the window runs from the 9th 00:00 to the 11th 00:00, so events a few hours old are
        // always inside it.
        c.add(Calendar.DATE, -2);
        file.setStartDate(c.getTime());
        return file;
    }

    /**
     * Runs the export task and blocks until its listener reports. The AtomicReference gives the
     * method-reference listener a holder it can write, which the poll can then read.
     */
    private static ELDDataFileResponse export(ELDDataFile file) throws InterruptedException {
        AtomicReference<ELDDataFileResponse> result = new AtomicReference<>();
        ELDDataFileCreatorTaskController task = new ELDDataFileCreatorTaskController();
        task.setListener(result::set);
        task.execute(file);
        waitFor("export", () -> result.get() != null);
        return result.get();
    }

    /**
     * Same pattern as export, for the FMCSA sending task.
     */
    private static FMCSAFileSenderResponse send(FMCSAFileSenderRequest request) throws InterruptedException {
        AtomicReference<FMCSAFileSenderResponse> result = new AtomicReference<>();
        FMCSAFileSenderTaskController task = new FMCSAFileSenderTaskController();
        task.setListener(result::set);
        task.execute(request);
        waitFor("FMCSA reply", () -> result.get() != null);
        return result.get();
    }

    /**
     * Counts stored emails addressed to the given recipient; with no "emails" entry in the store
     * yet, the count is 0.
     */
    private static int emailsTo(String to) {
        int n = 0;
        JsonElement emails = server.store().db().get("emails");
        if (emails != null) for (JsonElement e : emails.getAsJsonArray()) if (e.getAsJsonObject().get("to").getAsString().equals(to)) n++;
        return n;
    }

    /** Checks each data line's check value and the file check value; hands back the lines. */
    private static List<String> checkedLines(File csv) throws Exception {
        // A copy is kept first, so the file can be looked at even when a check below fails.
        keep(csv);
        // String.split drops trailing empty strings, so a final line break does not add an empty
        // last element.
        List<String> lines = Arrays.asList(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\r?\n"));
        int sum = 0;
        // The last line is the file check value itself, so it is left out of the sum.
        for (int i = 0; i < lines.size() - 1; i++) {
            String l = lines.get(i);
            // Segment headings such as "ELD File Header Segment:" and "End of File:" end with a
            // colon and carry no check value.
            if (l.endsWith(":")) continue;
            int c = l.lastIndexOf(',');
            // The check value is computed over the line up to and including its last comma. For
            // "A,B,3F", the prefix "A,B," must produce "3F".
            assertEquals(l, Utils.CalculateLineCheckValue(l.substring(0, c + 1)), l.substring(c + 1));
            // Line check values are hex; in the example above, 0x3F adds 63 to the sum used for
            // the file check value.
            sum += Integer.parseInt(l.substring(c + 1), 16);
        }
        assertEquals("End of File:", lines.get(lines.size() - 2));
        assertEquals(Utils.CalculateFileCheckValue(sum), lines.get(lines.size() - 1));
        return lines;
    }

    /** The export dialog the button opens, with the transfer picked (null keeps the one offered) and the texts typed. */
    private static void exportDialog(Integer transfer, String comment, String recipient) {
        // The button opens the dialog itself, so the test takes the most recent dialog instead of
        // holding a reference to it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (transfer != null) ((Spinner) dialog.findViewById(R.id.spPrincipalExportAction)).setSelection(transfer);
        if (comment != null) ((EditText) dialog.findViewById(R.id.etPrincipalExportComment)).setText(comment);
        if (recipient != null) ((EditText) dialog.findViewById(R.id.etPrincipalExportRecipient)).setText(recipient);
        // The positive button starts the transfer with whatever the dialog holds at that moment.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mainScreenExport_writesDriverLogPdf() throws Exception {
        // The default transfer picked in the dialog saves a driver-log PDF and reports its path in
        // the message view.
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        activity.findViewById(R.id.btnPrincipalExport).performClick();
        exportDialog(null, null, null);
        TextView message = activity.findViewById(R.id.tvPrincipalMessage);
        waitFor("file saved", () -> message.getText().toString().startsWith("File saved: "));
        File pdf = new File(message.getText().toString().substring("File saved: ".length()));
        // The saved file is named after the driver's last name, followed by digits and a fixed
        // zero block.
        assertTrue(pdf.getName().matches("Doe__15\\d*\\d{6}-000000000\\.pdf"));
        String text = pdfText(pdf);
        assertTrue(text, text.contains("Driver Profile"));
        assertTrue(text, text.contains("Doe") && text.contains("jdoe") && text.contains("Lone Star Freight"));
        assertTrue(text, text.contains("T-100") && text.contains("Pre-trip"));
    }

    @Test
    public void mainScreenOutputFile_isFetchedAndAcceptedByFmcsa() throws Exception {
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // The store has no "submissions" entry until the first submission, so the count starts at
        // 0 then.
        int before = server.store().db().has("submissions") ? server.store().db().getAsJsonArray("submissions").size() : 0;
        activity.findViewById(R.id.btnPrincipalFmcsa).performClick();
        exportDialog(null, "Roadside check", null);
        TextView message = activity.findViewById(R.id.tvPrincipalMessage);
        waitFor("submission", () -> message.getText().toString().startsWith("FMCSA submission: "));
        // A successful submission reports Accepted and a 36-character hex-and-dash submission id
        // on a second line.
        assertTrue(message.getText().toString(), message.getText().toString().matches("FMCSA submission: Accepted\nSubmission id: [-0-9a-f]{36}"));
        JsonArray submissions = server.store().db().getAsJsonArray("submissions");
        assertEquals(before + 1, submissions.size());
        assertEquals("Accepted", submissions.get(before).getAsJsonObject().getAsJsonObject("result").get("status").getAsString());
        // The stub server records the file name only; the CSV itself is read from the app's HOS
        // folder.
        File csv = new File(Core.getStoragePathHosFolder(), submissions.get(before).getAsJsonObject().get("fileName").getAsString());
        keep(csv);
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("ELD File Header Segment:\r\nDoe,John,jdoe,TX,TX4827615,"));
        ELDInformation eld = EldDataManager.getInstance().GetEldInformation(driver);
        // The US identity values must appear together at the start of a line in the header
        // segment.
        assertTrue(text, text.contains("\r\n" + eld.getRegistrationId() + "," + eld.getModelIdentifier() + ","));
        assertEquals("Roadside check", submissions.get(before).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void mainScreenEmailExport_sendsOutputFileWithCommentAsSubject() throws Exception {
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        activity.findViewById(R.id.btnPrincipalExport).performClick();
        // The transfer spinner offers five choices.
        assertEquals(5, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spPrincipalExportAction)).getCount());
        // Position 3 e-mails the file; the comment typed here must become the email's subject.
        exportDialog(3, "Inspection 42", "officer@dot.example");
        TextView message = activity.findViewById(R.id.tvPrincipalMessage);
        waitFor("e-mail", () -> message.getText().toString().startsWith("E-mailed to officer@dot.example: "));
        JsonArray emails = server.store().db().getAsJsonArray("emails");
        JsonObject email = emails.get(emails.size() - 1).getAsJsonObject();
        assertEquals("officer@dot.example", email.get("to").getAsString());
        assertEquals("Inspection 42", email.get("subject").getAsString());
        // The server keeps the attachment under the id stored in the email record.
        String sent = new String(server.store().getFile(email.get("file").getAsString()), StandardCharsets.UTF_8);
        assertEquals(message.getText().toString(), "E-mailed to officer@dot.example: " + email.get("fileName").getAsString());
        // The comment is also written into the file, between commas.
        assertTrue(sent, sent.startsWith("ELD File Header Segment:\r\nDoe,John,jdoe,TX,TX4827615,") && sent.contains(",Inspection 42,"));
    }

    @Test
    public void fmcsaSubmission_webServiceAndEmailRepliesAreParsed() throws Exception {
        // Action 3 with no recipient only builds the file, which is then sent twice below by
        // different routes.
        File good = export(request(3, "")).getFilesRequestList().get(0);
        // This constructor form sends by email: the reply code is 9, and exactly one mail goes to
        // the "fmcsa" recipient.
        FMCSAFileSenderResponse email = send(new FMCSAFileSenderRequest(good, "Roadside check", "Output file", "", false));
        assertEquals(9, email.getResponse());
        assertEquals("Success", email.getFmcsaResponse().getStatus());
        assertEquals(1, emailsTo("fmcsa"));

        File bad = new File(good.getParentFile(), good.getName().replace(".csv", "") + "x.csv");
        Files.write(bad.toPath(), new String(Files.readAllBytes(good.toPath()), StandardCharsets.UTF_8).replaceFirst("Doe,John", "Roe,John").getBytes(StandardCharsets.UTF_8));
        // This form goes to the web service: the reply code is 3 and the SOAP result is parsed
        // into the status and the error list.
        FMCSAFileSenderResponse rejected = send(new FMCSAFileSenderRequest(bad, "", true));
        assertEquals(3, rejected.getResponse());
        assertEquals("Rejected", rejected.getFmcsaResponse().getStatus());
        assertEquals(3, rejected.getFmcsaResponse().getErrorCount());
        assertEquals(3, rejected.getFmcsaResponse().getErrors().size());
        assertEquals("OutputFilename", rejected.getFmcsaResponse().getErrors().get(0).getDetail());
        assertEquals("Line 2", rejected.getFmcsaResponse().getErrors().get(1).getDetail());
        assertTrue(rejected.getFmcsaResponse().getErrors().get(1).getMessage().contains("check value"));

        // The same tampered file sent by email is refused before mailing, so the count of mails to
        // "fmcsa" stays at 1.
        FMCSAFileSenderResponse refused = send(new FMCSAFileSenderRequest(bad, "", "Output file", "", false));
        assertEquals(9, refused.getResponse());
        assertTrue(refused.getFmcsaResponse().getStatus(), refused.getFmcsaResponse().getStatus().contains("not valid"));
        assertEquals(1, emailsTo("fmcsa"));
    }

    @Test
    public void fmcsaReply_withLineBreaksBetweenElements_isParsed() {
        FMCSAResponse reply = new FMCSAResponse();
        // Line breaks and indentation sit between every element, and the error fields carry a
        // namespace prefix, so the parser must skip whitespace text and match prefixed names.
        reply.parseXML("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">\n  <s:Body>\n    <SubmitResponse>\n"
                + "      <SubmitResult xmlns:b=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\">\n"
                + "        <Broadcast>The output file has errors.</Broadcast>\n        <ErrorCount>1</ErrorCount>\n        <Errors>\n"
                + "          <b:ValidationError>\n            <b:Detail>Line 2</b:Detail>\n            <b:ErrorType>Error</b:ErrorType>\n"
                + "            <b:Message>Wrong check value.</b:Message>\n          </b:ValidationError>\n        </Errors>\n"
                + "        <Status>Rejected</Status>\n        <SubmissionId>7d1c2a9e</SubmissionId>\n      </SubmitResult>\n"
                + "    </SubmitResponse>\n  </s:Body>\n</s:Envelope>");
        assertEquals("Rejected", reply.getStatus());
        assertEquals("7d1c2a9e", reply.getSubmissionId());
        assertEquals(1, reply.getErrorCount());
        assertEquals(1, reply.getErrors().size());
        assertEquals("Line 2", reply.getErrors().get(0).getDetail());
        assertEquals("Wrong check value.", reply.getErrors().get(0).getMessage());
    }

    @Test
    public void canadianExport_csvAndPdfEmailedWithAuthenticationValue() throws Exception {
        // Rule set 5 switches the driver to the Canadian identity and export format.
        driver.setRuleSet(5);
        Event engineOn = EventBL.buildNewEvent(null, null, System.currentTimeMillis() / 1000 - 19000, "ON", false, false, "Dallas, TX", "");
        // An engine power-up record is needed so the engine section has exactly one line to check.
        engineOn.setEventType(EventType.ENGINE_ON_OFF.ordinal());
        engineOn.setEventCode(1);
        EventBL.AddEvent(engineOn);
        // Action 7 writes a CSV and a PDF and emails both, so the recipient receives two mails.
        ELDDataFileResponse response = export(request(7, "officer@roadside.example"));
        assertEquals(7, response.getResponse());
        assertEquals(2, response.getFilesRequestList().size());
        assertEquals(Collections.singletonList("The export was sent to officer@roadside.example."), response.getMessageList());
        assertEquals(2, emailsTo("officer@roadside.example"));

        // Checks every line's check value before the individual lines are inspected.
        List<String> lines = checkedLines(response.getFilesRequestList().get(0));
        assertEquals("ELD File Header Segment:", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("Doe,John,jdoe,TX,TX4827615,"));
        ELDInformation eld = EldDataManager.getInstance().GetEldInformation(driver);
        String auth = CanadaELDInformation.getAuthenticationValueCanada();
        assertEquals(32, auth.length());
        assertTrue(lines.get(7), lines.get(7).startsWith(eld.getEldCertification() + "," + eld.getEldIdentifier() + "," + auth + ",Roadside check,"));
        int events = lines.indexOf("ELD Event List:"), notes = lines.indexOf("ELD Event Annotations or Comments:");
        // The event list lies between its heading and the annotations heading; a line with this
        // prefix must appear within that range.
        assertTrue(lines.subList(events, notes).stream().anyMatch(l -> l.startsWith("01,1,2,1,4,")));
        assertTrue(lines.get(notes + 1), lines.subList(notes, notes + 5).stream().anyMatch(l -> l.startsWith("01,jdoe,Pre-trip,")));
        int engines = lines.indexOf("CMV's Engine Power-Up and Shut Down Events:");
        // The next heading two lines below shows the engine section holds exactly one line.
        assertEquals(engines + 2, lines.indexOf("Unidentified Driver Profile Events:"));
        String engine = lines.get(engines + 1);
        // The engine line carries the vehicle profile's tractor number, VIN and trailer, and ends
        // with a two-digit hex check value.
        assertTrue(engine, engine.matches("[0-9A-F]+,1,\\d{6},\\d{6},0,0\\.0,[^,]*,[^,]*,T-100,1M8GDM9AXKP042788,TR-1,[0-9A-F]{2}"));
        assertTrue(lines.contains("Change in Operating Zone Events:"));

        String pdf = pdfText(response.getFilesRequestList().get(1));
        // Whitespace is removed before searching, so the authentication value still matches if PDF
        // text extraction breaks it.
        assertTrue(pdf, pdf.contains("Driver Profile") && pdf.replaceAll("\\s", "").contains(auth));
    }

    @Test
    public void exportDelivery_usbAndEmailWithTheirErrorCodes() throws Exception {
        // With no removable volume present, the USB transfer fails with -2.
        assertEquals(-2, export(request(2, "")).getResponse());

        File usb = Files.createTempDirectory("usb").toFile();
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // A mounted removable volume at a temporary directory acts as the USB stick.
        shadowOf(sm).addStorageVolume(new StorageVolume("usb", usb, usb, "USB", false, true, false, false, false, 0,
                UserHandle.of(0), null, "1234-ABCD", Environment.MEDIA_MOUNTED));
        ELDDataFileResponse copied = export(request(2, ""));
        assertEquals(2, copied.getResponse());
        File made = copied.getFilesRequestList().get(0);
        // The USB copy must be byte-for-byte identical to the file the export made.
        assertTrue(Arrays.equals(Files.readAllBytes(made.toPath()), Files.readAllBytes(new File(usb, made.getName()).toPath())));

        // Action 6 with a recipient succeeds with code 6 and one mail; action 5 with an empty
        // recipient fails with -5.
        assertEquals(6, export(request(6, "fleet@lonestar.example")).getResponse());
        assertEquals(1, emailsTo("fleet@lonestar.example"));
        assertEquals(-5, export(request(5, "")).getResponse());

        // Client 3 differs from the stored carrier's id 1, so the export is refused with -6 and a
        // message.
        driver.setHosClientId(3);
        ELDDataFileResponse refused = export(request(3, ""));
        assertEquals(-6, refused.getResponse());
        assertEquals(Collections.singletonList("The driver does not belong to this carrier."), refused.getMessageList());
    }

    private static Report dvir(boolean defects, File signature) {
        // Template for one defect point with four placeholders: text, remark, selected and
        // mechanic review.
        String point = "{\"resourceId\":0,\"resourceText\":\"%s\",\"remark\":\"%s\",\"selected\":%s,\"mechanicReviewSelected\":%d,\"otherReviewSelected\":-1}";
        // An inspection element takes nine arguments: its text, then one point each for the minor
        // and the major defect.
        String element = "[{\"resourceId\":0,\"text\":\"%s\",\"minorDefects\":[" + point + "],\"majorDefects\":[" + point + "]}]";
        // In each element the minor defect is selected, with a remark, only when defects is true;
        // the major defect is never selected.
        String json = "{\"filename\":\"dvir.pdf\",\"filenameLarge\":\"dvir_large.pdf\",\"timestamp\":" + System.currentTimeMillis() / 1000
                + ",\"location\":\"Dallas, TX\",\"odometer\":\"120345\",\"sealNumber\":\"S-77\",\"vehicleInspectionDataElements\":"
                + String.format(element, "Brakes", "Brake pads", defects ? "Pads worn" : "", defects, 1, "Air lines", "", false, -1)
                + ",\"trailerInspectionDataElements\":[" + String.format(element, "Lights", "Tail lights", defects ? "Lamp out" : "", defects, -1, "Tires", "", false, -1)
                + "],\"driverData\":{\"remark\":\"\",\"name\":\"John Doe\",\"timestamp\":" + System.currentTimeMillis() / 1000 + "},"
                + "\"mechanicData\":{\"name\":\"Mike Wrench\"},\"otherData\":{},\"condition\":\"" + (defects ? "DEFECTS_CORRECTED" : "SATISFACTORY")
                + "\",\"pictures\":[]}";
        // Fields of type File are left out of the Gson mapping; the signatures are set on the
        // report afterwards.
        Report report = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaredClass() == File.class;
            }

            public boolean shouldSkipClass(Class<?> c) {
                return false;
            }
        }).create().fromJson(json, Report.class);
        report.setDriverSignature(signature);
        report.setMechanicSignature(signature);
        return report;
    }

    @Test
    public void dvirPdf_withAndWithoutDefectsAndSignatures() throws Exception {
        // PDFHandler reads its context and resources from static fields, so both must be set
        // before CreatePDF.
        PDFHandler.context = RuntimeEnvironment.getApplication();
        PDFHandler.resources = RuntimeEnvironment.getApplication().getResources();
        File signature = new File(Core.getStoragePathHosFolder(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            // A blank 120 by 40 PNG is enough to stand as both signatures.
            android.graphics.Bitmap.createBitmap(120, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Report withDefects = dvir(true, signature);
        Asset trailer = new Asset();
        trailer.setNumber("TR-1");
        trailer.setPlate("TL1");
        // With false as the first argument, the PDF is written under the report's filename, read
        // back below as dvir.pdf.
        assertTrue(PDFHandler.CreatePDF(false, withDefects, DVIRFormTemplate.STANDARD, "John Doe", DVIRProgress.CERTIFIED_BY_DRIVER.getCode(),
                DVIReviewer.DRIVER, DVIRFormType.PRE_TRIP, false, Collections.singletonList(trailer)));
        // CreatePDF fills the driver remark by joining the selected defect remarks with a comma.
        assertEquals("Pads worn, Lamp out", withDefects.getDriverData().getRemark());
        String text = pdfText(new File(Core.getStoragePathHosFolder(), "dvir.pdf"));
        assertTrue(text, text.contains("Lone Star Freight") && text.contains("T-100") && text.contains("TR-1") && text.contains("BRAKE PADS") && text.contains("TAIL LIGHTS"));
        assertTrue(text, text.contains("Pads worn, Lamp out") && text.contains("John Doe") && text.contains("Mike Wrench"));

        // Without defects or signatures, and with true as the first argument, the PDF goes to the
        // large filename.
        Report clean = dvir(false, null);
        assertTrue(PDFHandler.CreatePDF(true, clean, DVIRFormTemplate.STANDARD, "John Doe", DVIRProgress.CERTIFIED_BY_DRIVER.getCode(),
                DVIReviewer.DRIVER, DVIRFormType.POST_TRIP, false, Collections.singletonList(trailer)));
        // No defect is selected, so the driver remark stays empty.
        assertEquals("", clean.getDriverData().getRemark());
        String cleanText = pdfText(new File(Core.getStoragePathHosFolder(), "dvir_large.pdf"));
        assertTrue(cleanText, cleanText.contains("POST-TRIP") && cleanText.contains("AIR LINES"));
        assertFalse(cleanText, cleanText.contains("Pads worn"));
    }

    @Test
    public void eldIdentity_followsTheRuleSetCountry() {
        // Rule set 1 gives the US identity values.
        ELDInformation us = EldDataManager.getInstance().GetEldInformation(driver);
        assertEquals("000B", us.getRegistrationId());
        assertEquals("APOLLO", us.getModelIdentifier());
        driver.setRuleSet(5);
        ELDInformation canada = EldDataManager.getInstance().GetEldInformation(driver);
        assertEquals(CanadaELDInformation.getAuthenticationValueCanada(), canada.getEldAuthentication());
        assertFalse(canada.getEldIdentifier().isEmpty() || canada.getEldCertification().isEmpty() || canada.getEldProvider().isEmpty());
        // Without a client on the singleton, the Canadian authentication value comes back empty.
        MySingleton.getInstance().setHosAppClient(null);
        assertEquals("", CanadaELDInformation.getAuthenticationValueCanada());
    }
}
