/*
 * Keeps the app's data in one SQLite database and maps rows to model objects by reflection instead
 * of per-table code. Reads run SQL through list(), first() or count(), and row() builds each
 * object with newInstance() and copies every non-null column into it through path(), set() and
 * convert(). Writes go through values(), which reads the table layout with columns() and pulls
 * each column's value from the model with get(). Member maps and table layouts are cached in
 * static maps shared by all threads, and the Where builder turns optional filters into bound
 * parameters. Most public methods catch every exception, report it through fail() and return 0,
 * -1, null or an empty list.
 */
package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import apollo.hos.logger.LogObjForDB;
import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.ComplianceAccumulatedData;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.HOSTransfer;
import services.AmazonS3UploadService;
import services.ApolloLogger;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * The app's SQLite store. Tables come from MyConfig; rows map to and from the model classes by
 * column name (through their getters/setters, or fields), with the aliases below where the model
 * names a column differently.
 */
public class MySQLClass extends SQLiteOpenHelper {
    private static final String TAG = "MySQLClass";
    private static final String DB_NAME = "hos.db";
    private static final int DB_VERSION = 1;
    /**
     * One shared Gson serializes model values that have no plain column type, such as lists or
     * nested objects, in values() and parses them back in convert().
     */
    private static final Gson GSON = new Gson();
    /**
     * The single helper, rebuilt by getInstance() when it is asked for with a different
     * application context.
     */
    private static MySQLClass instance;
    /**
     * Kept so getInstance() can tell whether the cached helper belongs to the context it is given.
     */
    private final Context appContext;

    /**
     * Header columns come before event columns, so where both tables share a column name row()
     * sets the event's value last and that value wins; the inner join returns only events that
     * have a header row.
     */
    private static final String EVENTS = "SELECT h.*, e.* FROM " + MyConfig.table_event + " e JOIN " + MyConfig.table_header + " h ON h." + MyConfig.column_hosHeaderId + " = e." + MyConfig.column_hosHeaderId;
    /**
     * Same join for shipments: header columns fill the Shipment first, then the shipment row's own
     * columns.
     */
    private static final String SHIPMENTS = "SELECT h.*, s.* FROM " + MyConfig.table_shipment + " s JOIN " + MyConfig.table_header + " h ON h." + MyConfig.column_hosHeaderId + " = s." + MyConfig.column_hosHeaderId;
    /**
     * Descriptions listed by FMI number: the array position is the id that onCreate stores, so ids
     * 0 to 21 come from here and id 31 is added separately.
     */
    private static final String[] FMI = {"Data valid but above normal operational range - most severe level", "Data valid but below normal operational range - most severe level", "Data erratic, intermittent or incorrect", "Voltage above normal, or shorted to high source", "Voltage below normal, or shorted to low source", "Current below normal or open circuit", "Current above normal or grounded circuit", "Mechanical system not responding or out of adjustment", "Abnormal frequency or pulse width or period", "Abnormal update rate", "Abnormal rate of change", "Root cause not known", "Bad intelligent device or component", "Out of calibration", "Special instructions", "Data valid but above normal operating range - least severe level", "Data valid but above normal operating range - moderately severe level", "Data valid but below normal operating range - least severe level", "Data valid but below normal operating range - moderately severe level", "Received network data in error", "Data drifted high", "Data drifted low"};

    /** Column (lower case, no '_') -> model property candidates, tried after the column's own name. */
    private static final Map<String, String> ALIAS = new HashMap<>();

    static {
        // Pairs of a normalized column name and its candidate model paths. A '|' separates
        // alternatives tried left to right, and a '.' walks into a nested object, so
        // homebaseaddress first tries homeBase.address and falls back to a flat address property.
        // An alias applies to every model class, but only after the column's own name has failed
        // to match.
        String[] a = {
                "dvirreportid", "localDVIRReportId", "pdffilename", "fileName", "pdffilenamefull", "fileNameFull", "filestatus", "status",
                "defectiveitems", "listAssetDVIRDefect", "additionaldatareport", "customTemplateIds",
                "comodity", "commodity", "shipmentdeliverstatus", "shipmentDeliveryStatus",
                "pickuptimestamp", "pickup.timestamp", "pickupbayassignment", "pickup.bayAssignment", "pickuprecommendedparking", "pickup.recommendedParking", "pickupnotes", "pickup.notes",
                "deliverytimestamp", "delivery.timestamp", "deliverybayassignment", "delivery.bayAssignment", "deliveryrecommendedparking", "delivery.recommendedParking", "deliverynotes", "delivery.notes",
                "lastvehiclemilesvalue", "lastEcmVehicleMiles.value", "lastvehiclemilestimestamp", "lastEcmVehicleMiles.timestamp",
                "homebaseaddress", "homeBase.address|address", "homebaselatitude", "homeBase.latitude|latitude", "homebaselongitude", "homeBase.longitude|longitude", "homebasename", "homeBase.name|name",
                "diagnosticmalfunctioncode", "malFunctionDiagnosticCode", "driverlocationdesc", "location",
                "hosttransferid", "hosTransferId|transferId", "jsondata", "data",
                "tim", "time|timeOfActivity", "lev", "level", "msg", "message",
                "dtccode", "dtcCodeId", "dtcfmiid", "fmi", "dtcfmidesc", "fmiDescription|fmiDesc", "dtccount", "count",
                "documentorigin", "originDocument", "fuelreceiptid", "localFuelReceiptId",
                "versionapp", "appVersion", "versiontimestamp", "timestampVersion",
                "customdvirtemplateid", "templateId", "itemid", "id", "hosassetsubtypename", "name|subtypeText", "hosassetsubtypeid", "subtypeId",
                "customdvirtemplatename", "name", "polygonid", "id", "lastupdate", "lastModified|lastUpdated", "forcevehicleselection", "forceAssetSelection", "shorthaul", "shortHaulEnabled", "hoshomebaseid", "homeBase.hosHomeBaseId", "fueltype", "fuelGroupId"};
        // Even entries are keys and odd entries their values; the array must keep an even length
        // or the class fails to load on the last key.
        for (int i = 0; i < a.length; i += 2) ALIAS.put(a[i], a[i + 1]);
    }

    /**
     * Per-class cache of readable members by normalized name (fields, getX and isX methods),
     * filled on first use by members().
     */
    private static final Map<Class<?>, Map<String, Member>> GETTERS = new ConcurrentHashMap<>();
    /**
     * Per-class cache of writable members (fields and one-argument setX methods), filled the same
     * way.
     */
    private static final Map<Class<?>, Map<String, Member>> SETTERS = new ConcurrentHashMap<>();
    private static final Map<String, List<Col>> COLUMNS = new ConcurrentHashMap<>();

    /**
     * One column as values() needs it: numeric when its declared type lacks "text", plus whether
     * it is NOT NULL, has a default, or is flagged as the primary key.
     */
    private static final class Col {
        String name;
        boolean numeric, notNull, hasDefault, pk;
    }

