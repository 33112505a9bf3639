// Stands in for the back end's FMCSA ELD output file work: builds the driver's output file (CSV segments with line
// and file data check values) from the events the server keeps, and checks a submitted file as the FMCSA
// submission service would (file name, segments in order, every check value, ELD identity).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.IntFunction;

/**
 * The check looks only at the file name pattern, the segment order, each line and file check
 * value, and the registration id and identifier on the seventh header line. A file whose fields
 * hold malformed or out-of-range values still passes here, whereas the FMCSA submission service
 * also checks field values against the output file format.
 */
final class EldFile {

    static final List<String> SECTIONS = Arrays.asList("ELD File Header Segment:", "User List:", "CMV List:", "ELD Event List:",
            "ELD Event Annotations or Comments:", "Driver's Certification/Recertification Actions:", "Malfunctions and Data Diagnostic Events:",
            "ELD Login/Logout Report:", "CMV Engine Power-Up and Shut Down Activity:", "Unidentified Driver Profile Records:", "End of File:");
    private static final String NAME = "[A-Za-z_]{5}[A-Za-z0-9_]{4}\\d{6}-[A-Za-z0-9_]{10}\\.csv";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMddyy"), TIME = DateTimeFormatter.ofPattern("HHmmss");

    private final List<String> lines = new ArrayList<>();
    private final ZoneId zone;

    private EldFile(ZoneId zone) {
        this.zone = zone;
    }

