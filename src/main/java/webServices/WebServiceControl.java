/*
 * Sends the app's requests to its backend: most public methods build a SOAP envelope by string
 * concatenation, send it through a private transport helper, unwrap the reply with
 * WebServicesHelper.parseXML and map the inner JSON onto a model with Gson. Synchronous calls go
 * through callWebService, which blocks and hands back an OkHttp Response that callers check for
 * success before reading the body. ChangePassword, GetServerConfig and Logout instead enqueue
 * their request and report through an OkHttp Callback. Most successful calls end by calling
 * uploadAccumulatedAuditLogFiles, which shares the static lastTimeOfUpload throttle, while the
 * event-transfer path shares TransferService's failure counters through updateFailTransferService.
 */
package webServices;

import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;

import com.google.gson.Gson;

import interfaces.IDelegateChangePassword;
import interfaces.IDelegateDocument;
import interfaces.IDelegateFuelReceipt;
import interfaces.IDelegateGetServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.MobileAuditLog;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.dvir.UploadDVIRReportRequest;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAResponse;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.ChangePasswordRequest;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.DocumentRequest;
import modelClasses.requests.ExportELDCanadaRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.FuelReceiptRequest;
import modelClasses.requests.UpdateAssetRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.ChangePasswordResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginSupportResponse;
import modelClasses.responses.ReportsActionResponse;
import modelClasses.responses.UpdateAssetResponse;
import modelClasses.responses.UploadDocumentResponse;
import modelClasses.responses.UploadFuelReceiptResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.xml.sax.InputSource;

import receivers.HosLinkUpdateReceiver;

import services.AmazonS3UploadService;
import services.ApolloLogger;
import services.TransferService;

import utils.Core;
import utils.FileResult;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Every member is static, so callers use the class without an instance; the only mutable shared
 * state is the date formatter and the audit-log upload timestamp, both touched from whatever
 * thread makes a call.
 */
public class WebServiceControl {

    /**
     * Service paths appended directly to URLConnections.GetHOSServicesURL(), with no separator
     * added between them; ShouldUseSubdomain picks the external path for some environments and the
     * plain one otherwise.
     */
    public static final String HOSExternal_WEB_SERVICE = "HOSExternal/HOSWebService.asmx";
    public static final String HOS_WEB_SERVICE = "HOSWebService.asmx";

    private static final String TAG = "WebServiceControl";
    /**
     * Prefix of every SOAPAction header built here; the same value appears literally as the xmlns
     * of each request body's operation element, so the two have to stay identical.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * The operation names below are appended to NAMESPACE for the SOAPAction header and, in most
     * methods, also passed to WebServicesHelper.parseXML to pick the result out of the reply; the
     * element name written in each request body is hard-coded separately, so renaming an operation
     * means editing both places.
     */
    private static final String SOAP_SERVICE_LOGIN = "LogInMOA2";
    private static final String SOAP_SERVICE_LOGIN_DVIR = "LogInForDVIRMOA";
    private static final String SOAP_SERVICE_LOGIN_SUPPORT = "LogInForAppSupportUser";
    private static final String SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER = "GetDataByHOSDriver";
    private static final String SOAP_SERVICE_GET_EVENTS_BY_ELD = "GetEventsByELD";
    private static final String SOAP_SERVICE_GET_REPORTS = "GetLastDVIRReportByTractor";
    private static final String SOAP_SERVICE_EXECUTE_JSON = "ExecuteJson";
    private static final String SOAP_SERVICE_UPLOAD_FULL_FILE = "UploadFullDVIRReport2";
    private static final String SOAP_DVIR_REPORT_WITH_DEFECTS = "UploadDVIRReportWithDefects3";
    private static final String SOAP_SERVICE_DOWNLOAD_PDF_FILE = "DownloadDVIRReportFileUrl";
    private static final String SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA = "SendEldExportEmailToCanadaNew";
    private static final String SOAP_SERVICE_LOGOUT = "Logout";
    private static final String SOAP_SERVICE_UPDATE_ASSET_LINK = "UpdateAssetLink";
    private static final String SOAP_SERVICE_SEND_EMAIL = "SendEmail";
    /**
     * Paths for the JSON server-configuration endpoint, appended to URLConnections.GetServerURL();
     * GetServerConfig takes the Backbone variant only when connectTo is QA or DEV.
     */
    private static final String WEB_SERVICE_GET_SERVER_CONFIG =  "/ELDServerConfiguration/GetELDServerConfiguration2";
    private static final String WEB_SERVICE_BACKBONE_GET_SERVER_CONFIG =  "/Backbone/ELDServerConfiguration/GetELDServerConfiguration2";

    private static final String SOAP_SERVICE_ADD_MOBILE_AUDIT_LOG = "AddMobileAuditLog";
    private static final String SOAP_SERVICE_GET_MOBILE_AUDIT_LOG_UPLOAD_URL = "GetMobileAuditLogUploadUrl";
    private static final String SOAP_SERVICE_UPLOAD_FUEL_RECEIPT = "UploadDriverFuelReceipt";
    private static final String SOAP_SERVICE_UPLOAD_DRIVER_DOC = "UploadDriverDoc";
    private static final String SOAP_SERVICE_GET_FILE_TO_SEND_TO_FMCSA = "GetFMCSAELDExportFile";
    private static final String SOAP_SERVICE_SEND_DATA_FILE = "Submit";
    private static final String SOAP_SERVICE_IS_NEW_VERSION_AVAILABLE = "IsNewVersionAvailable";
    private static final String SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL = "GetDriverDocFileUrl";
    private static final String SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL = "GetHOSFuelReceiptFileUrl";
    private static final String SOAP_SERVICE_DELETE_DOC = "DeleteDriverDoc";
    private static final String SOAP_SERVICE_DELETE_FUEL_RECEIPT = "DeleteDriverFuelReceipt";

    /**
     * Formats the export date range as four-digit year, month and day joined by hyphens, with no
     * time of day, so any time part of a Date passed in is dropped; it works in the device's
     * default time zone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Wall-clock time in milliseconds of the last audit-log queueing; starting at zero means the
     * first qualifying call after process start always passes the five-second check in
     * uploadAccumulatedAuditLogFiles.
     */
    private static Long lastTimeOfUpload = 0L;

    /**
     * Recomputed on every call rather than cached, so a change to URLConnections.connectTo or the
     * flavor DNS takes effect on the next request. For example, with connectTo set to QA the
     * result is the services base URL followed by HOSExternal_WEB_SERVICE.
     */
    public static String GetUrlToConnect()
    {
        return URLConnections.GetHOSServicesURL() +
                (ShouldUseSubdomain() ? HOSExternal_WEB_SERVICE : HOS_WEB_SERVICE);
    }

    /**
     * True when connectTo is LD, DEV or QA, or when the flavor DNS contains the gateway host
     * fragment. The equals calls are made on connectTo, so it must not be null, and the comparison
     * is case-sensitive, so a value of qa falls through to the DNS check.
     */
    public static boolean ShouldUseSubdomain() {
        return URLConnections.connectTo.equals("LD") ||
                URLConnections.connectTo.equals("DEV") ||
                URLConnections.connectTo.equals("QA") ||
                URLConnections.getDNSByFlavorHOS().contains("backend-gateway.example");
    }

