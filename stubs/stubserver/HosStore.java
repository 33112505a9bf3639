// Stands in for the HOS back end's data and rules: users, drivers, carriers, home bases and assets seeded from
// stubs/server/seed.json; it keeps what the app uploads (events, transfers, violations, documents, fuel receipts,
// DVIR reports, files, audit logs) and answers from it. E-mail is recorded with its attachments, not sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class HosStore {

    private static final String FAIL_LOGIN = "Invalid user name or password.";
    private final JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, String> sessions = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int nextId = 1000;

    HosStore(JsonObject seed) {
        db = seed;
        shiftSeedDays();
    }

    /** Moves the seeded events and carrier edits by whole days, so that the seed's last day is yesterday in the drivers' time zone. */
    private void shiftSeedDays() {
        JsonObject last = arr("events").asList().stream().map(JsonElement::getAsJsonObject).max((a, b) -> Long.compare(l(a, "timestamp"), l(b, "timestamp"))).orElse(null);
        if (last == null) return;
        ZoneId zone = ZoneId.of(s(byId("drivers", "hosDriverId", i(last, "hosDriverId")), "timeZone"));
        long days = ChronoUnit.DAYS.between(Instant.ofEpochSecond(l(last, "timestamp")).atZone(zone).toLocalDate(), LocalDate.ofInstant(Instant.ofEpochSecond(now()), zone).minusDays(1));
        for (JsonElement e : arr("events")) shiftDays(e.getAsJsonObject(), zone, days);
        for (JsonElement e : arr("carrierEdits")) shiftDays(e.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("driverEvent"), zone, days);
    }

    private static void shiftDays(JsonObject o, ZoneId zone, long days) {
        o.addProperty("timestamp", Instant.ofEpochSecond(l(o, "timestamp")).atZone(zone).plusDays(days).toEpochSecond());
    }

    /** The whole store (seed plus everything kept since), for checks by tests. */
    public synchronized JsonObject db() {
        return db.deepCopy();
    }

    /** Queues a carrier edit (a TransferType name such as EDIT_HOS_EVENT and its data) for the driver's next download. */
    public synchronized int queueCarrierEdit(int hosDriverId, String type, JsonObject data) {
        JsonObject e = obj("hosDriverId", hosDriverId, "type", type, "data", data);
        arr("carrierEdits").add(e);
        return editId(e);
    }

    // ---- login, config, password ----

    synchronized String login(String user, String password, String mobileId, long lastAssetTs, String appVersion, boolean dvir) {
        JsonObject u = user(user);
        JsonObject d = u == null ? null : byId("drivers", "hosDriverId", i(u, "hosDriverId"));
        if (u == null || d == null || !s(u, "password").equals(password)) return fail(FAIL_LOGIN);
        if (dvir && i(d, "dvirAccess") == 0) return fail("The driver has no DVIR access.");
        int id = i(d, "hosDriverId");
        JsonObject r = versionCheck(appVersion);
        if (i(r, "code") < 0) return r.toString();
        sessions.put(id, mobileId);
        JsonArray carriers = carriers(d);
        r.add("hosDriver", d);
        r.add("hosClients", filter("hosClients", c -> carriers.contains(c.get("hosClientId"))));
        r.add("shipments", filter("shipments", x -> i(x, "hosDriverId") == id));
        r.add("homeBases", filter("homeBases", h -> carriers.contains(h.get("hosClientId"))));
        JsonObject acum = db.has("driverAcums") ? db.getAsJsonObject("driverAcums").getAsJsonObject(String.valueOf(id)) : null;
        r.add("driverAcum", acum == null ? obj("hosDriverId", id) : acum);
        r.add("defaultResellerEmailAddress", db.get("defaultResellerEmailAddress"));
        r.add("assets", filter("assets", a -> carriers.contains(a.get("hosClientId")) && l(a, "timestamp") > lastAssetTs));
        return r.toString();
    }

    synchronized String supportLogin(String user, String password) {
        JsonObject u = user(user);
        if (u == null || !u.has("support") || !s(u, "password").equals(password)) return fail(FAIL_LOGIN);
        return result(1, "").toString();
    }

    synchronized String serverConfig(JsonObject req) {
        JsonObject u = user(s(req, "Username"));
        if (u == null || !s(u, "password").equals(s(req, "Password"))) return fail(FAIL_LOGIN);
        return obj("code", 1, "message", "", "data", obj("HOSAppURL", u.has("hosAppUrl") ? s(u, "hosAppUrl") : s(db, "hosAppUrl"))).toString();
    }

    synchronized String changePassword(JsonObject req) {
        JsonObject u = user(s(req, "userName"));
        JsonObject d = u == null ? null : byId("drivers", "hosDriverId", i(u, "hosDriverId"));
        if (d == null || !s(d, "licenseNumber").equalsIgnoreCase(s(req, "driverLicense").trim()) || s(req, "password").isEmpty())
            return fail("The user name or the driver license does not match.");
        u.addProperty("password", s(req, "password"));
        return result(1, "The password was changed.").toString();
    }

    synchronized String logout(int driverId, String mobileId) {
        if (mobileId.equals(sessions.get(driverId))) sessions.remove(driverId);
        return "true";
    }

    // ---- events and the transfer queue ----

    synchronized String dataByDriver(JsonObject driver) {
        int id = i(driver, "hosDriverId");
        JsonArray events = filter("events", e -> i(e, "hosDriverId") == id), co = new JsonArray();
        for (JsonElement e : events) {
            JsonObject u = userOf(i(e.getAsJsonObject(), "hosCoDriverId")), d = u == null ? null : byId("drivers", "hosDriverId", i(u, "hosDriverId"));
            if (d != null && co.asList().stream().noneMatch(c -> i(c.getAsJsonObject(), "hosDriverId") == i(d, "hosDriverId")))
                co.add(obj("hosDriverId", d.get("hosDriverId"), "hosUserName", u.get("userName"), "firstName", d.get("firstName"), "lastName", d.get("lastName")));
        }
        return obj("events", list(events), "coDrivers", list(co), "assetSubtypes", db.get("assetSubtypes")).toString();
    }

    synchronized String eventsByEld(String mobileId) {
        JsonArray events = filter("events", e -> s(e, "mobileId").equals(mobileId));
        return obj("events", events, "lastSequenceId", events.asList().stream().mapToInt(e -> i(e.getAsJsonObject(), "eventSequenceId")).max().orElse(0)).toString();
    }

    synchronized String execute(String mobileId, int driverId, String version, int motive, String data) {
        JsonArray motives = db.getAsJsonArray("motives");
        String name = motive >= 0 && motive < motives.size() ? motives.get(motive).getAsString() : String.valueOf(motive);
        arr("transfers").add(obj("mobileId", mobileId, "hosDriverId", driverId, "motive", name, "data", data));
        String session = sessions.get(driverId);
        if (session != null && !session.equals(mobileId) && !name.startsWith("LOGOUT"))
            return result(2, "The driver is logged in on another device.").toString();
        JsonElement in;
        try {
            in = data.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(data);
        } catch (Exception e) {
            in = new JsonPrimitive(data);
        }
        JsonElement out = answer(name, driverId, mobileId, in, version);
        return obj("code", 1, "data", out == null ? "" : out.toString(),
                "transfers", filter("carrierEdits", e -> i(e, "hosDriverId") == driverId && !e.has("delivered")).size() > 0 ? 1 : 0).toString();
    }

    private JsonElement answer(String motive, int driverId, String mobileId, JsonElement in, String version) {
        JsonObject o = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        switch (motive) {
            case "LOGOUT":
            case "LOGOUT_DVIR":
                logout(driverId, mobileId);
                if (!in.isJsonObject()) return null;
            case "ADD_EVENT":
            case "ADD_EVENT_BY_LOCATION":
            case "ADD_EVENT_BY_ECM":
            case "ADD_EDITED_EVENT":
            case "DELETE_EVENT_SERVER":
                return obj("hosEventId", putEvent(o));
            case "PROCESS_HOS_EVENT_TRANSFER": {
                JsonObject edit = byId("carrierEdits", "transferId", i(o, "transferId"));
                if (edit != null) {
                    edit.addProperty("status", i(o, "status"));
                    edit.addProperty("answer", typeName(i(o, "type")));
                }
                JsonElement d = o.has("data") && !s(o, "data").isEmpty() ? JsonParser.parseString(s(o, "data")) : JsonNull.INSTANCE;
                if (d.isJsonObject() && d.getAsJsonObject().has("eventList"))
                    d.getAsJsonObject().getAsJsonArray("eventList").forEach(e -> putEvent(e.getAsJsonObject()));
                return null;
            }
            case "ADD_VIOLATION":
            case "ADD_VIOLATION_BY_DYNAMIC_ALGORITHM":
                if (i(o, "hosViolationId") == 0) o.addProperty("hosViolationId", ++nextId);
                arr("violations").add(o);
                return obj("hosViolationId", o.get("hosViolationId"));
            case "DELETE_VIOLATIONS":
                remove("violations", v -> i(v, "hosDriverId") == driverId && l(v, "violationTimestamp") >= l(o, "timestamp")
                        && (!o.has("ruleSet") || i(v, "hosRuleSetId") == i(o, "ruleSet")));
                return null;
            case "DELETE_VIOLATIONS_BY_CODE":
                remove("violations", v -> i(o, "hosViolationId") > 0 ? i(v, "hosViolationId") == i(o, "hosViolationId")
                        : i(v, "hosDriverId") == driverId && i(v, "localViolationId") == i(o, "localViolationId"));
                return null;
            case "UPDATE_DRIVER_ACUM":
            case "UPDATE_DRIVER_ACUM_DASHBOARD":
                if (!db.has("driverAcums")) db.add("driverAcums", new JsonObject());
                db.getAsJsonObject("driverAcums").add(String.valueOf(driverId), o.has("driverAcum") ? o.get("driverAcum") : o);
                return null;
            case "UPDATE_DRIVER_NEW": {
                JsonObject d = byId("drivers", "hosDriverId", i(o, "hosDriverId"));
                if (d != null) o.keySet().stream().filter(k -> !k.equals("hosClient")).forEach(k -> d.add(k, o.get(k)));
                return null;
            }
            case "UPDATE_HOS_CLIENT": {
                JsonObject c = byId("hosClients", "hosClientId", i(o, "hosClientId"));
                if (c != null) o.keySet().forEach(k -> c.add(k, o.get(k)));
                return null;
            }
            case "UPDATE_ASSET_FUEL_TYPE": {
                JsonObject a = byId("assets", "assetId", i(o, "assetId"));
                if (a != null) {
                    a.add("fuelGroupId", o.get("fuelGroupId"));
                    a.addProperty("timestamp", now());
                }
                return null;
            }
            case "ADD_ASSETS":
            case "ADD_ASSETS_MOA":
            case "ADD_ASSETS_DIRECTLY": {
                JsonArray list = new JsonArray();
                if (in.isJsonArray()) in.getAsJsonArray().forEach(a -> list.add(putAsset(a.getAsJsonObject())));
                return list;
            }
            case "SHIPMENT":
                remove("shipments", x -> i(x, "hosDriverId") == i(o, "hosDriverId") && l(x, "originalTimeStamp") == l(o, "originalTimeStamp"));
                arr("shipments").add(o);
                return null;
            case "CHECK_UPDATE_APP":
                return versionCheck(version);
            case "DOWNLOAD_DATE_FROM_SERVER":
                return obj("epochTimestamp", now());
            case "DOWNLOAD_DATA_FOR_UPDATE_VERSION":
                return updateVersion(i(o, "motive"), o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject(), driverId);
            case "DOWNLOAD_TRANSFERS_BY_DRIVER": {
                JsonArray list = new JsonArray();
                for (JsonElement x : arr("carrierEdits")) {
                    JsonObject e = x.getAsJsonObject();
                    if (i(e, "hosDriverId") != driverId || e.has("delivered")) continue;
                    e.addProperty("delivered", true);
                    list.add(obj("transferId", editId(e), "hosDriverId", driverId, "type", db.getAsJsonObject("transferTypes").get(s(e, "type")),
                            "data", e.get("data").toString(), "status", 0));
                }
                return list;
            }
            case "CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW":
                if (o.has("transferIds")) o.getAsJsonArray("transferIds").forEach(x -> {
                    JsonObject e = byId("carrierEdits", "transferId", i(x.getAsJsonObject(), "transferId"));
                    if (e != null) e.addProperty("status", i(x.getAsJsonObject(), "status"));
                });
                return null;
            case "DOWNLOAD_DRIVERS_CMV":
            case "DOWNLOAD_DRIVERS_EVENTS_CMV":
                return cmv(s(o, "tractorNumber"), s(o, "tractorVin"), driverId, motive.contains("EVENTS"));
            case "DOWNLOAD_CUSTOM_DVIR_TEMPLATES":
                return obj("code", 1, "message", "", "data",
                        filter("dvirTemplates", x -> i(x, "hosClientId") == i(o, "hosClientId") && l(x, "lastModified") > l(o, "lastModifiedTimeStamp")));
            case "DOWNLOAD_DRIVER_DOCUMENTS":
                return obj("documentUpdateResponseList", filter("documents", x -> i(x, "hosDriverId") == driverId && l(x, "serverTimestamp") > l(o, "lastServerTimestampUpdate")));
            case "DOWNLOAD_DRIVER_FUEL_RECEIPT":
                return obj("fuelReceiptList", filter("fuelReceipts", x -> i(x, "hosDriverId") == driverId && i(x, "delete") == 0));
            default: // UPDATE_TOKEN, UPDATE_TRACTOR_VIN, UPDATE_ELD_CONNECTION, DTC_REPORT, SEND_APP_LOG_DATA: kept in the transfer log
                return null;
        }
    }

    private int putEvent(JsonObject e) {
        JsonObject old = find("events", x -> i(e, "hosEventId") > 0 ? i(x, "hosEventId") == i(e, "hosEventId")
                : i(e, "eventSequenceId") > 0 && s(x, "mobileId").equals(s(e, "mobileId")) && i(x, "eventSequenceId") == i(e, "eventSequenceId"));
        int id = old != null ? i(old, "hosEventId") : i(e, "hosEventId") > 0 ? i(e, "hosEventId") : ++nextId;
        if (old != null) arr("events").remove(old);
        e.addProperty("hosEventId", id);
        arr("events").add(e);
        return id;
    }

    private JsonObject putAsset(JsonObject a) {
        JsonObject old = find("assets", x -> i(a, "assetId") > 0 ? i(x, "assetId") == i(a, "assetId")
                : i(x, "type") == i(a, "type") && s(x, "number").equalsIgnoreCase(s(a, "number")) && i(x, "hosClientId") == i(a, "hosClientId"));
        if (i(a, "statusToDelete") == 1) {
            if (old != null) arr("assets").remove(old);
            return a;
        }
        if (old == null) arr("assets").add(old = obj("assetId", ++nextId));
        for (String k : a.keySet()) if (!k.equals("assetId")) old.add(k, a.get(k));
        old.addProperty("timestamp", now());
        return old;
    }

    private JsonObject updateVersion(int sub, JsonObject req, int driverId) {
        JsonObject d = byId("drivers", "hosDriverId", driverId), data = new JsonObject();
        int client = req.has("hosClientId") ? i(req, "hosClientId") : d == null ? 0 : i(d, "hosClientId");
        switch (sub) {
            case 0: // MISSING_ASSET_INFO
                data = cmv(s(req, "tractorNumber"), s(req, "tractorVin"), driverId, true);
                JsonObject c = byId("hosClients", "hosClientId", client);
                data.addProperty("forceAssetSelection", c == null ? 0 : i(c, "forceAssetSelection"));
                data.add("assets", filter("assets", a -> i(a, "hosClientId") == client && l(a, "timestamp") > l(req, "lastModifiedAssetTimestamp")));
                break;
            case 2: // DOWNLOAD_HOS_CLIENT
                data = byId("hosClients", "hosClientId", client);
                break;
            case 3: { // DOWNLOAD_MOA_INFO
                JsonArray ids = req.has("hosDriverId") && req.get("hosDriverId").isJsonArray() ? req.getAsJsonArray("hosDriverId") : new JsonArray();
                data.add("hosDrivers", filter("drivers", x -> ids.contains(x.get("hosDriverId"))));
                data.add("homeBases", filter("homeBases", h -> i(h, "hosClientId") == client));
                data.add("assets", filter("assets", a -> i(a, "hosClientId") == client));
                data.add("hosClient", byId("hosClients", "hosClientId", client));
                break;
            }
            default: // RESTORED_REQUEST_EDIT_SERVER
        }
        return obj("motive", sub, "data", data == null ? new JsonObject() : data);
    }

    /** The other drivers who drove the tractor (and, if asked, their events on it). */
    private JsonObject cmv(String number, String vin, int driverId, boolean withEvents) {
        JsonArray events = filter("events", e -> i(e, "hosDriverId") != driverId && !number.isEmpty() && number.equalsIgnoreCase(s(e, "tractorNumber"))
                || !vin.isEmpty() && vin.equalsIgnoreCase(s(e, "tractorVin")) && i(e, "hosDriverId") != driverId), drivers = new JsonArray();
        for (JsonElement x : events) {
            JsonObject e = x.getAsJsonObject(), d = byId("drivers", "hosDriverId", i(e, "hosDriverId"));
            if (d == null || drivers.asList().stream().anyMatch(c -> i(c.getAsJsonObject(), "hosDriverId") == i(d, "hosDriverId"))) continue;
            drivers.add(obj("hosDriverId", d.get("hosDriverId"), "firstName", d.get("firstName"), "lastName", d.get("lastName"), "lastDrivingTime",
                    events.asList().stream().map(JsonElement::getAsJsonObject).filter(y -> i(y, "hosDriverId") == i(d, "hosDriverId")
                            && i(y, "eventType") == 1 && i(y, "eventCode") == 3).mapToLong(y -> l(y, "timestamp")).max().orElse(0)));
        }
        return obj("driversCMVList", drivers, "eventCMVList", withEvents ? events : new JsonArray());
    }

    private JsonObject versionCheck(String appVersion) {
        long v = 0;
        try {
            v = Long.parseLong(appVersion.trim());
        } catch (Exception ignored) {
        }
        JsonObject av = db.getAsJsonObject("appVersion");
        if (v == 0) return result(1, "");
        if (v < l(av, "required")) return result(-2, "This version of the app is no longer supported. Please update the app.");
        if (v < l(av, "latest")) return result(2, "A new version of the app is available.");
        return result(1, "");
    }

    // ---- documents, fuel receipts, DVIR reports, files ----

    /** Keeps an uploaded document or fuel receipt (its Base64 image as a file) and answers its server id and timestamp. */
    synchronized String upload(String table, String idKey, String fileKey, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        JsonObject old = i(o, idKey) > 0 ? byId(table, idKey, i(o, idKey)) : null;
        int id = old != null ? i(old, idKey) : ++nextId;
        if (old != null) arr(table).remove(old);
        if (!s(o, fileKey).isEmpty()) files.put(table + "/" + id, decode(s(o, fileKey)));
        o.remove(fileKey);
        o.addProperty(idKey, id);
        o.addProperty("serverTimestamp", now());
        arr(table).add(o);
        return obj(idKey, id, "serverTimestamp", o.get("serverTimestamp")).toString();
    }

    synchronized String uploadUrl(String table, String idKey, int id) {
        JsonObject o = byId(table, idKey, id);
        return o != null && i(o, "delete") == 0 && files.containsKey(table + "/" + id) ? fileUrl(table + "/" + id) : "";
    }

    synchronized String delete(String table, String idKey, int id, int driverId) {
        JsonObject o = byId(table, idKey, id);
        if (o == null || i(o, "hosDriverId") != driverId || i(o, "delete") == 1) return "0";
        o.addProperty("delete", 1);
        o.addProperty("serverTimestamp", now());
        files.remove(table + "/" + id);
        return "1";
    }

    synchronized String uploadDvir(JsonObject o) {
        JsonObject old = i(o, "hosDVIRReportId") > 0 ? byId("dvirReports", "hosDVIRReportId", i(o, "hosDVIRReportId")) : null;
        int id = old != null ? i(old, "hosDVIRReportId") : ++nextId;
        if (old != null) arr("dvirReports").remove(old);
        if (!s(o, "file").isEmpty() && !s(o, "fileName").isEmpty()) files.put("dvir/" + i(o, "hosDriverId") + "/" + s(o, "fileName"), decode(s(o, "file")));
        o.remove("file");
        o.addProperty("hosDVIRReportId", id);
        arr("dvirReports").add(o);
        return String.valueOf(id);
    }

    synchronized String uploadFullDvir(String file, String pdfName, int reportId, int driverId) {
        JsonObject o = byId("dvirReports", "hosDVIRReportId", reportId);
        byte[] bytes = decode(file);
        if (o == null || i(o, "hosDriverId") != driverId || bytes.length == 0 || pdfName.isEmpty()) return "false";
        files.put("dvir/" + driverId + "/" + pdfName, bytes);
        o.addProperty("fileNameFull", pdfName);
        o.addProperty("status", 2);
        return "true";
    }

    synchronized String dvirUrl(int driverId, String pdfName) {
        return files.containsKey("dvir/" + driverId + "/" + pdfName) ? fileUrl("dvir/" + driverId + "/" + pdfName) : "";
    }

    synchronized String lastDvir(int tractorId, String tractorNumber, int clientId) {
        JsonArray all = filter("dvirReports", x -> (tractorId > 0 && i(x, "hosAssetId") == tractorId || s(x, "tractorNumber").equalsIgnoreCase(tractorNumber))
                && (clientId == 0 || i(x, "hosClientId") == clientId)), last = new JsonArray();
        all.asList().stream().max((a, b) -> Long.compare(l(a.getAsJsonObject(), "timestamp"), l(b.getAsJsonObject(), "timestamp"))).ifPresent(last::add);
        return obj("code", 1, "message", "", "data", last).toString();
    }

    synchronized String auditLog(String imei, int driverId, int assetId, long size, String path, long ts) {
        byte[] f = files.get("audit/" + path);
        if (f == null || f.length != size) return "false";
        arr("auditLogs").add(obj("imeiCode", imei, "hosDriverId", driverId, "hosAssetId", assetId, "fileSize", size, "filePath", path, "timestamp", ts));
        return "true";
    }

    synchronized String fileUrl(String key) {
        StringBuilder u = new StringBuilder(s(db, "fileHost")).append("/files");
        for (String p : key.split("/")) {
            try {
                u.append('/').append(URLEncoder.encode(p, "UTF-8").replace("+", "%20"));
            } catch (Exception ignored) {
            }
        }
        return u.toString();
    }

    synchronized void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    public synchronized byte[] getFile(String key) {
        return files.get(key);
    }

    // ---- e-mail, asset link, REST ----

    synchronized String sendEmail(int clientId, int driverId, String subject, String body, String to, String file, String fileName) {
        if (to.trim().isEmpty() || byId("drivers", "hosDriverId", driverId) == null) return obj("result", "0").toString();
        record(to, subject, body, fileName, decode(file), clientId, driverId);
        return obj("result", "1").toString();
    }

    synchronized String canadaEmail(JsonObject req) {
        String to = s(req, "destinations");
        boolean toDriver = req.has("sendToDriver") && req.get("sendToDriver").getAsBoolean(), toCarrier = req.has("sendToCarrier") && req.get("sendToCarrier").getAsBoolean();
        JsonObject d = byId("drivers", "hosDriverId", i(req, "hosDriverId"));
        if (d == null || to.trim().isEmpty() && !toDriver && !toCarrier) return fail("No destination for the e-mail.");
        JsonObject r = result(1, "");
        JsonArray msgs = new JsonArray();
        JsonArray fs = req.has("files") ? req.getAsJsonArray("files") : new JsonArray();
        for (String dest : (to + (toDriver ? ";" + s(d, "email") : "") + (toCarrier ? ";carrier-" + i(req, "hosClientId") : "")).split(";")) {
            if (dest.trim().isEmpty()) continue;
            for (JsonElement f : fs) {
                JsonObject fo = f.getAsJsonObject();
                byte[] bytes = decode(s(fo, "dataFile"));
                if (fo.has("fileByte")) {
                    JsonArray b = fo.getAsJsonArray("fileByte");
                    bytes = new byte[b.size()];
                    for (int k = 0; k < bytes.length; k++) bytes[k] = b.get(k).getAsByte();
                }
                record(dest.trim(), "ELD export", s(req, "fileComment"), s(fo, "fileName"), bytes, i(req, "hosClientId"), i(req, "hosDriverId"));
            }
            msgs.add("The export was sent to " + dest.trim() + ".");
        }
        r.add("data", msgs);
        return r.toString();
    }

    synchronized String assetLink(int assetId, String imei, int driverId) {
        JsonObject a = byId("assets", "assetId", assetId);
        if (a == null || byId("drivers", "hosDriverId", driverId) == null) return "false";
        a.addProperty("linkedMobileId", imei);
        a.addProperty("linkedHosDriverId", driverId);
        return "true";
    }

    /** REST calls: the JSON reply, null for 401 (unknown device token) or "" for 404. */
    synchronized String rest(String method, String path, String query, String token, String body) {
        Integer driver = token == null ? null : tokens.get(token);
        Map<String, String> q = new HashMap<>();
        if (query != null) for (String p : query.split("&")) q.put(p.substring(0, Math.max(p.indexOf('='), 0)), p.substring(p.indexOf('=') + 1));
        if (path.equals("/auth-service/api/v1/device-auth/token")) {
            int id = Integer.parseInt(q.getOrDefault("driverId", "0"));
            if (byId("drivers", "hosDriverId", id) == null) return null;
            String t = UUID.randomUUID().toString();
            tokens.put(t, id);
            return obj("token", t, "expiryTime", Instant.now().toEpochMilli() + 3600_000L).toString();
        }
        if (driver == null) return null;
        if (path.equals("/auth-service/api/v1/firebase-auth/token")) {
            return obj("token", "fb-" + q.get("uid") + "-" + driver).toString();
        } else if (path.equals("/hos-service/api/v1/notifications") || path.equals("/hos-service/api/v1/shipments/status")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            o.addProperty("receivedFromDriver", driver);
            arr(path.endsWith("status") ? "shipmentStatus" : "notifications").add(o);
            return obj("message", "Received.").toString();
        } else if (path.matches("/hos-service/api/v1/carriers/\\d+/shipment-tracking")) {
            JsonObject c = byId("hosClients", "hosClientId", Integer.parseInt(path.split("/")[5]));
            return c == null ? "" : obj("shipmentTracking", c.has("shipmentPartner"), "shipmentPartner", c.get("shipmentPartner")).toString();
        } else if (path.matches("/hos-service/api/v1/shipments/driver/\\d+")) {
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            return filter("shipments", x -> i(x, "hosDriverId") == id).toString();
        }
        return "";
    }

    // ---- FMCSA ----

    synchronized String exportFile(int clientId, int driverId, String comment, String from, String to) {
        JsonObject d = byId("drivers", "hosDriverId", driverId), c = byId("hosClients", "hosClientId", clientId);
        if (d == null || c == null || !carriers(d).contains(c.get("hosClientId"))) return fail("The driver does not belong to this carrier.");
        JsonObject u = userOf(driverId);
        String[] f = EldFile.build(d, u == null ? "" : s(u, "userName"), c, db.getAsJsonObject("eld"), filter("events", e -> i(e, "hosDriverId") == driverId),
                id -> {
                    JsonObject cu = userOf(id), cd = byId("drivers", "hosDriverId", id);
                    return cu == null || cd == null ? null : new String[]{s(cd, "lastName"), s(cd, "firstName"), s(cu, "userName")};
                }, comment, from, to);
        if (f == null) return fail("The dates are not valid.");
        return obj("code", 1, "message", "", "data",
                obj("FileName", f[0], "File", Base64.getEncoder().encodeToString(f[1].getBytes(StandardCharsets.UTF_8)))).toString();
    }

    synchronized JsonObject submit(String fileName, String body, String comment, String eldId, String registrationId) {
        JsonArray errors = EldFile.check(fileName, body, eldId, registrationId);
        boolean ok = errors.size() == 0;
        JsonObject r = obj("errors", errors, "status", ok ? "Accepted" : "Rejected", "broadcast", ok ? "The output file was received." : "The output file has errors.",
                "submissionId", UUID.randomUUID().toString());
        arr("submissions").add(obj("fileName", fileName, "comment", comment, "result", r));
        return r;
    }

    synchronized String fmcsaEmail(int clientId, String subject, String body, String attachment, String fileName) {
        String text = new String(decode(attachment), StandardCharsets.UTF_8);
        JsonArray errors = EldFile.check(fileName, text, null, null);
        if (errors.size() > 0) return fail(errors.get(0).getAsJsonObject().get("message").getAsString());
        record("fmcsa", subject, body, fileName, decode(attachment), clientId, 0);
        return result(1, "The output file was sent to FMCSA.").toString();
    }

    // ---- helpers ----

    /** Records an e-mail; its attachment is kept as a file (key in "file") and the e-mail is told on the console. */
    private void record(String to, String subject, String body, String fileName, byte[] file, int clientId, int driverId) {
        String key = "emails/" + arr("emails").size() + "/" + fileName;
        files.put(key, file);
        arr("emails").add(obj("to", to, "subject", subject, "body", body, "fileName", fileName, "fileSize", file.length, "file", key,
                "hosClientId", clientId, "hosDriverId", driverId));
        System.out.println("Server e-mail to " + to + ", subject \"" + subject + "\", attachment " + fileName + " (" + file.length + " bytes)");
    }

    private int editId(JsonObject e) {
        if (!e.has("transferId")) e.addProperty("transferId", ++nextId);
        return i(e, "transferId");
    }

    private String typeName(int code) {
        return db.getAsJsonObject("transferTypes").entrySet().stream().filter(x -> x.getValue().getAsInt() == code).map(Map.Entry::getKey).findFirst().orElse(String.valueOf(code));
    }

    private JsonArray carriers(JsonObject d) {
        if (d.has("carriers")) return d.getAsJsonArray("carriers");
        JsonArray a = new JsonArray();
        a.add(d.get("hosClientId"));
        return a;
    }

    private JsonObject user(String name) {
        return find("users", u -> s(u, "userName").equalsIgnoreCase(name == null ? "" : name.trim()));
    }

    private JsonObject userOf(int driverId) {
        return driverId == 0 ? null : find("users", u -> i(u, "hosDriverId") == driverId);
    }

    private static JsonObject list(JsonArray data) {
        return obj("code", data.size(), "message", "", "data", data);
    }

    private static JsonObject result(int code, String message) {
        return obj("code", code, "message", message);
    }

    /** A JSON object of the name/value pairs (JSON elements, numbers, strings, booleans; null values left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[k], v.toString());
        }
        return o;
    }

    private static String fail(String message) {
        return result(0, message).toString();
    }

    private JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** Copies of the rows that match (callers change only the copies they hand out). */
    private JsonArray filter(String table, Predicate<JsonObject> p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : arr(table)) if (p.test(e.getAsJsonObject())) r.add(e.deepCopy());
        return r;
    }

    private JsonObject find(String table, Predicate<JsonObject> p) {
        for (JsonElement e : arr(table)) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private JsonObject byId(String table, String key, int id) {
        return id == 0 ? null : find(table, x -> i(x, key) == id);
    }

    private void remove(String table, Predicate<JsonObject> p) {
        arr(table).asList().removeIf(e -> p.test(e.getAsJsonObject()));
    }

    static int i(JsonObject o, String k) {
        return (int) l(o, k);
    }

    static long l(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static long now() {
        return Instant.now().getEpochSecond(); // not System.currentTimeMillis(): Robolectric rewrites that call in classes it loads
    }

    private static byte[] decode(String b64) {
        try {
            return Base64.getMimeDecoder().decode(b64.trim());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
