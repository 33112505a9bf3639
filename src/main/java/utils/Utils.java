/*
 * Gathers static helpers that the rest of the app calls directly, with no instance state beyond
 * constants. Many of them reach the app context through MyApplication or the MySingleton holder,
 * so both must be set up before these methods run. Settings are strings in one private preferences
 * file, and several helpers keep their state there under fixed keys: engine sync acknowledgement,
 * device token, odometer snapshot and asset refresh flag. Rule-set helpers test a numeric id
 * against fixed id lists, and flavour helpers compare the build flavour string. Other helpers turn
 * event and file text into hex check values, read the latest vehicle values from the ECM,
 * Bluetooth and GPS services with fallbacks, manage log files and removable storage, start
 * services and show dialogs.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.itextpdf.text.Image;

import apollo.hos.BuildConfig;

import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.GeoLocationBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import interfaces.IUpdateLocationSelected;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import modelClasses.exemption.ExemptionType;
import modelClasses.geolocation.GeoLocation;
import modelClasses.responses.DeviceAuthTokenResponse;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;
import services.ReportTransferService;
import services.TransferService;
import services.restNetwork.ApiCallback;
import services.restNetwork.ApiController;
import services.restNetwork.ApiService;

/**
 * Static helpers of the app: settings, rule-set families, flavour settings, units, formats, ELD
 * check values, readings of the vehicle, files, services and dialogs.
 */
public class Utils {
    private static final String TAG = "Utils";
    /**
     * Name of the one private preferences file; LocaleManager reads the same file, so the language
     * and these settings live together.
     */
    public static final String PREFERENCES_NAME = "HOSPreferences";
    /**
     * Carriage return plus line feed, for text that must end its lines that way whatever the
     * platform.
     */
    public static final String endLine = "\r\n";
    /**
     * Exact miles-to-kilometres factor; every unit conversion in this class multiplies or divides
     * by it.
     */
    public static final double MILES_TO_KM = 1.609344;

    // The flavour this build is; the FlavorsPrefix value the build writes to BuildConfig.FLAVOR.
    private static final String APP_IDENTIFIER = BuildConfig.FLAVOR;
    /**
     * Flavour strings not found in FlavorsPrefix; each is compared with APP_IDENTIFIER for exact,
     * case-sensitive equality.
     */
    private static final String DVIR_IDENTIFIER = "dvir";
    private static final String LMU_SERIAL_IDENTIFIER = "lmus";
    private static final String FLEETILLA_LX_IDENTIFIER = "fllx";
    private static final String VEOSPHERE_VALDELIN_IDENTIFIER = "atsv";
    private static final String GARMIN_IDENTIFIER = "gr";
    /**
     * Preference key holding the text "true" once the notice is acknowledged.
     */
    private static final String ENGINE_SYNC_ACKNOWLEDGED = "engineSyncNotificationAcknowledged";