    /**
     * Execute request to login in the system for a given user of Canada
     * @param request object containing the user login information, user credentials
     * @return LoginResponse parsed from the server, null if the server response is unusable,
     * or a response containing a message when offline or on error.
     */
    public static LoginResponse LogInCanada(final AppLoginRequest request) {
        // Returned as is only for the offline case; the success path returns a new object from
        // Gson, and the exception path replaces this one.
        LoginResponse response = new LoginResponse();
        String responseString;
        String requestBody;

        // Offline is answered without any network call: the returned object carries the receiver's
        // validation message and code 0, which lets the caller tell it apart from the null
        // returned for an unusable reply.
        if (!Utils.IsOnline()) {
            response.setMessage(HosLinkUpdateReceiver.ValidateMessage());
            response.setCode(0);
            return response;
        }

        try
        {
            // Only the user name and password are XML-escaped; the other fields are inserted as
            // they are, so they must not contain characters such as less-than or ampersand. A null
            // field is written as the text null, because string concatenation turns null into that
            // word.
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <LogInMOA2 xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSUserName>" + escapeXml(request.getHOSUserName()) + "</HOSUserName>\n" +
                    "      <Password>" + escapeXml(request.getPassword()) + "</Password>\n" +
                    "      <MobileId>" + request.getMobileId() + "</MobileId>\n" +
                    "      <AndroidSDKVersion>" + request.getAndroidSDKVersion() + "</AndroidSDKVersion>\n" +
                    "      <HOSHomeBaseId>" + request.getHOSHomeBaseId() + "</HOSHomeBaseId>\n" +
                    "      <DeviceToken>" + request.getDeviceToken() + "</DeviceToken>\n" +
                    "      <FirebaseSenderId>" + request.getFirebaseSenderId() + "</FirebaseSenderId>\n" +
                    "      <LastModifiedAssetTimestamp>" + request.getLastModifiedAssetTimestamp() + "</LastModifiedAssetTimestamp>\n" +
                    "      <HOSHomeBaseIdAsset>" + request.getHOSHomeBaseIdAsset() + "</HOSHomeBaseIdAsset>\n" +
                    "      <PackageName>" + request.getPackageName() + "</PackageName>\n" +
                    "      <AppVersion>" + request.getAppVersion() + "</AppVersion>\n" +
                    "      <Language>" + request.getLanguage() + "</Language>\n" +
                    "    </LogInMOA2>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // The password is masked before the request body is logged
            String loggedBody = requestBody.replace("<Password>" + escapeXml(request.getPassword()) + "</Password>", "<Password>****</Password>");

            // Blocks the calling thread until the reply arrives, so this method must run off the
            // Android main thread; the SOAPAction is NAMESPACE plus the LogInMOA2 operation name,
            // matching the element in the body.
            Response responseWebservice = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_LOGIN);

            // Three conditions must all hold before the body is read: a non-null Response
            // (callWebService returns null when no client can be built or the call throws), a 2xx
            // status, and a body; callWebService has already closed unsuccessful responses.
            if (responseWebservice != null && responseWebservice.isSuccessful() && responseWebservice.body() != null) {
                responseString = responseWebservice.body().string();
                if (responseString != null && !responseString.isEmpty()) {
                    // parseXML pulls the LogInMOA2 result text out of the SOAP reply; that text is
                    // itself JSON, which Gson maps onto LoginResponse below.
                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_LOGIN);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        // The audit-log upload is queued before the Gson parse, so it happens even
                        // if Gson then throws; in that case the catch block turns the failure into
                        // the retry message with code 0.
                        return new Gson().fromJson(xml, LoginResponse.class);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Null response");
            // Reached for any reply that is missing, unsuccessful, empty or without result text,
            // and differs from the offline and exception cases, which return a LoginResponse
            // carrying a message instead.
            return null;
        }
        catch (Exception ex) {
            // Any exception, including a Gson syntax error from malformed result JSON or an
            // IOException while reading the body, lands here and yields a fresh response with the
            // localized retry message and code 0.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.LogInCanada: ", ex.getMessage());
            response = new LoginResponse();
            response.setMessage(MyApplication.GetAppContext().getString(R.string.please_try_it_again));
            response.setCode(0);
            ApolloLogger.getInstance().e(TAG, "Url 1: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return response;
    }

    /**
     * Same flow and fields as LogInCanada, sent to the LogInForDVIRMOA operation, with the same
     * three outcomes: offline gives a message with code 0, an unusable reply gives null, and an
     * exception gives the retry message with code 0.
     */
    public static LoginResponse LogInDVIR(final AppLoginRequest request) {
        LoginResponse response = new LoginResponse();
        String responseString;
        String bodyXml;

        if (!Utils.IsOnline()) {
            response.setMessage(HosLinkUpdateReceiver.ValidateMessage());
            response.setCode(0);
            return response;
        }

        try
        {
            // This envelope also declares the xsi and xsd namespaces, and again escapes only the
            // credentials, so the remaining fields must be free of XML special characters.
            bodyXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <LogInForDVIRMOA xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSUserName>" + escapeXml(request.getHOSUserName()) + "</HOSUserName>\n" +
                    "      <Password>" + escapeXml(request.getPassword()) + "</Password>\n" +
                    "      <MobileId>" + request.getMobileId() + "</MobileId>\n" +
                    "      <AndroidSDKVersion>" + request.getAndroidSDKVersion() + "</AndroidSDKVersion>\n" +
                    "      <HOSHomeBaseId>" + request.getHOSHomeBaseId() + "</HOSHomeBaseId>\n" +
                    "      <DeviceToken>" + request.getDeviceToken() + "</DeviceToken>\n" +
                    "      <FirebaseSenderId>" + request.getFirebaseSenderId() + "</FirebaseSenderId>\n" +
                    "      <LastModifiedAssetTimestamp>" + request.getLastModifiedAssetTimestamp() + "</LastModifiedAssetTimestamp>\n" +
                    "      <HOSHomeBaseIdAsset>" + request.getHOSHomeBaseIdAsset() + "</HOSHomeBaseIdAsset>\n" +
                    "      <PackageName>" + request.getPackageName() + "</PackageName>\n" +
                    "      <AppVersion>" + request.getAppVersion() + "</AppVersion>\n" +
                    "      <Language>" + request.getLanguage() + "</Language>\n" +
                    "    </LogInForDVIRMOA>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // The password is masked before the request body is logged
            String loggedBody = bodyXml.replace("<Password>" + escapeXml(request.getPassword()) + "</Password>", "<Password>****</Password>");

            Response responseWebservice = callWebService(GetUrlToConnect(), bodyXml, NAMESPACE + SOAP_SERVICE_LOGIN_DVIR);

            if (responseWebservice != null && responseWebservice.isSuccessful() && responseWebservice.body() != null) {
                responseString = responseWebservice.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    // An empty result here leads to the null return below rather than a Gson call.
                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_LOGIN_DVIR);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        return new Gson().fromJson(xml, LoginResponse.class);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Null response");
            return null;
        }
        catch (Exception ex) {
            // The crash report for this method is filed under the label
            // WebServiceControl.Authenticate, so DVIR login failures appear under that name.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Authenticate: ", ex.getMessage());
            response = new LoginResponse();
            response.setMessage(MyApplication.GetAppContext().getString(R.string.please_try_it_again));
            response.setCode(0);
            ApolloLogger.getInstance().e(TAG,"Url 2: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return response;
    }

    /**
     * Support-user login sends only the user name and password, under the SupportUserName and
     * SupportPassword elements. Unlike the driver logins, the offline and exception responses
     * carry only a message, with no code set.
     */
    public static LoginSupportResponse LogInForAppSupportUser(final AppLoginRequest request) {
        LoginSupportResponse response = new LoginSupportResponse();
        String responseString;
        String bodyXml;

        if (!Utils.IsOnline()) {
            response.setMessage(HosLinkUpdateReceiver.ValidateMessage());
            return response;
        }

        try
        {
            bodyXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <LogInForAppSupportUser xmlns=\"http://tempuri.org/\">\n" +
                    "      <SupportUserName>" + escapeXml(request.getHOSUserName()) + "</SupportUserName>\n" +
                    "      <SupportPassword>" + escapeXml(request.getPassword()) + "</SupportPassword>\n" +
                    "    </LogInForAppSupportUser>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // The password is masked before the request body is logged
            String loggedBody = bodyXml.replace("<SupportPassword>" + escapeXml(request.getPassword()) + "</SupportPassword>", "<SupportPassword>****</SupportPassword>");

            Response responseWebservice = callWebService(GetUrlToConnect(), bodyXml, NAMESPACE + SOAP_SERVICE_LOGIN_SUPPORT);

            if (responseWebservice != null && responseWebservice.isSuccessful() && responseWebservice.body() != null) {
                responseString = responseWebservice.body().string();
                if (responseString != null && !responseString.isEmpty()) {
                    // The extracted text goes to Gson without an empty check; Gson returns null
                    // for a null or empty string, so such a reply also yields a null result after
                    // the log upload is queued.
                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_LOGIN_SUPPORT);
                    ApolloLogger.getInstance().d(TAG, "Url 3: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: " + responseString);
                    uploadAccumulatedAuditLogFiles();
                    return new Gson().fromJson(xml,LoginSupportResponse.class);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 3: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 3: " + GetUrlToConnect() + " Request body: " + loggedBody + " response: Null response");
            return null;
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.LogInForAppSupportUser: ", ex.getMessage());
            response = new LoginSupportResponse();
            response.setMessage(MyApplication.GetAppContext().getString(R.string.please_try_it_again));
            ApolloLogger.getInstance().e(TAG,"Url 3: " + GetUrlToConnect() + " Exception: ", ex);


        }

        return response;
    }

    /**
     * Execute request to change the password of a driver. The result is delivered to the listener.
     * @param request object containing the password change information
     * @param listener receives the result of the request
     */
    public static void ChangePassword(ChangePasswordRequest request, IDelegateChangePassword listener) {

        // The listener is called on the caller's thread when offline or when building the request
        // throws, but from an OkHttp worker thread once the request has been enqueued, so listener
        // code that touches views has to switch to the main thread itself.
        if (!Utils.IsOnline()) {
            listener.onChangePasswordFailure(new Exception("No internet connection"));
            return;
        }

        try {
            // Only a fixed message is logged for this call; the request body, which holds
            // passwords, is not written to the log anywhere in this method.
            ApolloLogger.getInstance().d(TAG, "Password change triggered");

            Callback callback = new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listener.onChangePasswordFailure(e);
                    ApolloLogger.getInstance().e(TAG, "Url 14: " + GetUrlToConnect() + " Exception: ", e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // The reply is plain JSON, not SOAP, so it goes straight to Gson with no
                        // parseXML step; a missing body makes the string() call throw, which the
                        // catch below reports as a failure.
                        String responseString = response.body().string();
                        ChangePasswordResponse changePasswordResponse = new Gson().fromJson(responseString, ChangePasswordResponse.class);
                        listener.onChangePasswordSuccess(changePasswordResponse);
                        // Logs the Response object's string form, that is its protocol, status and
                        // URL, not the body text.
                        ApolloLogger.getInstance().d(TAG, "Url 14: " + GetUrlToConnect() + " response: " + response);
                        uploadAccumulatedAuditLogFiles();
                    } catch (Exception e) {
                        // A failure inside onResponse, such as malformed JSON or an exception
                        // thrown by the success callback, is reported to the same failure callback
                        // as a network error.
                        listener.onChangePasswordFailure(e);
                        Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.ChangePassword.onResponse: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Url 14: " + GetUrlToConnect() + " Exception: ", e);
                    }
                }
            };

            // The request is serialized with Gson and posted as JSON to a fixed gateway endpoint,
            // independent of GetUrlToConnect; the callbacks print GetUrlToConnect only as a label
            // in their log lines.
            callWebServiceWithCallBack("https://gateway.example/HOSDriver/ChangePassword", new Gson().toJson(request), callback);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ChangePassword.ChangePassword: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 14: " + GetUrlToConnect() + " Exception: ", ex);
            // Reached when building or enqueueing the request throws; the listener is still told,
            // on the calling thread.
            listener.onChangePasswordFailure(ex);
        }
    }

    /**
     * Execute request to get the server configuration for the given user. The result is delivered to the listener.
     * @param request object containing the user login information
     * @param listener receives the result of the request
     */
    public static void GetServerConfig(AppLoginRequest request, IDelegateGetServerConfig listener) {

        // As in ChangePassword, this offline failure arrives on the caller's thread, while results
        // after enqueueing arrive on an OkHttp worker thread.
        if (!Utils.IsOnline()) {
            listener.onGetServerConfigFailure(new Exception("No internet connection"));
            return;
        }

        try {
            // JSONObject escapes quotes and control characters when serialized, so unlike the SOAP
            // bodies no manual escaping is needed. Putting a null value removes the key, so a null
            // user name or password is simply absent from the body.
            JSONObject requestBody = new JSONObject();
            requestBody.put("Username", request.getHOSUserName());
            requestBody.put("Password", request.getPassword());
            requestBody.put("Language", request.getLanguage());
            requestBody.put("AppVersion", request.getAppVersion());

            // The password is masked before the request body is logged
            JSONObject loggedBody = new JSONObject(requestBody.toString());
            // The copy is made by re-parsing the serialized text, so this put changes only the
            // logged copy and the real requestBody keeps the password.
            loggedBody.put("Password", "****");

            // Example: with connectTo equal to DEV the URL is GetServerURL() followed by the
            // Backbone path; with LD or any other value the plain path is used, whereas
            // ShouldUseSubdomain treats LD like DEV and QA.
            String url = URLConnections.GetServerURL() +
                    (URLConnections.connectTo.equals("QA") || URLConnections.connectTo.equals("DEV")
                            ? WEB_SERVICE_BACKBONE_GET_SERVER_CONFIG : WEB_SERVICE_GET_SERVER_CONFIG);

            Callback callback = new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listener.onGetServerConfigFailure(e);
                    ApolloLogger.getInstance().e(TAG, "Url 13: " + GetUrlToConnect() + " Exception: ", e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // A missing body is reported to the listener as a failure with the message
                        // Null response.
                        if (response.body() != null) {
                            String responseString = response.body().string();
                            LoginServerConfigResponse serverConfigResponse = new Gson().fromJson(responseString, LoginServerConfigResponse.class);
                            listener.onGetServerConfigSuccess(serverConfigResponse);
                            ApolloLogger.getInstance().d(TAG, "Url 13: " + GetUrlToConnect() + " Request body: " + String.valueOf(loggedBody) + " response: " + response);
                        } else {
                            ApolloLogger.getInstance().d(TAG, "Url 13: " + GetUrlToConnect() + " Request body: " + String.valueOf(loggedBody) + " response: Null response");
                            listener.onGetServerConfigFailure(new Exception("Null response"));
                        }
                        // Runs after both branches, so the audit-log queue is nudged even when the
                        // body was missing.
                        uploadAccumulatedAuditLogFiles();
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetServerConfig.onResponse: ", e.getMessage());
                        listener.onGetServerConfigFailure(e);
                        ApolloLogger.getInstance().e(TAG, "Url 13: " + GetUrlToConnect() + " Exception: ", e);
                    }
                }
            };

            // Sends the unmasked body; loggedBody exists only for the log lines in the callback.
            callWebServiceWithCallBack(url, requestBody.toString(), callback);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetServerConfig: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 13: " + GetUrlToConnect() + " Exception: ", ex);
            listener.onGetServerConfigFailure(ex);
        }
    }

    /**
     * Execute request to get the data of a driver after login.
     * @param response Object containing the driver data
     * @return LoginDataResponse parsed from the server, null on failure
     */
    public static LoginDataResponse GetDataByHOSDriver(DriverResponse response) {

        String responseString;

        // Offline returns null with no log entry, the same value as an unusable reply, so callers
        // cannot tell the two apart from the result alone.
        if(!Utils.IsOnline())
            return null;

        try {

            // No XML declaration is sent, and the driver's JSON is placed raw inside the HOSDriver
            // element, so that JSON text must not contain less-than or ampersand characters for
            // the envelope to stay well formed.
            final String requestBody = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
                    "<GetDataByHOSDriver xmlns=\"http://tempuri.org/\"><HOSDriver>" +
                    response.ConvertToJSON().toString() + "</HOSDriver></GetDataByHOSDriver></soap:Body></soap:Envelope>";

            Response responseWebservice = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER);
            if(responseWebservice != null && responseWebservice.isSuccessful() && responseWebservice.body() != null){

                responseString = responseWebservice.body().string();
                if( responseString !=null && !responseString.isEmpty() ) {
                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER);
                    if ( xml != null && !xml.isEmpty() ) {
                        ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        // Gson maps the unwrapped result JSON onto LoginDataResponse; fields
                        // absent from the JSON keep their default values.
                        return new Gson().fromJson(xml, LoginDataResponse.class);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: Null response");
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: Null response");
            } else
                ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: Null response");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDataByHOSDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Url 4: " + GetUrlToConnect() + " Exception: ", ex);
        }
        // Every failure path, including exceptions, ends here with null; only a parsed response is
        // returned earlier.
        return null;
    }