    private MySQLClass(Context context) {
        // No cursor factory; SQLiteOpenHelper calls onCreate when the database file is new and
        // onUpgrade when the stored version is lower than DB_VERSION.
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    public static synchronized MySQLClass getInstance(Context context) {
        // The application context outlives activities, so the helper never holds an activity; a
        // context that returns no application context is used as given.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context gets a new helper, and the table layouts cached for the
        // old one are dropped with it.
        if (instance == null || instance.appContext != app) {
            instance = new MySQLClass(app);
            COLUMNS.clear();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is created, so a table added to this list is
        // built only at that point.
        String[] creates = {MyConfig.CREATE_ECM_LINK_UPGRADE_TABLE, MyConfig.CREATE_ELD_TABLE, MyConfig.CREATE_ASSETS_TABLE,
                MyConfig.CREATE_ASSET_SUBTYPES_TABLE, MyConfig.CREATE_CUSTOM_DVIR_TEMPLATE_TABLE, MyConfig.CREATE_CUSTOM_DVIR_ITEM_TABLE,
                MyConfig.CREATE_CUSTOM_DVIR_TEMPLATE_ASSET_SUBTYPE_TABLE, MyConfig.CREATE_CUSTOM_DVIR_ITEM_ASSET_SUBTYPE_TABLE,
                MyConfig.CREATE_DRIVER_TABLE, MyConfig.CREATE_DRIVER_CMV_TABLE, MyConfig.CREATE_EVENT_TABLE, MyConfig.CREATE_DRIVER_ACUM_TABLE,
                MyConfig.CREATE_DEVICE_ACCUMULATED_DATA_TABLE, MyConfig.CREATE_DOCUMENT, MyConfig.CREATE_HEADER_TABLE, MyConfig.CREATE_HOS_CLIENT_TABLE,
                MyConfig.CREATE_HOME_BASE_TABLE, MyConfig.CREATE_TEMP_DRIVER_TABLE, MyConfig.CREATE_DVIR_REPORT_TABLE, MyConfig.CREATE_DTC_REPORT_TABLE,
                MyConfig.CREATE_DTC_CODE_REPORT_TABLE, MyConfig.CREATE_DTC_FMI_TABLE, MyConfig.CREATE_TEMP_DRIVER_TABLE_TO_CLIENT,
                MyConfig.CREATE_LOG_DATA_TABLE, MyConfig.CREATE_FUEL_RECEIPT_TABLE, MyConfig.CREATE_CO_DRIVER_TABLE, MyConfig.CREATE_VIOLATION_TABLE,
                MyConfig.CREATE_TRANSFER_TABLE, MyConfig.CREATE_SCHEDULE_TABLE, MyConfig.CREATE_NOTIFICATION_TABLE, MyConfig.CREATE_HOS_TRANSFER_TABLE,
                MyConfig.CREATE_SHIPMENT_TABLE, MyConfig.CREATE_VEHICLE_PROFILE_TABLE};
        for (String sql : creates) db.execSQL(sql);
        // MyConfig.TRANSFER_TO_NEW_DRIVER copies these two columns from the driver table.
        db.execSQL("ALTER TABLE " + MyConfig.table_driver + " ADD COLUMN " + MyConfig.column_carrierName + " text not null default ''");
        db.execSQL("ALTER TABLE " + MyConfig.table_driver + " ADD COLUMN " + MyConfig.column_carrierId + " text not null default ''");
        // Seeds the FMI lookup that GetFMIDescription reads: the array index is the id, then id 31
        // is added on its own.
        for (int i = 0; i < FMI.length; i++) insertFmi(db, i, FMI[i]);
        insertFmi(db, 31, "Condition exists");
    }

    private static void insertFmi(SQLiteDatabase db, int id, String desc) {
        // Takes the database being created as a parameter, because calling getWritableDatabase()
        // from inside onCreate would open the helper recursively.
        ContentValues cv = new ContentValues();
        cv.put(MyConfig.column_dtcFMIId, id);
        cv.put(MyConfig.column_dtcFMIDesc, desc);
        db.insert(MyConfig.table_dtc_fmi, null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- generic mapping

    private static void fail(String method, Exception e) {
        // Sends the failure to Crashlytics and to the app log under the method's name; each caller
        // then returns its own fallback value.
        Utils.SendErrorToFirebaseCrashlytics("MySQLClass." + method + ": ", e.getMessage());
        ApolloLogger.getInstance().e(TAG, method, e);
    }

    /**
     * Column and property names are compared without underscores or case, so hos_driver_id,
     * hosDriverId and HosDriverId all become hosdriverid.
     */
    private static String norm(String s) {
        return s.replace("_", "").toLowerCase();
    }

    private static Map<String, Member> members(Class<?> c, boolean set) {
        // set picks the writable map, otherwise the readable one; both maps start from the same
        // fields.
        Map<Class<?>, Map<String, Member>> cache = set ? SETTERS : GETTERS;
        Map<String, Member> m = cache.get(c);
        // A cached map is returned as is; if two threads miss at the same time, both build it and
        // the later put stores identical content.
        if (m != null) return m;
        m = new HashMap<>();
        // Fields come first, subclass before superclass, with putIfAbsent so a subclass field
        // hides a parent field of the same name; non-public fields are opened for reflection.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    m.putIfAbsent(norm(f.getName()), f);
                }
        // Public methods then replace fields of the same name: setX for writes, getX for reads.
        // isX is only added when neither a field nor getX has taken the name, so getActive wins
        // over isActive.
        for (Method x : c.getMethods()) {
            String n = x.getName();
            int p = x.getParameterTypes().length;
            // Static methods are skipped, so static helpers named getX or setX never count as
            // properties.
            if (Modifier.isStatic(x.getModifiers())) continue;
            if (set && p == 1 && n.startsWith("set") && n.length() > 3) m.put(norm(n.substring(3)), x);
            else if (!set && p == 0 && x.getReturnType() != void.class && !n.equals("getClass")) {
                if (n.startsWith("get") && n.length() > 3) m.put(norm(n.substring(3)), x);
                else if (n.startsWith("is") && n.length() > 2) m.putIfAbsent(norm(n.substring(2)), x);
            }
        }
        cache.put(c, m);
        return m;
    }

    /** The model path that names this column on the class, or null. */
    private static String path(Class<?> c, String column, boolean set) {
        // Candidates are tried in order: the column itself, its alias alternatives, then the
        // column with an s appended. Example: defective_items normalizes to defectiveitems, giving
        // defective_items, listAssetDVIRDefect and defective_itemss, and the first one the class
        // knows is returned.
        String alias = ALIAS.get(norm(column));
        for (String cand : (column + (alias == null ? "" : "|" + alias) + "|" + column + "s").split("\\|")) {
            int dot = cand.indexOf('.');
            // A dotted candidate only needs its first step to be readable, because set() reads or
            // creates the intermediate object; a plain candidate must be readable or writable as
            // requested.
            if (dot > 0 ? members(c, false).containsKey(norm(cand.substring(0, dot))) : members(c, set).containsKey(norm(cand))) return cand;
        }
        return null;
    }

    private static Object read(Member m, Object o) throws Exception {
        // A getter is invoked and a field is read directly; either may throw, which get() turns
        // into null.
        return m instanceof Method ? ((Method) m).invoke(o) : ((Field) m).get(o);
    }

    private static void write(Member m, Object o, Object v) throws Exception {
        // Null cannot go into a primitive, so the member keeps its current value, the type's zero
        // on a fresh object.
        if (v == null && type(m).isPrimitive()) return;
        if (m instanceof Method) ((Method) m).invoke(o, v);
        else ((Field) m).set(o, v);
    }

    private static Class<?> type(Member m) {
        // For a setter this is the declared parameter type, for a field its declared type;
        // convert() picks the Cursor accessor from it.
        return m instanceof Method ? ((Method) m).getParameterTypes()[0] : ((Field) m).getType();
    }

    private static Type genericType(Member m) {
        // The generic form keeps type arguments, so a JSON column for a List<Item> property is
        // parsed into Item objects rather than raw maps.
        return m instanceof Method ? ((Method) m).getGenericParameterTypes()[0] : ((Field) m).getGenericType();
    }

    @SuppressWarnings("unchecked")
    static <T> T newInstance(Class<T> cls) {
        try {
            // Uses the no-argument constructor even when it is private.
            java.lang.reflect.Constructor<T> k = cls.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            // When there is no usable no-argument constructor, Gson builds the instance from an
            // empty JSON object instead.
            return GSON.fromJson("{}", cls);
        }
    }

    private static Object get(Object o, String column) {
        try {
            // Resolves the column to a model path, then follows it one getter at a time. Example:
            // home_base_name on a model with getHomeBase() resolves through its alias to
            // homeBase.name and returns the nested name. A missing step, a null link or an
            // exception yields null, which values() treats as no value.
            String p = path(o.getClass(), column, false);
            if (p == null) return null;
            for (String part : p.split("\\.")) {
                if (o == null) return null;
                Member m = members(o.getClass(), false).get(norm(part));
                if (m == null) return null;
                o = read(m, o);
            }
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    private static void set(Object o, String column, Cursor c, int i) {
        try {
            // Resolves the column for writing; a column no property matches is skipped, so extra
            // query columns are harmless.
            String p = path(o.getClass(), column, true);
            if (p == null) return;
            String[] parts = p.split("\\.");
            // Every step except the last is an intermediate object, read through its getter.
            for (int k = 0; k < parts.length - 1; k++) {
                Member g = members(o.getClass(), false).get(norm(parts[k]));
                Object child = read(g, o);
                // A null intermediate is created with newInstance() and stored through its setter,
                // so pickup.timestamp fills a fresh pickup object. A primitive or String step
                // cannot hold nested values, so the column is dropped instead.
                if (child == null) {
                    Member s = members(o.getClass(), true).get(norm(parts[k]));
                    if (s == null || type(s).isPrimitive() || type(s) == String.class) return;
                    child = newInstance(type(s));
                    write(s, o, child);
                }
                o = child;
            }
            // The last step receives the converted column value; a null from convert() leaves a
            // primitive untouched.
            Member s = members(o.getClass(), true).get(norm(parts[parts.length - 1]));
            if (s != null) write(s, o, convert(c, i, type(s), genericType(s)));
        } catch (Exception ignored) {
            // a column the model types differently is left at the model's default
        }
    }

    private static Object convert(Cursor c, int i, Class<?> t, Type g) {
        // The Cursor accessor follows the target type, so one INTEGER column can fill an int, a
        // long or a double alike.
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        // values() stores booleans as 1 and 0; the text true in any case is accepted as well, and
        // anything else reads as false.
        if (t == boolean.class || t == Boolean.class) return "1".equals(c.getString(i)) || "true".equalsIgnoreCase(c.getString(i));
        if (t == String.class) return c.getString(i);
        // Enums are stored as ordinals; an ordinal outside the constants gives null instead of an
        // exception.
        if (t.isEnum()) {
            Object[] k = t.getEnumConstants();
            int n = c.getInt(i);
            return n >= 0 && n < k.length ? k[n] : null;
        }
        // Any other type is JSON written by values(); an empty string counts as no value.
        String s = c.getString(i);
        return s == null || s.isEmpty() ? null : GSON.fromJson(s, g);
    }

    static <T> T row(Class<T> cls, Cursor c) {
        // Builds a blank model and copies each non-NULL column into it; NULL columns leave the
        // model's own defaults, and columns that match no property are ignored.
        T o = newInstance(cls);
        for (int i = 0; i < c.getColumnCount(); i++)
            if (!c.isNull(i)) set(o, c.getColumnName(i), c, i);
        return o;
    }

    private static List<Col> columns(SQLiteDatabase db, String table) {
        // A table's layout is read once per table name and reused until getInstance() clears the
        // cache.
        List<Col> l = COLUMNS.get(table);
        if (l != null) return l;
        l = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                Col col = new Col();
                col.name = c.getString(c.getColumnIndexOrThrow("name"));
                String type = c.getString(c.getColumnIndexOrThrow("type")).toLowerCase();
                // Any declared type without "text", including an empty one, counts as numeric;
                // this only decides whether a missing NOT NULL value becomes 0 or an empty string.
                col.numeric = !type.contains("text");
                col.notNull = c.getInt(c.getColumnIndexOrThrow("notnull")) == 1;
                col.hasDefault = !c.isNull(c.getColumnIndexOrThrow("dflt_value"));
                // pk holds the column's 1-based place in the primary key, so a value of 1 marks a
                // single-column key or the first column of a composite key.
                col.pk = c.getInt(c.getColumnIndexOrThrow("pk")) == 1;
                l.add(col);
            }
        }
        COLUMNS.put(table, l);
        return l;
    }

    /** Tables whose key is a local AUTOINCREMENT id: an insert always gets a new one. */
    private static final List<String> LOCAL_KEYS = java.util.Arrays.asList(MyConfig.table_header, MyConfig.table_driver_cmv, MyConfig.table_co_driver,
            MyConfig.table_document, MyConfig.table_dvirReport, MyConfig.table_dtcReport, MyConfig.table_fuel_receipt, MyConfig.table_violation,
            MyConfig.table_transfer, MyConfig.table_schedule, MyConfig.table_apollo_log, MyConfig.table_accumulated_data_table);

    /** Model -> row of the table. For an insert a key of 0 is left to SQLite; an update never sets the key. */
    static ContentValues values(SQLiteDatabase db, String table, Object o, boolean insert) {
        ContentValues cv = new ContentValues();
        for (Col col : columns(db, table)) {
            // The value is read with the same path rules as reads, so aliases and nested paths
            // work in both directions.
            Object v = get(o, col.name);
            // The key is left out on every update. On an insert it is left out for local-key
            // tables, or when the model's key is null or not positive. Example: outside those
            // tables a key of 0 lets SQLite assign one, while a key of 57 is written as 57.
            if (col.pk && (!insert || LOCAL_KEYS.contains(table) || v == null || (v instanceof Number && ((Number) v).longValue() <= 0))) continue;
            if (v == null) {
                // On an insert, a NOT NULL column without a default gets 0 or an empty string so
                // the insert does not fail the constraint. On an update a null is simply skipped,
                // and the stored value stays.
                if (insert && col.notNull && !col.hasDefault) {
                    if (col.numeric) cv.put(col.name, 0);
                    else cv.put(col.name, "");
                }
                continue;
            }
            // Integers, shorts and bytes go in as int and longs as long; every other Number goes
            // in as a double, booleans as 1 or 0, enums as their ordinal, and strings and chars as
            // text. Anything else, such as a list or a nested object, is stored as JSON, matching
            // what convert() reads back.
            if (v instanceof Integer || v instanceof Short || v instanceof Byte) cv.put(col.name, ((Number) v).intValue());
            else if (v instanceof Long) cv.put(col.name, (Long) v);
            else if (v instanceof Number) cv.put(col.name, ((Number) v).doubleValue());
            else if (v instanceof Boolean) cv.put(col.name, (Boolean) v ? 1 : 0);
            else if (v instanceof Enum) cv.put(col.name, ((Enum<?>) v).ordinal());
            else if (v instanceof String || v instanceof Character) cv.put(col.name, v.toString());
            else cv.put(col.name, GSON.toJson(v));
        }
        return cv;
    }

    static String[] args(List<Object> a) {
        String[] s = new String[a.size()];
        // Every argument is bound as text through String.valueOf, so a null becomes the text null;
        // SQLite's affinity rules still compare columns with numeric affinity numerically against
        // these strings.
        for (int i = 0; i < s.length; i++) s[i] = String.valueOf(a.get(i));
        return s;
    }

    static <T> ArrayList<T> list(SQLiteDatabase db, Class<T> cls, String sql, Object... a) {
        ArrayList<T> out = new ArrayList<>();
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, a);
        // The cursor is closed once every row has been mapped, so callers receive plain objects
        // that do not depend on it.
        try (Cursor c = db.rawQuery(sql, args(l))) {
            while (c.moveToNext()) out.add(row(cls, c));
        }
        return out;
    }

    private <T> ArrayList<T> list(Class<T> cls, String sql, Object... a) {
        // Reads run on the readable database that SQLiteOpenHelper keeps open.
        return list(getReadableDatabase(), cls, sql, a);
    }

    private <T> T first(Class<T> cls, String sql, Object... a) {
        // LIMIT 1 is appended, so sql must end where a LIMIT clause can follow, after any ORDER
        // BY; returns null when nothing matches.
        List<T> l = list(cls, sql + " LIMIT 1", a);
        return l.isEmpty() ? null : l.get(0);
    }

    private int count(String sql, Object... a) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, a);
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(l))) {
            // The first column of the first row, or 0 when there are no rows.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private int insert(String table, Object o) {
        SQLiteDatabase db = getWritableDatabase();
        // insertOrThrow throws on a failed insert instead of returning -1, so the caller's catch
        // reports it; the returned row id is narrowed to int.
        return (int) db.insertOrThrow(table, null, values(db, table, o, true));
    }

    private int update(String table, Object o, String keyColumn) {
        SQLiteDatabase db = getWritableDatabase();
        // The row is found by the value the model holds for keyColumn; values() leaves out only
        // the primary key, so a non-key match column is rewritten with the same value.
        return db.update(table, values(db, table, o, false), keyColumn + " = ?", new String[]{String.valueOf(get(o, keyColumn))});
    }

    private int updateAll(String table, Object o) {
        SQLiteDatabase db = getWritableDatabase();
        // No WHERE clause: every row of the table receives the model's values.
        return db.update(table, values(db, table, o, false), null, null);
    }

    private int delete(String table, String where, Object... a) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, a);
        // A null where deletes every row and drops the arguments; otherwise the arguments are
        // bound to its placeholders in order.
        return getWritableDatabase().delete(table, where, where == null ? null : args(l));
    }

    private static String order(String order) {
        // Only ASC, in any case, sorts ascending; null or any other text gives DESC, and the
        // caller's text itself never reaches the SQL.
        return "ASC".equalsIgnoreCase(order) ? "ASC" : "DESC";
    }

    /** WHERE clause builder; quoted CSV filters ("'3','4'") become IN lists of parameters. */
    private static final class Where {
        /**
         * The clause built so far, which starts with " WHERE " once the first condition is added,
         * and the values for its placeholders in the same order.
         */
        final StringBuilder sql = new StringBuilder();
        final List<Object> args = new ArrayList<>();

        Where and(String cond, Object... a) {
            // The first condition opens the clause and later ones join with AND, so sql can be
            // appended directly after the FROM part of a query.
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(cond);
            Collections.addAll(args, a);
            return this;
        }

        Where in(String column, String csv) {
            // A null or blank list adds no condition, the same as having no filter.
            if (csv == null || csv.trim().isEmpty()) return this;
            List<Object> v = new ArrayList<>();
            for (String s : csv.split(",")) {
                s = s.trim();
                // One pair of surrounding single quotes is stripped and the rest is bound as a
                // parameter. Example: "'3', '4'" becomes col IN (?,?) with 3 and 4, instead of
                // quoted text pasted into the SQL.
                if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) s = s.substring(1, s.length() - 1);
                if (!s.isEmpty()) v.add(s);
            }
            // A list that holds only empty items adds nothing, so an empty IN () is never
            // produced.
            if (v.isEmpty()) return this;
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < v.size(); i++) q.append(i == 0 ? "?" : ",?");
            return and(column + " IN (" + q + ")", v.toArray());
        }

        Where text(String column, String value) {
            // A null or empty value means no filter.
            return value == null || value.isEmpty() ? this : and(column + " = ?", value);
        }

        Where driver(int driverId) {
            // -1 means any driver; 0 still filters, matching unidentified rows.
            return driverId == -1 ? this : and("h." + MyConfig.column_hosDriverId + " = ?", driverId);
        }

        Where range(String column, long from, long to) {
            // Bounds are inclusive, and a bound of 0 or less is left open, so range(col, 0, 0)
            // filters nothing.
            if (from > 0) and(column + " >= ?", from);
            if (to > 0) and(column + " <= ?", to);
            return this;
        }

        Object[] a() {
            return args.toArray();
        }
    }

    private static String csv(Enum<?>... values) {
        StringBuilder s = new StringBuilder();
        // Produces quoted ordinals in the form that Where.in() parses; for example, constants with
        // ordinals 2 and 5 give '2','5'.
        for (Enum<?> v : values) s.append(s.length() == 0 ? "'" : ",'").append(v.ordinal()).append("'");
        return s.toString();
    }

    /**
     * Computed once at class load from the enums' ordinals, the form in which values() stores
     * enums.
     */
    private static final String ACTIVE = csv(EventStatus.ACTIVE);
    private static final String DUTY = csv(EventType.DUTY_STATUS);

    private ArrayList<Event> events(Where w, String order, int limit, int offset) {
        String o = order(order);
        // Ties on timestamp are broken by header id in the same direction, so the order is stable
        // and an OFFSET picks the same row each time; without a positive limit, all rows are
        // returned.
        return list(Event.class, EVENTS + w.sql + " ORDER BY h." + MyConfig.column_timestamp + " " + o + ", h." + MyConfig.column_hosHeaderId + " " + o
                + (limit > 0 ? " LIMIT " + limit + " OFFSET " + offset : ""), w.a());
    }

    private Event event(Where w, String order) {
        // The first event in the given order, or null when none matches.
        List<Event> l = events(w, order, 1, 0);
        return l.isEmpty() ? null : l.get(0);
    }

    private static Where ev(int driverId, String mobileId, String statusList, String typeList) {
        // Base filter shared by the event queries: driver, device, statuses and types, each left
        // out when its argument means any.
        return new Where().driver(driverId).text("h." + MyConfig.column_mobileId, mobileId)
                .in("e." + MyConfig.column_eventStatus, statusList).in("e." + MyConfig.column_eventType, typeList);
    }

    // ---------------------------------------------------------------- generic

    public void DeleteTable(String tableName) {
        try {
            // Checking sqlite_master first keeps a missing table from raising an error; the table
            // itself stays and only its rows go.
            if (count("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", tableName) > 0)
                delete(tableName, null);
        } catch (Exception e) {
            fail("DeleteTable", e);
        }
    }

    // ---------------------------------------------------------------- events and headers

    public int AddHeader(Header header) {
        try {
            // header is a local-key table, so SQLite always assigns the key; the new id is
            // returned for the event and shipment rows that join on it, or 0 on failure.
            return insert(MyConfig.table_header, header);
        } catch (Exception e) {
            fail("AddHeader", e);
            return 0;
        }
    }

    public int UpdateHeader(Header header) {
        try {
            // Keyed by the model's hosHeaderId; returns the number of rows changed, which is 0
            // when none matched or on failure.
            return update(MyConfig.table_header, header, MyConfig.column_hosHeaderId);
        } catch (Exception e) {
            fail("UpdateHeader", e);
            return 0;
        }
    }

    public int DeleteHeader(int hosHeaderId) {
        try {
            // Removes only the header row; event or shipment rows that still carry this id are
            // left in place.
            return delete(MyConfig.table_header, MyConfig.column_hosHeaderId + " = ?", hosHeaderId);
        } catch (Exception e) {
            fail("DeleteHeader", e);
            return 0;
        }
    }

    public void AddEvent(Event event) {
        try {
            // The event table is not a local-key table, so a positive value for its primary key on
            // the model is written as given.
            insert(MyConfig.table_event, event);
        } catch (Exception e) {
            fail("AddEvent", e);
        }
    }

    public void AddEvents(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // One transaction: insert() gets the same open database from getWritableDatabase(), so
            // a failure on any event rolls back the whole list.
            db.beginTransaction();
            for (Event event : events) insert(MyConfig.table_event, event);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            fail("AddEvents", e);
        } finally {
            // Always ends the transaction; if setTransactionSuccessful was not reached, the
            // inserts are rolled back.
            db.endTransaction();
        }
    }

    /** Updates the event row and its header row (all but the header's timestamp). */
    public int UpdateEvent(Event event) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The header's columns are filled from the Event itself, which carries the header
            // fields through the join, and the update leaves the key out.
            ContentValues header = values(db, MyConfig.table_header, event, false);
            header.remove(MyConfig.column_timestamp);
            db.update(MyConfig.table_header, header, MyConfig.column_hosHeaderId + " = ?", new String[]{String.valueOf(event.getHosHeaderId())});
            // Returns the count for the event row only; the header update's count is not included.
            return update(MyConfig.table_event, event, MyConfig.column_hosHeaderId);
        } catch (Exception e) {
            fail("UpdateEvent", e);
            return 0;
        }
    }

    /** Deletes the event row only; the header is left to HeaderBL. */
    public int DeleteEvent(int hosHeaderId) {
        try {
            return delete(MyConfig.table_event, MyConfig.column_hosHeaderId + " = ?", hosHeaderId);
        } catch (Exception e) {
            fail("DeleteEvent", e);
            return 0;
        }
    }

    public int DeleteEventByHosHeaderId(int hosHeaderId) {
        try {
            // The event row goes first, then its header; only the number of event rows deleted is
            // returned.
            int n = delete(MyConfig.table_event, MyConfig.column_hosHeaderId + " = ?", hosHeaderId);
            delete(MyConfig.table_header, MyConfig.column_hosHeaderId + " = ?", hosHeaderId);
            return n;
        } catch (Exception e) {
            fail("DeleteEventByHosHeaderId", e);
            return 0;
        }
    }

    public void DeleteAllEvents() {
        try {
            // Headers are picked through the event table, so they must be deleted before the
            // events, or the subquery would find nothing.
            String headers = "SELECT " + MyConfig.column_hosHeaderId + " FROM " + MyConfig.table_event;
            delete(MyConfig.table_header, MyConfig.column_hosHeaderId + " IN (" + headers + ")");
            delete(MyConfig.table_event, null);
        } catch (Exception e) {
            fail("DeleteAllEvents", e);
        }
    }

    private int deleteEventsWhere(String headerWhere, Object... a) {
        // Header ids matching the filter; the same arguments serve both deletes because each one
        // uses headerWhere exactly once.
        String ids = "SELECT " + MyConfig.column_hosHeaderId + " FROM " + MyConfig.table_header + " WHERE " + headerWhere;
        // Events go first because their subquery reads the headers that are about to be deleted.
        int n = delete(MyConfig.table_event, MyConfig.column_hosHeaderId + " IN (" + ids + ")", a);
        // Headers still referenced by a shipment are kept so the shipment join keeps working; the
        // IS NOT NULL guard stops a NULL in the subquery from making NOT IN match nothing.
        delete(MyConfig.table_header, headerWhere + " AND " + MyConfig.column_hosHeaderId + " NOT IN (SELECT " + MyConfig.column_hosHeaderId + " FROM " + MyConfig.table_shipment + " WHERE " + MyConfig.column_hosHeaderId + " IS NOT NULL)", a);
        return n;
    }

    public void DeleteDriverEventsAndHeaders(int hosDriverId) {
        try {
            // Removes every event and header of the driver, in any status, except headers a
            // shipment still uses.
            deleteEventsWhere(MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteDriverEventsAndHeaders", e);
        }
    }

    public int DeleteUnidentifiedEventsOlderThanTimestamp(long timestamp) {
        try {
            // Driver 0 marks unidentified events, and only those strictly before the timestamp are
            // removed; returns the number of events deleted.
            return deleteEventsWhere(MyConfig.column_hosDriverId + " = 0 AND " + MyConfig.column_timestamp + " < ?", timestamp);
        } catch (Exception e) {
            fail("DeleteUnidentifiedEventsOlderThanTimestamp", e);
            return 0;
        }
    }

    public List<Event> DumpAllEvents(int hosDriverId, String mobileId) {
        try {
            // Every status and type, oldest first; a hosDriverId of -1 dumps all drivers.
            return events(ev(hosDriverId, mobileId, null, null), "ASC", 0, 0);
        } catch (Exception e) {
            fail("DumpAllEvents", e);
            return new ArrayList<>();
        }
    }

    public List<Event> GetEvents(int driverId, String mobileId, long from, long to, String statusList, String originList, String typeList,
                                 String codeList, String diagnosticCodeList, String ruleSetList, String order, int limit) {
        // An eventType of -1 adds no event-type filter.
        return GetEvents(driverId, mobileId, from, to, statusList, originList, typeList, codeList, diagnosticCodeList, ruleSetList, order, limit, -1);
    }

    /**
     * driverId -1 = any driver, 0 = unidentified; lists are quoted CSV ("'3','4'"), null or empty =
     * no filter; to = 0 leaves the range open; limit <= 0 = no limit; eventType -1 = any.
     */
    public List<Event> GetEvents(int driverId, String mobileId, long from, long to, String statusList, String originList, String typeList,
                                 String codeList, String diagnosticCodeList, String ruleSetList, String order, int limit, int eventType) {
        try {
            // Each list filter binds its values as parameters, and from and to bound the header
            // timestamp inclusively.
            Where w = ev(driverId, mobileId, statusList, typeList).range("h." + MyConfig.column_timestamp, from, to)
                    .in("e." + MyConfig.column_eventOrigin, originList).in("e." + MyConfig.column_eventCode, codeList)
                    .in("e." + MyConfig.column_diagnosticMalFunctionCode, diagnosticCodeList).in("e." + MyConfig.column_hosRuleSetId, ruleSetList);
            // Applied on top of typeList, so an event must match both when both are given.
            if (eventType >= 0) w.and("e." + MyConfig.column_eventType + " = ?", eventType);
            // order is passed through order(), so anything other than ASC sorts newest first.
            return events(w, order, limit, 0);
        } catch (Exception e) {
            fail("GetEvents", e);
            return new ArrayList<>();
        }
    }

    public Event GetAfterEvent(int driverId, String typeList, long timestamp) {
        try {
            // The earliest active event strictly after the timestamp, from any device.
            return event(ev(driverId, null, ACTIVE, typeList).and("h." + MyConfig.column_timestamp + " > ?", timestamp), "ASC");
        } catch (Exception e) {
            fail("GetAfterEvent", e);
            return null;
        }
    }

    public Event GetAfterEventWithOutStatus(int driverId, String mobileId, String tractorVin, String tractorNumber, long timestamp) {
        try {
            // Any status; the tractor filters apply only when given.
            return event(ev(driverId, mobileId, null, null).text("h." + MyConfig.column_tractorVin, tractorVin)
                    .text("h." + MyConfig.column_tractorNumber, tractorNumber).and("h." + MyConfig.column_timestamp + " > ?", timestamp), "ASC");
        } catch (Exception e) {
            fail("GetAfterEventWithOutStatus", e);
            return null;
        }
    }

    public Event GetBeforeEvent(int driverId, String mobileId, String typeList, long timestamp) {
        try {
            // The latest active event strictly before the timestamp.
            return event(ev(driverId, mobileId, ACTIVE, typeList).and("h." + MyConfig.column_timestamp + " < ?", timestamp), "DESC");
        } catch (Exception e) {
            fail("GetBeforeEvent", e);
            return null;
        }
    }

    public Event GetBeforeEventByTractor(int driverId, String mobileId, String typeList, long timestamp, int hosAssetId) {
        try {
            // Same as GetBeforeEvent, restricted to one asset id.
            return event(ev(driverId, mobileId, ACTIVE, typeList).and("h." + MyConfig.column_timestamp + " < ?", timestamp)
                    .and("h." + MyConfig.column_hosAssetId + " = ?", hosAssetId), "DESC");
        } catch (Exception e) {
            fail("GetBeforeEventByTractor", e);
            return null;
        }
    }

    public Event GetLastDutyStatusEvent(int driverId, String mobileId, String typeList, String order) {
        try {
            // An order of ASC gives the oldest match, and anything else gives the newest.
            return event(ev(driverId, mobileId, ACTIVE, typeList), order);
        } catch (Exception e) {
            fail("GetLastDutyStatusEvent", e);
            return null;
        }
    }

    public Event GetSecondLastDutyStatusEvent(int driverId, String mobileId, String typeList, String order) {
        try {
            // Offset 1 skips the first row in that order, so DESC gives the event just before the
            // latest one.
            List<Event> l = events(ev(driverId, mobileId, ACTIVE, typeList), order, 1, 1);
            return l.isEmpty() ? null : l.get(0);
        } catch (Exception e) {
            fail("GetSecondLastDutyStatusEvent", e);
            return null;
        }
    }

    public Event GetLastActiveDutyStatusWithDriver(int driverId) {
        try {
            // The newest active duty-status event of the driver, on any device.
            return event(ev(driverId, null, ACTIVE, DUTY), "DESC");
        } catch (Exception e) {
            fail("GetLastActiveDutyStatusWithDriver", e);
            return null;
        }
    }

    public Event GetLastUnidentifiedByCMV(String tractorNumber, String tractorVin) {
        try {
            // Driver 0 means unidentified; the tractor filters apply only when given.
            return event(ev(0, null, ACTIVE, DUTY).text("h." + MyConfig.column_tractorNumber, tractorNumber)
                    .text("h." + MyConfig.column_tractorVin, tractorVin), "DESC");
        } catch (Exception e) {
            fail("GetLastUnidentifiedByCMV", e);
            return null;
        }
    }

    /** Next event after timestamp of the same type, driver and device with the given event code. */
    public Event GetCloseEvent(int eventType, long timestamp, int driverId, String mobileId, int eventCode) {
        try {
            // The earliest active match strictly after the timestamp, so an event at exactly that
            // time is not returned.
            return event(ev(driverId, mobileId, ACTIVE, null).and("e." + MyConfig.column_eventType + " = ?", eventType)
                    .and("e." + MyConfig.column_eventCode + " = ?", eventCode).and("h." + MyConfig.column_timestamp + " > ?", timestamp), "ASC");
        } catch (Exception e) {
            fail("GetCloseEvent", e);
            return null;
        }
    }

    /** Callers pass (eventType, timestamp, hosDriverId, mobileId, eventSequenceId). */
    public Event GetEventByFields(int eventType, long timestamp, int driverId, String mobileId, int eventSequenceId) {
        try {
            // An exact match on type, header timestamp and sequence id, in any status.
            return event(ev(driverId, mobileId, null, null).and("e." + MyConfig.column_eventType + " = ?", eventType)
                    .and("h." + MyConfig.column_timestamp + " = ?", timestamp).and("e." + MyConfig.column_eventSequenceId + " = ?", eventSequenceId), "DESC");
        } catch (Exception e) {
            fail("GetEventByFields", e);
            return null;
        }
    }

    public Event GetEventByHeaderId(int hosHeaderId) {
        try {
            // Looks the event up by the header key alone, whatever its status or driver.
            return event(new Where().and("e." + MyConfig.column_hosHeaderId + " = ?", hosHeaderId), "ASC");
        } catch (Exception e) {
            fail("GetEventByHeaderId", e);
            return null;
        }
    }

    public Event GetEventByHosEventId(int hosEventId) {
        try {
            // Matches the server event id stored on the header; if several headers carry it, the
            // newest one is returned.
            return event(new Where().and("h." + MyConfig.column_hosEventId + " = ?", hosEventId), "DESC");
        } catch (Exception e) {
            fail("GetEventByHosEventId", e);
            return null;
        }
    }

    public Event getFirstEvent(int driverId) {
        try {
            // The oldest active event of any type for the driver.
            return event(ev(driverId, null, ACTIVE, null), "ASC");
        } catch (Exception e) {
            fail("getFirstEvent", e);
            return null;
        }
    }

    public Event GetLastIgnOnEvent(String tractorVin, String tractorNumber, long from, long before, String tractorProtocol) {
        try {
            // Engine events with code 1 or 2 for the tractor, newest first, at or after from and
            // strictly before before; a from of 0 leaves the start open.
            return event(ev(-1, null, ACTIVE, csv(EventType.ENGINE_ON_OFF)).in("e." + MyConfig.column_eventCode, "'1','2'")
                    .text("h." + MyConfig.column_tractorVin, tractorVin).text("h." + MyConfig.column_tractorNumber, tractorNumber)
                    .range("h." + MyConfig.column_timestamp, from, 0).and("h." + MyConfig.column_timestamp + " < ?", before), "DESC");
        } catch (Exception e) {
            fail("GetLastIgnOnEvent", e);
            return null;
        }
    }

    public Event GetLastIgnition(String tractorVin, String tractorProtocol) {
        try {
            // The newest active engine event of the VIN for any driver; a null or empty VIN
            // matches every tractor.
            return event(ev(-1, null, ACTIVE, csv(EventType.ENGINE_ON_OFF)).text("h." + MyConfig.column_tractorVin, tractorVin), "DESC");
        } catch (Exception e) {
            fail("GetLastIgnition", e);
            return null;
        }
    }

    /** Number of active certification events of the driver in the range (0 = none). */
    public int GetLastNCertification(int driverId, long since, long until) {
        try {
            // The range applies to the event's verified time, not the header timestamp.
            Where w = ev(driverId, null, ACTIVE, csv(EventType.CERTIFICATION)).range("e." + MyConfig.column_verifiedTime, since, until);
            // The event query is wrapped so that COUNT counts the joined rows under the same
            // filters.
            return count("SELECT COUNT(*) FROM (" + EVENTS + w.sql + ")", w.a());
        } catch (Exception e) {
            fail("GetLastNCertification", e);
            return 0;
        }
    }

    public List<Event> GetCarrierEditEvents(int driverId) {
        try {
            // Events in the INACTIVE_CHANGED_REQUESTED status, oldest first.
            return events(ev(driverId, null, csv(EventStatus.INACTIVE_CHANGED_REQUESTED), null), "ASC", 0, 0);
        } catch (Exception e) {
            fail("GetCarrierEditEvents", e);
            return new ArrayList<>();
        }
    }

    public List<Event> GetEventsIntermediatesByTimeStampAndTractor(int driverId, String mobileId, long from, long to, String statusList,
                                                                   String typeList, String tractorNumber, String tractorVin) {
        try {
            // Statuses and types come as quoted CSV; the tractor filters apply only when given.
            return events(ev(driverId, mobileId, statusList, typeList).range("h." + MyConfig.column_timestamp, from, to)
                    .text("h." + MyConfig.column_tractorNumber, tractorNumber).text("h." + MyConfig.column_tractorVin, tractorVin), "ASC", 0, 0);
        } catch (Exception e) {
            fail("GetEventsIntermediatesByTimeStampAndTractor", e);
            return new ArrayList<>();
        }
    }

    private Where cmv(Where w, CMV cmv) {
        // Adds the CMV's tractor number and VIN as filters, each skipped when empty.
        return w.text("h." + MyConfig.column_tractorNumber, cmv.getTractorNumber()).text("h." + MyConfig.column_tractorVin, cmv.getTractorVin());
    }

    /** The CMV's engine events (any driver) and its unidentified (driver 0) duty-status events. */
    public List<Event> GetEventsByCMVForExportELDData(CMV cmv, long from, long to) {
        try {
            // The OR is wrapped in parentheses so it stays inside the AND chain; without them, the
            // driver-0 branch would escape the CMV and status filters.
            Where w = cmv(ev(-1, null, ACTIVE, null), cmv).and("(e." + MyConfig.column_eventType + " = ? OR (h." + MyConfig.column_hosDriverId
                    + " = 0 AND e." + MyConfig.column_eventType + " = ?))", EventType.ENGINE_ON_OFF.ordinal(), EventType.DUTY_STATUS.ordinal());
            return events(w.range("h." + MyConfig.column_timestamp, from, to), "ASC", 0, 0);
        } catch (Exception e) {
            fail("GetEventsByCMVForExportELDData", e);
            return new ArrayList<>();
        }
    }

    public List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV cmv, long from, long to) {
        try {
            // Unidentified (driver 0) active events of every type for the CMV.
            return events(cmv(ev(0, null, ACTIVE, null), cmv).range("h." + MyConfig.column_timestamp, from, to), "ASC", 0, 0);
        } catch (Exception e) {
            fail("GetEventsUnidentifiedByCMVForExportELDData", e);
            return new ArrayList<>();
        }
    }

    public List<Event> GetEventsByDriverAndELDForExportELDData(int driverId, String mobileId, long from, long to) {
        try {
            // Active events of the driver on the device, of every type.
            return events(ev(driverId, mobileId, ACTIVE, null).range("h." + MyConfig.column_timestamp, from, to), "ASC", 0, 0);
        } catch (Exception e) {
            fail("GetEventsByDriverAndELDForExportELDData", e);
            return new ArrayList<>();
        }
    }

    /** Every status, for the edit history of the Canadian export; engine events come with the CMV's (GetEventsByCMVForExportELDData). */
    public List<Event> GetAllEventsByDriverForExportELDDataCanada(int driverId, String mobileId, long from, long to) {
        try {
            // Every status, but no engine events.
            return events(ev(driverId, mobileId, null, null).and("e." + MyConfig.column_eventType + " <> ?", EventType.ENGINE_ON_OFF.ordinal())
                    .range("h." + MyConfig.column_timestamp, from, to), "ASC", 0, 0);
        } catch (Exception e) {
            fail("GetAllEventsByDriverForExportELDDataCanada", e);
            return new ArrayList<>();
        }
    }

    public List<Event> getDriverEventsToDelete(int driverId) {
        try {
            // All of the driver's events, in any status and on any device.
            return events(ev(driverId, null, null, null), "ASC", 0, 0);
        } catch (Exception e) {
            fail("getDriverEventsToDelete", e);
            return new ArrayList<>();
        }
    }

    public List<Event> getDriverEventsToDeleteInLogin() {
        try {
            // Every identified event, meaning hosDriverId is not 0, on any device.
            return events(new Where().and("h." + MyConfig.column_hosDriverId + " <> 0"), "ASC", 0, 0);
        } catch (Exception e) {
            fail("getDriverEventsToDeleteInLogin", e);
            return new ArrayList<>();
        }
    }

    public List<Event> getELDEventsToDeleteInLogin(long beforeTimestamp) {
        try {
            // Every event strictly before the timestamp, for any driver.
            return events(new Where().and("h." + MyConfig.column_timestamp + " < ?", beforeTimestamp), "ASC", 0, 0);
        } catch (Exception e) {
            fail("getELDEventsToDeleteInLogin", e);
            return new ArrayList<>();
        }
    }

    public Boolean getExistDriversInCurrentCMV(int driverId, int hosAssetId, String tractorNumber, String tractorPlate) {
        try {
            // True when the driver has any event on the asset id, or on the same tractor number
            // together with the same plate.
            return count("SELECT COUNT(*) FROM " + MyConfig.table_event + " e JOIN " + MyConfig.table_header + " h ON h." + MyConfig.column_hosHeaderId
                    + " = e." + MyConfig.column_hosHeaderId + " WHERE h." + MyConfig.column_hosDriverId + " = ? AND (h." + MyConfig.column_hosAssetId
                    + " = ? OR (h." + MyConfig.column_tractorNumber + " = ? AND h." + MyConfig.column_tractorPlate + " = ?))",
                    driverId, hosAssetId, tractorNumber, tractorPlate) > 0;
        } catch (Exception e) {
            fail("getExistDriversInCurrentCMV", e);
            return false;
        }
    }

    // ---------------------------------------------------------------- drivers

    public void AddDriver(Driver driver) {
        try {
            // The driver table is not a local-key table, so a positive key on the model is written
            // as given.
            insert(MyConfig.table_driver, driver);
        } catch (Exception e) {
            fail("AddDriver", e);
        }
    }

    public void UpdateDriver(Driver driver) {
        try {
            // Keyed by hosDriverId; columns the model leaves null keep their stored values.
            update(MyConfig.table_driver, driver, MyConfig.column_hosDriverId);
        } catch (Exception e) {
            fail("UpdateDriver", e);
        }
    }

    public Driver GetDriver(int hosDriverId) {
        try {
            return first(Driver.class, "SELECT * FROM " + MyConfig.table_driver + " WHERE " + MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("GetDriver", e);
            return null;
        }
    }

    /** 1 = the active driver, 0 = the co-driver. */
    public Driver GetDriverByStatus(int active) {
        try {
            // Only the first matching row is returned.
            return first(Driver.class, "SELECT * FROM " + MyConfig.table_driver + " WHERE " + MyConfig.column_active + " = ?", active);
        } catch (Exception e) {
            fail("GetDriverByStatus", e);
            return null;
        }
    }

    public List<Driver> GetDrivers() {
        try {
            // Logged-in drivers, with the active driver first.
            return list(Driver.class, "SELECT * FROM " + MyConfig.table_driver + " WHERE " + MyConfig.column_logged + " = ? ORDER BY "
                    + MyConfig.column_active + " DESC", 1);
        } catch (Exception e) {
            fail("GetDrivers", e);
            return new ArrayList<>();
        }
    }

    /** Drivers on this device whose name or user matches keyword and who have events in the range. */
    public List<Driver> GetDriversForReport(String keyword, long from, long to) {
        try {
            // A null keyword matches everyone; % and _ inside the keyword act as LIKE wildcards.
            String k = "%" + (keyword == null ? "" : keyword) + "%";
            // With from and to both 0, any header counts, so the condition reduces to the driver
            // having any event at all.
            Where w = new Where().range("h." + MyConfig.column_timestamp, from, to);
            // Arguments follow SQL order: the three LIKE values, then the range bounds used in the
            // subquery.
            return list(Driver.class, "SELECT * FROM " + MyConfig.table_driver + " WHERE (" + MyConfig.column_firstName + " LIKE ? OR "
                    + MyConfig.column_lastName + " LIKE ? OR " + MyConfig.column_hosUserName + " LIKE ?) AND " + MyConfig.column_hosDriverId
                    + " IN (SELECT h." + MyConfig.column_hosDriverId + " FROM " + MyConfig.table_header + " h" + w.sql + ")", concat(new Object[]{k, k, k}, w.a()));
        } catch (Exception e) {
            fail("GetDriversForReport", e);
            return new ArrayList<>();
        }
    }

    private static Object[] concat(Object[] a, Object[] b) {
        // Copies a and then b into one array, to join argument lists in the order their
        // placeholders appear.
        Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Drivers of the carrier's CMV (tractor number and VIN, '-' ignored) that logged events in the range. */
    public List<DriverCMV> GetDriversByCMV(int hosClientId, String tractorNumber, String tractorVin, long from, long to) {
        try {
            // Only drivers with an id above 0, so unidentified rows never appear.
            Where w = new Where().and("h." + MyConfig.column_hosClientId + " = ?", hosClientId).and("h." + MyConfig.column_hosDriverId + " > 0")
                    .text("h." + MyConfig.column_tractorNumber, tractorNumber)
                    .and("REPLACE(h." + MyConfig.column_tractorVin + ", '-', '') = ?", tractorVin == null ? "" : tractorVin.replace("-", ""))
                    .range("h." + MyConfig.column_timestamp, from, to);
            // The header subquery appears twice, once per UNION branch, so its arguments are
            // passed twice in a row. Example: a tractorVin of 1A-B2 is compared as 1AB2 against
            // stored VINs with their hyphens removed.
            String ids = "SELECT h." + MyConfig.column_hosDriverId + " FROM " + MyConfig.table_header + " h" + w.sql;
            Object[] a = concat(w.a(), w.a());
            // UNION also drops rows that have the same id and names in both tables.
            return list(DriverCMV.class, "SELECT " + MyConfig.column_hosDriverId + ", " + MyConfig.column_firstName + ", " + MyConfig.column_lastName
                    + " FROM " + MyConfig.table_driver_cmv + " WHERE " + MyConfig.column_hosDriverId + " IN (" + ids + ") UNION SELECT "
                    + MyConfig.column_hosDriverId + ", " + MyConfig.column_firstName + ", " + MyConfig.column_lastName + " FROM " + MyConfig.table_driver
                    + " WHERE " + MyConfig.column_hosDriverId + " IN (" + ids + ")", a);
        } catch (Exception e) {
            fail("GetDriversByCMV", e);
            return new ArrayList<>();
        }
    }

    public void AddDriverAcum(DriverAcum acum) {
        try {
            // Replaces any row that clashes on its key or a unique column, so adding the
            // accumulator of a known driver overwrites the stored one.
            getWritableDatabase().insertWithOnConflict(MyConfig.table_driverAcum, null,
                    values(getWritableDatabase(), MyConfig.table_driverAcum, acum, true), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            fail("AddDriverAcum", e);
        }
    }

    public void UpdateDriverAcum(DriverAcum acum) {
        try {
            // Keyed by hosDriverId.
            update(MyConfig.table_driverAcum, acum, MyConfig.column_hosDriverId);
        } catch (Exception e) {
            fail("UpdateDriverAcum", e);
        }
    }

    public DriverAcum GetDriverAcum(int hosDriverId) {
        try {
            return first(DriverAcum.class, "SELECT * FROM " + MyConfig.table_driverAcum + " WHERE " + MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("GetDriverAcum", e);
            return null;
        }
    }

    public void DeleteDriverAcum(int hosDriverId) {
        try {
            delete(MyConfig.table_driverAcum, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteDriverAcum", e);
        }
    }

    public void AddDriverCMV(DriverCMV driverCMV) {
        try {
            // driver CMV is a local-key table, so each call adds a new row, even for a driver
            // already listed.
            insert(MyConfig.table_driver_cmv, driverCMV);
        } catch (Exception e) {
            fail("AddDriverCMV", e);
        }
    }

    public List<DriverCMV> GetAllDriversCMV() {
        try {
            // The most recent driving time first.
            return list(DriverCMV.class, "SELECT * FROM " + MyConfig.table_driver_cmv + " ORDER BY " + MyConfig.column_lastDrivingTime + " DESC");
        } catch (Exception e) {
            fail("GetAllDriversCMV", e);
            return new ArrayList<>();
        }
    }

    public void DeleteDriverCMVById(int hosDriverId) {
        try {
            delete(MyConfig.table_driver_cmv, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteDriverCMVById", e);
        }
    }

    public void DeleteAllDriversCMV() {
        // Clears the rows through DeleteTable and keeps the table.
        DeleteTable(MyConfig.table_driver_cmv);
    }

    public void AddCoDriver(CoDriverReport report) {
        try {
            // co-driver is a local-key table, so each add creates a new row.
            insert(MyConfig.table_co_driver, report);
        } catch (Exception e) {
            fail("AddCoDriver", e);
        }
    }

    public void UpdateCoDriver(CoDriverReport report) {
        try {
            // Found by hosDriverId, not by the local key.
            update(MyConfig.table_co_driver, report, MyConfig.column_hosDriverId);
        } catch (Exception e) {
            fail("UpdateCoDriver", e);
        }
    }

    public CoDriverReport GetCoDriverById(Integer hosDriverId) {
        try {
            return first(CoDriverReport.class, "SELECT * FROM " + MyConfig.table_co_driver + " WHERE " + MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("GetCoDriverById", e);
            return null;
        }
    }

    public void DeleteCoDriverById(int hosDriverId) {
        try {
            delete(MyConfig.table_co_driver, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteCoDriverById", e);
        }
    }

    public void DeleteAllCoDriver() {
        DeleteTable(MyConfig.table_co_driver);
    }

    // ---------------------------------------------------------------- vehicles and assets

    public void AddVehicleProfile(VehicleProfile profile) {
        try {
            // The vehicle profile table is not a local-key table, so a positive key on the model
            // is written as given.
            insert(MyConfig.table_vehicleProfile, profile);
        } catch (Exception e) {
            fail("AddVehicleProfile", e);
        }
    }

    /** The table holds one profile: the one in use. */
    public void UpdateVehicleProfile(VehicleProfile profile) {
        try {
            // No WHERE clause: every stored profile row receives these values.
            updateAll(MyConfig.table_vehicleProfile, profile);
        } catch (Exception e) {
            fail("UpdateVehicleProfile", e);
        }
    }

    public VehicleProfile GetVehicleProfile() {
        try {
            // The most recently inserted row, by rowid.
            return first(VehicleProfile.class, "SELECT * FROM " + MyConfig.table_vehicleProfile + " ORDER BY rowid DESC");
        } catch (Exception e) {
            fail("GetVehicleProfile", e);
            return null;
        }
    }

    public void AddAsset(Asset asset) {
        try {
            insert(MyConfig.table_assets, asset);
        } catch (Exception e) {
            fail("AddAsset", e);
        }
    }

    public void UpdateAsset(Asset asset) {
        try {
            // Keyed by the asset id.
            update(MyConfig.table_assets, asset, MyConfig.column_AssetId);
        } catch (Exception e) {
            fail("UpdateAsset", e);
        }
    }

    public void DeleteAssetById(int assetId) {
        try {
            delete(MyConfig.table_assets, MyConfig.column_AssetId + " = ?", assetId);
        } catch (Exception e) {
            fail("DeleteAssetById", e);
        }
    }

    public List<Asset> GetAllAssets() {
        try {
            // Sorted by asset number.
            return list(Asset.class, "SELECT * FROM " + MyConfig.table_assets + " ORDER BY " + MyConfig.column_Number);
        } catch (Exception e) {
            fail("GetAllAssets", e);
            return new ArrayList<>();
        }
    }

    public List<Asset> GetAllAssetsByHosHomeBase(int hosHomeBaseId) {
        try {
            return list(Asset.class, "SELECT * FROM " + MyConfig.table_assets + " WHERE " + MyConfig.column_hosHomeBaseId + " = ? ORDER BY " + MyConfig.column_Number, hosHomeBaseId);
        } catch (Exception e) {
            fail("GetAllAssetsByHosHomeBase", e);
            return new ArrayList<>();
        }
    }

    public Asset GetAssetById(Integer assetId) {
        try {
            return first(Asset.class, "SELECT * FROM " + MyConfig.table_assets + " WHERE " + MyConfig.column_AssetId + " = ?", assetId);
        } catch (Exception e) {
            fail("GetAssetById", e);
            return null;
        }
    }

    /** Callers pass (hosHomeBaseId, number, vin, plate, registrationState); no number = no asset, other 0/null/empty = any. */
    public Asset GetAssetByFields(int hosHomeBaseId, String number, String vin, String plate, String registrationState) {
        try {
            if (number == null || number.isEmpty()) return null;
            // Each of these filters is skipped when null or empty, so only the number is certain
            // to apply.
            Where w = new Where().text(MyConfig.column_Number, number).text(MyConfig.column_VIN, vin).text(MyConfig.column_Plate, plate)
                    .text(MyConfig.column_RegistrationState, registrationState);
            // A home base of 0 or less is left out of the filter.
            if (hosHomeBaseId > 0) w.and(MyConfig.column_hosHomeBaseId + " = ?", hosHomeBaseId);
            return first(Asset.class, "SELECT * FROM " + MyConfig.table_assets + w.sql, w.a());
        } catch (Exception e) {
            fail("GetAssetByFields", e);
            return null;
        }
    }

    public Asset GetLastAsset() {
        try {
            // The newest timestamp, with rowid breaking ties toward the later insert.
            return first(Asset.class, "SELECT * FROM " + MyConfig.table_assets + " ORDER BY " + MyConfig.column_timestamp + " DESC, rowid DESC");
        } catch (Exception e) {
            fail("GetLastAsset", e);
            return null;
        }
    }

    public void AddAssetSubType(AssetSubtype subtype) {
        try {
            insert(MyConfig.table_assetSubTypes, subtype);
        } catch (Exception e) {
            fail("AddAssetSubType", e);
        }
    }

    public void DeleteAllAssetSubtypes() {
        DeleteTable(MyConfig.table_assetSubTypes);
    }

    public List<AssetSubtype> GetAllAssetSubtypes(int assetTypeId, int languageId) {
        try {
            // Filtered by asset type and language, and sorted by subtype name.
            return list(AssetSubtype.class, "SELECT * FROM " + MyConfig.table_assetSubTypes + " WHERE " + MyConfig.column_hosAssetTypeId + " = ? AND "
                    + MyConfig.column_language + " = ? ORDER BY " + MyConfig.column_hosAssetSubTypeName, assetTypeId, languageId);
        } catch (Exception e) {
            fail("GetAllAssetSubtypes", e);
            return new ArrayList<>();
        }
    }

    public AssetSubtype GetAssetSubtypeById(int subtypeId, int languageId) {
        try {
            // Both the subtype id and the language must match.
            return first(AssetSubtype.class, "SELECT * FROM " + MyConfig.table_assetSubTypes + " WHERE " + MyConfig.column_hosAssetSubTypeId + " = ? AND "
                    + MyConfig.column_language + " = ?", subtypeId, languageId);
        } catch (Exception e) {
            fail("GetAssetSubtypeById", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- custom DVIR templates and items

    public void AddCustomDVIRTemplate(CustomDVIRTemplate template) {
        try {
            insert(MyConfig.table_customDVIRTemplate, template);
        } catch (Exception e) {
            fail("AddCustomDVIRTemplate", e);
        }
    }

    public void UpdateCustomDVIRTemplate(CustomDVIRTemplate template) {
        try {
            // Keyed by the template id.
            update(MyConfig.table_customDVIRTemplate, template, MyConfig.column_customDVIRTemplateId);
        } catch (Exception e) {
            fail("UpdateCustomDVIRTemplate", e);
        }
    }

    public void DeleteCustomDVIRTemplateById(int templateId) {
        try {
            delete(MyConfig.table_customDVIRTemplate, MyConfig.column_customDVIRTemplateId + " = ?", templateId);
        } catch (Exception e) {
            fail("DeleteCustomDVIRTemplateById", e);
        }
    }

    public void DeleteAllCustomDVIRTemplates() {
        DeleteTable(MyConfig.table_customDVIRTemplate);
    }

    public CustomDVIRTemplate GetCustomDVIRTemplateById(int templateId) {
        try {
            return first(CustomDVIRTemplate.class, "SELECT * FROM " + MyConfig.table_customDVIRTemplate + " WHERE " + MyConfig.column_customDVIRTemplateId + " = ?", templateId);
        } catch (Exception e) {
            fail("GetCustomDVIRTemplateById", e);
            return null;
        }
    }

    public CustomDVIRTemplate GetLastCustomDVIRTemplate() {
        try {
            // The template with the latest lastUpdate value.
            return first(CustomDVIRTemplate.class, "SELECT * FROM " + MyConfig.table_customDVIRTemplate + " ORDER BY " + MyConfig.column_lastUpdate + " DESC");
        } catch (Exception e) {
            fail("GetLastCustomDVIRTemplate", e);
            return null;
        }
    }

    /** Templates mapped to the asset type and subtype, in the given language. */
    public List<CustomDVIRTemplate> GetAllCustomDVIRTemplates(int assetType, int subtypeId, int languageId) {
        try {
            // DISTINCT keeps each template once, even when several mapping rows match it.
            return list(CustomDVIRTemplate.class, "SELECT DISTINCT t.* FROM " + MyConfig.table_customDVIRTemplate + " t JOIN " + MyConfig.table_templateByTypeSubType
                    + " m ON m." + MyConfig.column_template + " = t." + MyConfig.column_customDVIRTemplateId + " WHERE m." + MyConfig.column_assetType + " = ? AND m."
                    + MyConfig.column_assetSubType + " = ? AND t." + MyConfig.column_language + " = ? ORDER BY t." + MyConfig.column_customDVIRTemplateName,
                    assetType, subtypeId, languageId);
        } catch (Exception e) {
            fail("GetAllCustomDVIRTemplates", e);
            return new ArrayList<>();
        }
    }

    public void AddCustomDVIRItem(CustomDVIRItem item) {
        try {
            insert(MyConfig.table_customDVIRItem, item);
        } catch (Exception e) {
            fail("AddCustomDVIRItem", e);
        }
    }

    public void UpdateCustomDVIRItem(CustomDVIRItem item) {
        try {
            // Keyed by the item id.
            update(MyConfig.table_customDVIRItem, item, MyConfig.column_customDVIRItemId);
        } catch (Exception e) {
            fail("UpdateCustomDVIRItem", e);
        }
    }

    public void DeleteAllCustomDVIRItemById(int itemId) {
        try {
            // Deletes the single item with this id.
            delete(MyConfig.table_customDVIRItem, MyConfig.column_customDVIRItemId + " = ?", itemId);
        } catch (Exception e) {
            fail("DeleteAllCustomDVIRItemById", e);
        }
    }

    public void DeleteAllCustomDVIRItemsByTemplateId(int templateId) {
        try {
            // Every item of the template, child items included.
            delete(MyConfig.table_customDVIRItem, MyConfig.column_customDVIRTemplateId + " = ?", templateId);
        } catch (Exception e) {
            fail("DeleteAllCustomDVIRItemsByTemplateId", e);
        }
    }

    public void DeleteAllCustomDVIRItems() {
        DeleteTable(MyConfig.table_customDVIRItem);
    }

    public CustomDVIRItem GetCustomDVIRItemById(int itemId) {
        try {
            return first(CustomDVIRItem.class, "SELECT * FROM " + MyConfig.table_customDVIRItem + " WHERE " + MyConfig.column_customDVIRItemId + " = ?", itemId);
        } catch (Exception e) {
            fail("GetCustomDVIRItemById", e);
            return null;
        }
    }

    public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByParent(int parentId) {
        try {
            // Child items in insertion order.
            return list(CustomDVIRItem.class, "SELECT * FROM " + MyConfig.table_customDVIRItem + " WHERE " + MyConfig.column_parentId + " = ? ORDER BY rowid", parentId);
        } catch (Exception e) {
            fail("GetAllCustomDVIRItemsByParent", e);
            return new ArrayList<>();
        }
    }

    public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByTemplateIdWithOutParent(int templateId) {
        try {
            // Top-level items, those with a parentId of 0, in insertion order.
            return list(CustomDVIRItem.class, "SELECT * FROM " + MyConfig.table_customDVIRItem + " WHERE " + MyConfig.column_customDVIRTemplateId + " = ? AND "
                    + MyConfig.column_parentId + " = 0 ORDER BY rowid", templateId);
        } catch (Exception e) {
            fail("GetAllCustomDVIRItemsByTemplateIdWithOutParent", e);
            return new ArrayList<>();
        }
    }

    public CustomDVIRItem GetLastModifiedCustomDVIRByTemplateId(int templateId) {
        try {
            // The template's item with the latest lastUpdate value.
            return first(CustomDVIRItem.class, "SELECT * FROM " + MyConfig.table_customDVIRItem + " WHERE " + MyConfig.column_customDVIRTemplateId + " = ? ORDER BY "
                    + MyConfig.column_lastUpdate + " DESC", templateId);
        } catch (Exception e) {
            fail("GetLastModifiedCustomDVIRByTemplateId", e);
            return null;
        }
    }

    public void AddTemplateByTypeAndSubtype(TemplateByTypeAndSubtype mapping) {
        try {
            insert(MyConfig.table_templateByTypeSubType, mapping);
        } catch (Exception e) {
            fail("AddTemplateByTypeAndSubtype", e);
        }
    }

    public void DeleteAllTemplateByTypeSubtype() {
        DeleteTable(MyConfig.table_templateByTypeSubType);
    }

    public void DeleteAllTemplateByTypeSubtypeByTemplateId(int templateId) {
        try {
            // Removes the template's mappings to every type and subtype.
            delete(MyConfig.table_templateByTypeSubType, MyConfig.column_template + " = ?", templateId);
        } catch (Exception e) {
            fail("DeleteAllTemplateByTypeSubtypeByTemplateId", e);
        }
    }

    public TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int assetType, int subtype, int templateId) {
        try {
            // An exact match on the triple of type, subtype and template.
            return first(TemplateByTypeAndSubtype.class, "SELECT * FROM " + MyConfig.table_templateByTypeSubType + " WHERE " + MyConfig.column_assetType + " = ? AND "
                    + MyConfig.column_assetSubType + " = ? AND " + MyConfig.column_template + " = ?", assetType, subtype, templateId);
        } catch (Exception e) {
            fail("GetTemplateByTypeSubtype", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- DVIR reports

    public int AddDVIRReport(ReportService report) {
        try {
            // dvir report is a local-key table, so the returned id is the new local report id, or
            // 0 on failure.
            return insert(MyConfig.table_dvirReport, report);
        } catch (Exception e) {
            fail("AddDVIRReport", e);
            return 0;
        }
    }

    public void UpdateDVIRReport(ReportService report) {
        try {
            // Keyed by the local report id, which the dvirreportid alias finds when the model
            // calls it localDVIRReportId.
            update(MyConfig.table_dvirReport, report, MyConfig.column_DVIRReportId);
        } catch (Exception e) {
            fail("UpdateDVIRReport", e);
        }
    }

    private void updateDVIRColumn(ReportService report, String column) {
        ContentValues cv = new ContentValues();
        // Reads only this column's value from the model; a null becomes 0, and a value that is not
        // a Number throws, which the caller reports. A file status column with no matching
        // property falls back to status through its alias.
        Object v = get(report, column);
        cv.put(column, v == null ? 0 : ((Number) v).intValue());
        // Only that one column changes, keyed by the local report id.
        getWritableDatabase().update(MyConfig.table_dvirReport, cv, MyConfig.column_DVIRReportId + " = ?", new String[]{String.valueOf(get(report, MyConfig.column_DVIRReportId))});
    }

    public void UpdateHosDVIRReportId(ReportService report) {
        try {
            updateDVIRColumn(report, MyConfig.column_hosDVIRReportId);
        } catch (Exception e) {
            fail("UpdateHosDVIRReportId", e);
        }
    }

    public void UpdateHosDVIRReportStatus(ReportService report) {
        try {
            updateDVIRColumn(report, MyConfig.column_fileStatus);
        } catch (Exception e) {
            fail("UpdateHosDVIRReportStatus", e);
        }
    }

    public void DeleteDVIRReport(int localReportId) {
        try {
            delete(MyConfig.table_dvirReport, MyConfig.column_DVIRReportId + " = ?", localReportId);
        } catch (Exception e) {
            fail("DeleteDVIRReport", e);
        }
    }

    public void DeleteAllDVIRReport() {
        DeleteTable(MyConfig.table_dvirReport);
    }

    public ReportService GetDVIRReportById(int localReportId) {
        try {
            return first(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + " WHERE " + MyConfig.column_DVIRReportId + " = ?", localReportId);
        } catch (Exception e) {
            fail("GetDVIRReportById", e);
            return null;
        }
    }

    /**
     * Newest first, with the higher local id winning ties.
     */
    private static final String DVIR_ORDER = " ORDER BY " + MyConfig.column_timestamp + " DESC, " + MyConfig.column_DVIRReportId + " DESC";

    /** statusList: quoted CSV of file statuses, or null for all reports. */
    public List<ReportService> GetDVIRReports(String statusList) {
        try {
            // A null or empty statusList adds no filter.
            Where w = new Where().in(MyConfig.column_fileStatus, statusList);
            return list(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + w.sql + DVIR_ORDER, w.a());
        } catch (Exception e) {
            fail("GetDVIRReports", e);
            return new ArrayList<>();
        }
    }

    public List<ReportService> GetDVIRReportsByAssetNumber(String assetNumber) {
        try {
            // Matches the asset number as either the tractor or the trailer.
            return list(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + " WHERE " + MyConfig.column_tractorNumber + " = ? OR "
                    + MyConfig.column_trailerNumber + " = ?" + DVIR_ORDER, assetNumber, assetNumber);
        } catch (Exception e) {
            fail("GetDVIRReportsByAssetNumber", e);
            return new ArrayList<>();
        }
    }

    public List<ReportService> GetDVIRReportsByDriverId(int hosDriverId) {
        try {
            return list(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + " WHERE " + MyConfig.column_hosDriverId + " = ?" + DVIR_ORDER, hosDriverId);
        } catch (Exception e) {
            fail("GetDVIRReportsByDriverId", e);
            return new ArrayList<>();
        }
    }

    /** Reports whose files are not fully uploaded (status 0 or 1), oldest first. */
    public List<ReportService> GetDVIRReportsForUpload() {
        try {
            return list(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + " WHERE " + MyConfig.column_fileStatus + " < ? ORDER BY "
                    + MyConfig.column_DVIRReportId, 2);
        } catch (Exception e) {
            fail("GetDVIRReportsForUpload", e);
            return new ArrayList<>();
        }
    }

    public ReportService GetLastDVIRReports(int hosDriverId) {
        try {
            return first(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + " WHERE " + MyConfig.column_hosDriverId + " = ?" + DVIR_ORDER, hosDriverId);
        } catch (Exception e) {
            fail("GetLastDVIRReports", e);
            return null;
        }
    }

    public ReportService GetLastDVIRReportsByTractor(String tractorNumber, long from, long to) {
        try {
            // tractorNumber always filters; from and to apply only when positive.
            Where w = new Where().and(MyConfig.column_tractorNumber + " = ?", tractorNumber).range(MyConfig.column_timestamp, from, to);
            return first(ReportService.class, "SELECT * FROM " + MyConfig.table_dvirReport + w.sql + DVIR_ORDER, w.a());
        } catch (Exception e) {
            fail("GetLastDVIRReportsByTractor", e);
            return null;
        }
    }

    public int GetReportsCount(int fileStatus) {
        try {
            // An exact file status.
            return count("SELECT COUNT(*) FROM " + MyConfig.table_dvirReport + " WHERE " + MyConfig.column_fileStatus + " = ?", fileStatus);
        } catch (Exception e) {
            fail("GetReportsCount", e);
            return 0;
        }
    }

    // ---------------------------------------------------------------- DTC reports

    public int AddDTCReport(DTCReport report) {
        try {
            // Returns the new local report id, which AddDTCCodeReport uses to link codes to the
            // report.
            return insert(MyConfig.table_dtcReport, report);
        } catch (Exception e) {
            fail("AddDTCReport", e);
            return 0;
        }
    }

    public void AddDTCCodeReport(int dtcReportId, DTCCodeReport code) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = values(db, MyConfig.table_dtcCodeReport, code, true);
            // Set after values(), so the code row always points at the given report, whatever the
            // model holds.
            cv.put(MyConfig.column_dtcReportId, dtcReportId);
            db.insertOrThrow(MyConfig.table_dtcCodeReport, null, cv);
        } catch (Exception e) {
            fail("AddDTCCodeReport", e);
        }
    }

    public DTCReport GetLastDTCReport() {
        try {
            // The highest local id, meaning the last report inserted.
            return first(DTCReport.class, "SELECT * FROM " + MyConfig.table_dtcReport + " ORDER BY " + MyConfig.column_dtcReportId + " DESC");
        } catch (Exception e) {
            fail("GetLastDTCReport", e);
            return null;
        }
    }

    public List<DTCCodeReport> GetDTCCodeReport(int dtcReportId) {
        try {
            // Codes in insertion order.
            return list(DTCCodeReport.class, "SELECT * FROM " + MyConfig.table_dtcCodeReport + " WHERE " + MyConfig.column_dtcReportId + " = ? ORDER BY rowid", dtcReportId);
        } catch (Exception e) {
            fail("GetDTCCodeReport", e);
            return new ArrayList<>();
        }
    }

    public void DeleteDTCReport() {
        DeleteTable(MyConfig.table_dtcReport);
    }

    public void DeleteDTCCodeReport() {
        DeleteTable(MyConfig.table_dtcCodeReport);
    }

    public String GetFMIDescription(int fmi) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + MyConfig.column_dtcFMIDesc + " FROM " + MyConfig.table_dtc_fmi + " WHERE "
                + MyConfig.column_dtcFMIId + " = ?", new String[]{String.valueOf(fmi)})) {
            // An FMI without a row, for example 25, gives an empty string.
            return c.moveToFirst() ? c.getString(0) : "";
        } catch (Exception e) {
            fail("GetFMIDescription", e);
            return "";
        }
    }

    // ---------------------------------------------------------------- documents and fuel receipts

    public int AddDocument(Document document) {
        try {
            // Returns the new local document id, or -1 on failure, where most adds in this class
            // return 0.
            return insert(MyConfig.table_document, document);
        } catch (Exception e) {
            fail("AddDocument", e);
            return -1;
        }
    }

    public void UpdateDocument(Document document) {
        try {
            // Keyed by the local id; UpdateDocumentByHOSDocumentId uses the server id instead.
            update(MyConfig.table_document, document, MyConfig.column_localDocumentId);
        } catch (Exception e) {
            fail("UpdateDocument", e);
        }
    }

    public void UpdateDocumentByHOSDocumentId(Document document) {
        try {
            update(MyConfig.table_document, document, MyConfig.column_hosDocumentId);
        } catch (Exception e) {
            fail("UpdateDocumentByHOSDocumentId", e);
        }
    }

    public void DeleteDocument(int hosDocumentId) {
        try {
            // Deletes by server document id.
            delete(MyConfig.table_document, MyConfig.column_hosDocumentId + " = ?", hosDocumentId);
        } catch (Exception e) {
            fail("DeleteDocument", e);
        }
    }

    public void DeleteDocumentByLocalId(int localDocumentId) {
        try {
            delete(MyConfig.table_document, MyConfig.column_localDocumentId + " = ?", localDocumentId);
        } catch (Exception e) {
            fail("DeleteDocumentByLocalId", e);
        }
    }

    public void DeleteDocumentByDriverId(int hosDriverId) {
        try {
            delete(MyConfig.table_document, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteDocumentByDriverId", e);
        }
    }

    public Document GetDocumentById(int hosDocumentId) {
        try {
            return first(Document.class, "SELECT * FROM " + MyConfig.table_document + " WHERE " + MyConfig.column_hosDocumentId + " = ?", hosDocumentId);
        } catch (Exception e) {
            fail("GetDocumentById", e);
            return null;
        }
    }

    public Document GetDocumentByLocalId(int localDocumentId) {
        try {
            return first(Document.class, "SELECT * FROM " + MyConfig.table_document + " WHERE " + MyConfig.column_localDocumentId + " = ?", localDocumentId);
        } catch (Exception e) {
            fail("GetDocumentByLocalId", e);
            return null;
        }
    }

    public Document GetLastDocument() {
        try {
            // The highest local id.
            return first(Document.class, "SELECT * FROM " + MyConfig.table_document + " ORDER BY " + MyConfig.column_localDocumentId + " DESC");
        } catch (Exception e) {
            fail("GetLastDocument", e);
            return null;
        }
    }

    public List<Document> GetDocuments(String order) {
        try {
            // order goes through order(): ASC, or otherwise DESC.
            return list(Document.class, "SELECT * FROM " + MyConfig.table_document + " ORDER BY " + MyConfig.column_timestamp + " " + order(order));
        } catch (Exception e) {
            fail("GetDocuments", e);
            return new ArrayList<>();
        }
    }

    public List<Document> GetDocumentsByDriver(int hosDriverId, String order) {
        try {
            return list(Document.class, "SELECT * FROM " + MyConfig.table_document + " WHERE " + MyConfig.column_hosDriverId + " = ? ORDER BY "
                    + MyConfig.column_timestamp + " " + order(order), hosDriverId);
        } catch (Exception e) {
            fail("GetDocumentsByDriver", e);
            return new ArrayList<>();
        }
    }

    public int AddFuelReceipt(FuelReceipt receipt) {
        try {
            // Returns the new local id, or -1 on failure.
            return insert(MyConfig.table_fuel_receipt, receipt);
        } catch (Exception e) {
            fail("AddFuelReceipt", e);
            return -1;
        }
    }

    public void UpdateFuelReceipt(FuelReceipt receipt) {
        try {
            // Keyed by the local id.
            update(MyConfig.table_fuel_receipt, receipt, MyConfig.column_localFuelReceiptId);
        } catch (Exception e) {
            fail("UpdateFuelReceipt", e);
        }
    }

    public void UpdateFuelReceiptByHosId(FuelReceipt receipt) {
        try {
            // Keyed by the server id.
            update(MyConfig.table_fuel_receipt, receipt, MyConfig.column_hosFuelReceiptId);
        } catch (Exception e) {
            fail("UpdateFuelReceiptByHosId", e);
        }
    }

    public List<FuelReceipt> GetFuelReceipts() {
        try {
            // Oldest first.
            return list(FuelReceipt.class, "SELECT * FROM " + MyConfig.table_fuel_receipt + " ORDER BY " + MyConfig.column_timestamp);
        } catch (Exception e) {
            fail("GetFuelReceipts", e);
            return new ArrayList<>();
        }
    }

    public FuelReceipt GetFuelReceiptByHosId(int hosFuelReceiptId) {
        try {
            return first(FuelReceipt.class, "SELECT * FROM " + MyConfig.table_fuel_receipt + " WHERE " + MyConfig.column_hosFuelReceiptId + " = ?", hosFuelReceiptId);
        } catch (Exception e) {
            fail("GetFuelReceiptByHosId", e);
            return null;
        }
    }

    public void DeleteFuelReceiptById(int localFuelReceiptId) {
        try {
            delete(MyConfig.table_fuel_receipt, MyConfig.column_localFuelReceiptId + " = ?", localFuelReceiptId);
        } catch (Exception e) {
            fail("DeleteFuelReceiptById", e);
        }
    }

    public void DeleteFuelReceiptByDriverId(int hosDriverId) {
        try {
            delete(MyConfig.table_fuel_receipt, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteFuelReceiptByDriverId", e);
        }
    }

    // ---------------------------------------------------------------- notifications and schedules

    public void AddNotification(Notification notification) {
        try {
            insert(MyConfig.table_notification, notification);
        } catch (Exception e) {
            fail("AddNotification", e);
        }
    }

    public List<Notification> GetNotifications(int hosDriverId) {
        try {
            // The most recent occurrence first.
            return list(Notification.class, "SELECT * FROM " + MyConfig.table_notification + " WHERE " + MyConfig.column_hosDriverId + " = ? ORDER BY "
                    + MyConfig.column_occurrenceTime + " DESC", hosDriverId);
        } catch (Exception e) {
            fail("GetNotifications", e);
            return new ArrayList<>();
        }
    }

    /** Notifications of the driver with this body (null or empty = all of them). */
    public int GetNotificationsCount(int hosDriverId, String body) {
        try {
            // The body filter drops out when body is null or empty.
            Where w = new Where().and(MyConfig.column_hosDriverId + " = ?", hosDriverId).text(MyConfig.column_body, body);
            return count("SELECT COUNT(*) FROM " + MyConfig.table_notification + w.sql, w.a());
        } catch (Exception e) {
            fail("GetNotificationsCount", e);
            return 0;
        }
    }

    public void DeleteNotificationsByDiverId(int hosDriverId) {
        try {
            delete(MyConfig.table_notification, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteNotificationsByDiverId", e);
        }
    }

    public int AddSchedule(Schedule schedule) {
        try {
            // schedule is a local-key table, so this returns the new id, or 0 on failure.
            return insert(MyConfig.table_schedule, schedule);
        } catch (Exception e) {
            fail("AddSchedule", e);
            return 0;
        }
    }

    public void DeleteSchedule(int id) {
        try {
            delete(MyConfig.table_schedule, MyConfig.column_id + " = ?", id);
        } catch (Exception e) {
            fail("DeleteSchedule", e);
        }
    }

    /** typeList: quoted CSV of schedule types; hosDriverId -1 = any driver. */
    public int DeleteSchedulesByTypes(String typeList, int hosDriverId) {
        try {
            // With no types there is nothing to delete; returning early also keeps the
            // WHERE-stripping below from running on an empty clause.
            Where w = new Where().in(MyConfig.column_type, typeList);
            if (w.args.isEmpty()) return 0;
            if (hosDriverId != -1) w.and(MyConfig.column_hosDriverId + " = ?", hosDriverId);
            // delete() adds WHERE itself, so the prefix that Where added is cut off.
            return delete(MyConfig.table_schedule, w.sql.substring(" WHERE ".length()), w.a());
        } catch (Exception e) {
            fail("DeleteSchedulesByTypes", e);
            return 0;
        }
    }

    public int DeleteSchedulesForDutyStatusChange(int hosDriverId, String typeList) {
        // Only swaps the argument order.
        return DeleteSchedulesByTypes(typeList, hosDriverId);
    }

    public List<Schedule> GetSchedules() {
        try {
            // By occurrence time, with the id breaking ties.
            return list(Schedule.class, "SELECT * FROM " + MyConfig.table_schedule + " ORDER BY " + MyConfig.column_occurrenceTime + ", " + MyConfig.column_id);
        } catch (Exception e) {
            fail("GetSchedules", e);
            return new ArrayList<>();
        }
    }

    public List<Schedule> GetSchedulesBeforeATime(long time) {
        try {
            // Includes schedules due exactly at the given time.
            return list(Schedule.class, "SELECT * FROM " + MyConfig.table_schedule + " WHERE " + MyConfig.column_occurrenceTime + " <= ? ORDER BY "
                    + MyConfig.column_occurrenceTime + ", " + MyConfig.column_id, time);
        } catch (Exception e) {
            fail("GetSchedulesBeforeATime", e);
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------- shipments

    public void AddShipment(Shipment shipment) {
        try {
            insert(MyConfig.table_shipment, shipment);
        } catch (Exception e) {
            fail("AddShipment", e);
        }
    }

    public void UpdateShipment(Shipment shipment) {
        try {
            // Keyed by hosHeaderId.
            update(MyConfig.table_shipment, shipment, MyConfig.column_hosHeaderId);
        } catch (Exception e) {
            fail("UpdateShipment", e);
        }
    }

    public int DeleteShipment(int hosHeaderId) {
        try {
            // Deletes only the shipment row; its header stays.
            return delete(MyConfig.table_shipment, MyConfig.column_hosHeaderId + " = ?", hosHeaderId);
        } catch (Exception e) {
            fail("DeleteShipment", e);
            return 0;
        }
    }

    /**
     * Shipment lookups and ordering use the shipment's originalTimestamp.
     */
    private static final String SHIPMENT_TIME = "s." + MyConfig.column_originalTimestamp;

    private static Where shipments(int hosDriverId) {
        // Driver or co-driver; the same id is bound to both placeholders.
        return new Where().and("(h." + MyConfig.column_hosDriverId + " = ? OR h." + MyConfig.column_hosCoDriverId + " = ?)", hosDriverId, hosDriverId);
    }

    public Shipment GetShipmentById(int hosDriverId, long originalTimestamp) {
        try {
            // Matches the driver only, not the co-driver, plus the exact original timestamp.
            return first(Shipment.class, SHIPMENTS + " WHERE h." + MyConfig.column_hosDriverId + " = ? AND " + SHIPMENT_TIME + " = ?", hosDriverId, originalTimestamp);
        } catch (Exception e) {
            fail("GetShipmentById", e);
            return null;
        }
    }

    public Shipment GetShipmentById(int hosDriverId, int hosCoDriverId, long originalTimestamp) {
        try {
            // Both the driver and the co-driver must match.
            return first(Shipment.class, SHIPMENTS + " WHERE h." + MyConfig.column_hosDriverId + " = ? AND h." + MyConfig.column_hosCoDriverId + " = ? AND "
                    + SHIPMENT_TIME + " = ?", hosDriverId, hosCoDriverId, originalTimestamp);
        } catch (Exception e) {
            fail("GetShipmentById", e);
            return null;
        }
    }

    public Shipment GetShipmentByHosHeaderId(int hosHeaderId) {
        try {
            // Looks up by header key, whoever the driver is.
            return first(Shipment.class, SHIPMENTS + " WHERE s." + MyConfig.column_hosHeaderId + " = ?", hosHeaderId);
        } catch (Exception e) {
            fail("GetShipmentByHosHeaderId", e);
            return null;
        }
    }

    public List<Shipment> GetShipments() {
        try {
            // All shipments, oldest first.
            return list(Shipment.class, SHIPMENTS + " ORDER BY " + SHIPMENT_TIME);
        } catch (Exception e) {
            fail("GetShipments", e);
            return new ArrayList<>();
        }
    }

    /** Shipments of the driver (or co-driver), ordered by creation time in the given direction. */
    public List<Shipment> GetShipments(int hosDriverId, String order) {
        try {
            Where w = shipments(hosDriverId);
            return list(Shipment.class, SHIPMENTS + w.sql + " ORDER BY " + SHIPMENT_TIME + " " + order(order), w.a());
        } catch (Exception e) {
            fail("GetShipments", e);
            return new ArrayList<>();
        }
    }

    public List<Shipment> GetShipmentsByDriver(int hosDriverId) {
        // Oldest first.
        return GetShipments(hosDriverId, "ASC");
    }

    public int GetShipmentsCount(int hosDriverId, String order) {
        try {
            Where w = shipments(hosDriverId);
            // Counts the same joined rows that GetShipments returns for the driver.
            return count("SELECT COUNT(*) FROM (" + SHIPMENTS + w.sql + ")", w.a());
        } catch (Exception e) {
            fail("GetShipmentsCount", e);
            return 0;
        }
    }

    /** Shipments that overlap the day [start, end]; an end of 0 means still open. */
    public List<Shipment> GetShipmentsForADay(int hosDriverId, String order, long start, long end) {
        try {
            // Overlap test: the shipment starts by the end of the day and ends at or after its
            // start, or is still open. Example with a day of 100 to 200: start 150 with end 0
            // matches, while start 50 with end 90 does not.
            Where w = shipments(hosDriverId).and("s." + MyConfig.column_startTimeStamp + " <= ?", end)
                    .and("(s." + MyConfig.column_endTimeStamp + " >= ? OR s." + MyConfig.column_endTimeStamp + " = 0)", start);
            return list(Shipment.class, SHIPMENTS + w.sql + " ORDER BY " + SHIPMENT_TIME + " " + order(order), w.a());
        } catch (Exception e) {
            fail("GetShipmentsForADay", e);
            return new ArrayList<>();
        }
    }

    /** Shipments running at the given time. */
    public List<Shipment> GetShipmentsForEvent(int hosDriverId, String order, long timestamp) {
        try {
            // Both bounds are inclusive: the start is at or before the timestamp and the end at or
            // after it.
            Where w = shipments(hosDriverId).and("s." + MyConfig.column_startTimeStamp + " <= ?", timestamp)
                    .and("s." + MyConfig.column_endTimeStamp + " >= ?", timestamp);
            return list(Shipment.class, SHIPMENTS + w.sql + " ORDER BY " + SHIPMENT_TIME + " " + order(order), w.a());
        } catch (Exception e) {
            fail("GetShipmentsForEvent", e);
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------- sync queues

    public int AddTransfer(Transfer transfer) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Defaults are applied after values(), so the NOT NULL fillers it may put, 0 or an
            // empty string, are replaced as well.
            ContentValues cv = values(db, MyConfig.table_transfer, transfer, true);
            Long ts = cv.getAsLong(MyConfig.column_timestamp);
            // A missing or 0 timestamp becomes the current time in seconds; for example,
            // 1,700,000,000,500 ms gives 1,700,000,000.
            if (ts == null || ts == 0) cv.put(MyConfig.column_timestamp, System.currentTimeMillis() / 1000);
            String mobileId = cv.getAsString(MyConfig.column_mobileId);
            // An empty, null or "0" device id is replaced with the current device's id.
            if (mobileId == null || mobileId.isEmpty() || "0".equals(mobileId)) {
                try {
                    cv.put(MyConfig.column_mobileId, MySingleton.getInstance().getMobileId());
                } catch (Exception ignored) {
                    // the device id is optional on a queued transfer
                }
            }
            // The new transfer id, or 0 on failure.
            return (int) db.insertOrThrow(MyConfig.table_transfer, null, cv);
        } catch (Exception e) {
            fail("AddTransfer", e);
            return 0;
        }
    }

    public void UpdateTransfer(Transfer transfer) {
        try {
            // Keyed by the transfer id.
            update(MyConfig.table_transfer, transfer, MyConfig.column_transferId);
        } catch (Exception e) {
            fail("UpdateTransfer", e);
        }
    }

    public void DeleteTransfer(int transferId) {
        try {
            delete(MyConfig.table_transfer, MyConfig.column_transferId + " = ?", transferId);
        } catch (Exception e) {
            fail("DeleteTransfer", e);
        }
    }

    public void DeleteTransfers(int hosDriverId) {
        try {
            delete(MyConfig.table_transfer, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteTransfers", e);
        }
    }

    private List<Transfer> transfers(String column, int value) {
        try {
            // Queue order by transfer id; failures in any of the three lookups are reported as
            // GetTransfers.
            return list(Transfer.class, "SELECT * FROM " + MyConfig.table_transfer + " WHERE " + column + " = ? ORDER BY " + MyConfig.column_transferId, value);
        } catch (Exception e) {
            fail("GetTransfers", e);
            return new ArrayList<>();
        }
    }

    public List<Transfer> GetTransfers(int hosDriverId) {
        return transfers(MyConfig.column_hosDriverId, hosDriverId);
    }

    public List<Transfer> GetTransfersByMotive(int motive) {
        return transfers(MyConfig.column_motive, motive);
    }

    public List<Transfer> GetTransfersByTypeOfTask(int task) {
        return transfers(MyConfig.column_task_transfer, task);
    }

    public void AddHOSTransfer(HOSTransfer transfer) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Replaces a stored row that has the same key.
            db.insertWithOnConflict(MyConfig.table_hosTransfer, null, values(db, MyConfig.table_hosTransfer, transfer, true), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            fail("AddHOSTransfer", e);
        }
    }

    public void DeleteHOSTransferByTransferId(int transferId) {
        try {
            delete(MyConfig.table_hosTransfer, MyConfig.column_hosTransferId + " = ?", transferId);
        } catch (Exception e) {
            fail("DeleteHOSTransferByTransferId", e);
        }
    }

    // ---------------------------------------------------------------- violations

    public int AddViolation(Violation violation) {
        try {
            // violation is a local-key table, so this returns the new local id, or 0 on failure.
            return insert(MyConfig.table_violation, violation);
        } catch (Exception e) {
            fail("AddViolation", e);
            return 0;
        }
    }

    public void UpdateViolation(Violation violation) {
        try {
            // Keyed by the local id.
            update(MyConfig.table_violation, violation, MyConfig.column_localViolationId);
        } catch (Exception e) {
            fail("UpdateViolation", e);
        }
    }

    public void DeleteViolations(int hosDriverId) {
        try {
            delete(MyConfig.table_violation, MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("DeleteViolations", e);
        }
    }

    public void DeleteViolationsByLocalId(int localViolationId) {
        try {
            delete(MyConfig.table_violation, MyConfig.column_localViolationId + " = ?", localViolationId);
        } catch (Exception e) {
            fail("DeleteViolationsByLocalId", e);
        }
    }

    /**
     * The driver must match and the violation time must be at or after the given one.
     */
    private static final String VIO_AFTER = MyConfig.column_hosDriverId + " = ? AND " + MyConfig.column_violationTimestamp + " >= ?";

    public int DeleteViolationsAfterEventTimestamp(int hosDriverId, long eventTimestamp) {
        try {
            return delete(MyConfig.table_violation, VIO_AFTER, hosDriverId, eventTimestamp);
        } catch (Exception e) {
            fail("DeleteViolationsAfterEventTimestamp", e);
            return 0;
        }
    }

    public int DeleteViolationsAfterEventTimestampByCodes(int hosDriverId, long eventTimestamp, List<Integer> codes) {
        try {
            // An empty or null code list deletes nothing and returns 0.
            if (codes == null || codes.isEmpty()) return 0;
            StringBuilder q = new StringBuilder();
            // Codes become quoted CSV so Where.in() can bind them; for example, [3, 7] gives
            // '3','7' and then violationCode IN (?,?).
            for (Integer code : codes) q.append(q.length() == 0 ? "'" : ",'").append(code).append("'");
            Where w = new Where().and(VIO_AFTER, hosDriverId, eventTimestamp).in(MyConfig.column_violationCode, q.toString());
            // The leading " WHERE " is cut off because delete() adds its own.
            return delete(MyConfig.table_violation, w.sql.substring(" WHERE ".length()), w.a());
        } catch (Exception e) {
            fail("DeleteViolationsAfterEventTimestampByCodes", e);
            return 0;
        }
    }

    public int DeleteViolationsAfterEventTimestampWithRuleSet(int hosDriverId, long eventTimestamp, int ruleSet) {
        try {
            // The time and driver rule of VIO_AFTER, plus an exact rule set.
            return delete(MyConfig.table_violation, VIO_AFTER + " AND " + MyConfig.column_hosRuleSetId + " = ?", hosDriverId, eventTimestamp, ruleSet);
        } catch (Exception e) {
            fail("DeleteViolationsAfterEventTimestampWithRuleSet", e);
            return 0;
        }
    }

    public Violation GetViolationByLocalId(int localViolationId) {
        try {
            return first(Violation.class, "SELECT * FROM " + MyConfig.table_violation + " WHERE " + MyConfig.column_localViolationId + " = ?", localViolationId);
        } catch (Exception e) {
            fail("GetViolationByLocalId", e);
            return null;
        }
    }

    public ArrayList<Violation> GetViolations(int hosDriverId) {
        try {
            // Oldest first.
            return list(Violation.class, "SELECT * FROM " + MyConfig.table_violation + " WHERE " + MyConfig.column_hosDriverId + " = ? ORDER BY "
                    + MyConfig.column_violationTimestamp, hosDriverId);
        } catch (Exception e) {
            fail("GetViolations", e);
            return new ArrayList<>();
        }
    }

    /** Violations of the driver from the given time on. */
    public ArrayList<Violation> GetViolationsByTimestamp(int hosDriverId, long timestamp) {
        try {
            return list(Violation.class, "SELECT * FROM " + MyConfig.table_violation + " WHERE " + VIO_AFTER + " ORDER BY "
                    + MyConfig.column_violationTimestamp, hosDriverId, timestamp);
        } catch (Exception e) {
            fail("GetViolationsByTimestamp", e);
            return new ArrayList<>();
        }
    }

    public int GetViolationsCount(int hosDriverId) {
        try {
            return count("SELECT COUNT(*) FROM " + MyConfig.table_violation + " WHERE " + MyConfig.column_hosDriverId + " = ?", hosDriverId);
        } catch (Exception e) {
            fail("GetViolationsCount", e);
            return 0;
        }
    }

    // ---------------------------------------------------------------- ELD, carrier, home base, ECM link

    public ELD GetELD() {
        try {
            // The first row; AddEld keeps only one.
            return first(ELD.class, "SELECT * FROM " + MyConfig.table_eld);
        } catch (Exception e) {
            fail("GetELD", e);
            return null;
        }
    }

    /** The eld table holds one row: it is replaced. */
    public void AddEld(ELD eld) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The delete and the insert share one transaction, so a failed insert leaves the
            // previous ELD row in place.
            db.beginTransaction();
            delete(MyConfig.table_eld, null);
            insert(MyConfig.table_eld, eld);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            fail("AddEld", e);
        } finally {
            db.endTransaction();
        }
    }

    public void AddHosClient(HosClient client) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Replaces a stored client that has the same key.
            db.insertWithOnConflict(MyConfig.table_hosClient, null, values(db, MyConfig.table_hosClient, client, true), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            fail("AddHosClient", e);
        }
    }

    public void UpdateHosClient(HosClient client) {
        try {
            update(MyConfig.table_hosClient, client, MyConfig.column_hosClientId);
        } catch (Exception e) {
            fail("UpdateHosClient", e);
        }
    }

    public HosClient GetHosClientById(int hosClientId) {
        try {
            return first(HosClient.class, "SELECT * FROM " + MyConfig.table_hosClient + " WHERE " + MyConfig.column_hosClientId + " = ?", hosClientId);
        } catch (Exception e) {
            fail("GetHosClientById", e);
            return null;
        }
    }

    public HosClient GetHosClientTop() {
        try {
            // Any one row, since no order is given.
            return first(HosClient.class, "SELECT * FROM " + MyConfig.table_hosClient);
        } catch (Exception e) {
            fail("GetHosClientTop", e);
            return null;
        }
    }

    public void AddHomeBase(HomeBase homeBase) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Replaces a stored home base that has the same key.
            db.insertWithOnConflict(MyConfig.table_home_base, null, values(db, MyConfig.table_home_base, homeBase, true), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            fail("AddHomeBase", e);
        }
    }

    public void UpdateHomeBase(HomeBase homeBase) {
        try {
            update(MyConfig.table_home_base, homeBase, MyConfig.column_hosHomeBaseId);
        } catch (Exception e) {
            fail("UpdateHomeBase", e);
        }
    }

    public HomeBase GetHomeBaseById(int hosHomeBaseId) {
        try {
            return first(HomeBase.class, "SELECT * FROM " + MyConfig.table_home_base + " WHERE " + MyConfig.column_hosHomeBaseId + " = ?", hosHomeBaseId);
        } catch (Exception e) {
            fail("GetHomeBaseById", e);
            return null;
        }
    }

    public ECMLinkUpgrade GetECMLinkUpgrade() {
        try {
            // The first row, in no particular order.
            return first(ECMLinkUpgrade.class, "SELECT * FROM " + MyConfig.table_ecm_link_upgrade);
        } catch (Exception e) {
            fail("GetECMLinkUpgrade", e);
            return null;
        }
    }

    public void AddECMLinkUpgrade(ECMLinkUpgrade upgrade) {
        try {
            // The table is cleared first, so afterwards it holds only this upgrade.
            delete(MyConfig.table_ecm_link_upgrade, null);
            insert(MyConfig.table_ecm_link_upgrade, upgrade);
        } catch (Exception e) {
            fail("AddECMLinkUpgrade", e);
        }
    }

    public void UpdateECMLinkUpgrade(ECMLinkUpgrade upgrade) {
        try {
            // Updates every row.
            updateAll(MyConfig.table_ecm_link_upgrade, upgrade);
        } catch (Exception e) {
            fail("UpdateECMLinkUpgrade", e);
        }
    }

    // ---------------------------------------------------------------- accumulated data and app log

    public void addEventToAccumData(String activity, boolean isStart, long timeMillis) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(MyConfig.AccumulatedData.activity, activity);
            // 0 marks a start and 1 a stop.
            cv.put(MyConfig.AccumulatedData.startOrStop, isStart ? 0 : 1);
            cv.put(MyConfig.AccumulatedData.column_time, timeMillis);
            // The accumulated data table is a local-key table, so each call adds a new row.
            getWritableDatabase().insertOrThrow(MyConfig.table_accumulated_data_table, null, cv);
        } catch (Exception e) {
            fail("addEventToAccumData", e);
        }
    }

    public List<ComplianceAccumulatedData> getEventToAccumData(String activity) {
        try {
            // Chronological order, with insertion order breaking ties.
            return list(ComplianceAccumulatedData.class, "SELECT * FROM " + MyConfig.table_accumulated_data_table + " WHERE " + MyConfig.AccumulatedData.activity
                    + " = ? ORDER BY " + MyConfig.AccumulatedData.column_time + ", " + MyConfig.AccumulatedData.column_accumulated_data_id, activity);
        } catch (Exception e) {
            fail("getEventToAccumData", e);
            return new ArrayList<>();
        }
    }

    /** Called by ApolloLogger's writer thread: failures go to logcat only, never back to the logger. */
    public void addApolloLog(LogObjForDB log) {
        try {
            insert(MyConfig.table_apollo_log, log);
        } catch (Exception e) {
            Log.w(TAG, "addApolloLog", e);
        }
    }

    /**
     * Writes the stored app log to logs/<driver>/<mobileId>_<driver>_<asset>_<millis> (a zip) under
     * the HOS folder, removes those rows and queues the logs folder on AmazonS3UploadService.
     */
    public void uploadLogsToS3() throws IOException {
        long now = System.currentTimeMillis();
        // 0 stands in the file name for the driver or asset when either is missing or the lookup
        // throws.
        int driverId = 0, assetId = 0;
        try {
            if (MySingleton.getInstance().getActiveDriver() != null) driverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
            if (MySingleton.getInstance().getVehicleProfile() != null) assetId = MySingleton.getInstance().getVehicleProfile().getHosAssetId();
        } catch (Exception e) {
            // A failed lookup still lets the export go on, with the zeros in the name.
            fail("uploadLogsToS3", e);
        }
        File logs = new File(Core.getStoragePathHosFolder() + "/logs");
        File folder = new File(logs, String.valueOf(driverId));
        // Missing folders are created; if that fails, the upload stops with an IOException before
        // any row is read.
        if (!folder.exists() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
        // The archive has no extension: device id, driver, asset and export time in milliseconds,
        // joined by underscores.
        File zip = new File(folder, MySingleton.getInstance().getMobileId() + "_" + driverId + "_" + assetId + "_" + now);
        long lastId = 0;
        // Both the stream and the cursor close when the block ends, so the zip is complete before
        // any row is deleted; a write error propagates and leaves every row in the table.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + MyConfig.table_apollo_log + " ORDER BY " + MyConfig.ApolloLog.column_log_data_id, null)) {
            // One text entry holds every row as a "time level/tag: message" line, in log id order.
            out.putNextEntry(new ZipEntry("log_" + now + ".txt"));
            while (c.moveToNext()) {
                // Rows arrive in ascending id order, so lastId ends as the highest id written.
                lastId = c.getLong(c.getColumnIndexOrThrow(MyConfig.ApolloLog.column_log_data_id));
                String line = c.getLong(c.getColumnIndexOrThrow(MyConfig.ApolloLog.column_time)) + " " + c.getString(c.getColumnIndexOrThrow(MyConfig.ApolloLog.column_level))
                        + "/" + c.getString(c.getColumnIndexOrThrow(MyConfig.ApolloLog.column_tag)) + ": " + c.getString(c.getColumnIndexOrThrow(MyConfig.ApolloLog.column_message)) + "\n";
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
            out.closeEntry();
        }
        try {
            // Only rows up to lastId are removed, so rows the cursor did not reach stay for the
            // next run; with no rows, lastId stays 0 and nothing is deleted.
            delete(MyConfig.table_apollo_log, MyConfig.ApolloLog.column_log_data_id + " <= ?", lastId);
        } catch (Exception e) {
            fail("uploadLogsToS3", e);
        }
        // The whole logs folder is queued, including every driver's subfolder.
        AmazonS3UploadService.getInstance().queueLogFile(logs);
    }
}
