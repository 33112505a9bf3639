/*
 * Gathers, as string constants, the table names, column names and SQL statements of a local
 * relational database for drivers, HOS events, vehicles, DVIR and DTC reports, documents, fuel
 * receipts and sync queues. The name constants are plain literals. The CREATE TABLE statements
 * concatenate those constants into full DDL text, and TRANSFER_TO_NEW_DRIVER copies driver rows
 * into driverTemp with an INSERT…SELECT. Because each piece is a literal or a static final String,
 * each statement is a compile-time constant that Java inlines into the classes that use it, so
 * changing a name means recompiling those classes. The statements are package-private, so only
 * classes in dataAccess can reach them.
 */
package dataAccess;

/**
 * Has only static members, so callers read everything straight off the class without an instance.
 * The nested AccumulatedData and ApolloLog classes supply the column names for the
 * accumulated-data and log tables.
 */
public class MyConfig {
    /**
     * CREATE_HOS_CLIENT_TABLE makes column_HOSClientId its primary key, so this table holds at
     * most one row per client id. Many other tables store the same id in their own hosClientId
     * column.
     */
    public static final String table_hosClient = "hosClient"; //Carriers or client information

    /**
     * CREATE_CUSTOM_DVIR_TEMPLATE_TABLE gives this table no primary key, so nothing in the schema
     * stops two rows from sharing a customDVIRTemplateId.
     */
    public static final String table_customDVIRTemplate = "customDVIRTemplate";
    /**
     * The stored name is customItem. Each item row refers to its template through
     * customDVIRTemplateId and to another item through parentId, and both default to 0 when an
     * insert leaves them out.
     */
    public static final String table_customDVIRItem = "customItem";
    /**
     * CREATE_CUSTOM_DVIR_ITEM_ASSET_SUBTYPE_TABLE gives this table the columns item, type and
     * subtype, one row for each pairing of an item with an asset type and subtype.
     */
    public static final String table_customDVIRItemHOSAssetSubType = "templateItemByTypeSubType";
    /**
     * Built by CREATE_CUSTOM_DVIR_TEMPLATE_ASSET_SUBTYPE_TABLE with the same type and subtype
     * columns as the item mapping, but its first column, template, holds a template id instead of
     * an item id.
     */
    public static final String table_templateByTypeSubType= "templateByTypeSubType";

    /**
     * The Java name and the stored table name are the same literal. CREATE_HOME_BASE_TABLE gives
     * each home base an autoincrement hosHomeBaseId, the same column name that driver, header,
     * asset and vehicle profile rows store.
     */
    public static final String table_home_base = "table_home_base";//Saves all the home bases

    /**
     * CREATE_DRIVER_CMV_TABLE keys this table by a local autoincrement driverId that is separate
     * from hosDriverId, so the schema allows the same hosDriverId to appear in several rows.
     */
    public static final String table_driver_cmv = "driverCMV";//Records for the CMV vehicles.
    /**
     * CREATE_ELD_TABLE declares operatingMode as not null with no default, so every insert into
     * this table must give it a value. Every other column either allows null or has a default.
     */
    public static final String table_eld = "eld"; //Settings that can be changed from the menu
    /**
     * CREATE_VEHICLE_PROFILE_TABLE has no primary key. tractorNumber, trailerNumber and tractorVin
     * are not null with no defaults, so an insert must supply all three, while every other column
     * has a default.
     */
    public static final String table_vehicleProfile = "vehicleProfile";//Vehicles
    /**
     * The stored name is hosAssetSubTypes. CREATE_ASSET_SUBTYPES_TABLE defaults every column to 0
     * or an empty string, and declares language as integer here although the eld table declares
     * column_language as text.
     */
    public static final String table_assetSubTypes = "hosAssetSubTypes";//HOS asset subtypes
    /**
     * CREATE_ASSETS_TABLE keys rows by assetId and requires hosClientId. ecmAddress is not null
     * with an empty-string default, so an asset stored without an address reads back as '' rather
     * than null.
     */
    public static final String table_assets = "assets";//All the information related to an asset form the ELD vehicle plus HOS data
    /**
     * Package-private, so only classes in dataAccess can use it. CREATE_EVENT_TABLE declares no
     * primary key, and an event refers to its header only through the hosHeaderId value it stores;
     * no foreign key enforces that link.
     */
    static final String table_event = "event";//HOS events
    /**
     * Not final, so unlike the constants around it this is not a compile-time constant. Any class
     * in the package can reassign it, and each read sees the value held at that moment instead of
     * a value inlined at compile time.
     */
    static String table_event_temp = "table_event_temp";
    /**
     * Also non-final and package-private, with the same effect as table_event_temp: its value is
     * read at run time and code in dataAccess can change it.
     */
    static String table_header_temp = "table_header_temp";
    /**
     * Built by CREATE_HEADER_TABLE. Its autoincrement hosHeaderId is the value that event and
     * shipment rows store in their own hosHeaderId column.
     */
    static final String table_header = "header";
    /**
     * CREATE_DRIVER_ACUM_TABLE keys this table by hosDriverId, so a second insert for the same
     * driver breaks the key instead of adding a row. Every other column defaults to 0.
     */
    public static final String table_driverAcum = "driverAcum"; //Continue calculation of HOS when reset
    /**
     * Keyed by hosDriverId in CREATE_DRIVER_TABLE. TRANSFER_TO_NEW_DRIVER reads from this table to
     * fill driverTemp.
     */
    public static final String table_driver = "driver"; //Driver information
    /**
     * Stored as driverTempClient. CREATE_TEMP_DRIVER_TABLE_TO_CLIENT repeats the driver table's
     * columns up to reasonExemption, but stops before canadaEnabled, the two DVIR flags, the short
     * haul pair, hosAccountId and hosHomeBaseId.
     */
    public static final String table_temp_driver_client = "driverTempClient"; //Driver information for the client
    /**
     * CREATE_CO_DRIVER_TABLE gives each co-driver a local autoincrement driverId, and requires
     * hosDriverId, hosUserName, firstName and lastName on every insert.
     */
    public static final String table_co_driver = "coDriver"; //Co-Driver information

    /**
     * In CREATE_VIOLATION_TABLE, jurisdictionCode defaults to 3, while the event, driver and
     * driverTempClient tables default the same column to 0. A violation inserted without a code
     * therefore stores 3, not 0.
     */
    public static final String table_violation = "violation";//Violation
    /**
     * CREATE_NOTIFICATION_TABLE has no key and four required columns, so the schema accepts two
     * identical notification rows.
     */
    public static final String table_notification = "notification";//Notifications send back by the company
    /**
     * Package-private. CREATE_SCHEDULE_TABLE gives each row an autoincrement id and requires every
     * other column, including both the occurrence time and the creation timestamp.
     */
    static final String table_schedule = "schedule";//Notification to several users
    /**
     * Package-private. CREATE_HOS_TRANSFER_TABLE keys rows by the hostTransferId value, which has
     * no AUTOINCREMENT. Each row carries a JSON array in jsonData, and status stays 0 until an
     * update changes it.
     */
    static final String table_hosTransfer = "hosTransfer";//Driver and Events saved in the server to be sync
    /**
     * CREATE_ECM_LINK_UPGRADE_TABLE defines three integer columns, all defaulting to 0, and no
     * key.
     */
    public static final String table_ecm_link_upgrade = "ecmLinkUpgrade";//ELD information
    /**
     * Package-private. CREATE_SHIPMENT_TABLE links each shipment to a header only by storing
     * hosHeaderId, and most of its text columns are not null with no defaults.
     */
    static final String table_shipment = "shipment";//Shipment information
    /**
     * Package-private. Each transfer row gets an autoincrement transferId and must carry data.
     * When an insert leaves them out, motive defaults to -1 and task defaults to 0.
     */
    static final String table_transfer = "transfer";//Data saved to sync with the external server.
    /**
     * CREATE_DTC_REPORT_TABLE assigns dtcReportId automatically, and dtcCodeReport rows store that
     * id to show which report they belong to.
     */
    public static final String table_dtcReport = "dtcReport";//DTC reports
    /**
     * Holds one row per code within a report. dtcReportId is required but is not a key, so one
     * report can own many rows, and dtcFMIId falls back to -1 when the insert gives none.
     */
    public static final String table_dtcCodeReport = "dtcCodeReport";
    /**
     * Same literal as column_dtcCode, which names a column in dtcCodeReport; the two constants
     * differ only in where they are used.
     */
    public static final String table_dtcCodes = "dtcCode";
    /**
     * Keyed by dtcFMIId in CREATE_DTC_FMI_TABLE, so each FMI id maps to exactly one description
     * row.
     */
    public static final String table_dtc_fmi = "dtcFMI";
    /**
     * CREATE_DVIR_REPORT_TABLE gives each report a local autoincrement DVIRReportId, plus a
     * separate hosDVIRReportId that defaults to 0.
     */
    public static final String table_dvirReport = "dvirReport";//DVIR reports

    //table document
    public static final String table_document = "table_document";

    //Fuel receipt table
    public static final String table_fuel_receipt = "fuelReceipt";

    //ELD Accumulated data table
    public static final String table_accumulated_data_table = "table_accumulated_data_table";

    //Log data table
    public static final String table_apollo_log = "apollo_log";