    //region Settings
    private static SharedPreferences prefs() {
        // Resolved on each call through the application context, so it also works from services
        // and static code; it throws if that context is not yet available, which the public
        // wrappers below catch.
        return MyApplication.GetAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key is unset. */
    public static String GetValue(String key) {
        // A missing key and any failure both give "", so callers cannot tell unset from error;
        // test the result with isEmpty, not against null.
        try {
            return prefs().getString(key, "");
        } catch (Exception e) {
            Log.e(TAG, "GetValue " + key, e);
            return "";
        }
    }

    public static void SaveKey(String key, String value) {
        try {
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a GetValue right after already sees the new value.
            prefs().edit().putString(key, value).apply();
        } catch (Exception e) {
            Log.e(TAG, "SaveKey " + key, e);
        }
    }

    public static void RemoveValue(String key) {
        try {
            prefs().edit().remove(key).apply();
        } catch (Exception e) {
            Log.e(TAG, "RemoveValue " + key, e);
        }
    }

    public static void saveObject(Context context, String key, Object object) {
        // Stores the object as Gson JSON and uses the given context instead of the app context;
        // read it back with GetValue and Gson.fromJson for the same class, the way
        // GetLastReadOdometer reads its snapshot.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, new Gson().toJson(object)).apply();
    }

    /** Whether the assets must be refreshed from the server on the next sync. */
    public static void toUpdateAssets(boolean value) {
        // Stored as the text "true" or "false", like every value in these preferences.
        SaveKey("toUpdateAssets", String.valueOf(value));
    }
    //endregion

    //region Crash reports and realtime database (no SDK in this build: written to the log)
    public static void SendErrorToFirebaseCrashlytics(String tag, String message) {
        // Only logs at error level under a fixed tag; tag and message are joined with no
        // separator, so callers end the tag with ": ", as GetELDAuthenticationValue does.
        Log.e("Crashlytics", tag + message);
    }

    public static void updateTheRTDBValues(String mobileId, String property, int value) {
        // Writes one info line in the form mobileId/property = value; nothing leaves the device
        // from here.
        Log.i("RTDB", mobileId + "/" + property + " = " + value);
    }

    public static void updateTheRTDBValuesForUploadingLogs(String folder, int status, String property, String fileName,
                                                           long size, String driverName, String clientName) {
        Log.i("RTDB", folder + "/" + fileName + " (" + size + " bytes, " + driverName + ", " + clientName + "): "
                + property + " status " + status);
    }
    //endregion

    //region Rule-set families (ids of EventManagerUtil's tables)
    private static boolean in(int ruleSet, int... ids) {
        // Linear search over the listed ids; the varargs let each family below state its ids
        // inline. Apart from the Canadian subsets of isCanada, the id lists of the families do not
        // overlap.
        for (int id : ids) {
            if (id == ruleSet) return true;
        }
        return false;
    }

    public static boolean isUSA(int ruleSet) { return in(ruleSet, 0, 1, 2); }

    public static boolean isOilfield(int ruleSet) { return in(ruleSet, 3, 4); }

    public static boolean isTexas(int ruleSet) { return in(ruleSet, 7, 16); }

    public static boolean isMexico(int ruleSet) { return in(ruleSet, 8); }

    public static boolean isPassenger(int ruleSet) { return in(ruleSet, 9, 10); }

    public static boolean isFlorida(int ruleSet) { return in(ruleSet, 11, 12); }

    public static boolean isUS7DaysSalesPerson(int ruleSet) { return in(ruleSet, 13); }

    public static boolean isUS8DaysSalesPerson(int ruleSet) { return in(ruleSet, 14); }

    public static boolean isMichigan(int ruleSet) { return in(ruleSet, 15); }

    public static boolean isAlaska(int ruleSet) { return in(ruleSet, 17, 18); }

    public static boolean isOversized(int ruleSet) { return in(ruleSet, 21, 22); }

    public static boolean isCalifornia(int ruleSet) { return in(ruleSet, 23); }

    public static boolean isAsphalt(int ruleSet) { return in(ruleSet, 24, 25); }

    public static boolean isAlaska7DaysOilfield(int ruleSet) { return in(ruleSet, 26); }

    public static boolean isWisconsin(int ruleSet) { return in(ruleSet, 27, 28); }

    public static boolean isMaryland7DaysPropertyCarrying(int ruleSet) { return in(ruleSet, 31); }

    public static boolean isMaryland8DaysPropertyCarrying(int ruleSet) { return in(ruleSet, 32); }

    /** Every Canadian rule set: federal, oilfield, Alberta and Ontario. */
    public static boolean isCanada(int ruleSet) { return in(ruleSet, 5, 6, 19, 20, 29, 30); }

    /** The federal Canadian cycles 1 and 2. */
    public static boolean isCanadaOnly(int ruleSet) { return in(ruleSet, 5, 6); }

    public static boolean isOilfieldCanada(int ruleSet) { return in(ruleSet, 19); }

    public static boolean isAlberta(int ruleSet) { return in(ruleSet, 20); }

    public static boolean isOntarioCanada(int ruleSet) { return in(ruleSet, 29, 30); }

    /** Whether the active driver is under a Canadian rule set. */
    public static boolean isRuleSetCanada() {
        // With no active driver the answer is false.
        Driver driver = MySingleton.getInstance().getActiveDriver();
        return driver != null && isCanada(driver.getRuleSet());
    }
    //endregion

    //region Flavour settings
    public static String getAppIdentifierPath() { return APP_IDENTIFIER; }

    /**
     * APP_IDENTIFIER is fixed at build time, so every flavour check gives the same answer for the
     * whole run.
     */
    public static boolean isWithoutDonutsConfig() { return FlavorsPrefix.HELIOS.equals(APP_IDENTIFIER); }

    public static boolean isDVIRConfig() { return DVIR_IDENTIFIER.equals(APP_IDENTIFIER); }

    public static boolean isSuntechConfig() { return FlavorsPrefix.ST20_ELD.equals(APP_IDENTIFIER); }

    public static boolean isLMUSerialConfig() { return LMU_SERIAL_IDENTIFIER.equals(APP_IDENTIFIER); }

    public static boolean isFleetillaLXConfig() { return FLEETILLA_LX_IDENTIFIER.equals(APP_IDENTIFIER); }

    public static boolean isAllFleetillaConfig() {
        // True for the FlavorsPrefix.FLEETILLA flavour and for the one isFleetillaLXConfig checks;
        // that method alone matches only the latter.
        return FlavorsPrefix.FLEETILLA.equals(APP_IDENTIFIER) || isFleetillaLXConfig();
    }

    /** ELD over a Bluetooth device: every flavour except the DVIR-only and wired ones. */
    public static boolean isBluetoothConfig() {
        return !isDVIRConfig() && !isSuntechConfig() && !isLMUSerialConfig() && !isFleetillaLXConfig();
    }

    public static boolean isVeosphereConfig() {
        // True for the FlavorsPrefix.TOTAL_ELD_VEOPHERE flavour and for the one
        // isVeosphereValdelinConfig checks.
        return FlavorsPrefix.TOTAL_ELD_VEOPHERE.equals(APP_IDENTIFIER) || isVeosphereValdelinConfig();
    }

    public static boolean isVeosphereValdelinConfig() { return VEOSPHERE_VALDELIN_IDENTIFIER.equals(APP_IDENTIFIER); }

    public static boolean isGarminConfig() { return GARMIN_IDENTIFIER.equals(APP_IDENTIFIER); }

    public static boolean isRandEldConfig() { return FlavorsPrefix.RAND_ELD.equals(APP_IDENTIFIER); }

    public static boolean isGPSInsightConfig() { return FlavorsPrefix.GPS_INSIGHT.equals(APP_IDENTIFIER); }

    /**
     * This permission and the N-drivers setting both follow isAllFleetillaConfig, so they always
     * switch together.
     */
    public static boolean isFlavorAllowToUseAllPermission() { return isAllFleetillaConfig(); }

    public static boolean isFlavorAllowToUseNDrivers() { return isAllFleetillaConfig(); }

    /** The flavours certified for Canada: all but the DVIR-only app. */
    public static boolean isAllowToUseCanada() { return !isDVIRConfig(); }

    /** Canadian rule sets need a connected ELD device of a known kind. */
    public static boolean isDeviceAllowToUseCanada(Core.BTDeviceType type) {
        // A null type and UNKNOWN both refuse; GetTypeDeviceConnected returns UNKNOWN when no
        // device is connected or the lookup fails.
        return type != null && type != Core.BTDeviceType.UNKNOWN;
    }

    /** Whether the location services that GoogleLocationProvider uses are there: a LocationManager with a GPS provider. */
    public static boolean isGooglePlayServicesAvailable() {
        LocationManager manager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists the providers present whether they are enabled or not;
        // IsGPSProviderEnabled checks the enabled state instead.
        return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }
    //endregion

    //region Drivers and events
    /** The exemption id the driver is under, 0 for none. */
    public static int isDriverUnderExemption(Driver driver) {
        // A null driver and any value of 0 or below give 0, so callers can test the result against
        // 0 or use it as an id.
        return driver != null && driver.getExemption() > 0 ? driver.getExemption() : 0;
    }

    public static boolean IsExemptionOntario(int exemption) {
        // The first ExemptionType with a matching id decides, by the prefix of its enum name; an
        // id that no type has gives false.
        for (ExemptionType type : ExemptionType.values()) {
            if (type.getExemptionId() == exemption) return type.name().startsWith("ONTARIO_");
        }
        return false;
    }

    public static boolean IsDriverUnderExemptionOntarioEnabled(Driver driver) {
        return driver != null && driver.getExemption() > 0 && IsExemptionOntario(driver.getExemption());
    }

    public static boolean IsEventUnderExemptionOntarioEnabled(Event event) {
        return event != null && event.getExemption() > 0 && IsExemptionOntario(event.getExemption());
    }

    /** D, PU and YM are the statuses in which the vehicle moves. */
    public static boolean isMovementStatus(String status) {
        // Exact, case-sensitive codes; null gives false.
        return "D".equals(status) || "PU".equals(status) || "YM".equals(status);
    }

    public static boolean isVehicleInMotion(Driver driver, Event lastDutyStatus) {
        // Either reading is enough: a speed above the threshold, or a last duty status in which
        // the vehicle moves even while the speed reads 0. The status is only considered when a
        // driver is given.
        return GetLastSpeed() > Core.VELOCITY_IN_MOTION
                || (driver != null && lastDutyStatus != null && isMovementStatus(lastDutyStatus.getNewDriverStatus()));
    }

    /** A driver in personal conveyance or yard move, or already driving, is not moved to driving. */
    public static boolean canDriverGoToDriving(Driver driver, long timestamp) {
        // With no driver nothing blocks the change.
        if (driver == null) return true;
        // The current status is read from storage by driver id, not from any event list the caller
        // holds.
        String status = DriverBL.GetNewDutyStatus(driver.getHosDriverId());
        return !"PU".equals(status) && !"YM".equals(status) && !"D".equals(status);
    }

    /** An event without coordinates misses required data. */
    public static boolean isMissingData(Event event) {
        // A null event does not count as missing data; any coordinate isNumeric rejects, such as
        // "" or place text, does.
        return event != null && (!isNumeric(event.getLatitude()) || !isNumeric(event.getLongitude()));
    }

    /** Coordinates taken from the GPS are numbers; a manual location has none. */
    public static boolean isLatLongAutomatic(String latitude, String longitude) {
        return isNumeric(latitude) && isNumeric(longitude);
    }

    /**
     * Drops the events that are not part of an ELD output file: exemption records always, and the
     * Canadian-only types when the file is not Canadian.
     */
    public static void RemoveEventNotExport(List<Event> events, boolean canada) {
        // Removal goes through the iterator so the list can shrink while it is walked; the
        // caller's list is changed in place and must support remove.
        Iterator<Event> iterator = events.iterator();
        while (iterator.hasNext()) {
            int type = iterator.next().getEventType();
            // The stored int is compared with enum ordinals, so reordering EventType changes which
            // events are dropped.
            if (type == EventType.EXEMPTION.ordinal() || (!canada && (type == EventType.DEFERRAL.ordinal()
                    || type == EventType.CYCLE.ordinal() || type == EventType.JURISDICTION.ordinal()
                    || type == EventType.ADDITIONAL_HOURS.ordinal()))) {
                iterator.remove();
            }
        }
    }

    public static String RemoveReasonFromRemark(String remark, String reason) {
        // A null remark gives ""; with no reason the remark is only trimmed.
        if (remark == null) return "";
        if (reason == null || reason.isEmpty()) return remark.trim();
        // Every occurrence of the reason is removed, then separators and spaces left at either end
        // are stripped; inner ones stay. For example, "Late, traffic" with reason "traffic"
        // becomes "Late, " and then "Late".
        return remark.replace(reason, "").replaceAll("^[\\s,;:-]+|[\\s,;:-]+$", "").trim();
    }
    //endregion

    //region ELD check values
    private static int charSum(String text) {
        // Adds c - 48 for the digits 1 to 9 and ASCII letters only, so '0', spaces, '.', '-' and
        // other signs add nothing. For example, "A1" gives 17 + 1 = 18, and "a" gives 49.
        int sum = 0;
        for (char c : text.toCharArray()) {
            if ((c >= '1' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) sum += c - 48;
        }
        return sum;
    }

    private static int rotate8(int value) {
        // Rotates the low byte left by three bits: 18 (0x12) becomes 0x90, and 0xFF stays 0xFF.
        int b = value & 0xFF;
        return ((b << 3) | (b >>> 5)) & 0xFF;
    }

    /**
     * The event data check value (two hex digits) over type, code, date, time, vehicle miles,
     * engine hours, coordinates, CMV number and the user name of the driver.
     */
    public static String CalculateDataCheckValue(Event event, Driver driver) {
        TimeZone zone = TimeZone.getDefault();
        // Date and time are written in the driver's time zone when it has one, otherwise in the
        // device's.
        if (driver != null && driver.TimeZone() != null) zone = TimeZone.getTimeZone(driver.TimeZone());
        // Locale.US keeps the digits ASCII whatever the default locale is, so the sum cannot
        // change with the app language.
        SimpleDateFormat format = new SimpleDateFormat("MMddyyHHmmss", Locale.US);
        format.setTimeZone(zone);
        // The timestamp is in epoch seconds, hence the × 1000. Miles are rounded to a whole
        // number, engine hours keep one decimal, and null texts add nothing. Since only a
        // character sum is taken, the order of the fields does not affect the result.
        String text = event.getEventType() + "" + event.getEventCode() + format.format(new Date(event.getTimestamp() * 1000L))
                + Math.round(event.getVehicleMiles()) + String.format(Locale.US, "%.1f", event.getElapsedEngineHours())
                + (event.getLatitude() == null ? "" : event.getLatitude()) + (event.getLongitude() == null ? "" : event.getLongitude())
                + (event.getTractorNumber() == null ? "" : event.getTractorNumber())
                + (driver == null || driver.getHosUserName() == null ? "" : driver.getHosUserName());
        // The same rotate-and-xor as the line check with its own constant; rotate8 keeps one byte,
        // so the result is always two uppercase hex digits.
        return String.format("%02X", rotate8(charSum(text)) ^ 0xC3);
    }

    /** The line data check value (two hex digits) of one line of an ELD output file. */
    public static String CalculateLineCheckValue(String line) {
        // Worked example: "A1" sums to 18 and rotates to 0x90, and 0x90 ^ 0x96 gives "06". A null
        // line counts as empty: 0 ^ 0x96 gives "96".
        return String.format("%02X", rotate8(charSum(line == null ? "" : line)) ^ 0x96);
    }

    /** The file data check value (four hex digits) from the sum of the line check values. */
    public static String CalculateFileCheckValue(int sum) {
        // Keeps the low 16 bits, so sums above 0xFFFF wrap; the next line rotates them left by
        // three within 16 bits.
        int word = sum & 0xFFFF;
        word = ((word << 3) | (word >>> 13)) & 0xFFFF;
        // Worked example: a sum of 18 gives 0x0090 after the rotation, and 0x0090 ^ 0x969C gives
        // "960C".
        return String.format("%04X", word ^ 0x969C);
    }

    /** The ELD authentication value of a file: a digest of the user and both line checks. */
    public static String GetELDAuthenticationValue(String userName, String driverLineCheck, String carrierLineCheck) {
        try {
            // The flavour string is part of the digest input, so the same user and checks give a
            // different value in each flavour; a null user name adds the text "null".
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (userName + driverLineCheck + carrierLineCheck + getAppIdentifierPath()).getBytes("UTF-8"));
            // The 64 uppercase hex digits of the SHA-256 digest are cut to the first 32, that is,
            // its first 16 bytes.
            return bytesToHex(digest).substring(0, 32);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.GetELDAuthenticationValue: ", e.getMessage());
            // getBytes with a charset name declares a checked exception; any failure gives "".
            return "";
        }
    }

    /** Integer km, 0 to 9,999,999. */
    public static String ValidateVehicleKM(double km) {
        // Clamps before rounding: -5 gives "0", 12.6 gives "13", and 1e8 gives "9999999".
        return String.valueOf(Math.round(Math.max(0, Math.min(km, 9999999))));
    }

    /** Hours with one decimal, 0 to 99,999.9. */
    public static String ValidateEngineHours(double hours) {
        // Locale.US keeps a dot as the decimal sign even under French: 12.34 gives "12.3", and
        // negatives give "0.0".
        return String.format(Locale.US, "%.1f", Math.max(0, Math.min(hours, 99999.9)));
    }

    /** Km driven since the ignition event, 0 to 9,999; 0 without one. */
    public static String ValidateAccumulatedVehicleKm(Event ignition, Event event) {
        // A missing ignition event or event gives "0" rather than an error.
        if (ignition == null || event == null) return "0";
        // Odometer values are in miles and converted here; for example, 100 to 110.5 miles is 10.5
        // miles, about 16.9 km, written as "17".
        double km = ConvertMilesToKm(event.getVehicleMiles() - ignition.getVehicleMiles());
        // A decreasing odometer gives a negative distance, which the clamp turns into 0.
        return String.valueOf(Math.round(Math.max(0, Math.min(km, 9999))));
    }
    //endregion

    //region Strings and numbers
    public static String cleanString(String text) {
        // Commas, CR and LF become spaces, so the text stays inside one comma-separated field on a
        // single line; null gives "".
        return text == null ? "" : text.replace(",", " ").replace("\r", " ").replace("\n", " ").trim();
    }

    public static String RightPad(String text, int length, char pad) {
        // Pads with the given character and then cuts to the length, so longer text is truncated:
        // ("ab", 4, '0') gives "ab00" and ("abcdef", 4, '0') gives "abcd". A negative length
        // throws.
        StringBuilder builder = new StringBuilder(text == null ? "" : text);
        while (builder.length() < length) builder.append(pad);
        return builder.substring(0, length);
    }

    /** Two digits: the sum of the digits of the licence number, modulo 100. */
    public static String GetNumericDigitsOfDriverLicense(String license) {
        // Letters and signs are skipped: "D123-45" sums 1+2+3+4+5 = 15 and gives "15". A sum of
        // 123 gives "23"; null or no digits give "00".
        int sum = 0;
        if (license != null) {
            for (char c : license.toCharArray()) {
                if (Character.isDigit(c)) sum += c - '0';
            }
        }
        return String.format(Locale.US, "%02d", sum % 100);
    }

    public static String replaceCharacters(String text, String target, String replacement) {
        // Replaces every literal occurrence; the target is not a regex.
        return text == null ? "" : text.replace(target, replacement);
    }

    public static boolean isNumeric(String text) {
        // Null and blank are rejected before parsing, because parseDouble throws a
        // NullPointerException on null, which the catch below would not handle.
        if (text == null || text.trim().isEmpty()) return false;
        try {
            // Anything parseDouble accepts counts, including "1e3", "-0.5" and "NaN".
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static double roundTwoDecimals(double value, String pattern) {
        // US symbols make the output use a dot, which parseDouble can read; French symbols would
        // give "1,24", which it cannot. The caller's pattern sets the rounding: "#.##" turns 1.236
        // into 1.24.
        return Double.parseDouble(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }

    public static String getLastDigitVin(String vin) {
        if (vin == null) return "";
        // Returns the last four characters; a VIN of four characters or fewer is returned whole.
        return vin.length() > 4 ? vin.substring(vin.length() - 4) : vin;
    }

    /** A 17-character VIN without I, O and Q whose ninth character is its check digit. */
    public static boolean validateVin(String vin) {
        if (vin == null || vin.length() != 17) return false;
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        // letterValues[i] is the value of letters.charAt(i). I, O and Q are absent from letters,
        // so they fail the check below.
        int[] letterValues = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
        // weights[i] applies to position i; position 8, the check digit itself, has weight 0.
        int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        // Lowercase input is accepted by upper-casing it first.
        String upper = vin.toUpperCase(Locale.US);
        for (int i = 0; i < 17; i++) {
            char c = upper.charAt(i);
            int letter = letters.indexOf(c);
            if (!Character.isDigit(c) && letter < 0) return false;
            sum += (Character.isDigit(c) ? c - '0' : letterValues[letter]) * weights[i];
        }
        int check = sum % 11;
        // A remainder of 10 must appear as 'X' at position 8, and any other remainder as its
        // digit.
        return upper.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }

    public static double ConvertMilesToKm(double miles) { return miles * MILES_TO_KM; }

    public static double ConvertKmToMiles(double km) { return km / MILES_TO_KM; }

    /**
     * Uses the same factor as the km-to-miles conversion, since both scale distance by the same
     * ratio.
     */
    public static double ConvertKmhToMPH(double kmh) { return kmh / MILES_TO_KM; }
    //endregion

    //region Hex and DTC decoding
    public static String DecToHex(int value) {
        // At least two uppercase digits: 10 gives "0A" and 300 gives "12C"; negative values print
        // as eight digits, -1 as "FFFFFFFF".
        return String.format("%02X", value);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            // The & 0xFF maps the signed byte to 0 to 255, so -1 prints as "FF".
            for (byte b : bytes) builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Two hex digits per byte; an odd trailing digit is ignored, a non-hex pair throws
            // NumberFormatException, and pairs above 7F become negative bytes.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** Reverses the byte order of a hex string: "A1B2C3" gives "C3B2A1". */
    public static String flipHEX(String hex) {
        StringBuilder builder = new StringBuilder();
        // Walks the pairs from the end; with an odd length the first character is dropped, so
        // "ABC" gives "BC".
        for (int i = hex.length() - 2; i >= 0; i -= 2) builder.append(hex, i, i + 2);
        return builder.toString();
    }

    public static String hexToAscii(String hex) {
        StringBuilder builder = new StringBuilder();
        // Each pair becomes the char with that code; a trailing odd digit is skipped.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    /** Like hexToAscii, keeping only printable characters, tabs and line ends. */
    public static String hexToText(String hex) {
        StringBuilder builder = new StringBuilder();
        for (char c : hexToAscii(hex).toCharArray()) {
            if (c >= 32 && c < 127 || c == '\r' || c == '\n' || c == '\t') builder.append(c);
        }
        return builder.toString();
    }

    private static int[] dtcBytes(String hex) {
        // Needs at least eight hex digits; shorter or null input throws, and each caller below
        // catches that.
        return new int[]{Integer.parseInt(hex.substring(0, 2), 16), Integer.parseInt(hex.substring(2, 4), 16),
                Integer.parseInt(hex.substring(4, 6), 16), Integer.parseInt(hex.substring(6, 8), 16)};
    }

    /** The SPN of a J1939 DTC (4 bytes as 8 hex digits), in decimal; "" when unreadable or 0. */
    public static String getSPNFromHexDTC(String hex) {
        try {
            int[] b = dtcBytes(hex);
            // The SPN has 19 bits: byte 0 is its low byte, byte 1 its middle byte, and the top
            // three bits of byte 2 become bits 16 to 18. For "12345678": 0x12 | 0x3400 | (0x40 <<
            // 11) = 0x23412 = 144402.
            int spn = b[0] | (b[1] << 8) | ((b[2] & 0xE0) << 11);
            // An SPN of 0 is reported as "", the same as unreadable input.
            return spn > 0 ? String.valueOf(spn) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static int getFMIFromHexDTC(String hex) {
        try {
            // The low five bits of byte 2; for "12345678" that is 0x56 & 0x1F = 22.
            return dtcBytes(hex)[2] & 0x1F;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getCountFromHexDTC(String hex) {
        try {
            // The low seven bits of byte 3; for "12345678" that is 0x78 = 120.
            return dtcBytes(hex)[3] & 0x7F;
        } catch (Exception e) {
            return 0;
        }
    }
    //endregion

    //region Dates
    /** Time from start to end (epoch seconds) as hours and minutes, e.g. "3h 25m". */
    public static String FormatDateToString(long start, long end, String hours, String minutes) {
        // Thanks to abs the order of the arguments does not matter.
        long seconds = Math.abs(end - start);
        // No spaces are added, so the unit texts carry their own: 12300 s with "h " and "m" gives
        // "3h 25m".
        return (seconds / 3600) + hours + ((seconds % 3600) / 60) + minutes;
    }

    public static String FormatDateWithDaysToString(long start, long end, String days, String hours, String minutes) {
        long seconds = Math.abs(end - start);
        // Splits whole days off first and adds a space between the parts; 90061 s gives 1 day, 1
        // hour and 1 minute.
        return (seconds / 86400) + days + " " + ((seconds % 86400) / 3600) + hours + " " + ((seconds % 3600) / 60) + minutes;
    }

    /** Seconds as "HH:mm". */
    public static String FormatSecondToString(long seconds) {
        long value = Math.max(0, seconds);
        // Negative input shows as "00:00" and leftover seconds are dropped: 3725 gives "01:02",
        // and 100 hours or more print three hour digits.
        return String.format(Locale.US, "%02d:%02d", value / 3600, (value % 3600) / 60);
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        // A new format on each call because SimpleDateFormat is not thread-safe; the date is shown
        // in the given zone, not the device's.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** ISO 8601 in UTC, e.g. 2024-05-01T13:45:00.000Z. */
    public static String convertMillisToDateString(long millis) {
        // The literal 'Z' is correct only because the next line sets the zone to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String getLocalizedResources(Context context, Locale locale, int resId) {
        // Builds a context for that locale only to read one string, leaving the app's
        // configuration and default locale untouched, unlike LocaleManager.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    public static String getNameDVIR(DVIRFormTemplate template, Context context) {
        // The enum constant name with underscores turned into spaces, not a translated text.
        return template == null ? "" : template.name().replace('_', ' ');
    }
    //endregion

    //region Vehicle and location readings
    /** The last GPS fix; with none, an empty location ("" texts, 0 coordinates), never null: callers read it unchecked. */
    public static GPSLocation GetGPSLocation() {
        GPSLocation location = GPSService.getGpsLocation();
        if (location == null) {
            // The empty location gets "" texts, so callers can join and compare them without null
            // checks.
            location = new GPSLocation();
            location.setCity("");
            location.setState("");
            location.setGeoLocationDescription("");
        }
        return location;
    }

    /** The description of the current place, "" when unknown. */
    public static String getGeoLocation() {
        GPSLocation location = GetGPSLocation();
        return location == null || location.getGeoLocationDescription() == null ? "" : location.getGeoLocationDescription();
    }

    /** mph from the ECM, or from the GPS when the ECM gives none. */
    public static double GetLastSpeed() {
        // Any reading of 0 or below, including a stopped vehicle, falls through to the GPS speed.
        double speed = ECMDataManager.getInstance().getLastSpeed();
        if (speed <= 0) {
            Location location = GPSService.getLastGPSLocation();
            // GPS speed is in metres per second: × 3.6 gives km/h and ÷ 1.609344 gives mph, so 10
            // m/s becomes about 22.4 mph.
            if (location != null && location.hasSpeed()) speed = location.getSpeed() * 3.6 / MILES_TO_KM;
        }
        return speed;
    }

    /** Miles: the ECM odometer, or the last reading it saved. */
    public static Double GetLastReadOdometer() {
        double odometer = ECMDataManager.getInstance().getLastOdometer();
        if (odometer <= 0) {
            try {
                // Falls back to the JSON snapshot saved under "odometerSnapshot"; when that gives
                // nothing, the ECM value of 0 or below is returned as it is.
                ECMDoubleValue saved = new Gson().fromJson(GetValue("odometerSnapshot"), ECMDoubleValue.class);
                if (saved != null) odometer = saved.getValue();
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "GetLastReadOdometer", e);
            }
        }
        return odometer;
    }

    public static double GetLastOdometerByTime() {
        // The same value as GetLastReadOdometer, unboxed.
        return GetLastReadOdometer();
    }

    public static double GetElapsedEngineHours() {
        ECMDoubleValue hours = BluetoothService.getLastEngineHoursValue();
        // With no reading from the Bluetooth service the hours are 0.
        return hours == null ? 0 : hours.getValue();
    }

    public static Core.BTDeviceType GetTypeDeviceConnected() {
        try {
            if (BluetoothConnectionManager.getDevice() != null) {
                // The device type is worked out from the connected device's name.
                return BluetoothConnectionManager.getDeviceType(BluetoothConnectionManager.getDevice().getName());
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "GetTypeDeviceConnected", e);
        }
        // Reached when no device is connected or the lookup throws.
        return Core.BTDeviceType.UNKNOWN;
    }

    /** ECM and engine synchronization holds while the ECM sends readings. */
    public static boolean isEngineSynchronizationCompliance() {
        return ECMDataManager.getInstance().isECMConnected();
    }

    public static boolean hasEngineSyncNotificationAcknowledged() {
        // Only the exact text "true" counts; an unset key reads "" and so means not acknowledged.
        return "true".equals(GetValue(ENGINE_SYNC_ACKNOWLEDGED));
    }

    public static void resetEngineSyncNotificationAcknowledged() {
        SaveKey(ENGINE_SYNC_ACKNOWLEDGED, "false");
    }
    //endregion

    //region Device
    public static boolean IsOnline() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both read as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean IsWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when Wi-Fi is the active, connected network, not merely switched on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean IsGPSProviderEnabled() {
        LocationManager manager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Checks whether the GPS provider is switched on, unlike isGooglePlayServicesAvailable,
        // which only checks that it exists.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Battery charge in percent; 100 when the device reports none. */
    public static int BatteryLevel() {
        // Registering a null receiver for this sticky broadcast just returns its last intent and
        // leaves nothing to unregister.
        Intent battery = MyApplication.GetAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return 100;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percent from level and scale: a level of 45 on a scale of 50 gives 90. Missing or
        // invalid values give 100.
        return level < 0 || scale <= 0 ? 100 : level * 100 / scale;
    }

    /** Free space of the app storage in MB. */
    public static long StorageAvailable() {
        // Usable bytes divided by 1,048,576, rounded down.
        return MyApplication.GetAppContext().getFilesDir().getUsableSpace() / (1024 * 1024);
    }

    public static int GetVersionCode() { return BuildConfig.VERSION_CODE; }

    public static String GetVersionName() { return BuildConfig.VERSION_NAME; }

    /** The id of this device as an ELD, made and stored on first use. */
    public static String GetMobileId() {
        ELD eld = MySingleton.getInstance().getEld();
        // With no ELD yet a new one is made, so this call can create and save the ELD record.
        if (eld == null) eld = new ELD();
        if (eld.getMobileId() == null || eld.getMobileId().isEmpty()) {
            String id = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android id is used, or a random UUID without dashes (32 hex digits) when there
            // is none.
            eld.setMobileId(id == null || id.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : id);
            // Stored through EldBL and kept in MySingleton, so later calls return the same id
            // without making a new one.
            EldBL.AddEld(eld);
            MySingleton.getInstance().setEld(eld);
        }
        return eld.getMobileId();
    }

    /** Asks the server for the device token of the active driver and saves it. */
    public static void getDeviceAuthenticationToken() {
        getDeviceAuthenticationToken(null);
    }

    /** As above; onSaved runs once a non-empty token is saved. */
    public static void getDeviceAuthenticationToken(Runnable onSaved) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // With no active driver nothing is requested, and onSaved never runs.
        if (driver == null) return;
        ApiController controller = ApiController.getInstance();
        // The request is asynchronous and this method returns before the token is saved, so code
        // that needs the token should pass onSaved.
        controller.sendRequest(controller.createService(ApiService.class).getDeviceAuthToken(driver.getHosDriverId()),
                new ApiCallback<DeviceAuthTokenResponse>() {
                    @Override
                    public void onSuccess(DeviceAuthTokenResponse data) {
                        // Token and expiry are saved whenever a token came back; an empty token is
                        // saved too but does not trigger onSaved.
                        if (data != null && data.getToken() != null) {
                            SaveKey("X-Device-Token", data.getToken());
                            SaveKey("X-Device-Token-Expiry-Time", String.valueOf(data.getExpiryTime()));
                            if (onSaved != null && !data.getToken().isEmpty()) onSaved.run();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors are only logged; any token saved earlier stays in place.
                        ApolloLogger.getInstance().e(TAG, "getDeviceAuthenticationToken", e);
                    }
                });
    }

    /** True when the saved device token is set and its expiry (epoch ms) is still ahead. */
    public static boolean hasValidDeviceToken() {
        String expiry = GetValue("X-Device-Token-Expiry-Time");
        // The expiry must be all digits before parseLong, so "" or other text reads as invalid
        // instead of throwing; it is compared with System.currentTimeMillis.
        return !GetValue("X-Device-Token").isEmpty() && expiry.matches("\\d+") && Long.parseLong(expiry) > System.currentTimeMillis();
    }

    public static SSLContext getATSSLContext() throws Exception {
        // The platform's default SSL context.
        return SSLContext.getDefault();
    }

    public static String getFMCSAPrivateKeyName() {
        // The key file name is the flavour string plus ".p12".
        return getAppIdentifierPath() + ".p12";
    }
    //endregion

    //region Files
    public static File getAlbumStorageDirHOS() {
        return new File(Core.getStoragePathHosFolder());
    }

    public static File GetDocumentMediaFileStorage(String name, boolean temporary) {
        // Temporary files go to the app cache, and others to a documents folder under the HOS
        // folder.
        File folder = temporary ? MyApplication.GetAppContext().getCacheDir() : new File(Core.getStoragePathHosFolder(), "documents");
        // Only the folder is created; the file itself is not.
        if (!folder.exists()) folder.mkdirs();
        return new File(folder, name);
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as available; isExternalStorageReadOnly tells the two apart.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static boolean DeleteFile(String path) {
        // False for a null path, a missing file or a failed delete.
        return path != null && new File(path).delete();
    }

    private static File ecmLogFile() {
        return new File(Core.getStoragePathHosFolder(), "ecm_log.txt");
    }

    private static File tempLogFile() {
        return new File(Core.getStoragePathHosFolder(), "temp_log.txt");
    }

    /** Appends a line to the ECM log while the server asks for ECM logging. */
    public static void CreateECMLogFile(String text) {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            // Writes only while the ELD's ECM logging flag is 1; with no ELD nothing is written.
            if (eld == null || eld.getLogEcmData() != 1) return;
            // Opens in append mode and closes after each line, each of which starts with the UTC
            // time from convertMillisToDateString.
            try (FileWriter writer = new FileWriter(ecmLogFile(), true)) {
                writer.append(convertMillisToDateString(System.currentTimeMillis())).append(" ").append(text).append("\n");
            }
        } catch (Exception e) {
            // Any error is logged, so a failed write never reaches the caller.
            ApolloLogger.getInstance().e(TAG, "CreateECMLogFile", e);
        }
    }

    public static void DeleteECMLogFile() {
        ecmLogFile().delete();
    }

    public static void DeleteTempLogFile() {
        tempLogFile().delete();
    }

    /**
     * The files asked for by the server: the ECM log for "ECM", otherwise the app logs joined in
     * one temporary file.
     */
    public static List<File> ReadFilesToSend(String typeFile) {
        List<File> files = new ArrayList<>();
        try {
            // Returns at once with the ECM log, or with an empty list when that file does not
            // exist.
            if ("ECM".equalsIgnoreCase(typeFile)) {
                if (ecmLogFile().exists()) files.add(ecmLogFile());
                return files;
            }
            File[] logs = new File(Core.getStoragePathHosFolder(), "logs").listFiles();
            // No logs folder or an empty one gives an empty list and leaves any older temporary
            // file as it is.
            if (logs == null || logs.length == 0) return files;
            File temp = tempLogFile();
            // The temporary file is overwritten, then every regular file is appended in the order
            // listFiles returns, which is not sorted; folders are skipped.
            try (OutputStream out = new FileOutputStream(temp)) {
                for (File log : logs) {
                    if (log.isFile()) copy(new FileInputStream(log), out);
                }
            }
            // Added only after the stream has closed, so an error while copying leaves it out of
            // the result.
            files.add(temp);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "ReadFilesToSend", e);
        }
        return files;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        // Closes the input it is given but not the output, which stays with the caller so several
        // inputs can go into one stream.
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) out.write(buffer, 0, read);
        }
    }

    /** The folder of a mounted removable volume (USB memory), "" when none. */
    public static String getFMCSAUSBDir() {
        StorageManager manager = (StorageManager) MyApplication.GetAppContext().getSystemService(Context.STORAGE_SERVICE);
        // StorageVolume.getDirectory exists from Android 11 (API 30), so older versions always get
        // "".
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                // Takes the first volume that is removable, mounted and has a directory.
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                    return volume.getDirectory().getAbsolutePath();
                }
            }
        }
        return "";
    }

    public static boolean spaceAvailableOnUSBMemory(File file, String path) {
        // Needs strictly more free space than the file's length; a null or empty path gives false.
        return path != null && !path.isEmpty() && new File(path).getUsableSpace() > file.length();
    }

    public static boolean copyFileToUSBMemory(File file, String path) {
        // A file of the same name on the target is overwritten; any failure is logged and reported
        // as false.
        try (OutputStream out = new FileOutputStream(new File(path, file.getName()))) {
            copy(new FileInputStream(file), out);
            return true;
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "copyFileToUSBMemory", e);
            return false;
        }
    }

    /** The chart as laid out, drawn into a PNG image for the PDF. */
    public static Image startGraph(LineChart chart) throws Exception {
        // createBitmap rejects a size of 0, so a chart not yet laid out still gets a 1 × 1 bitmap.
        int width = Math.max(chart.getWidth(), 1);
        int height = Math.max(chart.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the chart as it currently stands into the bitmap.
        chart.draw(new Canvas(bitmap));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Image.getInstance(stream.toByteArray());
    }
    //endregion

    //region Services
    private static void startService(Class<?> service, boolean foreground) {
        Context context = MyApplication.GetAppContext();
        Intent intent = new Intent(context, service);
        // From Android 8 (API 26) a foreground start is used when asked for; such a service must
        // then call startForeground promptly, or the system stops it.
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Only the alarm service is started in the foreground; the others use a plain start.
     */
    public static void StartAlarmService() { startService(AlarmService.class, true); }

    public static void StartTransferService() { startService(TransferService.class, false); }

    public static void StartReportService() { startService(ReportTransferService.class, false); }

    public static void StartGPSService() { startService(GPSService.class, false); }

    public static void StartBluetoothService() { startService(BluetoothService.class, false); }
    //endregion

    //region Dialogs and alerts
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is tied to the focused view's window; with no focus there is nothing to
        // hide.
        if (view != null && manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setViewAppTheme(Activity activity, int theme, int dayNightTheme) {
        // Must run before the activity inflates its views for the theme to reach them.
        activity.setTheme(MySingleton.getInstance().isNightModeEnabled() ? dayNightTheme : theme);
    }

    public static void ShowDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    /** Offers the app's store page for the update; the negative button only closes. */
    public static AlertDialog.Builder buildVersionControlDialog(String message, Activity activity, String negativeText, boolean cancelable) {
        // Returned unshown, so the caller can add to it and call show.
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // Opens the store listing for this app's package; if no app handles the
                        // market link, the failure is only logged.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (Exception e) {
                        ApolloLogger.getInstance().e(TAG, "buildVersionControlDialog", e);
                    }
                })
                .setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss());
    }

    /**
     * Shows an alert over the screen in front for the given seconds. The motive is an ordinal of
     * Core.SystemAlertMotive; onAccept and onCancel run on the buttons when given.
     */
    public static void ShowSystemAlert(String subject, String body, int seconds, int motive, Runnable onAccept, Runnable onCancel) {
        // Logged first, so the alert is on record even when no screen can show it.
        ApolloLogger.getInstance().i(TAG, "System alert (" + motive + "): " + subject + " - " + body);
        Activity activity = MySingleton.getInstance().getCurrentForegroundActivity();
        // With no foreground screen, or one that is closing, nothing is shown and neither callback
        // runs.
        if (activity == null || activity.isFinishing()) return;
        // runOnUiThread lets callers on any thread use this, since dialogs must be built on the UI
        // thread.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(subject).setMessage(body)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        if (onAccept != null) onAccept.run();
                    });
            // Only callers that pass onCancel get a cancel button.
            if (onCancel != null) builder.setNegativeButton(android.R.string.cancel, (d, w) -> onCancel.run());
            AlertDialog dialog = builder.show();
            // After the given seconds the dialog closes unless a button already did; closing this
            // way runs neither callback, and 0 seconds closes it almost at once.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (dialog.isShowing()) dialog.dismiss();
            }, seconds * 1000L);
        });
    }

    public static void StopSound() {
        MediaPlayer player = MyApplication.getMediaPlayer();
        if (player != null) {
            // Stops only if playing, but always releases and clears the shared player, because a
            // released player cannot be used again.
            if (player.isPlaying()) player.stop();
            player.release();
            MyApplication.setMediaPlayer(null);
        }
    }

    /**
     * A search over the stored places of the driver's country. The chosen place, or the cancel,
     * goes to the listener.
     */
    public static void ShowLocationAlert(String title, String text, int reserved1, int reserved2, Driver driver,
                                         Activity activity, IUpdateLocationSelected listener) {
        // The country of the driver's rule set picks which stored places are searched; with no
        // driver the USA code is used.
        String countryCode = String.valueOf((driver != null ? Core.CountryCode.getCountryCodeByRuleSetId(driver.getRuleSet())
                : Core.CountryCode.USA).getValue());
        // places and the adapter are filled together in the same order, so a list position indexes
        // straight into places.
        List<GeoLocation> places = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        EditText search = new EditText(activity);
        search.setText(text);
        search.setSingleLine(true);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        // Runs the stored-place query again for the trimmed search text, on the UI thread, after
        // every change to the text.
        Runnable refresh = () -> {
            places.clear();
            places.addAll(GeoLocationBL.GetGeoLocations(countryCode, search.getText().toString().trim()));
            adapter.clear();
            for (GeoLocation place : places) adapter.add(place.GetDescription());
        };
        // Not cancelable, so the dialog closes only through the cancel button, which notifies the
        // listener, or by picking a place.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.CancelLocationSelected()).create();
        search.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(android.text.Editable s) { refresh.run(); }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Closes the dialog before handing the chosen place to the listener.
            dialog.dismiss();
            listener.OnLocationSelected(places.get(position));
        });
        // Fills the list for the initial text before the dialog appears.
        refresh.run();
        dialog.show();
    }
    //endregion
}
