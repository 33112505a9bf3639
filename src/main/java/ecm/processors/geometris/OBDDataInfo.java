package ecm.processors.geometris;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import services.ApolloLogger;

/**
 * Joins the measurement notifications of one record. Nothing in the app shows the unit's record
 * layout, so a record is taken as the text of its packets put together, one JSON object whose
 * names are GeoData's fields; it is full once the text ends with '}' (or grows past 1 KB, when it
 * is dropped).
 */
public class OBDDataInfo {
    private static final String TAG = "OBDDataInfo";
    private static final int MAX_RECORD = 1024;
    private final StringBuilder record = new StringBuilder();

    public void insertPacket(byte[] packet) {
        if (packet != null) {
            record.append(new String(packet, StandardCharsets.US_ASCII));
        }
    }

    public boolean isFull() {
        String text = record.toString().trim();
        return text.endsWith("}") || text.length() > MAX_RECORD;
    }

    /**
     * Null when the text is not such a record.
     */
    public GeoData getGeoData() {
        try {
            return new Gson().fromJson(record.toString().trim(), GeoData.class);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Record not readable: " + record, e);
        }
        return null;
    }
}