    /**
     * Holds the same literal as column_HOSClientId on the next line, so the two constants name the
     * same column. CREATE_ASSETS_TABLE and CREATE_HOS_CLIENT_TABLE use the capitalised spelling,
     * and the other statements use this one.
     */
    public static final String column_hosClientId = "hosClientId"; //Carrier or client identifier
    public static final String column_HOSClientId = "hosClientId";
    /**
     * Stored as eldOperatingMode, not null with default 0, in the driver table and both temporary
     * driver tables. It is a different column from operatingMode, which only the eld table has.
     */
    public static final String column_eldOperatingMode = "eldOperatingMode";//HOS mode for the ELD
    /**
     * Holds type, the same literal as column_Type and column_assetType, so all three constants
     * name one column name wherever they appear. The two custom DVIR mapping tables use
     * column_assetType for it.
     */
    public static final String column_type = "type";
    /**
     * Stored as task in the transfer table, an integer that reads back 0 when the insert omits it.
     */
    public static final String column_task_transfer = "task";//Task to perform with the provider
    /**
     * Declared long with default 0 in the driver and driverTempClient tables, so a row inserted
     * without it reads back 0.
     */
    public static final String column_rule_set_timestamp = "ruleSetTimestamp";//Ruleset last sync
    /**
     * Integer, not null, default 0 in the driver table, and paired there with the long
     * shortHaulTimestamp column.
     */
    public static final String column_short_haul = "shortHaul";//is a segment short haul, short sleep...
    public static final String column_short_haul_timeStamp = "shortHaulTimestamp";//timestamp when is saved the configuration of short haul and short sleep
    /**
     * Defaults to 0 but, unlike most driver columns, allows null in the driver, event, driverTemp
     * and driverTempClient tables.
     */
    public static final String column_adverse_conditions = "adverseConditions";//YM or PU for OOWA
    /**
     * Lower-case wifi, declared int with default 0 in the driver and driverTempClient tables. The
     * constant below names a different column, spelled WifiOnly.
     */
    public static final String column_wifi = "wifi"; //Flag to send data by wifi
    /**
     * The capital W is part of the stored name. CREATE_DVIR_REPORT_TABLE declares it not null with
     * default 0.
     */
    public static final String column_wifi_only = "WifiOnly";//Flag to send data by wifi only
    /**
     * Package-private, like the other eld column names listed later, so code outside dataAccess
     * cannot name this column through the class.
     */
    static final String column_operatingMode = "operatingMode";//Operating mode DEFAULT or PC
    /**
     * Defaults to 0 in the eld table, so a settings row inserted without it starts with this flag
     * cleared.
     */
    static final String column_configured = "configured";//Flag to check if is configured by the administrator
    /**
     * Integer, not null, default 0 in the driver, driverTemp and driverTempClient tables;
     * TRANSFER_TO_NEW_DRIVER leaves it out, so driverTemp receives the default.
     */
    public static final String column_starting_24h_time = "starting24hTime";//Cycle start time of 24h
    /**
     * allowExemptionSelection, jurisdictionCode and reasonExemption appear together in the driver
     * and driverTempClient tables. reasonExemption is text defaulting to '', and the other two are
     * integers defaulting to 0.
     */
    public static final String column_allowExemptionSelection = "allowExemptionSelection";//True if the driver can select the jurisdiction and exception.
    /**
     * jurisdictionCode also appears in the event table, defaulting to 0, and in the violation
     * table, defaulting to 3.
     */
    public static final String column_jurisdictionCode = "jurisdictionCode";//Jurisdiction selected by the driver.
    public static final String column_reasonExemption = "reasonExemption";//Reason of the exception selected by the driver.
    /**
     * Declared integer in both tables that have it, with its default written as 0 in the driver
     * table and as the quoted '0' in the hosClient table.
     */
    public static final String column_canadaEnabled = "canadaEnabled";//True if canada is not restricted.
    /**
     * Only the hosClient table declares workOrderEnabled, with the quoted default '0'.
     */
    public static final String column_workOrderEnabled = "workOrderEnabled";//True if client has enabled work order
    /**
     * Unlike most flags here, defaults to 1 in the driver table, so a driver row inserted without
     * it stores 1.
     */
    public static final String column_takeDVIRPhotoEnabled = "takeDVIRPhotoEnabled";//True if client has enabled take photo in the DVIR signature
    /**
     * Also defaults to 1 in the driver table, so it differs from the 0 default shared by most
     * other flags.
     */
    public static final String column_dvirAccess = "dvirAccess";//DVIR access
    /**
     * An integer defaulting to 0 in every statement that declares it. TRANSFER_TO_NEW_DRIVER
     * copies it from the driver table into driverTemp.
     */
    public static final String column_hosAccountId = "hosAccountId";//HOS Account ID

    //Sync operations
    public static final String column_mobileId = "mobileId"; //to relate different engine events
    /**
     * Name of the timestamp column shared by header, assets, document, dvirReport, dtcReport,
     * dtcCodeReport, fuelReceipt, violation, transfer and schedule. Its declared type is integer
     * in some of those tables and long in others.
     */
    public static final String column_timestamp = "timestamp";
    /**
     * Primary key of driver, driverAcum, driverTemp and driverTempClient, but a plain required or
     * defaulted column in the other tables that carry it.
     */
    public static final String column_hosDriverId = "hosDriverId";
    public static final String column_driverLocationDesc = "driverLocationDesc";
    /**
     * Declared double with default 0 in the event table, so it allows fractional miles.
     */
    public static final String column_drivenMiles = "drivenMiles";
    public static final String column_diagnosticIndicator = "diagnosticIndicator";
    /**
     * Defaults to -1 in the transfer table, so a row inserted without a motive reads back -1
     * rather than 0.
     */
    public static final String column_motive = "motive";

    //Event ECM
    public static final String column_eventStatus = "eventStatus";
    /**
     * eventOrigin, eventType, eventCode, eventStatus and eventSequenceId are nullable integers
     * with no defaults in the event table, so they read back null when omitted.
     */
    public static final String column_eventOrigin = "eventOrigin";
    public static final String column_eventType = "eventType";
    public static final String column_eventCode = "eventCode";
    /**
     * clientData0 and clientData1 are integers defaulting to 0 in the event table.
     */
    public static final String column_clientData0 = "clientData0";
    public static final String column_clientData1 = "clientData1";
    public static final String column_oldDriverStatus = "oldDriverStatus";
    public static final String column_newDriverStatus = "newDriverStatus";
    public static final String column_verifiedTime = "verifiedTime";
    /**
     * Not null with default 0 in the event table.
     */
    public static final String column_hosEventReferenceId = "hosEventReferenceId";
    /**
     * Autoincrement key of the header table, and a nullable plain integer in the event and
     * shipment tables.
     */
    public static final String column_hosHeaderId = "hosHeaderId";
    /**
     * Used here only as the autoincrement key of the schedule table.
     */
    public static final String column_id = "id";
    public static final String column_eventSequenceId = "eventSequenceId";
    /**
     * Declared double, not null, default 0 in the event table, so it never reads back null.
     */
    public static final String column_elapsedEngineHours = "elapsedEngineHours";
    /**
     * Declared real and nullable in the event table, with no default.
     */
    public static final String column_distanceLastCoordinates = "distanceLastCoordinates";
    /**
     * onAcum, dAcum, offAcum, durationTime, resetType and the onDuty, offDuty and driving columns
     * with their 24H pairs are all integers defaulting to 0 in the event table.
     */
    public static final String column_onAcum = "onAcum";
    public static final String column_dAcum = "dAcum";
    public static final String column_resetType = "resetType";
    public static final String column_offAcum = "offAcum";
    public static final String column_durationTime = "durationTime";
    public static final String column_onDuty = "onDuty";
    public static final String column_onDuty24H = "onDuty24H";
    public static final String column_offDuty = "offDuty";
    public static final String column_offDuty24H = "offDuty24H";
    public static final String column_driving = "driving";
    public static final String column_driving24H = "driving24H";
    /**
     * An integer defaulting to 0, while diagnosticMalFunctionCode on the next line is nullable
     * text with no default.
     */
    public static final String column_malFunctionIndicator = "malFunctionIndicator";
    public static final String column_diagnosticMalFunctionCode = "diagnosticMalFunctionCode";
    /**
     * Declared text in the event table, with its default written as the bare 00 rather than as a
     * quoted string.
     */
    public static final String column_dataCheckValue = "dataCheckValue";
    public static final String column_remark = "remark";
    /**
     * Integer with default 0 in the event table.
     */
    public static final String column_editedTime = "editedTime";
    /**
     * offAcumUSA and rightOffDuty are declared double with default 0, unlike the integer
     * accumulators above them.
     */
    public static final String column_offAcumUSA = "offAcumUSA";
    public static final String column_rightOffDuty = "rightOffDuty";
    /**
     * Declared integer in the event table and int in driverAcum; it is not null with default 0 in
     * both.
     */
    public static final String column_offDutyTimeDeferred = "offDutyTimeDeferred";
    /**
     * Not null with default 0 in both the event and violation tables.
     */
    public static final String column_hosRuleSetId = "hosRuleSetId";
    /**
     * Text, not null, default '' in the event table, so it reads back as an empty string rather
     * than null.
     */
    public static final String column_additionalData = "additionalData";
    public static final String column_ecmDataType = "ecmDataType";

    //Device Information ECM
    public static final String column_distance_unit_code = "distanceUnitCode";//1 for Kilometers, 2 for Miles
    /**
     * Both unit codes default to 1 in driver and driverTempClient. A driver row inserted without
     * them therefore gets code 1 for distance and code 1 for fuel, which by the comments here
     * means kilometers and liters.
     */
    public static final String column_fuel_unit_code = "fuelUnitCode";//1 for liters, 2 for gallons

    //Driver table
    public static final String column_ruleSet = "ruleSet";
    /**
     * Required text next to the required integer ruleSet in driver, driverTemp and
     * driverTempClient.
     */
    public static final String column_ruleSetName = "ruleSetName";
    /**
     * Declared text in the driver tables but integer with default 0 in the hosClient table, so
     * this one column name has different declared types in different tables.
     */
    public static final String column_timeZone = "timeZone";
    public static final String column_firstName = "firstName";
    public static final String column_lastName = "lastName";
    public static final String column_logged = "logged";
    public static final String column_licenseState = "licenseState";
    public static final String column_licenseNumber = "licenseNumber";
    /**
     * Required with no default in the driver tables, but defaulting to 0 in the custom DVIR
     * template and item tables.
     */
    public static final String column_active = "active";
    public static final String column_personalUse = "personalUse";
    public static final String column_yardMove = "yardMove";
    public static final String column_exemption = "exemption";
    public static final String column_startedLogin = "startedLogin";
    public static final String column_hosUserName = "hosUserName";
    /**
     * Required text in driver, driverTemp and driverTempClient. TRANSFER_TO_NEW_DRIVER copies it
     * between the driver table and driverTemp.
     */
    public static final String column_hosPassword = "hosPassword";
    /**
     * The home base name, latitude, longitude and address columns exist in table_home_base and
     * also in the driver and driverTempClient tables, where they default to '' and 0.
     */
    public static final String column_home_base_name = "homeBaseName";
    public static final String column_home_base_latitude = "homeBaseLatitude";
    public static final String column_home_base_longitude = "homeBaseLongitude";
    public static final String column_home_base_address = "homeBaseAddress";
    /**
     * Autoincrement key in table_home_base, and an integer defaulting to 0 in the driver, header,
     * assets and vehicleProfile tables.
     */
    public static final String column_hosHomeBaseId = "hosHomeBaseId";
    /**
     * Autoincrement key of both driverCMV and coDriver. It is separate from hosDriverId, which
     * those tables store as an ordinary column.
     */
    public static final String column_driverId = "driverId";
    /**
     * Declared long, not null, default 0 in driverCMV.
     */
    public static final String column_lastDrivingTime = "lastDrivingTime";

