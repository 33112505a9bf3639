/*
 * Holds app-wide constants, a helper for the storage folder and the enums used across the app.
 * Enums with getCode or getValue carry explicit numbers that are independent of declaration order.
 * The lookup helpers fall back to a default constant instead of returning null.
 */
package utils;

import java.io.File;

/**
 * Constants and enums shared by the app. Ordinals of the plain enums are stored in the database
 * and sent to the server, so new constants go at the end.
 */
public class Core {

    public static final int VELOCITY_IN_MOTION = 5;
    // 75 km a day of personal conveyance in Canada, in miles like the ECM odometer
    public static final double PU_DISTANCE_MAX = 75 / 1.609344;
    public static final Integer ASSET_ID_NOME = 0;

    /**
     * When external storage is unavailable, getExternalFilesDir returns null, so internal storage
     * is used. The path is returned even if mkdirs fails.
     */
    public static String getStoragePathHosFolder() {
        File base = MyApplication.GetAppContext().getExternalFilesDir(null);
        if (base == null) base = MyApplication.GetAppContext().getFilesDir();
        File folder = new File(base, "HOSFolder");
        if (!folder.exists()) folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The ordinal goes to the transfer queue. For example, the login event is queued with
     * ADD_EVENT, which is 0.
     */
    public enum TransferMotive {
        ADD_EVENT, ADD_EDITED_EVENT, ADD_EVENT_BY_LOCATION, ADD_EVENT_BY_ECM, DELETE_EVENT_SERVER,
        PROCESS_HOS_EVENT_TRANSFER, ADD_VIOLATION, ADD_VIOLATION_BY_DYNAMIC_ALGORITHM, DELETE_VIOLATIONS,
        DELETE_VIOLATIONS_BY_CODE, UPDATE_DRIVER_ACUM, UPDATE_DRIVER_ACUM_DASHBOARD, UPDATE_DRIVER_NEW,
        UPDATE_TOKEN, UPDATE_TRACTOR_VIN, UPDATE_ASSET_FUEL_TYPE, ADD_ASSETS, ADD_ASSETS_MOA,
        ADD_ASSETS_DIRECTLY, DTC_REPORT, SHIPMENT, LOGOUT, LOGOUT_DVIR, CHECK_UPDATE_APP,
        DOWNLOAD_DATA_FOR_UPDATE_VERSION, DOWNLOAD_TRANSFERS_BY_DRIVER, CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW,
        DOWNLOAD_DRIVERS_CMV, DOWNLOAD_DRIVERS_EVENTS_CMV, DOWNLOAD_DATE_FROM_SERVER,
        DOWNLOAD_CUSTOM_DVIR_TEMPLATES, DOWNLOAD_DRIVER_DOCUMENTS, DOWNLOAD_DRIVER_FUEL_RECEIPT,
        SEND_APP_LOG_DATA, UPDATE_HOS_CLIENT, UPDATE_ELD_CONNECTION
    }

    public enum TransferSubMotive {
        MISSING_ASSET_INFO, RESTORED_REQUEST_EDIT_SERVER, DOWNLOAD_HOS_CLIENT, DOWNLOAD_MOA_INFO
    }

    /**
     * An unknown state is ordinal 0.
     */
    public enum TransferStatus {
        UNKNOWN, DOWNLOAD_COMPLETED, PROCESS_COMPLETED
    }

    // DOWNLOAD must stay the second constant: DocumentBL stores the task as the literal 1.
    public enum TypeTaskTransfer {
        UNLOAD, DOWNLOAD
    }

    /**
     * The codes run from 1 to 21 in declaration order, so getCode is the ordinal plus one; callers
     * use getCode, not the ordinal.
     */
    public enum TransferType {
        ADD_HOS_EVENT(1), EDIT_HOS_EVENT(2), DELETE_HOS_EVENT(3),
        ACCEPT_ADD_HOS_EVENT_SERVER(4), ACCEPT_EDIT_HOS_EVENT_SERVER(5), ACCEPT_DELETE_HOS_EVENT_SERVER(6),
        ACCEPT_ADD_HOS_EVENT_LOCAL(7), ACCEPT_EDIT_HOS_EVENT_LOCAL(8), ACCEPT_DELETE_HOS_EVENT_LOCAL(9),
        REJECT_HOS_EVENT(10), ASSIGN_DUTY_STATUS_TO_CO_DRIVER(11), RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER(12),
        ASSIGN_UNIDENTIFIED_HOS_EVENT(13), CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(14),
        ADD_HOS_EVENT_ALL_PERMISSION(15), EDIT_HOS_EVENT_ALL_PERMISSION(16), DELETE_HOS_EVENT_ALL_PERMISSION(17),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED_ALL_PERMISSION(18), ASSIGN_UNIDENTIFIED_DUTY_STATUS_ALL_PERMISSION(19),
        ADD_TWO_EVENT(20), ADD_TWO_EVENT_ALL_PERMISSION(21);

        private final int code;

        TransferType(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    /**
     * The ordinal is stored in Schedule; DTC_REPORT is 5.
     */
    public enum ScheduleType {
        POSSIBLE_VIOLATION, VIOLATION, INTERMDIATE_LOG, DASHBOARD, END_OF_DAY, DTC_REPORT, UPGRADE_FIRMWARE,
        UPDATE_DATE, UPDATE_APP_VERSION, SEND_LOG_APP_DATA, NOTIFICATION_ENGINE_SYNC, CHECK_ENG_SYNC_ELD_BOOT,
        POWER_DIAGNOSTIC, ENGINE_SYNC_DIAGNOSTIC, UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC, POWER_MALFUNCTION,
        ENGINE_SYNC_MALFUNCTION, DATA_RECORDING_MALFUNCTION, POSITIONING_MALFUNCTION
    }

    /**
     * The event header type is the ordinal, with EVENT as 0.
     */
    public enum HeaderType {
        EVENT, EVENT_BEFORE_EXEMPT, SHIPMENT
    }

    public enum ShipmentAction {
        INSERT, UPDATE
    }

    public enum BTDeviceType {
        AX11, AX, ATBS, VNA, STARTLINK, GNX, PT40, PT, LMU3640M, LMU3640, LMU, LAIRD, SYRUS, IOSIX, TELTONIKA,
        AK, KT, BLUE_LINK, GEOMETRIS, ELD4U, HARPBT_XIRGO_6300, XIRGO_2500, RAVEN, GX6, InhandBLE, Intangles, UNKNOWN
    }

    /**
     * Ordinal 0 marks an unknown bus.
     */
    public enum ECMBusType {
        UNKNOWN, ODBII, J1939, J1708
    }

    public enum DTCStatus {
        ACTIVE, DELETE
    }

    public enum DistanceProvider {
        GPS, ECM
    }

    public enum AssetType {
        ASSET_TRACTOR, ASSET_TRAILER
    }

    public enum Starting24hTime {
        MIDNIGHT, NOON
    }

    public enum SystemAlertMotive {
        RESERVED, EXEMPTION_DRIVER
    }

    public enum ReportType {
        PRINT_DISPLAY_LOGS
    }

    public enum RTDBMessageProperty {
        UPLOADED
    }

    public enum RTDBMessageErrorType {
        GET_UPLOAD_URL, UPLOAD_ZIP, ADD_LOG_INFO
    }

    /**
     * A negative code marks a failed login; the login code is kept in MySingleton.
     */
    public enum LoginCodeType {
        LOGIN_SUCCESS(1), LOGIN_SUCCESS_OPTIONAL_UPDATE(2), LOGIN_ERROR_REQUIRED_UPDATE(-2);

        private final int code;

        LoginCodeType(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum CurrencyUnit {
        USD(1), CAD(2), MXN(3);

        private final int code;

        CurrencyUnit(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum GasUnit {
        GALLONS(1), LITERS(2);

        private final int code;

        GasUnit(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum JurisdictionCode {
        /**
         * Code 3 matches USA in JurisdictionCoordinates.
         */
        USA(3);

        private final int code;

        JurisdictionCode(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    // Codes of the operating zone events: 1 Canada south of 60°N, 2 Canada north, 3 United States.
    public enum JurisdictionCoordinates {
        CANADA_SOUTH(1, "Canada South"), CANADA_NORTH(2, "Canada North"), USA(3, "USA"), ALASKA(4, "Alaska");

        private final int code;
        private final String value;

        JurisdictionCoordinates(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() { return code; }

        public String getValue() { return value; }

        /** The jurisdiction with that code; USA for an unknown code. */
        public static JurisdictionCoordinates getJurisdictionByCode(int code) {
            // This is a linear scan. For example, code 4 gives ALASKA and code 0 gives USA.
            for (JurisdictionCoordinates item : values()) {
                if (item.code == code) return item;
            }
            return USA;
        }
    }

    public enum CountryCode {
        USA(1), CANADA(2), MEXICO(3);

        private final int value;

        CountryCode(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Canada is checked before Mexico, and any other rule set id maps to USA.
         */
        public static CountryCode getCountryCodeByRuleSetId(int ruleSetId) {
            if (Utils.isCanada(ruleSetId)) return CANADA;
            if (Utils.isMexico(ruleSetId)) return MEXICO;
            return USA;
        }
    }

    // The last constant is left out of the logged-diagnostic loops; data transfer is checked on its own.
    public enum DiagnosticCode {
        POWER(MalfunctionDiagnosticCodes.POWER_DIAGNOSTIC_CODE, "Power data diagnostic"),
        ENGINE_SYNC(MalfunctionDiagnosticCodes.ENGINE_SYNCHRONIZATION_DIAGNOSTIC_CODE, "Engine synchronization data diagnostic"),
        MISSING_DATA(MalfunctionDiagnosticCodes.MISSING_DATA_DIAGNOSTIC_CODE, "Missing required data elements data diagnostic"),
        UNIDENTIFIED_DRIVING_RECORDS(MalfunctionDiagnosticCodes.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC_CODE, "Unidentified driving records data diagnostic"),
        DATA_TRANSFER(MalfunctionDiagnosticCodes.DATA_TRANSFER_DIAGNOSTIC_CODE, "Data transfer data diagnostic"),
        // last constant: the loops over values() leave it out
        OTHER("6", "Other ELD identified diagnostic");

        /**
         * Codes are strings, and most come from MalfunctionDiagnosticCodes.
         */
        private final String code;
        private final String status;

        DiagnosticCode(String code, String status) {
            this.code = code;
            this.status = status;
        }

        public String getCode() { return code; }

        public String getStatus() { return status; }
    }

    // The last constant is left out of the logged-malfunction loop; data transfer is checked on its own.
    public enum MalfunctionCode {
        POWER(MalfunctionDiagnosticCodes.POWER_MALFUNCTION_CODE, "Power compliance malfunction"),
        ENGINE_SYNC(MalfunctionDiagnosticCodes.ENGINE_SYNCHRONIZATION_MALFUNCTION_CODE, "Engine synchronization compliance malfunction"),
        TIMING(MalfunctionDiagnosticCodes.TIMING_MALFUNCTION_CODE, "Timing compliance malfunction"),
        POSITIONING(MalfunctionDiagnosticCodes.POSITIONING_MALFUNCTION_CODE, "Positioning compliance malfunction"),
        DATA_RECORDING(MalfunctionDiagnosticCodes.RECORDING_MALFUNCTION_CODE, "Data recording compliance malfunction"),
        DATA_TRANSFER(MalfunctionDiagnosticCodes.DATA_TRANSFER_MALFUNCTION_CODE, "Data transfer compliance malfunction"),
        // last constant: the loops over values() leave it out
        OTHER("O", "Other ELD detected malfunction");

        private final String code;
        private final String status;

        MalfunctionCode(String code, String status) {
            this.code = code;
            this.status = status;
        }

        public String getCode() { return code; }

        public String getStatus() { return status; }
    }

    public enum ALBERTA_VIOLATION_CODE {
        /**
         * The explicit codes 32 to 34 are used instead of ordinals.
         */
        MINUTES_BREAK_10(32), MINUTES_BREAK_30(33), MINUTES_BREAK_30_AFTER_6_HRS_DRIVING(34);

        private final int code;

        ALBERTA_VIOLATION_CODE(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum RegistrationStateCode {
        /**
         * NONE holds ordinal 0, so AL is 1. The US states and DC come first, then the Canadian
         * provinces and territories.
         */
        NONE, AL, AK, AZ, AR, CA, CO, CT, DE, DC, FL, GA, HI, ID, IL, IN, IA, KS, KY, LA, ME, MD, MA, MI, MN, MS,
        MO, MT, NE, NV, NH, NJ, NM, NY, NC, ND, OH, OK, OR, PA, RI, SC, SD, TN, TX, UT, VT, VA, WA, WV, WI, WY,
        AB, BC, MB, NB, NL, NS, NT, NU, ON, PE, QC, SK, YT
    }
}
