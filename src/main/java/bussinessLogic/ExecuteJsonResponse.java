package bussinessLogic;

import com.google.gson.JsonElement;

/**
 * Reply of the ExecuteJson action: code 1 = ok, 2 = log the driver out; data is the motive's
 * answer (a JSON text, or JSON sent inline); bit 1 of transfers asks for
 * DOWNLOAD_TRANSFERS_BY_DRIVER.
 */
public class ExecuteJsonResponse {
    private int code;
    private JsonElement data;
    private int transfers;

    public int getCode() {
        return code;
    }

    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public int getTransfers() {
        return transfers;
    }
}