    //Client table
    public static final String column_carrierName = "carrierName";
    /**
     * Declared text, separate from the integer hosClientId key of the same hosClient table.
     */
    public static final String column_carrierId = "carrierId";
    public static final String column_carrierAddress = "carrierAddress";
    /**
     * dtcCodes, ecmAutomatic, forceVehicleSelection and forceECMLinkConnection are integers
     * defaulting to 0 in the hosClient table.
     */
    public static final String column_dtcCodes = "dtcCodes";
    public static final String column_ecmAutomatic = "ecmAutomatic";
    public static final String column_forceVehicleSelection = "forceVehicleSelection";
    /**
     * Also declared in the eld table, not null with default 0, so the two tables keep separate
     * copies of this column.
     */
    public static final String column_forceECMLinkConnection = "forceECMLinkConnection";

    //Device table
    static final String column_version_app = "version_app";
    /**
     * Package-private, declared long with default 0 in the eld table.
     */
    static final String column_version_timestamp = "version_timestamp";
    /**
     * Nullable text in the eld table, with no default.
     */
    static final String column_odometer_delta = "odometer_delta";
    /**
     * Public, unlike the other eld column names. Declared text in the eld table but integer with
     * default 0 in the asset subtype and custom DVIR template tables.
     */
    public static final String column_language = "language";

    //Event table
    static final String column_last_sequenceId = "last_sequence_id";

    //ELD Connect Columns
    static final String column_device_name = "device_name";
    /**
     * device_address and device_name are nullable text in the eld table.
     */
    static final String column_device_address = "device_address";
    /**
     * Integer with default 0 in the eld table, like log_ecm_data.
     */
    static final String column_automatic_location = "automatic_location";

    //ELD Log data
    static final String column_log_ecm_data = "log_ecm_data";

    //ECM Link upgrade table
    public static final String column_checkTimestamp = "checkTimestamp";
    /**
     * numberTries and upgradeAvailable, like checkTimestamp, are integers defaulting to 0.
     */
    public static final String column_numberTries = "numberTries";
    public static final String column_upgradeAvailable = "upgradeAvailable";

    //Driver acum table
    public static final String column_drvShiftAcum = "drvShiftAcum";
    /**
     * In driverAcum the shift, cycle and daily accumulators are declared real, while the vio
     * columns and most timestamps are integers; every column defaults to 0.
     */
    public static final String column_onShiftAcum = "onShiftAcum";
    public static final String column_onCycleAcum = "onCycleAcum";
    /**
     * shiftStartTimestamp and cycleStartTimestamp are integers, not null, defaulting to 0.
     */
    public static final String column_shiftStartTimestamp = "shiftStartTimestamp";
    public static final String column_cycleStartTimestamp = "cycleStartTimestamp";
    public static final String column_vioDrvShift = "vioDrvShift";
    public static final String column_vioOnShift = "vioOnShift";
    public static final String column_vioOnCycle = "vioOnCycle";
    public static final String column_sb8H = "sb8H";
    public static final String column_sbSplitDuration = "sbSplitDuration";
    /**
     * sbSplitDuration is real, while sbSplitTimestamp is an integer; both default to 0.
     */
    public static final String column_sbSplitTimestamp = "sbSplitTimestamp";
    public static final String column_offSplit = "offSplit";
    public static final String column_offSplitTimestamp = "offSplitTimestamp";
    public static final String column_vioBreak = "vioBreak";
    public static final String column_lastBreakTimestamp = "lastBreakTimestamp";
    /**
     * deferralDay and deferralTimestamp are integers defaulting to 0.
     */
    public static final String column_deferralDay = "deferralDay";
    public static final String column_deferralTimestamp = "deferralTimestamp";
    public static final String column_drvDailyAcum = "drvDailyAcum";
    public static final String column_onDailyAcum = "onDailyAcum";
    public static final String column_offDailyAcum = "offDailyAcum";
    public static final String column_sbDailyAcum = "sbDailyAcum";
    public static final String column_sb10HDaily = "sb10HDaily";
    public static final String column_off8HDailyAcum = "off8HDailyAcum";
    public static final String column_off10HDaily = "off10HDaily";
    /**
     * Declared integer, unlike off24HTimestamp2 and off24HTimestamp3, which are declared long.
     */
    public static final String column_off24HTimestamp = "off24HTimestamp";
    public static final String column_dayStartTimestamp = "dayStartTimestamp";
    public static final String column_vioDrvDaily = "vioDrvDaily";
    public static final String column_vioOnDaily = "vioOnDaily";
    public static final String column_vioShift = "vioShift";
    public static final String column_vio24HCycle2 = "vio24HCycle2";
    public static final String column_vio24Off = "vio24Off";
    public static final String column_sb8HDaily = "sb8HDaily";
    /**
     * Declared long, not null, default 0 in driverAcum.
     */
    public static final String column_long_haul_timestamp = "longHaulTimestamp";
    public static final String column_vioHomeBase = "vioHomeBase";
    /**
     * off2HDailyAcum and puDailyAcum are declared double, while pu24HTimestamp is long; all
     * default to 0.
     */
    public static final String column_off2HDailyAcum = "off2HDailyAcum";
    public static final String column_puDailyAcum = "puDailyAcum";
    public static final String column_pu24HTimestamp = "pu24HTimestamp";
    /**
     * Integer, not null, default 0, like the other vio columns.
     */
    public static final String column_vio72Off = "vio72Off";
    public static final String column_off24HTimestamp2 = "off24HTimestamp2";
    public static final String column_off24HTimestamp3 = "off24HTimestamp3";

    //Header table
    public static final String column_hosCoDriverId = "hosCoDriverId";
    /**
     * tractorPlate and trailerPlate default to '' in the header table but allow null.
     */
    public static final String column_tractorPlate = "tractorPlate";
    public static final String column_trailerPlate = "trailerPlate";
    public static final String column_city = "city";
    public static final String column_state = "state";
    /**
     * Text, not null, in the header table, but double with default 0 in the document and
     * fuelReceipt tables.
     */
    public static final String column_latitude = "latitude";
    public static final String column_longitude = "longitude";
    /**
     * trailer2Number and trailer2Plate are header columns, distinct from the trailerNumber_2
     * column that vehicleProfile uses.
     */
    public static final String column_trailer2Number = "trailer2Number";
    public static final String column_trailer2Plate = "trailer2Plate";
    /**
     * hosEventId and hosAssetId are integers defaulting to 0 in the header table.
     */
    public static final String column_hosEventId = "hosEventId";
    public static final String column_hosAssetId = "hosAssetId";

    //Fuel receipt table
    public static final String column_localFuelReceiptId = "fuelReceiptId";
    /**
     * The local key above is stored as fuelReceiptId and autoincrements, while this column keeps a
     * separate id that defaults to 0.
     */
    public static final String column_hosFuelReceiptId = "hosFuelReceiptId";
    public static final String column_address = "address";
    /**
     * fuelPurchased is double with default 0, while fuelExpenses next to it has its default
     * written as the quoted '0'.
     */
    public static final String column_fuelPurchased = "fuelPurchased";
    public static final String column_fuelExpenses = "fuelExpenses";
    public static final String column_receipt = "receipt";
    /**
     * Integer defaulting to 1 in fuelReceipt, the same default as currencyUnit.
     */
    public static final String column_gas_unit = "gasUnit";
    public static final String column_currency_unit = "currencyUnit";

    //Violation table
    public static final String column_localViolationId = "localViolationId";
    /**
     * violationCode, violationTimestamp and violation are required with no defaults in the
     * violation table.
     */
    public static final String column_violationCode = "violationCode";
    public static final String column_violationTimestamp = "violationTimestamp";
    public static final String column_violation = "violation";
    /**
     * Integer defaulting to 0, separate from the autoincrement localViolationId.
     */
    public static final String column_hosViolationId = "hosViolationId";

    //DVIR report table
    public static final String column_DVIRReportId = "DVIRReportId";
    /**
     * PDFFileName and PDFFileNameFull are text defaulting to '' in dvirReport.
     */
    public static final String column_PDFFileName = "PDFFileName";
    public static final String column_PDFFileNameFull = "PDFFileNameFull";
    public static final String column_Condition = "Condition";
    public static final String column_AppVersion = "AppVersion";
    /**
     * Stored as FileStatus with a capital F; integer defaulting to 0.
     */
    public static final String column_fileStatus = "FileStatus";
    /**
     * Integer defaulting to 0 in dvirReport, while timeZone in the driver tables is text.
     */
    public static final String column_hosClientTimeZoneId = "hosClientTimeZoneId";
    public static final String column_DefectiveItems = "DefectiveItems";
    /**
     * ReportType defaults to 1 and ReportProgress defaults to 2, so a report inserted without them
     * does not read back 0 in those fields.
     */
    public static final String column_reportType = "ReportType";
    public static final String column_reportProgress = "ReportProgress";
    /**
     * Integer defaulting to 0 in dvirReport.
     */
    public static final String column_timeElapsed = "TimeElapsed";
    public static final String column_lastInspector = "LastInspector"; //To know the one that get the OOWA point
    /**
     * formTemplate and additionalDataReport are text defaulting to ''.
     */
    public static final String column_formTemplate = "formTemplate";
    public static final String column_additional_data_report = "additionalDataReport";
    public static final String column_hosDVIRReportId = "hosDVIRReportId";

