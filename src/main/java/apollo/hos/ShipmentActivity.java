/*
 * Shows one shipment's number, shipper, commodity, start and end times and delivery status as a
 * single formatted string, and closes at once when the extra is missing.
 */
package apollo.hos;

import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;
import utils.MyActivity;
import utils.MySingleton;

/** Shows the shipment given in the "shipment" extra. */
public class ShipmentActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment);
        Shipment shipment = getIntent().getExtras() != null ? (Shipment) getIntent().getExtras().get("shipment") : null;
        if (shipment == null) {
            finish();
            return;
        }
        // Uses a 12-hour clock with AM/PM; the driver's time zone is used when there is an active
        // driver, otherwise the device default stays.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null) format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        // Start and end timestamps are in seconds and are multiplied by 1000 for Date; nz turns
        // null text fields into empty strings so the text never shows null.
        String details = getString(R.string.shipment_details,
                nz(shipment.getShipmentNumber()), nz(shipment.getShipperName()), nz(shipment.getCommodity()),
                format.format(new Date(shipment.getStartTimeStamp() * 1000L)),
                format.format(new Date(shipment.getEndTimeStamp() * 1000L)),
                nz(shipment.getShipmentDeliveryStatus()));
        ((TextView) findViewById(R.id.tvShipmentDetails)).setText(details);
        findViewById(R.id.btnShipmentBack).setOnClickListener(v -> finish());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
