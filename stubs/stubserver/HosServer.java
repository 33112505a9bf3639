// Stands in for the app's back end, reached by its fixed https host names (pointed at 127.0.0.1 by a hosts file):
// the HOS SOAP service (HOSWebService.asmx), the server-config and change-password JSON calls, the REST
// auth/notification/shipment service, the file host of the upload/download URLs and the FMCSA ELD submission
// service. One TLS server; the work is done over its own store (HosStore), seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HosServer {

    private final HttpsServer http;
    private final HosStore store;

    private HosServer(HttpsServer http, HosStore store) {
        this.http = http;
        this.store = store;
    }

    /** Starts the server on 127.0.0.1:port with the key store of -Dstubserver.keystore and the seed of -Dstubserver.seed. */
    public static HosServer start(int port) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        HosStore store = new HosStore(JsonParser.parseString(seed).getAsJsonObject());
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/server/keystore.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HosServer server = new HosServer(http, store);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hos-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public HosStore store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("stubserver.port", "443"));
        start(port);
        System.out.println("HOS replacement server listening on https://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] in = readAll(ex.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8);
            if (path.endsWith("/HOSWebService.asmx")) {
                String action = ex.getRequestHeaders().getFirst("SOAPAction");
                action = action == null ? "" : action.replace("\"", "").substring(action.replace("\"", "").lastIndexOf('/') + 1);
                String result = soap(action, body);
                out = (result == null ? fault("Unknown action " + action) : envelope(action, result)).getBytes(StandardCharsets.UTF_8);
                if (result == null) status = 500;
            } else if (path.endsWith("/ELDServerConfiguration/GetELDServerConfiguration2")) {
                type = "application/json; charset=utf-8";
                out = store.serverConfig(JsonParser.parseString(body).getAsJsonObject()).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/HOSDriver/ChangePassword")) {
                type = "application/json; charset=utf-8";
                out = store.changePassword(JsonParser.parseString(body).getAsJsonObject()).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/ELDSubmissionService.svc")) {
                type = "application/soap+xml; charset=utf-8";
                out = submit(body).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/")) {
                String key = URLDecoder.decode(path.substring(7), "UTF-8");
                type = "application/octet-stream";
                if (method.equals("PUT")) {
                    store.putFile(key, in);
                    out = new byte[0];
                } else {
                    out = store.getFile(key);
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                }
            } else {
                type = "application/json; charset=utf-8";
                String json = store.rest(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("X-Device-Token"), body);
                if (json == null) {
                    status = 401;
                    json = "{\"message\":\"Unauthorized\"}";
                } else if (json.isEmpty()) {
                    status = 404;
                    json = "{\"message\":\"Not found\"}";
                }
                out = json.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = fault(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /** The text of the SOAP action's Result element, or null for an action this service does not have. */
    private String soap(String action, String b) {
        switch (action) {
            case "LogInMOA2":
            case "LogInForDVIRMOA":
                return store.login(unescape(f(b, "HOSUserName")), unescape(f(b, "Password")), f(b, "MobileId"), num(f(b, "LastModifiedAssetTimestamp")),
                        f(b, "AppVersion"), action.equals("LogInForDVIRMOA"));
            case "LogInForAppSupportUser":
                return store.supportLogin(unescape(f(b, "SupportUserName")), unescape(f(b, "SupportPassword")));
            case "GetDataByHOSDriver":
                return store.dataByDriver(JsonParser.parseString(f(b, "HOSDriver")).getAsJsonObject());
            case "Logout":
                return store.logout(n(b, "HOSDriverId"), f(b, "MobileId"));
            case "ExecuteJson":
                return store.execute(f(b, "MobileId"), n(b, "HOSDriverId"), f(b, "Version"), n(b, "Motive"), unescape(f(b, "DataJson")));
            case "GetEventsByELD":
                return store.eventsByEld(f(b, "MobileId"));
            case "GetLastDVIRReportByTractor":
                return store.lastDvir(n(b, "TractorId"), f(b, "TractorNumber"), n(b, "HOSClientId"));
            case "UploadDriverFuelReceipt":
                return store.upload("fuelReceipts", "hosFuelReceiptId", "receipt", f(b, "Doc"));
            case "UploadDriverDoc":
                return store.upload("documents", "hosDocumentId", "file", f(b, "Doc"));
            case "GetDriverDocFileUrl":
                return store.uploadUrl("documents", "hosDocumentId", n(b, "HOSDriverDocId"));
            case "GetHOSFuelReceiptFileUrl":
                return store.uploadUrl("fuelReceipts", "hosFuelReceiptId", n(b, "hosFuelReceiptId"));
            case "DeleteDriverDoc":
                return store.delete("documents", "hosDocumentId", n(b, "HOSDriverDocId"), n(b, "HOSDriverId"));
            case "DeleteDriverFuelReceipt":
                return store.delete("fuelReceipts", "hosFuelReceiptId", n(b, "HOSFuelReceiptId"), n(b, "HOSDriverId"));
            case "GetMobileAuditLogUploadUrl":
                return store.fileUrl("audit/" + f(b, "FilePath"));
            case "AddMobileAuditLog":
                return store.auditLog(f(b, "ImeiCode"), n(b, "HOSDriverId"), n(b, "HOSAssetId"), num(f(b, "FileSize")),
                        f(b, "FilePath"), num(f(b, "Timestamp")));
            case "UploadDVIRReportWithDefects3":
                return store.uploadDvir(JsonParser.parseString(f(b, "Report")).getAsJsonObject());
            case "UploadFullDVIRReport2":
                return store.uploadFullDvir(f(b, "File"), f(b, "PDFFileName"), n(b, "DVIRReportId"), n(b, "HOSDriverId"));
            case "DownloadDVIRReportFileUrl":
                return store.dvirUrl(n(b, "HOSDriverId"), f(b, "PDFFileName"));
            case "SendEldExportEmailToCanadaNew":
                return store.canadaEmail(JsonParser.parseString(f(b, "Request")).getAsJsonObject());
            case "SendEmail":
                return store.sendEmail(n(b, "HOSClientId"), n(b, "HOSDriverId"), unescape(f(b, "Subject")), unescape(f(b, "Body")),
                        f(b, "Destinations"), f(b, "File"), f(b, "FileName"));
            case "UpdateAssetLink":
                return store.assetLink(n(b, "HOSAssetId"), f(b, "ImeiCode"), n(b, "HOSDriverId"));
            case "GetFMCSAELDExportFile":
                return store.exportFile(n(b, "HOSClientId"), n(b, "HOSDriverId"), unescape(f(b, "Comment")), f(b, "FromDate"), f(b, "EndDate"));
            case "SendFMCSAEmail":
                return store.fmcsaEmail(n(b, "HOSClientId"), unescape(f(b, "Subject")), unescape(f(b, "Body")), f(b, "FileAttachment"), f(b, "FileName"));
            default:
                return null;
        }
    }

    /** The FMCSA ELD submission service (SOAP 1.2 Submit): checks the output file and answers a SubmitResult. */
    private String submit(String b) {
        String body = f(b, "fmc:OutputFileBody").replace("<![CDATA[", "").replace("]]>", "");
        JsonObject r = store.submit(f(b, "fmc:OutputFilename"), body, unescape(f(b, "fmc:OutputFileComment")), f(b, "fmc:ELDIdentifier"), f(b, "fmc:ELDRegistrationId"));
        StringBuilder errs = new StringBuilder();
        r.getAsJsonArray("errors").forEach(e -> errs.append("<b:ValidationError><b:Detail>").append(esc(e.getAsJsonObject().get("detail").getAsString()))
                .append("</b:Detail><b:ErrorType>").append(e.getAsJsonObject().get("type").getAsString()).append("</b:ErrorType><b:Message>")
                .append(esc(e.getAsJsonObject().get("message").getAsString())).append("</b:Message></b:ValidationError>"));
        return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><SubmitResponse xmlns=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\">"
                + "<SubmitResult xmlns:b=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\"><Broadcast>" + esc(r.get("broadcast").getAsString())
                + "</Broadcast><ErrorCount>" + r.getAsJsonArray("errors").size() + "</ErrorCount><Errors>" + errs + "</Errors><Status>"
                + r.get("status").getAsString() + "</Status><SubmissionId>" + r.get("submissionId").getAsString()
                + "</SubmissionId></SubmitResult></SubmitResponse></s:Body></s:Envelope>";
    }

    private static String envelope(String action, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>" + esc(result) + "</" + action + "Result></"
                + action + "Response></soap:Body></soap:Envelope>";
    }

    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    /** The raw text of the first element named name (the app escapes only user names, passwords, subjects, bodies and comments). */
    private static String f(String xml, String name) {
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">(.*?)</" + Pattern.quote(name) + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static int n(String xml, String name) {
        return (int) num(f(xml, name));
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Undoes the HTML/XML escaping of ExecuteJson's DataJson and of the escaped fields (&lt; &gt; &amp; &quot; &#N; &nbsp;). */
    static String unescape(String s) {
        Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos|nbsp);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
                    : e.equals("nbsp") ? " " : new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