    //DTC tables
    public static final String column_dtcReportId = "dtcReportId";
    /**
     * Text, not null, default '' in dtcCodeReport.
     */
    public static final String column_dtcCode = "dtcCode";
    public static final String column_dtcCodeName = "dtcCodeName";
    /**
     * Primary key of dtcFMI, and an integer defaulting to -1 in dtcCodeReport.
     */
    public static final String column_dtcFMIId = "dtcFMIId";
    public static final String column_dtcFMIDesc = "dtcFMIDesc";
    /**
     * Integer defaulting to 0 in dtcCodeReport.
     */
    public static final String column_dtcCount = "dtcCount";
    /**
     * Integer defaulting to 0 in dtcReport.
     */
    public static final String column_busType = "busType";

    //Transfer tables
    public static final String column_transferId = "transferId";
    /**
     * Required text in the transfer table, with no default.
     */
    public static final String column_data = "data";
    /**
     * Text defaulting to '' in hosTransfer.
     */
    public static final String column_jsonData = "jsonData";
    /**
     * The stored name is hostTransferId, which is spelled differently from the constant. It is the
     * primary key of hosTransfer, with no AUTOINCREMENT.
     */
    public static final String column_hosTransferId = "hostTransferId";

    //Schedule and notification tables
    public static final String column_occurrenceTime = "occurrenceTime";
    /**
     * subject and body are required text in both the schedule and notification tables.
     */
    public static final String column_subject = "subject";
    public static final String column_body = "body";

    //Shipment columns
    public static final String column_originalTimestamp = "originalTimestamp";
    /**
     * startTimeStamp and endTimeStamp are required integers with no defaults in the shipment
     * table.
     */
    public static final String column_startTimeStamp = "startTimeStamp";
    public static final String column_endTimeStamp = "endTimeStamp";
    /**
     * shipperName, shipmentNumber and comodity are required text with no defaults.
     */
    public static final String column_shipperName = "shipperName";
    public static final String column_shipmentNumber = "shipmentNumber";
    public static final String column_comodity = "comodity";
    public static final String column_action = "action";
    public static final String column_description = "description";
    /**
     * Declared long with default 0 in the shipment table.
     */
    public static final String column_lastModified = "lastModified";
    /**
     * pickupTimestamp and deliveryTimestamp are long with default 0, so they read back 0 until a
     * value is written.
     */
    public static final String column_pickup_timestamp = "pickupTimestamp";
    /**
     * Stored as shipmentDeliverStatus. It is the only text column of the shipment table with a
     * default, 'created'.
     */
    public static final String column_shipment_delivery_status = "shipmentDeliverStatus";

    /**
     * The pickup and delivery bay, parking and notes columns are all required text with no
     * defaults.
     */
    public static final String column_pickup_bay_assignment = "pickupBayAssignment";
    public static final String column_pickup_recommended_parking = "pickupRecommendedParking";
    public static final String column_pickup_notes = "pickupNotes";

    public static final String column_delivery_timestamp = "deliveryTimestamp";
    public static final String column_delivery_bay_assignment = "deliveryBayAssignment";
    public static final String column_delivery_recommended_parking = "deliveryRecommendedParking";
    public static final String column_delivery_notes = "deliveryNotes";

    //Custom DVIR tables
    public static final String column_customDVIRTemplateId = "customDVIRTemplateId";
    /**
     * Text, not null, default '' in customDVIRTemplate.
     */
    public static final String column_customDVIRTemplateName = "customDVIRTemplateName";
    /**
     * Stored as itemId. column_templateItem stores as item, a different column that exists only in
     * the item mapping table.
     */
    public static final String column_customDVIRItemId = "itemId";
    public static final String column_customDVIRItemText = "text";
    /**
     * Integer defaulting to 0 in the custom DVIR template and item tables and in hosAssetSubTypes.
     */
    public static final String column_hosAssetTypeId = "hosAssetTypeId";
    public static final String column_hosAssetSubTypeName = "hosAssetSubTypeName";
    /**
     * Declared long, not null, default 0 in both custom DVIR tables.
     */
    public static final String column_lastUpdate = "lastUpdate";
    /**
     * isMajor and parentId are integers defaulting to 0 in the custom DVIR item table.
     */
    public static final String column_isMajor = "isMajor";
    public static final String column_parentId = "parentId";
    /**
     * Stored as template, the first column of templateByTypeSubType.
     */
    public static final String column_template = "template";
    public static final String column_templateItem = "item";
    /**
     * Holds type, the same literal as column_type and column_Type.
     */
    public static final String column_assetType = "type";
    /**
     * Stored as subtype in both custom DVIR mapping tables.
     */
    public static final String column_assetSubType = "subtype";

    //Default
    public static final String column_Type = "type";

    //Column from the Vehicle Table Entity or OdometerEntity
    public static final String column_tractorNumber = "tractorNumber";
    /**
     * trailerNumber is required in vehicleProfile but nullable text in the header table.
     */
    public static final String column_trailerNumber = "trailerNumber";
    public static final String column_tractorLicensePlate = "tractorLicensePlate";
    public static final String column_trailerLicensePlate = "trailerLicensePlate";
    public static final String column_tractorRegistration = "tractorRegistration";
    public static final String column_trailerRegistration = "trailerRegistration";
    public static final String column_tractorVin = "tractorVin";
    public static final String column_trailerVin = "trailerVin";
    /**
     * visualVehicleMile and offsetVehicleMile are double defaulting to 0, and they appear in both
     * vehicleProfile and header.
     */
    public static final String column_visualVehicleMile = "visualVehicleMile";
    public static final String column_offsetVehicleMile = "offsetVehicleMile";
    /**
     * Double defaulting to 0 in vehicleProfile only.
     */
    public static final String column_ecmVehicleMile = "ecmVehicleMile";//vehicle miles get by ECM
    /**
     * Double defaulting to 0. It allows null in the header table but is not null in fuelReceipt.
     */
    public static final String column_vehicleMiles = "vehicleMiles";
    /**
     * lastVehicleMilesValue is double and lastVehicleMilesTimestamp is long, and both default to 0
     * in vehicleProfile.
     */
    public static final String column_lastVehicleMilesValue = "lastVehicleMilesValue";
    public static final String column_lastVehicleMilesTimestamp = "lastVehicleMilesTimestamp";
    /**
     * Capitalised stored name, Coordinates.
     */
    public static final String column_Coordinates = "Coordinates";//Vehicle coordinates
    /**
     * Primary key of the assets table.
     */
    public static final String column_AssetId = "assetId";
    /**
     * number, vin, plate and registrationState are nullable text with no defaults in the assets
     * table.
     */
    public static final String column_Number = "number";//Vehicle information HOS side Web service
    public static final String column_VIN = "vin";
    public static final String column_Plate = "plate";
    public static final String column_RegistrationState = "registrationState";
    /**
     * Text, not null, default '' in the assets table.
     */
    public static final String column_ecmAddress = "ecmAddress";

    /**
     * Built at compile time by appending a suffix: trailerNumber plus _2 gives trailerNumber_2.
     * The second trailer's four vehicleProfile columns therefore sit beside the first trailer's
     * under the same base names.
     */
    public static final String  column_trailerNumber2 = column_trailerNumber + "_2";
    public static final String  column_trailerLicensePlate2 = column_trailerLicensePlate + "_2";
    public static final String  column_trailerRegistration2 = column_trailerRegistration + "_2";
    public static final String  column_trailerVin2 = column_trailerVin + "_2";
    /**
     * The same suffix rule with _3: trailerVin plus _3 gives trailerVin_3. All third-trailer
     * columns in vehicleProfile are text defaulting to ''.
     */
    public static final String  column_trailerNumber3 = column_trailerNumber + "_3";
    public static final String  column_trailerLicensePlate3 = column_trailerLicensePlate + "_3";
    public static final String  column_trailerRegistration3 = column_trailerRegistration + "_3";
    public static final String  column_trailerVin3 = column_trailerVin + "_3";

    /**
     * defaultCustomDVIRTemplateId and isCustomDVIRTemplateRestricted are integers, not null,
     * defaulting to 0 in both assets and vehicleProfile.
     */
    public static final String column_defaultCustomDVIRTemplateId = "defaultCustomDVIRTemplateId";
    public static final String column_isCustomDVIRTemplateRestricted = "isCustomDVIRTemplateRestricted";
    /**
     * Integer defaulting to 0 in assets and vehicleProfile, and the subtype id column of
     * hosAssetSubTypes.
     */
    public static final String column_hosAssetSubTypeId = "hosAssetSubTypeId";
    /**
     * Integer defaulting to 0 in assets, vehicleProfile and fuelReceipt.
     */
    public static final String column_fuelType = "fuelType";

    //Document table
    public static final String column_localDocumentId = "localDocumentId";
    /**
     * Integer defaulting to 0, separate from the autoincrement localDocumentId key.
     */
    public static final String column_hosDocumentId = "hosDocumentId";
    /**
     * Defaults to 7 in table_document, not to 0 like most integer columns here.
     */
    public static final String column_documentType = "documentType";
    /**
     * Text defaulting to '' in table_document and in fuelReceipt.
     */
    public static final String column_referenceNumber = "referenceNumber";
    public static final String column_notes = "notes";
    public static final String column_fileName = "fileName";
    public static final String column_file = "file";
    public static final String column_location = "location";
    public static final String column_status = "status";
    /**
     * Defaults to 1 in table_document but to 0 in fuelReceipt, so the same column name starts with
     * opposite values in the two tables.
     */
    public static final String column_can_edit = "canEdit";
    /**
     * Declared long with default 0 in table_document and fuelReceipt.
     */
    public static final String column_server_timestamp = "serverTimestamp";
    public static final String column_document_origin = "documentOrigin";
    /**
     * filePath is text defaulting to '' in table_document and fuelReceipt, like fileName.
     */
    public static final String column_file_path = "filePath";

    //ECM Link upgrade table
    static final String CREATE_ECM_LINK_UPGRADE_TABLE = "CREATE TABLE " + MyConfig.table_ecm_link_upgrade + " (" +
            MyConfig.column_checkTimestamp + " integer default 0," +
            MyConfig.column_numberTries + " integer default 0," +
            MyConfig.column_upgradeAvailable + " integer default 0"
            + ")";