    /**
     * Execute request to force external logout From Driver.
     * @param hosDriverId id of driver
     * @param mobileId id of device
     */
    public static void Logout(final int hosDriverId, final String mobileId) {
        String bodyXml;

        // Offline drops the request without a log entry; nothing here queues or retries a logout
        // that could not be sent.
        if(!Utils.IsOnline())
            return;

        try {
            bodyXml =   "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <Logout xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <MobileId>" + mobileId + "</MobileId>\n" +
                    "    </Logout>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // The callback below logs this copy of the envelope; the driver id and mobile id are
            // its only variable parts.
            final String finalBodyXml = bodyXml;
            // Define the callback to handle the response asynchronously
             Callback callback = new Callback() {
                 // Network failures are reported and logged but reach no caller, since Logout has
                 // already returned by the time the request completes.
                 @Override
                 public void onFailure(@NonNull Call call, @NonNull IOException e) {
                     Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Logout: ", e.getMessage());
                     ApolloLogger.getInstance().e(TAG, "Url 5: " + GetUrlToConnect() + " Request body: " + finalBodyXml, e);
                 }

                 @Override
                 public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                     // The parsed result is discarded; the body is read so it can be logged, and
                     // reading it also consumes and closes it. A failed response is closed
                     // instead, freeing its connection.
                     if (response.isSuccessful() && response.body() != null) {
                         String responseString = response.body().string();
                         WebServicesHelper.parseXML(responseString, SOAP_SERVICE_LOGOUT);
                         ApolloLogger.getInstance().d(TAG, "Url 5: " + GetUrlToConnect() + " Request body: " + finalBodyXml + " response: " + responseString);
                         uploadAccumulatedAuditLogFiles();
                     } else
                         response.close();
                 }
             };

            // Call the web service asynchronously
            callWebServiceAsync(GetUrlToConnect(), bodyXml, NAMESPACE + SOAP_SERVICE_LOGOUT, callback);
        } catch (Exception ex) {
            // Only errors while building the envelope or starting the request thread land here;
            // network errors arrive later in onFailure.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Logout: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Url 5: " + GetUrlToConnect() + " Exception: ", ex);
        }
    }

    /**
     * Execute request to send elds event for a given driver
     * @param events transfer containing the events to send
     * @return ExecuteJsonResponse response of the request, null on failure
     */
    public static ExecuteJsonResponse ExecuteJSON(Transfer events) {

        String responseString;
        String requestBody;
        // The driver is looked up before the online check because updateFailTransferService needs
        // it to decide whether a failure counts toward the data-transfer diagnostic; a null driver
        // is treated as non-exempt.
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(events.getHosDriverId());
        // Being offline counts as a failed transfer, just like a missing or unsuccessful response
        // or an exception.
        if(!Utils.IsOnline()){
            updateFailTransferService(driver, events);
            return null;
        }

        try
        {
            // DataJson is HTML-escaped so the event JSON survives inside the XML element; the
            // remaining fields are inserted unescaped.
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <ExecuteJson xmlns=\"http://tempuri.org/\">\n" +
                    "      <MobileId>" + events.getMobileId() + "</MobileId>\n" +
                    "      <HOSDriverId>" + events.getHosDriverId() + "</HOSDriverId>\n" +
                    "      <Version>" + events.getVersion() + "</Version>\n" +
                    "      <Motive>" + events.getMotive() + "</Motive>\n" +
                    "      <Timestamp>" + events.getTimestamp() + "</Timestamp>\n" +
                    "      <DataJson>" + Html.escapeHtml(events.getData()) + "</DataJson>\n" +
                    "    </ExecuteJson>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_EXECUTE_JSON);
            if(responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null){

                responseString = responseWeb.body().string();
                if(responseString != null && !responseString.isEmpty()) {

                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_EXECUTE_JSON);
                    if(xml != null && !xml.isEmpty()) {
                        ExecuteJsonResponse executeJsonResponse = new Gson().fromJson(xml, ExecuteJsonResponse.class);
                        if(executeJsonResponse != null) {

                            ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: " + responseString);
                            uploadAccumulatedAuditLogFiles();
                            // A parsed reply resets TransferService's failure countdown to the
                            // idle value -1 and its interval to 0, so the next failure starts a
                            // fresh count of twelve.
                            TransferService.countTransferFail = -1;
                            TransferService.transferServiceTime = 0;
                            return executeJsonResponse;
                        } else {
                            // A result that Gson maps to null returns null but, like an empty
                            // result, is not counted as a transfer failure; only offline, missing
                            // or unsuccessful responses and exceptions call
                            // updateFailTransferService.
                            ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: Non Null useless response: " + responseString);
                        }
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: Null response responseString: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: " + requestBody  + " response: Non Null useless response: " + new Gson().toJson(responseWeb));
            } else {

                // For an unsuccessful response only its status code and message are logged, since
                // callWebService has already closed its body; for a null response the text null is
                // logged.
                String logMessage = "Url 6: " + GetUrlToConnect() + "\n" +
                        "Request body: " + requestBody + "\n" +
                        "Response: " + ((responseWeb != null) ? String.format(Locale.getDefault(), "Response{code=%d, message='%s'}", responseWeb.code(), responseWeb.message()) : "null");
                ApolloLogger.getInstance().d(TAG, logMessage);
                updateFailTransferService(driver, events);
            }
        } catch (Exception ex) {

            updateFailTransferService(driver, events);
            // The crash report includes the event data so the payload that failed can be
            // identified.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.ExecuteJSON: Error ", ex.getMessage() + " Data: " + events.getData());
            ApolloLogger.getInstance().e(TAG, "Url 6: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }

    /**
     * Counts consecutive failed transfers for non-exempt drivers and triggers the data-transfer
     * diagnostic on the twelfth. Trace from the idle value -1: the first failure sets 12 and
     * decrements to 11, each later failure decrements once more, so failure k leaves 12 minus k,
     * and the twelfth reaches 0, calls EventBL.checkDataTransferDiagnostic and resets to -1.
     * ExecuteJSON resets the counter to -1 on a parsed reply, which is what keeps the counted
     * failures consecutive.
     */
    public static void updateFailTransferService(Driver driver, Transfer events){

        try {
            // A null driver counts as non-exempt; an exemption value other than 0 skips counting
            // and clears any countdown in progress.
            if ((driver == null || driver.getExemption() == 0)) {
                // Every counted failure sets TransferService's interval to 5; what that value
                // schedules is decided in TransferService.
                TransferService.transferServiceTime = 5;
                if (TransferService.countTransferFail == -1) {
                    TransferService.countTransferFail = 12;
                    TransferService.countTransferFail--;
                } else if (TransferService.countTransferFail < 12){
                    TransferService.countTransferFail--;
                }
                if(TransferService.countTransferFail==0){
                    // The current time is passed in seconds since the epoch, hence the division by
                    // 1000; the counter is then set back to idle so the next run of failures
                    // starts over.
                    EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, true);
                    TransferService.countTransferFail = -1;
                }
            } else {
                // An exempt driver never builds up a countdown, so a later switch to non-exempt
                // starts from the idle state.
                TransferService.countTransferFail = -1;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.updateFailTransferService : Error2 ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Url 7: " + GetUrlToConnect() + " Exception: ", ex);
        }
    }

    /**
     * Execute Get Events request to get the events registered in the server for a given ELD.
     * @param mobileId imei of the current device
     * @return EventsResponse containing the events registered in the server, null on failure
     */
    public static EventsResponse GetEventsByELD(String mobileId) {

        String responseString;
        String requestBody;

        if(!Utils.IsOnline())
            return null;

        try
        {
            // This body uses CRLF line endings while the others use LF; the mobile id is inserted
            // unescaped.
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                    + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n"
                    + "  <soap:Body>\r\n"
                    + "    <GetEventsByELD xmlns=\"http://tempuri.org/\">\r\n"
                    + "      <MobileId>" + mobileId + "</MobileId>\r\n"
                    + "    </GetEventsByELD>\r\n"
                    + "  </soap:Body>\r\n"
                    + "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_GET_EVENTS_BY_ELD);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {
                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {
                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_GET_EVENTS_BY_ELD);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        // Returns the events as Gson maps them from the result JSON; null means
                        // offline, an unusable reply or an exception.
                        return new Gson().fromJson(xml, EventsResponse.class);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + requestBody +  " response: Non Null useless response: " + responseString);
            }
            else
                ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

        } catch(Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetEventsByELD: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Url 8: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }
    /**
     * Submits an already encoded ELD output file directly to the FMCSA submission service rather
     * than the app's own server. It always returns a non-null FMCSAResponse: on any failure the
     * object comes back as constructed, with nothing parsed and no timestamp set, so callers must
     * inspect its fields rather than test for null.
     */
    public static FMCSAResponse sendELDDataFile(String fileName, String encodedFile, String comment){

        FMCSAResponse fmcsaResponse = new FMCSAResponse();
        String requestBody;

        try {
            // If the ELD information lookup returns null, reading its identifier throws and the
            // catch returns the empty response.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(MySingleton.getInstance().getActiveDriver());
            // This media type is the SOAP 1.2 one, matching the 1.2 envelope namespace below, in
            // place of the text/xml that callWebService sends for the SOAP 1.1 calls.
            MediaType MEDIA_TYPE = MediaType.parse("application/soap+xml; charset=utf-8");

            // The WS-Addressing Action in the header and the action HTTP header carry the same
            // operation URI. The file content sits in a CDATA section so its characters need no
            // escaping, only the comment is escaped, and Test is fixed to false, so every call is
            // a live submission.
            requestBody = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" " +
                    "xmlns:fmc=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\">" +
                    "<soap:Header xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">" +
                    "<wsa:Action>http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit</wsa:Action>" +
                    "</soap:Header><soap:Body><fmc:Submit><fmc:data>" +
                    "<fmc:ELDIdentifier>" + eldInformation.getModelIdentifier() + "</fmc:ELDIdentifier>" +
                    "<fmc:ELDRegistrationId>" + eldInformation.getRegistrationId() + "</fmc:ELDRegistrationId>" +
                    "<fmc:OutputFileBody><![CDATA[" + encodedFile + "]]></fmc:OutputFileBody>" +
                    "<fmc:OutputFileComment>" + escapeXml(comment) + "</fmc:OutputFileComment>" +
                    "<fmc:OutputFilename>" + fileName + "</fmc:OutputFilename>" +
                    "<fmc:Test>false</fmc:Test>" +
                    "<fmc:Version>V1</fmc:Version>" +
                    "</fmc:data></fmc:Submit></soap:Body></soap:Envelope>";

            RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);

            Request request = new Request.Builder()
                    .url("https://eldws.fmcsa.dot.gov/ELDSubmissionService.svc")
                    .post(body)
                    .addHeader("Content-Type", "application/soap+xml; charset=utf-8")
                    .addHeader("action", "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit")
                    .addHeader("Host", "eldws.fmcsa.dot.gov")
                    .addHeader("Connection", "Keep-Alive")
                    .build();


            // The client is built with the SSL context from Utils.getATSSLContext(), whereas the
            // other calls here pass null.
            OkHttpClient client = WebServicesHelper.GetClient(Utils.getATSSLContext());
            if (client == null) {
                ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
                return fmcsaResponse;
            }
            // Executed synchronously on the calling thread, so this method too must run off the
            // main thread.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful())
                response.close();

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseString = response.body().string();
                if (responseString != null && !responseString.isEmpty()) {
                    ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                    // FMCSAResponse parses the raw SOAP reply itself, and the timestamp, in
                    // seconds since the epoch, is set only after that parse returns.
                    fmcsaResponse.parseXML(responseString);
                    fmcsaResponse.setTimestamp( System.currentTimeMillis() / 1000);
                    uploadAccumulatedAuditLogFiles();
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
            } else
                ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.sendELDDataFile: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Url 9: " + GetUrlToConnect() + " Exception: ", ex);
        }
        return fmcsaResponse;
    }

    /**
     * Sends the export file through the app's SendFMCSAEmail operation using HttpURLConnection
     * rather than OkHttp, posting to a fixed gateway address instead of GetUrlToConnect. The file
     * text is Base64-encoded without line breaks and the envelope is built by constructSoapXml
     * with the active driver's client id and the FMCSA key name from Utils. Any failure, including
     * an HTTP error status, leaves the returned FMCSAResponse unparsed.
     */
    public static FMCSAResponse sendELDDataFileThroughWebInterfaceAndSmtpEmail(String fileName, String fileContent, String comment, String subject, String email, FMCSAFileSenderRequest fileSenderRequest){
        FMCSAResponse fmcsaResponse = new FMCSAResponse();
        try {
            URL url = new URL("https://mobile-gateway.example/HOSExternal/HOSWebService.asmx");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "http://tempuri.org/SendFMCSAEmail");
            // setDoOutput has to be set before getOutputStream is called, otherwise the connection
            // cannot send a request body.
            connection.setDoOutput(true);

            String soapRequest = constructSoapXml(email, MySingleton.getInstance().getActiveDriver().getHosClientId(), subject, comment, encodeToBase64(fileContent), fileName, Utils.getFMCSAPrivateKeyName());

            // The try-with-resources closes the output stream once the envelope is written, before
            // the response is read.
            try(OutputStream os = connection.getOutputStream()) {
                os.write(soapRequest.getBytes("UTF-8"));
            }

            StringBuilder response = new StringBuilder();
            // getInputStream throws an IOException for error statuses, which the outer catch
            // absorbs. Lines are appended without their line breaks, so the parsed text is the
            // whole reply joined into one line.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine);
                }
            }
            System.out.println("Response: " + response);
            fmcsaResponse.parseXML( response.toString());
            fmcsaResponse.setTimestamp( System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.sendELDDataFile: ", e.getMessage());
        }
        return fmcsaResponse;
    }

    /**
     * Execute request to get the list of reports inserted for a given tractor.
     * @param request Object containing the necessary data to get the list of uploaded reports for a specific tractor
     * @return List of reports inserted in for a given tractor
     */
    public static List<ReportService> GetReports(DVIRReportsRequest request) {

        String responseString;
        String requestBody;
        // Stays null unless the reply has code 1 and a data list; that null is what the method
        // returns for every unusable reply.
        List<ReportService> serviceList = null;

        if(!Utils.IsOnline())
            return null;

        try
        {
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetLastDVIRReportByTractor xmlns=\"http://tempuri.org/\">\n" +
                    "      <TractorId>" + request.getTractorId() + "</TractorId>\n" +
                    "      <TractorNumber>" + request.getTractorNumber() + "</TractorNumber>\n" +
                    "      <HOSClientId>" + request.getHOSClientId() + "</HOSClientId>\n" +
                    "    </GetLastDVIRReportByTractor>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_GET_REPORTS);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {
                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {
                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_GET_REPORTS);
                    if (xml != null && !xml.isEmpty()) {
                        ReportsActionResponse response = new Gson().fromJson(xml, ReportsActionResponse.class);
                        // Example: a reply with code 1 and three entries in data yields three
                        // ReportService objects, each filled from its entry and given status 2;
                        // code 1 with an empty data list yields an empty, non-null list.
                        if (response != null && response.getCode() == 1 && response.getData() != null) {
                            serviceList = new ArrayList<>();
                            ReportService report;
                            for (int i = 0; i < response.getData().size(); i++) {
                                report = new ReportService();
                                report.convertReportServiceToReportRequest(response.getData().get(i));
                                report.setStatus(2);

                                serviceList.add(report);
                            }

                            ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                            uploadAccumulatedAuditLogFiles();
                        } else
                            ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

            // Without a usable response nothing is returned
            if (serviceList == null)
                return null;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDVIRReports: ", ex.getMessage());
            // Exceptions return null and go only to the crash reporter, with no ApolloLogger
            // entry.
            return null;
        }

        return serviceList != null ? serviceList : new ArrayList<>();
    }

        /**
         * Uploads one fuel receipt: the FuelReceipt is copied into a FuelReceiptRequest,
         * serialized by Gson and embedded in the Doc element. Returns the Gson-mapped reply, or
         * null when offline, for a null receipt, for an unusable reply or on an exception.
         */
        public static UploadFuelReceiptResponse UploadDriverFuelReceipt(FuelReceipt fuelReceipt) {

            String responseString;
            String requestBody;

            if (!Utils.IsOnline())
                return null;

            if(fuelReceipt == null)
                return null;

            try {

                FuelReceiptRequest request = new FuelReceiptRequest();
                request.convertToFuelRequest(fuelReceipt);

                // The Gson JSON is inserted without XML escaping; Gson's default HTML-safe output
                // writes less-than, greater-than, ampersand and apostrophe as unicode escapes,
                // which keeps the element well formed.
                requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <UploadDriverFuelReceipt xmlns=\"http://tempuri.org/\">\n" +
                        "      <Doc>" + new Gson().toJson(request) + "</Doc>\n" +
                        "    </UploadDriverFuelReceipt>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>";

                Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_UPLOAD_FUEL_RECEIPT);

                if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                    responseString = responseWeb.body().string();
                    if (responseString != null && !responseString.isEmpty()) {

                        String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_UPLOAD_FUEL_RECEIPT);
                        if (xml != null && !xml.isEmpty()) {
                            ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                            uploadAccumulatedAuditLogFiles();
                            UploadFuelReceiptResponse fuelReceiptResponse = new Gson().fromJson(xml, UploadFuelReceiptResponse.class);

                            return fuelReceiptResponse;
                        } else
                            ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverFuelReceipt: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Url 18: " + GetUrlToConnect() + " Exception: ", ex);
            }

            return null;
        }

    /**
     * Same flow as UploadDriverFuelReceipt for a driver document: the Document is copied into a
     * DocumentRequest, serialized into the Doc element of UploadDriverDoc, and the reply mapped
     * onto UploadDocumentResponse; null covers offline, a null document, an unusable reply and
     * exceptions.
     */
    public static UploadDocumentResponse UploadDriverDocument(Document document) {

        String responseString;
        String requestBody;

        if (!Utils.IsOnline())
            return null;

        if(document == null)
            return null;

        try {

            DocumentRequest request = new DocumentRequest();
            request.convertToDocumentRequest(document);
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDriverDoc xmlns=\"http://tempuri.org/\">\n" +
                    "      <Doc>" + new Gson().toJson(request) + "</Doc>\n" +
                    "    </UploadDriverDoc>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_UPLOAD_DRIVER_DOC);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_UPLOAD_DRIVER_DOC);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        UploadDocumentResponse uploadDocumentResponse = new Gson().fromJson(xml, UploadDocumentResponse.class);

                        return uploadDocumentResponse;
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverDocument: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 15: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }

    /**
     * Asks the server for a location to upload an audit log file and returns the extracted result
     * text itself, with no Gson step. Return values: null when offline, when the path is null or
     * blank, or when the reply is unusable; an empty string when an exception is thrown.
     */
    public static String GetMobileAuditLogUploadUrl(String localPath) {
        
        String responseString;
        String requestBody;
        
        if (!Utils.IsOnline()){
            return null;
        }
        
        try {
            // trim makes a path of only spaces count as blank, so no request is sent for it; the
            // path itself is inserted unescaped.
            if (localPath != null && localPath.trim().length() != 0) {
                requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <GetMobileAuditLogUploadUrl xmlns=\"http://tempuri.org/\">\n" +
                        "      <FilePath>" + localPath + "</FilePath>\n" +
                        "    </GetMobileAuditLogUploadUrl>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>";

                Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_GET_MOBILE_AUDIT_LOG_UPLOAD_URL);

                if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {
                    responseString = responseWeb.body().string();
                    if (responseString != null && !responseString.isEmpty()) {
                        String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_GET_MOBILE_AUDIT_LOG_UPLOAD_URL);
                        if (xml != null && !xml.isEmpty()) {
                            ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                            return xml;
                        } else
                            ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
            }
            return null;

        } catch (Exception ex) {
            // Failures here are filed under the UploadDriverFuelReceipt label in crash reports.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverFuelReceipt: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 22: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return "";
    }


    /**
     * Registers an audit log entry and returns a three-valued result: null when offline, for a
     * null entry, for an unusable reply or on an exception, otherwise the result text parsed as a
     * boolean. Unlike most calls here it does not queue the log folder afterwards.
     */
    public static Boolean UploadAuditLog(MobileAuditLog mobileAuditLog) {

        String responseString;
        String requestBody;

        if (!Utils.IsOnline())
            return null;

        if(mobileAuditLog == null)
            return null;

        try {

            // getTimeStamp() must be non-null, since longValue() is called on it; a null timestamp
            // throws and the method returns null.
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <AddMobileAuditLog xmlns=\"http://tempuri.org/\">\n" +
                    "       <ImeiCode>" + mobileAuditLog.getImeiCode() + "</ImeiCode>" +
                    "       <HOSDriverId>" + mobileAuditLog.getHOSDriverId() + "</HOSDriverId>" +
                    "       <HOSAssetId>" + mobileAuditLog.getHOSAssetId() + "</HOSAssetId>" +
                    "       <FileSize>" + mobileAuditLog.getFileSize() + "</FileSize>" +
                    "       <FilePath>" + mobileAuditLog.getFilePath() + "</FilePath>" +
                    "       <Timestamp>" + mobileAuditLog.getTimeStamp().longValue() + "</Timestamp>" +
                    "    </AddMobileAuditLog>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_ADD_MOBILE_AUDIT_LOG);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_ADD_MOBILE_AUDIT_LOG);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        // Boolean.parseBoolean is true only for the text true in any letter case;
                        // any other result, such as 1 or yes, becomes false.
                        return Boolean.parseBoolean(xml);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverFuelReceipt: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 1: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }


    /**
     * Two-step download: GetDriverDocFileUrl returns a file address, GetDataFileFromUrl fetches
     * its bytes, and the bytes are stored on the same request object, which is returned. The
     * delegate is called only for exceptions; offline, a null request and unusable replies return
     * null without notifying it.
     */
    public static DocumentActionRequest DownloadDriverDocumentFileUrl(DocumentActionRequest request, IDelegateDocument delegate) {

        String responseString;
        String requestBody;

        try {

            if (!Utils.IsOnline())
                return null;

            if(request == null)
                return null;

            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetDriverDocFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + request.getHosDriverId() + "</HOSDriverId>\n" +
                    "      <HOSDriverDocId>" + request.getHosDocumentId() + "</HOSDriverDocId>\n" +
                    "    </GetDriverDocFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL);

            if(responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null){

                responseString = responseWeb.body().string();
                if(responseString != null && !responseString.isEmpty()) {

                    String url = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL);
                    if(url != null && !url.isEmpty()) {
                        byte[] data = GetDataFileFromUrl(url);
                        // Zero bytes count as failure here, whereas the fuel-receipt overload
                        // accepts an empty array.
                        if(data != null && data.length != 0){
                            ApolloLogger.getInstance().d(TAG,"Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                            request.setImage(data);
                            uploadAccumulatedAuditLogFiles();
                            return request;
                        } else
                            ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);

                }else
                    ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
        }
        catch (Exception ex) {
            // The action from the request is passed along so the delegate can tell which operation
            // failed.
            delegate.onFailure(new Throwable(ex), request.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 17: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }

    /**
     * Fuel-receipt overload of the same two-step download, chosen by the argument types:
     * GetHOSFuelReceiptFileUrl gives the address by receipt id, and the fetched bytes are set on
     * the request that is returned.
     */
    public static FuelReceiptActionRequest DownloadDriverDocumentFileUrl(FuelReceiptActionRequest request, IDelegateFuelReceipt delegate) {

        String responseString;
        String requestBody;

        if (!Utils.IsOnline())
            return null;

        if(request == null)
            return null;

        try {

            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetHOSFuelReceiptFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <hosFuelReceiptId>" + request.getHosFuelReceiptId() + "</hosFuelReceiptId>\n" +
                    "    </GetHOSFuelReceiptFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String url = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL);
                    if (url != null && !url.isEmpty()) {
                        byte[] data = GetDataFileFromUrl(url);
                        // Only null is rejected, so an empty download still sets an empty image
                        // and counts as success.
                        if (data != null) {
                            ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                            request.setImage(data);
                            uploadAccumulatedAuditLogFiles();
                            return request;
                        } else
                            ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);

                } else
                    ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
        } catch (Exception ex) {
            delegate.onFailure(new Throwable(ex), request.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 20: " + GetUrlToConnect() + " Exception: ", ex);
        }
        return null;
    }

    /**
     * Deletes a driver document and returns the same request with the server's numeric result
     * stored as its response code; null for offline, a null request or an unusable reply.
     */
    public static DocumentActionRequest DeleteDriverDocument(DocumentActionRequest request, IDelegateDocument delegate) {

        String responseString;
        String requestBody;

        if (!Utils.IsOnline())
            return null;

        if(request == null)
            return null;

        try {

            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DeleteDriverDoc xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverDocId>" + request.getHosDocumentId() + "</HOSDriverDocId>\n" +
                    "      <HOSDriverId>" + request.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </DeleteDriverDoc>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_DELETE_DOC);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String result = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_DELETE_DOC);
                    if (result != null && !result.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        // Integer.valueOf expects the result text to be a plain integer: 1 becomes
                        // response code 1, while text such as true throws NumberFormatException,
                        // which is caught and reported through the delegate.
                        request.setResponseCode(Integer.valueOf(result));
                        uploadAccumulatedAuditLogFiles();
                        return request;
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);

                } else
                    ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");


        }
        catch (Exception ex) {
            delegate.onFailure(new Throwable(ex), request.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 16: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }

    /**
     * Same pattern as DeleteDriverDocument, keyed by fuel receipt id and driver id, returning the
     * request with the parsed integer result as its response code.
     */
    public static FuelReceiptActionRequest DeleteDriverFuelReceipt(FuelReceiptActionRequest request, IDelegateFuelReceipt delegate) {

        String responseString;
        String requestBody;

        if (!Utils.IsOnline())
            return null;

        if(request == null)
            return null;

        try {
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DeleteDriverFuelReceipt xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSFuelReceiptId>" + request.getHosFuelReceiptId() + "</HOSFuelReceiptId>\n" +
                    "      <HOSDriverId>" + request.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </DeleteDriverFuelReceipt>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_DELETE_FUEL_RECEIPT);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String result = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_DELETE_FUEL_RECEIPT);
                    if (result != null && !result.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        request.setResponseCode(Integer.valueOf(result));
                        uploadAccumulatedAuditLogFiles();
                        return request;
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

        }
        catch (Exception ex) {
            delegate.onFailure(new Throwable(ex), request.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 19: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }

    /**
     * Execute request to upload the report file.
     * @param image file content of the report
     * @param serviceData summary of the report
     * @return response of upload request status
     */
    public static boolean UploadFullFile(byte[]image, ReportService serviceData) {

        String responseString;
        String requestBody;

        if(!Utils.IsOnline())
            return false;
        try
        {
            // Base64.DEFAULT inserts a line break every 76 output characters; Base64 text uses
            // only letters, digits, plus, slash and equals, so it needs no XML escaping. A null
            // image throws here and the method returns false.
            String fullFile = Base64.encodeToString(image, Base64.DEFAULT);

            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadFullDVIRReport2 xmlns=\"http://tempuri.org/\">\n" +
                    "      <File>" + fullFile + "</File>\n" +
                    "      <PDFFileName>" + serviceData.getFileNameFull()  + "</PDFFileName>\n" +
                    "      <DVIRReportId>" + serviceData.getHosDVIRReportId() + "</DVIRReportId>\n" +
                    "      <HOSDriverId>" + serviceData.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </UploadFullDVIRReport2>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_UPLOAD_FULL_FILE);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_UPLOAD_FULL_FILE);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        // True only when the result text parses as true; offline, unusable replies
                        // and exceptions all give false.
                        return Boolean.parseBoolean(xml);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

        }
        catch (Exception ex) {
            // Exceptions are logged to ApolloLogger but not sent to the crash reporter, unlike
            // most methods here.
            ApolloLogger.getInstance().e(TAG, "Url 10: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return false;
    }

    /**
     * Uploads a DVIR report with its defects as Gson JSON and returns the integer result; 0 is
     * returned when offline, for an unusable reply and on any exception, so those cases look the
     * same as a server result of 0.
     */
    public static int UploadDVIRReportWithDefectsSoup(byte[] image, ReportService serviceData) {

        String responseString;
        String requestBody;
        // Stays 0 unless parseInt succeeds; a non-numeric result throws inside the try and leaves
        // it at 0.
        Integer result = 0;

        if(!Utils.IsOnline())
            return 0;

        try
        {
            Gson gson = new Gson();
            UploadDVIRReportRequest reportRequest = new UploadDVIRReportRequest();
            // The image bytes are passed into the request conversion, so they travel inside the
            // Report JSON rather than as a separate element.
            reportRequest.convertReportServiceToReportRequest(serviceData,image);

            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDVIRReportWithDefects3 xmlns=\"http://tempuri.org/\">\n" +
                    "      <Report>" + gson.toJson(reportRequest) + "</Report>\n" +
                    "    </UploadDVIRReportWithDefects3>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_DVIR_REPORT_WITH_DEFECTS);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    String xml = WebServicesHelper.parseXML(responseString, SOAP_DVIR_REPORT_WITH_DEFECTS);
                    if (xml != null && !xml.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                        uploadAccumulatedAuditLogFiles();
                        result =  Integer.parseInt(xml);
                    } else
                        ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            } else
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDVIRReportWithDefectsSoup: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 11: " + GetUrlToConnect() + " Exception: ", ex);
        }
        return result;
    }

    /**
     * Execute request to download file and save the result to the SDcard.
     * @param driverId id of the current driver
     * @param fileName name of the file
     * @return true if the file was saved, false otherwise, null without a usable response
     */
    public static Boolean DownloadPDFFileUrl(int driverId, String fileName) {

        String responseString;
        String requestBody;
        boolean res = false;

        if(!Utils.IsOnline())
            return false;

        try {

            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DownloadDVIRReportFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + driverId + "</HOSDriverId>\n" +
                    "      <PDFFileName>" + fileName + "</PDFFileName>\n" +
                    "    </DownloadDVIRReportFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_DOWNLOAD_PDF_FILE);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                // The parsed result is used directly as the download address; a null or non-http
                // result makes GetDataFileFromUrl return null, so no separate check is needed.
                byte[] data = GetDataFileFromUrl(WebServicesHelper.parseXML(responseString, SOAP_SERVICE_DOWNLOAD_PDF_FILE));
                // An empty or missing download leaves res false and falls through to the final
                // return false without a log entry.
                if(data != null && data.length != 0){
                    res = true;
                    ApolloLogger.getInstance().d(TAG,"Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + new Gson().toJson(responseWeb));
                }

                // download file
                if (res) {
                    File root = new File(Core.getStoragePathHosFolder());
                    // mkdirs is attempted only when the folder is missing; if it cannot be created
                    // the thrown exception makes the method return false.
                    if (!root.exists() && !root.mkdirs())
                        throw new Exception("Unable to create directory");
                    File file = new File(root, fileName);
                    // Rejects names that resolve outside the storage folder. Example: fileName
                    // ../x.pdf resolves to the folder's parent, isInsideFolder returns false, the
                    // exception is caught and the method returns false without writing.
                    if (!isInsideFolder(root, file))
                        throw new Exception("File name outside storage folder: " + fileName);
                    // An existing file with the same name is overwritten, since FileOutputStream
                    // opens it without append.
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        stream.write(data);
                    }
                    uploadAccumulatedAuditLogFiles();
                    return true;
                }
            } else {
                ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
                // Null is returned only here, for a missing or unsuccessful reply; offline and the
                // other failures give false, and true comes only after the file is written.
                return null;
            }
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.DownloadPDFFile: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 10: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return false;
    }

    /**
     * Execute request to send ELD export files by email for Canada.
     * @param hosClientId id of current company
     * @param hosDriverId id of current driver
     * @param comment comment about the file been sent
     * @param driver not used
     * @param destinations destinations of the email
     * @param files files to send
     * @param driverObj the current driver
     * @param batteriesIsOn whether the request is created with its two flags set
     * @return ActionResponse of the request, null on failure
     */
    public static ActionResponse SendEldExportEmailToCanadaWithFilesNew(int hosClientId,int hosDriverId,String comment,String driver,String destinations, List<FilesRequest> files, Driver driverObj, boolean batteriesIsOn) {

        String responseString;
        String requestBody;
        ActionResponse response = null;

        if(!Utils.IsOnline())
            return null;
        try
        {
            // With batteriesIsOn the request is rebuilt with the two-flag constructor, both flags
            // true; otherwise the no-argument constructor's defaults stand. Either way the fields
            // below are set on the resulting object.
            ExportELDCanadaRequest exportRequest = new ExportELDCanadaRequest();
            if (batteriesIsOn) {
                exportRequest = new ExportELDCanadaRequest(true, true);
            }
            exportRequest.setHOSClientId(hosClientId);
            exportRequest.setHOSDriverId(hosDriverId);
            exportRequest.setFileComment(comment);
            exportRequest.setDestinations(destinations);
            // driverObj must be non-null, since its user name is read here; a null driver throws
            // and the method returns null.
            exportRequest.setHOSUserName(driverObj.getHosUserName());
            exportRequest.setFiles(files);

            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driverObj);
            // Missing ELD information sends empty identifier and certification strings rather than
            // failing.
            exportRequest.setELDIdentifier(eldInformation != null ? eldInformation.getEldIdentifier() : "");
            exportRequest.setELDCertificationId(eldInformation != null ? eldInformation.getEldCertification() : "");
            // The language comes from the ELD held by MySingleton, not from driverObj.
            exportRequest.setLanguage(MySingleton.getInstance().getEld().getLanguage());
            requestBody = "" +
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <SendEldExportEmailToCanadaNew xmlns=\"http://tempuri.org/\">\n" +
                    "      <Request>" + new Gson().toJson(exportRequest) + "</Request>\n" +
                    "    </SendEldExportEmailToCanadaNew>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                if (responseString != null && !responseString.isEmpty()) {

                    // Uses a DOM parse instead of WebServicesHelper.parseXML, reading the text of
                    // the first element named after the operation plus Result; if the reply has no
                    // such element, item(0) is null, the resulting exception is caught and the
                    // method returns null.
                    String xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(responseString)))
                            .getElementsByTagName(SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA + "Result").item(0).getTextContent();

                    ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                    uploadAccumulatedAuditLogFiles();
                    return new Gson().fromJson(xml, ActionResponse.class);
                } else
                    ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
            }  else
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
        }catch (Exception ex){
            ApolloLogger.getInstance().e(TAG, "Url 12: " + GetUrlToConnect() + " Exception: ", ex);
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.SendEldExportEmailToCanadaWithFilesNew: ", ex.getMessage());
        }
        // Only the success path returns earlier, so every other path, offline excluded, returns
        // null here.
        return response;
    }

    /**
     * Execute request to send the given file to the provided email.
     *
     * @param hosClientId  company id of the current driver
     * @param hosDriverId  id of the current driver
     * @param subject      Tittle of the email
     * @param comment      comment about the file been sent
     * @param email        list of the emails the file need to sent separated by ";"
     * @param file         byte array of the local file
     * @param fileNameStr  name of the file
     * @return result code of the request, 0 on failure
     */
    public static int SendEmail(int hosClientId, int hosDriverId, String subject, String comment, String email, byte[] file, String fileNameStr) {

        String responseString;
        String requestBody;
        int res = 0;

        if (!Utils.IsOnline())
            return res;

        try {
            // A null file array throws here and the method returns 0.
            String fileStr = Base64.encodeToString(file, Base64.DEFAULT);

            // Subject and body are escaped; destinations and file name go in unescaped, so they
            // must not contain XML special characters.
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <SendEmail xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSClientId>" + hosClientId + "</HOSClientId>\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <Subject>" + escapeXml(subject) + "</Subject>\n" +
                    "      <Body>" + escapeXml(comment) + "</Body>\n" +
                    "      <Destinations>" + email + "</Destinations>\n" +
                    "      <File>" + fileStr + "</File>\n" +
                    "      <FileName>" + fileNameStr + "</FileName>\n" +
                    "    </SendEmail>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_SEND_EMAIL);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_SEND_EMAIL);
                if (xml != null && !xml.isEmpty()) {

                    // The result text is JSON whose result field holds the code. Example: a result
                    // of {"result":"1"} gives 1; a reply without that field, or with a non-numeric
                    // value, throws and leaves res at 0.
                    JSONObject result = new JSONObject(xml);
                    ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                    uploadAccumulatedAuditLogFiles();
                    res = Integer.parseInt(result.getString("result"));

                } else {
                    ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                }
            } else {
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Url 11: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return res;
    }

    /**
     * get byte array of the file receibed from provided url.
     * @param url String url to the file.
     * @return byte array of the file.
     */
    private static byte[] GetDataFileFromUrl(String url) {
        // Check for null or empty URL
        if (url == null || url.isEmpty()) {
            return null;
        }

        // Check for valid URL scheme
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Only http and https addresses are fetched; anything else, such as a file path, is
            // reported together with the address and rejected.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDataFileFromUrl: Invalid URL scheme", url);
            return null;
        }

        try {
            OkHttpClient client = WebServicesHelper.GetClient(null);
            if (client == null) return null;

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // Runs synchronously, so callers inherit the off-main-thread requirement.
            Response response = client.newCall(request).execute();
            if (response != null && !response.isSuccessful()) {
                response.close();
                return null;
            }
            // bytes() reads the whole body into memory and closes it, so a large file is held in
            // full before it is returned.
            return (response != null && response.body() != null) ? response.body().bytes() : null;

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDataFileFromUrl: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return null;
        }
    }

    /**
     * Execute request to link an asset to the device and the driver.
     * @param request object containing the asset, device and driver ids
     * @return UpdateAssetResponse with the result of the request
     */
    public static UpdateAssetResponse UpdateAssetsLink(UpdateAssetRequest request) {

        String requestBody;
        String responseString;

        // Always returned non-null; its result stays unset unless the reply yields one.
        UpdateAssetResponse updateAssetResponse = new UpdateAssetResponse();

        try
        {
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UpdateAssetLink xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSAssetId>" + request.getHOSAssetId() + "</HOSAssetId>\n" +
                    "      <ImeiCode>" + request.getImeiCode() + "</ImeiCode>\n" +
                    "      <HOSDriverId>" + request.getHOSDriverId() + "</HOSDriverId>\n" +
                    "    </UpdateAssetLink>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // No online check is made here; if the network is unavailable the call throws inside
            // callWebService, which returns null, and the default response is returned.
            Response responseWeb = callWebService(GetUrlToConnect(),requestBody, NAMESPACE + SOAP_SERVICE_UPDATE_ASSET_LINK);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {
                ApolloLogger.getInstance().d(TAG, "onUpdateAssetsLink(): Success");

                // The request is saved under the key UpdateAssetLink as soon as the HTTP call
                // succeeds, before and regardless of what the result text says.
                Utils.saveObject(MyApplication.GetAppContext(), SOAP_SERVICE_UPDATE_ASSET_LINK, request);
                responseString = responseWeb.body().string();
                // A non-null result, even an empty one, is stored on the response.
                if(!responseString.isEmpty()) {
                    String result = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_UPDATE_ASSET_LINK);
                    if(result != null) {
                        updateAssetResponse.setUpdateAssetLinkResult(result);
                    }
                }
                uploadAccumulatedAuditLogFiles();
            } else {
                ApolloLogger.getInstance().e(TAG, "onUpdateAssetsLink(): Failure | Url : " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
            }
        }
        catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG,"onUpdateAssetsLink(): Error - ",ex);
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Authenticate: ", ex.getMessage());
            MyApplication.GetAppContext().getString(R.string.please_try_it_again);
        }
        return updateAssetResponse;
    }

    /* WebServices Code */

    /**
     * Function responsible to call the web services, using the Url and creating the request header.
     * @param url string url of the server
     * @param body xml string of the request call
     * @param soapAction namespace+metodo to connect to the correct function of the webservice
     * @return response of the server, null on failure
     */
    private static Response callWebService(String url, String body, String soapAction) {

        try

        {
            ApolloLogger.getInstance().d(TAG,"callWebService: url:" + url + " SOAP_ACTION: " + soapAction);


            // GetClient(null) passes no custom SSL context; only sendELDDataFile supplies one.
            OkHttpClient client = WebServicesHelper.GetClient(null);
            if (client == null) return null;

            RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), body);
            // The SOAPAction header selects the operation on the server, so it has to pair with
            // the operation element inside the body.
            Request request = new Request.Builder().url(url).post(requestBody)
                    .addHeader("Content-Type", "text/xml; charset=utf-8")
                    .addHeader("SOAPAction", soapAction)
                    .build();

            // execute blocks until the response headers arrive, so every synchronous public method
            // here must be called off the Android main thread, where a network call throws
            // NetworkOnMainThreadException and this method returns null.
            Response response = client.newCall(request).execute();
            // The body of an unsuccessful response is not read by the callers, so it is released here
            if (!response.isSuccessful())
                response.close();
            return response;

        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.callWebService: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception" , ex);

        }
        // Null means no response at all, either because no client could be built or because the
        // call threw, for example on a timeout or an unknown host.
        return null;
    }

    /**
     * Used here only by Logout: a new thread builds the request and enqueues it, so this method
     * returns at once and the callback later runs on an OkHttp dispatcher thread. If no client can
     * be built, the callback is never invoked.
     */
    private static void callWebServiceAsync(final String url, final String body, final String soapAction, Callback callback) {
        // Run the request on a background thread
        new Thread(() -> {
            try {
                ApolloLogger.getInstance().d(TAG, "callWebService 3: url:" + url + " bodyXML: " + body);

                OkHttpClient client = WebServicesHelper.GetClient(null);
                if (client == null) return;

                RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), body);
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .addHeader("Content-Type", "text/xml; charset=utf-8")
                        .addHeader("Accept-Encoding", "gzip")
                        .addHeader("SOAPAction", soapAction)
                        .build();

                // Enqueue the request asynchronously
                client.newCall(request).enqueue(callback);

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.callWebServiceAsync: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }).start();  // Create and start a new thread for the request
    }

    /**
     * JSON counterpart used by ChangePassword and GetServerConfig: the request is enqueued
     * directly from the caller's thread and the callback runs on an OkHttp dispatcher thread. When
     * no client can be built or building the request throws, the method returns without invoking
     * the callback.
     */
    private static void callWebServiceWithCallBack(String url, String body, Callback callback) {
        try {
            ApolloLogger.getInstance().d(TAG,"callWebService 2: url:" + url);

            OkHttpClient c = WebServicesHelper.GetClient(null);
            if (c == null) return;

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
            Request request = new Request.Builder().url(url).post(requestBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Charset", StandardCharsets.UTF_8.name())
                    .build();

            c.newCall(request).enqueue(callback);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.callWebServiceWithCallBack: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception" , ex);
        }
    }

    // Construct the SOAP XML manually
    private static String constructSoapXml(String publicKey, int hosClientId, String subject, String body, String fileAttachmentBase64, String fileName, String p12FileName) {
        // Subject and body are escaped; the Base64 attachment needs no escaping because its
        // alphabet has no XML special characters. The client id is written as a decimal number,
        // and the file name and key name go in as they are.
        String soapTemplate =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                        "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                        "<soap:Body>" +
                        "<SendFMCSAEmail xmlns=\"http://tempuri.org/\">" +
                        "<HOSClientId>" + hosClientId + "</HOSClientId>" +
                        "<Subject>" + escapeXml(subject) + "</Subject>" +
                        "<Body>" + escapeXml(body) + "</Body>" +
                        "<FileAttachment>" + fileAttachmentBase64 + "</FileAttachment>" +
                        "<FileName>" + fileName + "</FileName>" +
                        "<P12FileName>" + p12FileName + "</P12FileName>" +
                        "</SendFMCSAEmail>" +
                        "</soap:Body>" +
                        "</soap:Envelope>";

        return soapTemplate;
    }
    // Method to encode a string in Base64
    public static String encodeToBase64(String value) {
        // Encode to Base64 using the android.util.Base64 class
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }


    /**
     * Execute request to get the FMCSA ELD export file and save it to the SDcard.
     * @param clientId id of the current company client
     * @param driverId id of the current driver
     * @param comment comment of the export
     * @param fromDate start date of the export
     * @param endDate end date of the export
     * @return FileResult with the saved file and the server message, null on failure
     */
    public static FileResult getFMCSAELDExportFile(int clientId, int driverId, String comment, Date fromDate, Date endDate) {
        String responseString;
        String requestBody;
        String message;

        if(!Utils.IsOnline())
            return null;

        try {

            // Both dates go through the shared sdf, so only their calendar day in the default time
            // zone is sent; the comment is escaped.
            requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetFMCSAELDExportFile xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSClientId>" + clientId + "</HOSClientId>\n" +
                    "      <HOSDriverId>" + driverId + "</HOSDriverId>\n" +
                    "      <Comment>" + escapeXml(comment) + "</Comment>\n" +
                    "      <FromDate>" + sdf.format(fromDate) + "</FromDate>\n" +
                    "      <EndDate>" + sdf.format(endDate) + "</EndDate>\n" +
                    "    </GetFMCSAELDExportFile>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Response responseWeb = callWebService(GetUrlToConnect(), requestBody, NAMESPACE + SOAP_SERVICE_GET_FILE_TO_SEND_TO_FMCSA);

            if (responseWeb != null && responseWeb.isSuccessful() && responseWeb.body() != null) {

                responseString = responseWeb.body().string();
                // OkHttp's string() never returns null, so only emptiness is tested; an empty
                // reply returns null.
                if (responseString.isEmpty()) {
                    ApolloLogger.getInstance().d(TAG, "Url 23: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Non Null useless response: " + responseString);
                    return null;
                }

                ApolloLogger.getInstance().d(TAG, "Url 23: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseString);
                String xml = WebServicesHelper.parseXML(responseString, SOAP_SERVICE_GET_FILE_TO_SEND_TO_FMCSA);
                File file = null;
                if (xml != null) {
                    // The result text is JSON with code, message and data; a missing code or
                    // message throws JSONException and the method returns null.
                    JSONObject jsonObject = new JSONObject(xml);

                    // Extract fields from the JSON response
                    int code = jsonObject.getInt("code");
                    message = jsonObject.getString("message");

                    // Only code 1 carries a file: data holds FileName and the Base64 File content,
                    // which is decoded and written to the HOS storage folder under the
                    // server-given name.
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String responseFileName = data.getString("FileName");
                        String base64Data = data.getString("File");

                        // Decode the Base64 content
                        byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);

                        // Write the decoded bytes to a file
                        try {
                            File root = new File(Core.getStoragePathHosFolder());

                            // Create directory if it doesn't exist
                            if (!root.exists() && !root.mkdirs()) {
                                // A failed mkdirs is only logged; the write below then fails with
                                // an IOException, which leaves file null.
                                ApolloLogger.getInstance().e(TAG, "Failed to create directory: " + root.getAbsolutePath());
                            }

                            file = new File(root, responseFileName);
                            // The server-supplied name gets the same folder check as in
                            // DownloadPDFFileUrl, so a name resolving outside the folder is
                            // rejected and file stays null.
                            if (!isInsideFolder(root, file)) {
                                throw new IOException("File name outside storage folder: " + responseFileName);
                            }
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(decodedBytes);
                                ApolloLogger.getInstance().d(TAG, "File written successfully: " + file.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            // Handle file writing errors
                            ApolloLogger.getInstance().e(TAG, "Error writing file: ", e);
                            // Write failures still return a FileResult, with a null file and the
                            // server message, so callers can show the message.
                            file = null;
                        }
                    } else {
                        // Handle non-success response codes
                        ApolloLogger.getInstance().e(TAG, "Failed to get the file. Code: " + code + ", Message: " + message);
                    }
                } else {
                    ApolloLogger.getInstance().e(TAG, "Error: JSON result tag not found in XML response");
                    // Without result text the FileResult carries a null file and an empty message.
                    message = "";
                }
                uploadAccumulatedAuditLogFiles();
                // Reached for every non-empty successful reply; null is returned only for offline,
                // empty, missing or unsuccessful replies and exceptions.
                FileResult fileResult = new FileResult(file,message);
                return fileResult;
            } else
                ApolloLogger.getInstance().d(TAG, "Url 23: " + GetUrlToConnect() + " Request body: " + requestBody + " response: Null response");
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.getFMCSAELDExportFile: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 23: " + GetUrlToConnect() + " Exception: ", ex);
        }

        return null;
    }

    // Escapes text for use inside an XML element
    private static String escapeXml(String value) {
        // TextUtils.htmlEncode replaces less-than, greater-than, ampersand, double quote and
        // apostrophe with entities; for example a<b&c becomes a&lt;b&amp;c. A null input stays
        // null, which concatenation then writes as the text null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    // Checks that the given file resolves to a location inside the given folder
    private static boolean isInsideFolder(File root, File file) throws IOException {
        // Canonical paths resolve dot-dot segments and symbolic links, so a name like ../x is
        // compared by where it really points.
        String rootPath = root.getCanonicalPath();
        // Appending the separator keeps a sibling folder sharing the prefix from passing: with
        // root /data/hos, the path /data/hos2/x does not start with /data/hos/ and is rejected.
        // The root itself also fails, since its canonical path lacks the trailing separator.
        if (!rootPath.endsWith(File.separator)) {
            rootPath = rootPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(rootPath);
    }

    // Queues the log folder for upload, at most once every 5 seconds
    private static void uploadAccumulatedAuditLogFiles() {
        // Example: if a queueing happened at time T, a call at T plus 3 seconds is skipped and one
        // at T plus 6 seconds queues again, since only a gap over 5000 ms passes.
        if (System.currentTimeMillis() - lastTimeOfUpload > 5000) {
            // The timestamp is updated before the attempt, so a queueLogFile call that throws
            // still holds off the next try for five seconds.
            lastTimeOfUpload = System.currentTimeMillis();
            try {
                // Queues the logs subfolder of the HOS storage folder; exceptions are swallowed so
                // the log upload can never fail the network call that triggered it.
                AmazonS3UploadService.getInstance().queueLogFile(new File(Core.getStoragePathHosFolder() + "/logs"));
            } catch (Exception ignored) {
            }
        }
    }


    /* WebServices Code done */
}