    /** {file name, text} of the driver's events between the dates (yyyy-MM-dd, in the driver's time zone), or null for bad dates. */
    static String[] build(JsonObject d, String user, JsonObject carrier, JsonObject eld, JsonArray events, IntFunction<String[]> users,
                        String comment, String from, String to) {
        ZoneId zone;
        try {
            zone = ZoneId.of(HosStore.s(d, "timeZone"));
        } catch (Exception e) {
            zone = ZoneId.of("UTC");
        }
        long start, end;
        try {
            start = LocalDate.parse(from.trim()).atStartOfDay(zone).toEpochSecond();
            end = LocalDate.parse(to.trim()).plusDays(1).atStartOfDay(zone).toEpochSecond();
        } catch (Exception e) {
            return null;
        }
        if (end <= start) return null;
        List<JsonObject> ev = new ArrayList<>();
        for (JsonElement x : events) {
            long t = HosStore.l(x.getAsJsonObject(), "timestamp");
            if (t >= start && t < end) ev.add(x.getAsJsonObject());
        }
        ev.sort(Comparator.comparingLong((JsonObject e) -> HosStore.l(e, "timestamp")).thenComparingInt(e -> HosStore.i(e, "eventSequenceId")));
        JsonObject last = ev.isEmpty() ? new JsonObject() : ev.get(ev.size() - 1);
        List<Integer> coDrivers = new ArrayList<>();
        List<String> cmvs = new ArrayList<>();
        for (JsonObject e : ev) {
            int co = HosStore.i(e, "hosCoDriverId");
            if (co > 0 && !coDrivers.contains(co) && users.apply(co) != null) coDrivers.add(co);
            String cmv = v(e, "tractorNumber") + "," + v(e, "tractorVin");
            if (!v(e, "tractorNumber").isEmpty() && !cmvs.contains(cmv)) cmvs.add(cmv);
        }
        EldFile f = new EldFile(zone);
        ZonedDateTime now = ZonedDateTime.now(zone);
        int off = now.getOffset().getTotalSeconds() / 3600;
        String[] co = coDrivers.isEmpty() ? new String[]{"", "", ""} : users.apply(coDrivers.get(coDrivers.size() - 1));
        f.section(0);
        f.line(v(d, "lastName"), v(d, "firstName"), user, v(d, "licenseState"), v(d, "licenseNumber"));
        f.line(co[0], co[1], co[2]);
        f.line(v(last, "tractorNumber"), v(last, "tractorVin"), v(last, "trailerNumber"));
        f.line(v(carrier, "carrierId"), v(carrier, "carrierName"), v(d, "ruleSetName").contains("70") ? "8" : "7", "000000",
                (off < 0 ? "-" : "") + String.format("%02d", Math.abs(off)));
        f.line("", HosStore.i(d, "exemption") > 0 ? "E" : "0");
        f.line(now.format(DATE), now.format(TIME), v(last, "latitude"), v(last, "longitude"), miles(last, "vehicleMiles"), hours(last));
        f.line(v(eld, "registrationId"), v(eld, "identifier"), v(eld, "authenticationValue"), comment.replace(",", " ").trim());
        f.section(1);
        f.line("1", "D", v(d, "lastName"), v(d, "firstName"));
        for (int i = 0; i < coDrivers.size(); i++) {
            String[] u = users.apply(coDrivers.get(i));
            f.line(String.valueOf(i + 2), "D", u[0], u[1]);
        }
        f.section(2);
        for (int i = 0; i < cmvs.size(); i++) f.line(String.valueOf(i + 1), cmvs.get(i).split(",", -1)[0], cmvs.get(i).split(",", -1)[1]);
        f.section(3);
        for (JsonObject e : ev)
            if (HosStore.i(e, "eventType") <= 3)
                f.line(seq(e), String.valueOf(HosStore.i(e, "eventStatus")), String.valueOf(HosStore.i(e, "eventOrigin")), type(e), code(e), f.date(e), f.time(e),
                        miles(e, "vehicleMiles"), hours(e), v(e, "latitude"), v(e, "longitude"), miles(e, "distanceLastCoordinates"),
                        HosStore.i(e, "malFunctionIndicator") > 0 ? "1" : "0", HosStore.i(e, "diagnosticIndicator") > 0 ? "1" : "0", v(e, "dataCheckValue"),
                        cmv(cmvs, e), "1");
        f.section(4);
        for (JsonObject e : ev)
            if (!v(e, "remark").isEmpty()) f.line(seq(e), user, v(e, "remark"), f.date(e), f.time(e), v(e, "driverLocationDesc"));
        f.section(5);
        for (JsonObject e : ev)
            if (HosStore.i(e, "eventType") == 4) f.line(seq(e), code(e), f.date(e), f.time(e), f.date(e), cmv(cmvs, e));
        f.section(6);
        for (JsonObject e : ev)
            if (HosStore.i(e, "eventType") == 7)
                f.line(seq(e), code(e), v(e, "malFunctionDiagnosticCode"), f.date(e), f.time(e), miles(e, "vehicleMiles"), hours(e), cmv(cmvs, e));
        f.section(7);
        for (JsonObject e : ev)
            if (HosStore.i(e, "eventType") == 5) f.line(seq(e), code(e), user, f.date(e), f.time(e), miles(e, "vehicleMiles"), hours(e));
        f.section(8);
        for (JsonObject e : ev)
            if (HosStore.i(e, "eventType") == 6)
                f.line(seq(e), code(e), f.date(e), f.time(e), miles(e, "vehicleMiles"), hours(e), v(e, "latitude"), v(e, "longitude"),
                        v(e, "tractorNumber"), v(e, "tractorVin"), v(e, "trailerNumber"), "");
        f.section(9);
        f.section(10);
        int sum = 0;
        for (String l : f.lines) if (!SECTIONS.contains(l)) sum += Integer.parseInt(l.substring(l.lastIndexOf(',') + 1), 16);
        f.lines.add(fileCheck(sum));
        String alnum = comment.replaceAll("[^A-Za-z0-9]", "");
        String name = pad(v(d, "lastName").replaceAll("[^A-Za-z]", ""), 5, true) + pad(v(d, "licenseNumber").replaceAll("[^A-Za-z0-9]", ""), 4, false)
                + now.format(DATE) + "-" + pad(alnum, 10, true).replace('_', '0') + ".csv";
        return new String[]{name, String.join("\r\n", f.lines) + "\r\n"};
    }