    /**
     * There is no IF NOT EXISTS, so running this statement when the eld table already exists
     * raises an error. version_timestamp is declared long and last_sequence_id is not null with
     * default 0.
     */
    static final String CREATE_ELD_TABLE = "CREATE TABLE " + MyConfig.table_eld + " (" +
            //There is only one row
            column_operatingMode + " integer not null, " +
            column_configured + " integer default 0, " +
            MyConfig.column_language + " text, " +
            MyConfig.column_mobileId + " text, " +
            column_odometer_delta + " text, " +
            column_device_address + " text, " +
            column_log_ecm_data + " integer default 0, " +
            column_automatic_location + " integer default 0, " +
            column_device_name + " text, " +
            column_version_app + " integer default 0, " +
            column_version_timestamp + " long default 0, " +
            column_forceECMLinkConnection+ " integer not null default 0, " +
            column_last_sequenceId + " integer not null default 0" +
            ")";

    /**
     * Most columns are not null with defaults, but number, vin, plate and registrationState are
     * nullable text, so an asset inserted without them reads back null in those fields.
     */
    static final String CREATE_ASSETS_TABLE = "CREATE TABLE " + table_assets  + " (" +
            column_AssetId + " integer PRIMARY KEY, " +
            column_HOSClientId + " integer not null, " + //Client ID UE
            column_Number + " text, " +
            column_VIN + " text, " +
            column_Plate + " text, " +
            column_RegistrationState + " text, " +
            column_Type + " integer default 0, " +
            column_timestamp + " integer not null default 0, " +
            column_ecmAddress + " text not null default '', " +
            column_hosHomeBaseId + " integer not null default 0, " +//Used for HOS not for UE
            column_hosAccountId + " integer not null default 0, " +
            column_defaultCustomDVIRTemplateId + " integer not null default 0, " +
            column_isCustomDVIRTemplateRestricted + " integer not null default 0, " +
            column_hosAssetSubTypeId + " integer not null default 0, " +//Asset subtype with the HOS asset type configuration
            column_fuelType + " integer not null default 0 " +//Asset type fuel 0 = unknown, 1 = Diesel, 2 = Gasoline
            ")";

    /**
     * hosAssetSubTypeId is not a key here, so the schema lets the same subtype id appear in
     * several rows.
     */
    static final String CREATE_ASSET_SUBTYPES_TABLE = "CREATE TABLE " + table_assetSubTypes + "(" +
            column_hosAssetSubTypeId + " integer not null default 0, " +
            column_hosAssetSubTypeName + " text not null default ''," +
            column_hosAssetTypeId + " integer not null default 0," +
            column_language + " integer not null default 0" +
            ")";

    /**
     * Every column has a default, so an insert may give only the columns it knows. lastUpdate is
     * declared long.
     */
    static final String CREATE_CUSTOM_DVIR_TEMPLATE_TABLE = "CREATE TABLE " + table_customDVIRTemplate + "(" +
            column_customDVIRTemplateId + " integer not null default 0, " +
            column_customDVIRTemplateName + " text not null default ''," +
            column_hosClientId + " integer not null default 0," +
            column_hosAccountId + " integer not null default 0," +
            column_hosAssetTypeId + " integer not null default 0," +
            column_active + " integer not null default 0," +
            column_lastUpdate + " long not null default 0," +
            column_language + " integer not null default 0" +
            ")";

    /**
     * Every column defaults to 0 or '', and the table has no key, so repeated inserts of one item
     * id store separate rows.
     */
    static final String CREATE_CUSTOM_DVIR_ITEM_TABLE = "CREATE TABLE " + table_customDVIRItem + "(" +
            column_customDVIRItemId + " integer not null default 0," +
            column_customDVIRItemText + " text not null default ''," +
            column_customDVIRTemplateId + " integer not null default 0," +
            column_active + " integer not null default 0," +
            column_hosAssetTypeId + " integer not null default 0," +
            column_lastUpdate + " long not null default 0," +
            column_isMajor + " integer not null default 0," +
            column_parentId + " integer not null default 0" +
            ")";

    /**
     * All three integer columns default to 0, and the table has no key.
     */
    static final String CREATE_CUSTOM_DVIR_TEMPLATE_ASSET_SUBTYPE_TABLE = "CREATE TABLE " + table_templateByTypeSubType + "(" +
            column_template + " integer not null default 0," +
            column_assetType + " integer not null default 0," +
            column_assetSubType + " integer not null default 0" +
            ")";

    /**
     * Same column layout as the template mapping, with item in place of template.
     */
    static final String CREATE_CUSTOM_DVIR_ITEM_ASSET_SUBTYPE_TABLE = "CREATE TABLE " + table_customDVIRItemHOSAssetSubType + "(" +
            column_templateItem + " integer not null default 0," +
            column_assetType + " integer not null default 0," +
            column_assetSubType + " integer not null default 0" +
            ")";

    /**
     * From hosUserName through logged, the columns are not null with no default, so an insert must
     * supply each one. Every column after logged has a default or allows null.
     */
    static final String CREATE_DRIVER_TABLE = "CREATE TABLE " + table_driver + " (" +
            //There is only one row
            MyConfig.column_hosDriverId + " integer PRIMARY KEY, " +
            MyConfig.column_hosClientId + " integer not null, " +
            MyConfig.column_hosUserName + " text not null, " +
            MyConfig.column_hosPassword + " text not null, " +
            MyConfig.column_firstName + " text not null, " +
            MyConfig.column_lastName + " text not null, " +
            MyConfig.column_ruleSet + " integer not null, " +//The order in the return list of ruleSet from the http service of company if not the id of the ruleSet
            MyConfig.column_ruleSetName + " text not null, " +//Name of the ruleset 60/7, 70/8....
            MyConfig.column_timeZone + " text not null, " +
            MyConfig.column_active + " integer not null, " +
            MyConfig.column_personalUse + " integer not null, " +
            MyConfig.column_yardMove + " integer not null, " +
            MyConfig.column_exemption + " integer not null, " +//0 Not exception, 1 Short haul, 2 Oilfields, 3 In 42 HOS mode as 70/8 case, 4 Short sleep.
            MyConfig.column_startedLogin + " integer not null, " +
            MyConfig.column_licenseState + " text not null, " +
            MyConfig.column_licenseNumber + " text not null, " +
            MyConfig.column_logged + " integer not null, " +
            column_distance_unit_code + " integer not null default 1, " +
            column_fuel_unit_code + " integer not null default 1, " +
            column_eldOperatingMode + " integer not null default 0, " +
            column_starting_24h_time + " integer not null default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_rule_set_timestamp + " long default 0, " +
            column_wifi + " int default 0, "+
            column_home_base_address + " text not null default '', " +
            column_home_base_latitude + " double not null default 0, " +
            column_home_base_longitude + " double not null default 0, " +
            column_home_base_name + " text not null default '' ," +
            column_allowExemptionSelection + " integer not null default 0 , " +
            column_jurisdictionCode + " integer not null default 0 , " +
            column_reasonExemption + " text not null default '' , " +
            column_canadaEnabled + " integer not null default 0 ," +
            column_takeDVIRPhotoEnabled + " integer not null default 1 ," +
            column_dvirAccess + " integer not null default 1 ," +
            column_short_haul + " integer not null default 0 , " +
            column_short_haul_timeStamp + " long not null default 0 , " +
            column_hosAccountId + " integer not null default 0 ," +
            column_hosHomeBaseId + " integer not null default 0 " + //Home base used only for HOS
            ")";

    /**
     * The autoincrement driverId assigns local ids on insert, while hosDriverId, firstName and
     * lastName must be supplied.
     */
    static final String CREATE_DRIVER_CMV_TABLE = "CREATE TABLE " + table_driver_cmv + " (" +
            //Candidates drivers in the external application
            MyConfig.column_driverId + " integer PRIMARY KEY AUTOINCREMENT, " +
            MyConfig.column_hosDriverId + " integer not null, " +
            MyConfig.column_firstName + " text not null, " +
            MyConfig.column_lastName + " text not null, " +
            MyConfig.column_lastDrivingTime + "  long not null default 0 "
            + ")";

    /**
     * No column here is required without a default: each one either allows null or has a default,
     * so an insert may leave any of them out.
     */
    static final String CREATE_EVENT_TABLE = "CREATE TABLE " + table_event + " (" +
            MyConfig.column_hosHeaderId + " integer, " + //To sync the rows
            MyConfig.column_oldDriverStatus + " text, " +
            MyConfig.column_newDriverStatus + " text, " +
            MyConfig.column_verifiedTime + " integer default 0, " +
            MyConfig.column_clientData0 + " integer default 0, " +
            MyConfig.column_clientData1 + " integer default 0, " +
            MyConfig.column_eventSequenceId + " integer, " +
            MyConfig.column_eventStatus + " integer, " +
            MyConfig.column_eventOrigin + " integer, " +
            MyConfig.column_eventType + " integer, " +
            MyConfig.column_eventCode + " integer, " +
            MyConfig.column_elapsedEngineHours  + " double not null default 0, " +
            MyConfig.column_distanceLastCoordinates + " real, " +
            MyConfig.column_driverLocationDesc + " text, " +
            MyConfig.column_drivenMiles + " double default 0, " +
            column_onAcum + " integer default 0, " +
            column_dAcum + " integer default 0, " +
            column_resetType + " integer default 0, " +
            column_offAcum + " integer default 0, " +
            column_durationTime + " integer default 0, " +
            column_onDuty + " integer default 0, " +
            column_onDuty24H + " integer default 0, " +
            column_offDuty + " integer default 0, " +
            column_offDuty24H + " integer default 0, " +
            column_driving + " integer default 0, " +
            column_driving24H + " integer default 0, " +
            column_diagnosticIndicator + " integer default 0, " +
            column_malFunctionIndicator + " integer default 0, " +
            column_diagnosticMalFunctionCode + " text, " +
            MyConfig.column_dataCheckValue + " text default 00, " +
            column_exemption + " integer not null default 0, " +
            column_remark + " text, " +
            column_editedTime + " integer default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_offAcumUSA  + " double default 0, " +
            column_rightOffDuty + " double default 0, " +
            column_offDutyTimeDeferred + " integer not null default 0, "+
            column_hosRuleSetId + " integer not null default 0, "+
            column_jurisdictionCode + " integer not null default 0, "+
            column_hosEventReferenceId + " integer not null default 0, "+
            column_additionalData + " text not null default '', " +
            column_ecmDataType+ " integer not null default 0 " +
            ")";

