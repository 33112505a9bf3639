/*
 * Loads the active driver's shipments in descending order into a list with an empty-state label,
 * and reloads them when a screen opened with request code 1 returns, whatever its result code.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import apollo.hos.adapters.ShipmentListAdapter;
import bussinessLogic.ShipmentBL;
import modelClasses.Driver;
import modelClasses.Shipment;
import utils.MyActivity;
import utils.MySingleton;

/** The active driver's shipments, newest first; a row opens the shipment (request code 1). */
public class ShipmentListActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_list);
        load();
    }

    private void load() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // With no active driver there is nothing to list, so the screen closes.
        if (driver == null) {
            finish();
            return;
        }
        List<Shipment> shipments = ShipmentBL.GetShipments(driver.getHosDriverId(), "DESC");
        ((ListView) findViewById(R.id.lvShipments)).setAdapter(new ShipmentListAdapter(this, shipments, driver));
        findViewById(R.id.tvShipmentsEmpty).setVisibility(shipments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request code 1 triggers a fresh query, so the list again matches the
        // stored shipments.
        if (requestCode == 1) load();
    }
}