    /** The errors found in a submitted file ({detail, type, message} each); eldId/registrationId null skip the identity check. */
    static JsonArray check(String name, String text, String eldId, String registrationId) {
        JsonArray errors = new JsonArray();
        if (name == null || !name.matches(NAME)) error(errors, "OutputFilename", "The output file name is not valid: " + name);
        List<String> lines = new ArrayList<>();
        for (String l : text.split("\r\n|\r|\n")) if (!l.trim().isEmpty()) lines.add(l);
        int next = 0, sum = 0, header = 0;
        for (int n = 0; n < lines.size(); n++) {
            String l = lines.get(n);
            int s = SECTIONS.indexOf(l);
            if (s >= 0) {
                if (s != next) error(errors, "Line " + (n + 1), "Segment \"" + l + "\" is out of order or a segment is missing before it.");
                next = s + 1;
                if (s == SECTIONS.size() - 1) {
                    if (n + 1 >= lines.size() || !lines.get(n + 1).equals(fileCheck(sum)))
                        error(errors, "Line " + (n + 2), "The file data check value is wrong.");
                    break;
                }
                continue;
            }
            int c = l.lastIndexOf(',');
            if (next == 0 || c < 0 || !l.substring(c + 1).equals(lineCheck(l.substring(0, c)))) {
                error(errors, "Line " + (n + 1), "The line data check value is wrong or missing.");
                continue;
            }
            sum += Integer.parseInt(l.substring(c + 1), 16);
            if (next == 1 && ++header == 7 && eldId != null) {
                String[] p = l.split(",", -1);
                if (!p[0].equals(registrationId) || !p[1].equals(eldId))
                    error(errors, "Line " + (n + 1), "The ELD registration id or identifier does not match the submission.");
            }
        }
        if (next != SECTIONS.size()) error(errors, "End of File", "The file does not hold all segments.");
        return errors;
    }

    private void section(int i) {
        lines.add(SECTIONS.get(i));
    }

    private void line(String... fields) {
        String l = String.join(",", Arrays.stream(fields).map(x -> x.replace(",", " ")).toArray(String[]::new));
        lines.add(l + "," + lineCheck(l));
    }

    private String date(JsonObject e) {
        return Instant.ofEpochSecond(HosStore.l(e, "timestamp")).atZone(zone).format(DATE);
    }

    private String time(JsonObject e) {
        return Instant.ofEpochSecond(HosStore.l(e, "timestamp")).atZone(zone).format(TIME);
    }

    /** Line data check value: sum of the character values, low byte, rotated left 3 times, XOR 0x96. */
    static String lineCheck(String line) {
        int sum = 0;
        for (char ch : line.toCharArray()) if (Character.isLetterOrDigit(ch) && ch < 128) sum += ch - 48;
        int b = sum & 0xFF;
        b = ((b << 3) | (b >>> 5)) & 0xFF;
        return String.format("%02X", b ^ 0x96);
    }

    /** File data check value: sum of the line check values, low 16 bits, rotated left 3 times, XOR 0x969C. */
    static String fileCheck(int sum) {
        int w = sum & 0xFFFF;
        w = ((w << 3) | (w >>> 13)) & 0xFFFF;
        return String.format("%04X", w ^ 0x969C);
    }

    private static void error(JsonArray errors, String detail, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("detail", detail);
        e.addProperty("type", "Error");
        e.addProperty("message", message);
        errors.add(e);
    }

    private static String v(JsonObject o, String k) {
        return HosStore.s(o, k).replace(",", " ").trim();
    }

    private static String seq(JsonObject e) {
        return Integer.toHexString(HosStore.i(e, "eventSequenceId") & 0xFFFF).toUpperCase();
    }

    private static String type(JsonObject e) {
        return String.valueOf(HosStore.i(e, "eventType"));
    }

    private static String code(JsonObject e) {
        return String.valueOf(HosStore.i(e, "eventCode"));
    }

    private static String miles(JsonObject e, String k) {
        double m = e.has(k) && e.get(k).isJsonPrimitive() ? e.get(k).getAsDouble() : 0;
        return String.valueOf(Math.round(m));
    }

    private static String hours(JsonObject e) {
        double h = e.has("elapsedEngineHours") && e.get("elapsedEngineHours").isJsonPrimitive() ? e.get("elapsedEngineHours").getAsDouble() : 0;
        return String.format(Locale.ROOT, "%.1f", h);
    }

    private static String cmv(List<String> cmvs, JsonObject e) {
        return String.valueOf(cmvs.indexOf(v(e, "tractorNumber") + "," + v(e, "tractorVin")) + 1);
    }

    private static String pad(String s, int n, boolean left) {
        String p = left ? s : s.length() > n ? s.substring(s.length() - n) : s;
        p = p.length() > n ? p.substring(0, n) : p;
        StringBuilder b = new StringBuilder(p);
        while (b.length() < n) b.append('_');
        return b.toString();
    }
}