    //Cycle acum data
    static final String CREATE_DRIVER_ACUM_TABLE = "CREATE TABLE " + table_driverAcum + " (" +
            //There is only one row
            column_hosDriverId + " integer PRIMARY KEY, " +
            column_drvShiftAcum + " real not null default 0, " +
            column_onShiftAcum + " real not null default 0, " +
            column_onCycleAcum + " real not null default 0, " +
            column_shiftStartTimestamp + " integer not null default 0, " +
            column_cycleStartTimestamp + " integer not null default 0, " +
            column_vioDrvShift + " integer not null default 0, " +
            column_vioOnShift + " integer not null default 0, " +
            column_vioOnCycle + " integer not null default 0, " +
            column_sb8H + " integer not null default 0, " +
            column_sbSplitDuration + " real not null default 0, " +
            column_sbSplitTimestamp + " integer not null default 0, " +
            column_offSplit + " integer not null default 0, " +
            column_offSplitTimestamp + " integer not null default 0, " +
            column_vioBreak + " integer not null default 0, " +
            column_lastBreakTimestamp + " integer not null default 0, " +
            column_deferralDay + " integer not null default 0, " +
            column_deferralTimestamp + " integer not null default 0, " +
            column_drvDailyAcum + " real not null default 0, " +
            column_onDailyAcum + " real not null default 0, " +
            column_offDailyAcum + " real not null default 0, " +
            column_sbDailyAcum + " real not null default 0, " +
            column_sb10HDaily + " integer not null default 0, " +
            column_off8HDailyAcum + " real not null default 0, " +
            column_off10HDaily + " integer not null default 0, " +
            column_off24HTimestamp + " integer not null default 0, " +
            column_dayStartTimestamp + " integer not null default 0, " +
            column_vioDrvDaily + " integer not null default 0, " +
            column_vioOnDaily + " integer not null default 0, " +
            column_vioShift + " integer not null default 0, " +
            column_vio24HCycle2 + " integer not null default 0, " +
            column_vio24Off   + " integer not null default 0, " +
            column_sb8HDaily  + " integer not null default 0, " +
            column_long_haul_timestamp + " long not null default 0, " +
            column_vioHomeBase + " integer not null default 0, " +
            column_off2HDailyAcum + " double not null default 0, " +
            column_offDutyTimeDeferred + " int not null default 0, " +
            column_puDailyAcum + " double not null default 0, " +
            column_pu24HTimestamp + " long not null default 0, " +
            column_vio72Off + " integer not null default 0, " +
            column_off24HTimestamp2 + " long not null default 0, " +
            column_off24HTimestamp3 + " long not null default 0 " +
            ")";

    /**
     * IF NOT EXISTS turns a second run on a database that already has the table into a no-op
     * instead of an error. The columns come from AccumulatedData, and activity is declared
     * text(40).
     */
    static final String CREATE_DEVICE_ACCUMULATED_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + MyConfig.table_accumulated_data_table + " (" +
            AccumulatedData.column_accumulated_data_id + " integer primary Key autoincrement," +
            AccumulatedData.column_time + " integer," +
            AccumulatedData.activity + " text(40)," +
            AccumulatedData.startOrStop + " integer" +
            ")";

    /**
     * localDocumentId autoincrements. Every other column has a default, so an insert can give only
     * the fields it has.
     */
    static final String CREATE_DOCUMENT = "CREATE TABLE " + table_document + " (" +
            column_localDocumentId + " integer PRIMARY KEY AUTOINCREMENT, " +
            column_hosDocumentId + " integer not null default 0, " +
            column_documentType + " integer not null default 7, " +
            column_referenceNumber + " text not null default '', " +//Reference number for the document
            column_notes + " text not null default '', " +//Notes for the document
            column_fileName + " text not null default '', " +//Name of the file that has the document.
            column_timestamp + " long not null default 0, " +
            column_hosDriverId + " integer not null default 0, " +
            column_location + " text not null default '', " +
            column_hosClientId + " integer not null default 0, " +
            column_hosAccountId + " integer not null default 0, " +
            column_latitude + " double not null default 0, " +
            column_longitude + " double not null default 0, " +
            column_file + " text not null default '', " +//Base 64 - String
            column_status + " integer not null default 0, " +//0 Pending Upload, 1 Upload, 2 Pending Delete
            column_can_edit + " integer not null default 1, " +
            column_server_timestamp + " long not null default 0, " +
            column_document_origin + " integer not null default 0, " +//0 From the native application, 1 From server
            column_file_path + " text not null default '' " +
            ")";

    /**
     * mobileId, latitude and longitude are required here, and latitude and longitude are declared
     * text even though document and fuelReceipt store them as doubles.
     */
    static final String CREATE_HEADER_TABLE = "CREATE TABLE " + table_header + " (" +
            //hosHeaderId is monotone UE
            column_hosHeaderId + " integer PRIMARY KEY AUTOINCREMENT, " +
            column_mobileId + " text not null, " +
            column_hosClientId + " integer, " +
            column_timestamp + " integer, " +//No change UE
            column_hosDriverId + " integer, " +
            column_hosCoDriverId + " integer, " +
            column_tractorNumber + " text, " +
            column_tractorPlate + " text default '', " +
            column_trailerNumber + " text, " +
            column_trailerPlate + " text default '', " +
            column_tractorVin + " text, " +
            column_city + " text, " +
            column_state + " text, " +
            column_latitude + " text not null, " +
            column_longitude + " text not null, " +
            column_vehicleMiles + " double default 0, " +
            column_type + " integer, " +
            column_visualVehicleMile + " double default 0, " +
            column_offsetVehicleMile + " double default 0, " +
            column_trailer2Number + " text default '', " +
            column_trailer2Plate + " text default '', " +
            column_hosEventId + " integer default 0 ," +
            column_hosAssetId + " integer default 0 ," +
            column_hosHomeBaseId + " integer default 0 " + //Unique id for the home base from HOS
            ")";


    /**
     * Apart from the key, every column has a default, and the last two integer flags have their
     * defaults written as the quoted '0'.
     */
    static final String CREATE_HOS_CLIENT_TABLE = "CREATE TABLE " + table_hosClient + " (" +
            column_HOSClientId + " integer PRIMARY KEY, " +//carrier id
            MyConfig.column_carrierName + " text not null default '', " +//Carrier name
            MyConfig.column_carrierId + " text not null default '', " +//Carrier Id old function (it is used for the report DVIR)
            MyConfig.column_carrierAddress + " text not null default '', " +//CarrierAddress (it is used for the Report)
            column_dtcCodes + " integer not null default 0 ," +//If it enables the reading of DTC codes
            column_ecmAutomatic + " integer not null default 0 ," +//If it is necessary the ECM for this client
            column_forceVehicleSelection + " integer not null default 0 ," +//If it is necessary to select a vehicle before starting to work
            column_forceECMLinkConnection + " integer not null default 0 , " +//If it is necessary to be connected to a link for the ELD to work
            column_timeZone + " integer not null default 0 , " +
            column_canadaEnabled + " integer not null default '0' ," +
            column_workOrderEnabled + " integer not null default '0' " +
            ")";

    /**
     * hosHomeBaseId autoincrements, and the name, coordinates and address all default to '' or 0.
     */
    static final String CREATE_HOME_BASE_TABLE = "CREATE TABLE " + table_home_base + " (" +
            column_hosHomeBaseId + " integer PRIMARY KEY AUTOINCREMENT, " +
            column_home_base_name + " text not null default '', " +
            column_home_base_latitude + " double not null default 0 , " +
            column_home_base_longitude + " double not null default 0 , " +
            column_home_base_address + " text not null default ''" +
            ")";

    /**
     * The name driverTemp is written inline rather than through a constant, and
     * TRANSFER_TO_NEW_DRIVER spells it the same way, so the two strings must change together.
     * carrierName, carrierId and carrierAddress are required with no defaults.
     */
    static final String CREATE_TEMP_DRIVER_TABLE = "CREATE TABLE driverTemp (" +
            //There is only one row
            MyConfig.column_hosDriverId + " integer PRIMARY KEY, " +
            MyConfig.column_hosClientId + " integer not null, " +
            MyConfig.column_hosUserName + " text not null, " +
            MyConfig.column_hosPassword + " text not null, " +
            MyConfig.column_carrierName + " text not null, " +
            MyConfig.column_carrierId + " text not null, " +
            MyConfig.column_carrierAddress + " text not null, " +
            MyConfig.column_firstName + " text not null, " +
            MyConfig.column_lastName + " text not null, " +
            MyConfig.column_ruleSet + " integer not null, " +//The order in the return list of ruleSet from the http service of company if not the id of the ruleSet
            MyConfig.column_ruleSetName + " text not null, " +//Name of the ruleset 60/7, 70/8....
            MyConfig.column_timeZone + " text not null, " +
            MyConfig.column_active + " integer not null, " +
            MyConfig.column_personalUse + " integer not null, " +
            MyConfig.column_yardMove + " integer not null, " +
            MyConfig.column_exemption + " integer not null, " +//0 Not exception, 1 Short haul, 2 Oilfields, 3 In 42 HOS mode as 70/8 case, 4 Short sleep.
            MyConfig.column_startedLogin + " integer not null, " +
            MyConfig.column_licenseState + " text not null, " +
            MyConfig.column_licenseNumber + " text not null, " +
            MyConfig.column_logged + " integer not null, " +
            column_eldOperatingMode + " integer not null default 0, " +
            column_starting_24h_time + " integer not null default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_hosAccountId + " integer default 0" +
            ")";

    /**
     * DVIRReportId autoincrements, and every other column is not null with a default. Condition,
     * FileStatus and WifiOnly start at 0, while ReportType, LastInspector and ReportProgress start
     * at 1, 1 and 2.
     */
    static final String CREATE_DVIR_REPORT_TABLE = "CREATE TABLE " + table_dvirReport + "(" +
            MyConfig.column_DVIRReportId + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            MyConfig.column_hosDriverId + " integer not null default 0,"+
            MyConfig.column_timestamp + " integer not null default 0," +
            MyConfig.column_PDFFileName + " text not null default ''," +
            MyConfig.column_tractorNumber + " text not null default ''," +
            MyConfig.column_trailerNumber + " text not null default ''," +
            MyConfig.column_Condition + " integer not null default 0," + //Safe = 0 or Not Safe = 1 (is defective)
            MyConfig.column_remark + " text not null default ''," +
            MyConfig.column_AppVersion + " text not null default ''," +
            MyConfig.column_fileStatus + " integer not null default 0," +
            MyConfig.column_wifi_only + " integer not null default 0,"+//if the document can be uploaded only if is connect by wifi
            MyConfig.column_PDFFileNameFull + " text not null default ''," +
            MyConfig.column_hosAssetId + " integer not null default 0," +
            MyConfig.column_hosClientId + " integer not null default 0," +
            MyConfig.column_hosClientTimeZoneId + " integer not null default 0," +
            MyConfig.column_firstName + " text not null default ''," +
            MyConfig.column_lastName + " text not null default ''," +
            MyConfig.column_DefectiveItems + " text not null default ''," + //International DVIR only if exist an item defective
            MyConfig.column_reportType + " integer not null default 1," +
            MyConfig.column_reportProgress + " integer not null default 2," +
            MyConfig.column_timeElapsed + " integer not null default 0 ," +
            MyConfig.column_lastInspector + " integer not null default 1," +
            MyConfig.column_formTemplate + " text not null default ''," +
            MyConfig.column_additional_data_report + " text not null default ''," +
            MyConfig.column_hosDVIRReportId + " integer not null default 0" +
            ")";

    /**
     * dtcReportId autoincrements. hosCoDriverId, tractorVin and busType default to 0 or '' when
     * the report has no value for them.
     */
    static final String CREATE_DTC_REPORT_TABLE = "CREATE TABLE " + table_dtcReport + " (" +
            column_dtcReportId + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            column_timestamp + " integer not null default 0," +
            column_hosClientId + " integer not null default 0," + //It is used to know if the DTC Codes are enable.
            column_hosDriverId + " integer not null default 0," +
            column_hosCoDriverId + " integer not null default 0," +
            column_tractorNumber + " text not null default ''," +
            column_tractorVin + " text not null default ''," +
            column_busType + " integer not null default 0" +
            ")";

    /**
     * dtcReportId is required but has no default and no key, so many code rows can share one
     * report id.
     */
    static final String CREATE_DTC_CODE_REPORT_TABLE = "CREATE TABLE " + table_dtcCodeReport + " (" +
            column_dtcReportId + " integer not null," +
            column_dtcCode + " text not null default ''," +
            column_dtcCodeName + " text not null default ''," +
            column_dtcFMIId + " integer not null default -1," +
            column_dtcFMIDesc + " text not null default ''," +
            column_dtcCount + " integer not null default 0," +
            column_timestamp + " long not null default 0" +
            ")";

    /**
     * Two columns: the FMI id as the key and its description, which defaults to ''.
     */
    static final String CREATE_DTC_FMI_TABLE = "CREATE TABLE " + table_dtc_fmi + " (" +
            column_dtcFMIId + " INTEGER PRIMARY KEY," +
            column_dtcFMIDesc + " text not null default ''" +
            ")";

    /**
     * Mirrors the driver table up to reasonExemption, with the same required columns from
     * hosUserName through logged.
     */
    static final String CREATE_TEMP_DRIVER_TABLE_TO_CLIENT = "CREATE TABLE " + table_temp_driver_client + " (" +
            //There is only one row
            MyConfig.column_hosDriverId + " integer PRIMARY KEY, " +
            MyConfig.column_hosClientId + " integer not null, " +
            MyConfig.column_hosUserName + " text not null, " +
            MyConfig.column_hosPassword + " text not null, " +
            MyConfig.column_firstName + " text not null, " +
            MyConfig.column_lastName + " text not null, " +
            MyConfig.column_ruleSet + " integer not null, " +//The order in the return list of ruleSet from the http service of company if not the id of the ruleSet
            MyConfig.column_ruleSetName + " text not null, " +//Name of the ruleset 60/7, 70/8....
            MyConfig.column_timeZone + " text not null, " +
            MyConfig.column_active + " integer not null, " +
            MyConfig.column_personalUse + " integer not null, " +
            MyConfig.column_yardMove + " integer not null, " +
            MyConfig.column_exemption + " integer not null, " +//0 Not exception, 1 Short haul, 2 Oilfields, 3 In 42 HOS mode as 70/8 case, 4 Short sleep.
            MyConfig.column_startedLogin + " integer not null, " +
            MyConfig.column_licenseState + " text not null, " +
            MyConfig.column_licenseNumber + " text not null, " +
            MyConfig.column_logged + " integer not null, " +
            column_distance_unit_code + " integer not null default 1, " +
            column_fuel_unit_code + " integer not null default 1, " +
            column_eldOperatingMode + " integer not null default 0, " +
            column_starting_24h_time + " integer not null default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_rule_set_timestamp + " long default 0, " +
            column_wifi + " int default 0, "+
            column_home_base_address + " text not null default '', " +
            column_home_base_latitude + " double not null default 0, " +
            column_home_base_longitude + " double not null default 0, " +
            column_home_base_name + " text not null default '' ," +
            column_allowExemptionSelection + " integer not null default 0 , " +
            column_jurisdictionCode + " integer not null default 0 , " +
            column_reasonExemption + " text not null default '' " +
            ")";

    /**
     * IF NOT EXISTS makes a repeated run a no-op. level is declared text(1) and tag text(40), and
     * the time column shares the name tim with AccumulatedData.column_time in a different table.
     */
    static final String CREATE_LOG_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + table_apollo_log + " (" +
            ApolloLog.column_log_data_id + " integer primary Key autoincrement," +
            ApolloLog.column_level + " text(1)," +
            ApolloLog.column_time + " integer," +
            ApolloLog.column_tag + " text(40)," +
            ApolloLog.column_message + " text" +
            ")";

    /**
     * IF NOT EXISTS makes a repeated run a no-op. The local key autoincrements, and every other
     * column is not null with a default.
     */
    static final String CREATE_FUEL_RECEIPT_TABLE = "CREATE TABLE IF NOT EXISTS " + table_fuel_receipt + " (" +
            column_localFuelReceiptId + " integer PRIMARY KEY AUTOINCREMENT, " +
            column_hosFuelReceiptId + " integer not null default 0, " +
            column_mobileId + " text not null default '', " +
            column_timestamp + " long not null default 0, " +
            column_hosClientId + " integer not null default 0 , " +
            column_hosAccountId + " integer not null default 0 , " +
            column_hosDriverId + " integer not null default 0, " +
            column_hosCoDriverId + " integer not null default 0, " +
            column_tractorNumber + " text not null default ''," +
            column_tractorVin + " text not null default '' ," +
            column_hosAssetId + " integer not null default 0 ," +
            column_vehicleMiles + " double not null default 0 , " +
            column_address + " text not null default '' ," +
            column_city + " text not null default '' ," +
            column_state + " text not null default '' ," +
            column_latitude + " double not null default 0 , " +
            column_longitude + " double not null default 0 , " +
            column_fuelType + " integer not null default 0 , " +
            column_referenceNumber + " text not null default '' , " +//Save the documentType, example: RFR: reference number
            column_fuelPurchased + " double not null default 0 , " +
            column_fuelExpenses + " double not null default '0', " +
            column_receipt + " text not null default '' , " +//base 64 receipt
            column_notes + " text not null default '', " +
            column_status + " integer not null default 0, " + //0 Pending upload, 1 uploaded
            column_can_edit + " integer not null default 0, " +
            column_server_timestamp + " long not null default 0, " +
            column_document_origin + " integer not null default 0, " + //0 From the native application, 1 From server
            column_file_path + " text not null default '', " +
            column_fileName + " text not null default '', " +
            column_gas_unit +" integer not null default 1, " +
            column_currency_unit + " integer not null default 1 " +//1 = USD or 2 = CAD
            ")";

    /**
     * driverId autoincrements, and the other four columns are required with no defaults.
     */
    static final String CREATE_CO_DRIVER_TABLE = "CREATE TABLE " + table_co_driver + " (" +
            column_driverId + " integer PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId + " integer not null, " +
            column_hosUserName + " text not null, " +
            column_firstName + " text not null, " +
            column_lastName + " text not null " +
            ")";

    /**
     * localViolationId autoincrements. hosDriverId, timestamp, violationTimestamp, violationCode
     * and violation are required, and the last three columns default to 0, 0 and 3.
     */
    static final String CREATE_VIOLATION_TABLE = "CREATE TABLE " + table_violation + " (" +
            column_localViolationId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId + " integer not null, " +
            column_timestamp + " integer not null,"+
            column_violationTimestamp+" integer not null, "+
            column_violationCode + " integer not null, " +
            column_violation + " text not null, " +
            column_hosViolationId + " integer not null default 0," +
            column_hosRuleSetId + " integer not null default 0,"+
            column_jurisdictionCode + " integer not null default 3" +
            ")";

    /**
     * transferId autoincrements. data is the only column required without a default; hosDriverId
     * and mobileId allow null.
     */
    static final String CREATE_TRANSFER_TABLE = "CREATE TABLE " + table_transfer + " (" +
            MyConfig.column_transferId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            MyConfig.column_hosDriverId + " integer," +
            MyConfig.column_mobileId + " text," +
            MyConfig.column_data + " text not null," +//Data changed in json format
            MyConfig.column_motive + " integer not null default -1," +
            MyConfig.column_timestamp + " integer not null default 0," +
            MyConfig.column_task_transfer + " integer not null default 0" +
            ")";

    /**
     * Apart from the autoincrement id, every column is required with no default.
     */
    static final String CREATE_SCHEDULE_TABLE = "CREATE TABLE " + table_schedule + " (" +
            MyConfig.column_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            MyConfig.column_type + " INTEGER not null, " +//Notification type
            MyConfig.column_hosDriverId + " integer not null, " +//Driver ID to send the notification
            MyConfig.column_occurrenceTime + " integer not null," +//Time in which should be send the notification
            MyConfig.column_timestamp + " integer not null, " +//When it was created
            MyConfig.column_subject + " text not null, " +//Title of the Notification
            MyConfig.column_body + " text not null" +//Content
            ")";

    /**
     * Four required columns and no key or defaults.
     */
    static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + table_notification + " (" +
            MyConfig.column_hosDriverId + " integer not null, " +
            MyConfig.column_occurrenceTime + " integer not null, " +
            MyConfig.column_subject + " text not null, " +
            MyConfig.column_body + " text not null" +
            ")";

    /**
     * hostTransferId is the key with no AUTOINCREMENT, and the remaining four columns default to 0
     * or ''.
     */
    static final String CREATE_HOS_TRANSFER_TABLE = "CREATE TABLE " + table_hosTransfer + " (" +
            MyConfig.column_hosTransferId + " integer PRIMARY KEY, " +
            MyConfig.column_hosDriverId + " integer not null default 0, " +
            MyConfig.column_type + " integer not null default 0, " +
            MyConfig.column_jsonData + " text not null default '', " +//Jsonarray with the transfer to do
            column_status + " integer not null default 0 " +//0 pending 1 uploaded
            ")";

    /**
     * Each text column except shipmentDeliverStatus is not null with no default, so an insert must
     * give all of them, for example pickupNotes, even before any pickup has happened.
     */
    static final String CREATE_SHIPMENT_TABLE = "CREATE TABLE " + table_shipment + " (" +
            column_hosHeaderId + " integer, " +
            //If you change something in the ELD side you must update with the correct value the original timestamp
            column_originalTimestamp + " integer not null, " +//To create the row Start Shipment
            column_startTimeStamp + " integer not null," +
            column_endTimeStamp + " integer not null," +
            column_shipperName + " text not null," +
            column_shipmentNumber + " text not null," +
            column_comodity + " text not null," +
            column_action + " integer not null, " + //Start_Shipment = 0, Edit_Shipment = 1, Pick_Up = 2, Delivery = 3,
            column_lastModified + " long not null default 0, " +//When it was last modified to have tracking of the ELD always updated
            //Information related to the pick up done
            column_pickup_timestamp + " long not null default 0, " +//When pick up was performed
            column_pickup_bay_assignment + " text not null, " +
            column_pickup_recommended_parking + " text not null, " +
            column_pickup_notes + " text not null, " +
            //Information related to the delivery performed
            column_delivery_timestamp + " long not null default 0, " +//When delivery was performed
            column_delivery_bay_assignment + " text not null, " +
            column_delivery_recommended_parking + " text not null, " +
            column_delivery_notes + " text not null, " +
            column_description + " text not null, " +
            column_shipment_delivery_status + " text default 'created'" + //Status to use in the delivery API
            ")";

    /**
     * The insert list and the select list pair up by position, 22 entries each. The seventh
     * target, carrierAddress, receives the literal '', which meets driverTemp's not null rule.
     * driverTemp's starting24hTime and adverseConditions are not listed, so they take their
     * defaults. With no WHERE clause, every row in table_driver is copied.
     */
    static final String TRANSFER_TO_NEW_DRIVER = "INSERT INTO driverTemp (" +
            MyConfig.column_hosDriverId + "," +
            MyConfig.column_hosClientId + "," +
            MyConfig.column_hosUserName + "," +
            MyConfig.column_hosPassword + "," +
            MyConfig.column_carrierName + "," +
            MyConfig.column_carrierId + "," +
            MyConfig.column_carrierAddress + "," +
            MyConfig.column_firstName + "," +
            MyConfig.column_lastName + "," +
            MyConfig.column_ruleSet + "," +
            MyConfig.column_ruleSetName + "," +
            MyConfig.column_timeZone + "," +
            MyConfig.column_active + "," +
            MyConfig.column_personalUse + "," +
            MyConfig.column_yardMove + "," +
            MyConfig.column_exemption + "," +
            MyConfig.column_startedLogin + "," +
            MyConfig.column_licenseState + "," +
            MyConfig.column_licenseNumber + "," +
            MyConfig.column_logged + "," +
            column_eldOperatingMode + ","+
            column_hosAccountId +
            ") select " +
            MyConfig.column_hosDriverId + "," +
            MyConfig.column_hosClientId + "," +
            MyConfig.column_hosUserName + "," +
            MyConfig.column_hosPassword + "," +
            MyConfig.column_carrierName + "," +
            MyConfig.column_carrierId + "," +
            "''," +
            MyConfig.column_firstName + "," +
            MyConfig.column_lastName + "," +
            MyConfig.column_ruleSet + "," +
            MyConfig.column_ruleSetName + "," +
            MyConfig.column_timeZone + "," +
            MyConfig.column_active + "," +
            MyConfig.column_personalUse + "," +
            MyConfig.column_yardMove + "," +
            MyConfig.column_exemption + "," +
            MyConfig.column_startedLogin + "," +
            MyConfig.column_licenseState + "," +
            MyConfig.column_licenseNumber + "," +
            MyConfig.column_logged + "," +
            column_eldOperatingMode + ","+
            column_hosAccountId+
            " from " + table_driver;

    /**
     * No primary key. Apart from the three required columns, every column has a default, and the
     * second and third trailer columns use the derived _2 and _3 names.
     */
    static final String CREATE_VEHICLE_PROFILE_TABLE = "CREATE TABLE " + table_vehicleProfile + " (" +
            column_tractorNumber + " text not null, " +
            column_trailerNumber + " text not null, " +
            column_tractorLicensePlate + " text not null default '', " +
            column_tractorRegistration + " text not null default '', " +//Vehicle state
            column_trailerVin + " text not null default '', " + //Trailer 1
            column_trailerLicensePlate + " text not null default '', " + //Trailer 1
            column_trailerRegistration + " text not null default '', " + //Trailer 1
            column_tractorVin + " text not null," +//Tractor serial number
            column_visualVehicleMile + " double default 0," +
            column_offsetVehicleMile + " double default 0," +
            column_ecmVehicleMile + " double default 0," +
            column_lastVehicleMilesValue + " double default 0," +
            column_lastVehicleMilesTimestamp + " long default 0," +
            //Multi trailer values
            column_trailerNumber2 + " text default ''," +
            column_trailerVin2 + " text  default ''," +
            column_trailerLicensePlate2 + " text default ''," +
            column_trailerRegistration2 + " text default ''," +
            column_hosClientId + " integer not null default 0," +
            column_hosAssetId + " integer not null default 0 ," +//Asset ID as is saved in the HOS database
            column_trailerNumber3 + " text default ''," +
            column_trailerVin3 + " text  default ''," +
            column_trailerLicensePlate3  + " text default ''," +
            column_trailerRegistration3 + " text default ''," +
            column_hosHomeBaseId + " integer not null default 0, " + //Home base UID
            column_defaultCustomDVIRTemplateId +  " integer not null default 0, " + //Default UID DVIR for this asset by the administrator
            column_isCustomDVIRTemplateRestricted + " integer not null default 0, " + //Restrictions for the DVIR template by the administrator
            column_hosAssetSubTypeId + " integer not null default 0, " +
            column_fuelType + " integer not null default 0 " +
            ")";

    //ELD Accumulated data TABLE
    public static class AccumulatedData{
        /**
         * Stored as hos_accum_log_id, the autoincrement key of the accumulated data table.
         */
        public static final String column_accumulated_data_id = "hos_accum_log_id";
        /**
         * Stored as tim, the same literal as ApolloLog.column_time; each names a column in its own
         * table.
         */
        public static final String column_time = "tim";
        /**
         * Unlike its neighbours, this constant has no column_ prefix; it names the activity column
         * declared text(40).
         */
        public static final String activity = "activity";
        /**
         * Stored as start_or_stop, an integer column.
         */
        public static final String startOrStop = "start_or_stop";
    }

    //LOG DATA TABLE
    public static class ApolloLog{
        /**
         * Stored as hos_log_id, the autoincrement key of the apollo_log table.
         */
        public static final String column_log_data_id = "hos_log_id";
        /**
         * Stored as lev and declared text(1).
         */
        public static final String column_level = "lev";
        public static final String column_time = "tim";
        /**
         * Stored as tag and declared text(40).
         */
        public static final String column_tag = "tag";
        /**
         * Stored as msg, text with no declared size.
         */
        public static final String column_message = "msg";
    }

    /***
     * Table to save the current location and delete the old one.
     */
    public static final String table_Geolocation = "Geolocation";
    /**
     * Stored as GeolocationId, keeping the capitalised style that the other Geolocation columns
     * share.
     */
    public static final String column_GeolocationId = "GeolocationId";
    public static final String column_CountryName = "CountryName";
    /**
     * Holds Country_Code with an underscore, while column_Country_Code below holds CountryCode
     * without one, so the two constants name different columns.
     */
    public static final String column_CountryCode = "Country_Code";
    public static final String column_StateName = "StateName";
    /**
     * Holds State_Code, while column_State_Code below holds StateCode; as with the country pair,
     * the underscore in a constant's name does not match its stored column name.
     */
    public static final String column_StateCode = "State_Code";
    public static final String column_Province = "Province";
    public static final String column_GeographicalName = "GeographicalName";
    public static final String column_GenericTerm = "GenericTerm";
    /**
     * Capitalised Longitude and Latitude, which differ from the lower-case longitude and latitude
     * used by header, document and fuelReceipt.
     */
    public static final String column_Longitude = "Longitude";
    public static final String column_Latitude = "Latitude";
    /**
     * Holds CountryCode, the same word as the constant column_CountryCode above, though that
     * constant stores Country_Code.
     */
    public static final String column_Country_Code = "CountryCode";
    public static final String column_State_Code = "StateCode";

    /***
     * Table to save the polygons in which has been the vehicle during the day. When the number of polygon is similar to other ones we update the last time the polygon was detected.
     * We also have to set the longitude and latitude points when it entry of the polygon and when the polygon was left.
     */
    public static final String table_Polygons = "Polygons";
    /**
     * Stored as polygonId, in lower camel case unlike the capitalised bound names below.
     */
    public static final String column_PolygonId = "polygonId";
    /**
     * The four bounds are stored under short names: MinLng, MinLat, MaxLng and MaxLat.
     */
    public static final String column_MinLongitude = "MinLng";
    public static final String column_MinLatitude = "MinLat";
    public static final String column_MaxLongitude = "MaxLng";
    public static final String column_MaxLatitude = "MaxLat";
}
