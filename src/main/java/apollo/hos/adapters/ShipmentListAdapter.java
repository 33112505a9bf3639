/*
 * Binds a list of Shipment records to the rows of a list shown by ShipmentListActivity. It shows
 * every timestamp in the driver's time zone and colours each row's delivery status. getView
 * inflates a row or reuses an old one, gives it an alternating background, and fills its text from
 * the shipment. It then attaches two handlers: tapping the row opens ShipmentActivity for a
 * result, and the delivery button marks the shipment delivered, saves it through ShipmentBL and
 * queues it for transfer. The list is held by reference, so getItems returns the same list the
 * rows read from.
 */
package apollo.hos.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;
import apollo.hos.ShipmentListActivity;

import bussinessLogic.ShipmentBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.Core;

public class ShipmentListAdapter extends BaseAdapter {

    private ShipmentListActivity context;
    private List<Shipment> items;
    /**
     * One formatter is shared by all rows: a 12-hour clock with an AM/PM marker and the zone name
     * in brackets, set to the driver's zone in the constructor.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public ShipmentListAdapter(ShipmentListActivity context, List<Shipment> items, Driver driver) {
        this.context = context;
        this.items = items;
        // Per java.util.TimeZone, a zone ID it does not recognise gives GMT, so such a driver sees
        // GMT times.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    public List<Shipment> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // A recycled view still holds the previous shipment's text and listeners, so every field
        // and handler below is rewritten on each bind.
        if (convertView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.list_item_shipment, parent, false);
        } else
            rowView = convertView;

        Drawable background;
        // Even positions use ripple and odd ones ripple_different_color, so positions 0, 2, 4
        // share one background and 1, 3, 5 the other.
        if (position % 2 == 0) {
            background = ResourcesCompat.getDrawable(rowView.getResources(), R.drawable.ripple,
                    null);
        } else {
            background = ResourcesCompat.getDrawable(rowView.getResources(), R.drawable.ripple_different_color,
                    null);
        }
        rowView.setBackground(background);
        // The handlers read items.get(fp) when clicked, so they act on whatever shipment is at
        // that index then.
        final int fp = position;

        final Shipment item = items.get(fp);
        if (item != null) {

            TextView tvStartTime = rowView.findViewById(R.id.tvStartTime);

            TextView tvEndTime = rowView.findViewById(R.id.tvEndTime);
            TextView tvShipper = rowView.findViewById(R.id.tvShipper);
            TextView tvNumber = rowView.findViewById(R.id.tvNumber);
            TextView tvCommodity = rowView.findViewById(R.id.tvComodity);

            TextView tvPickupTime = rowView.findViewById(R.id.tvPickupTime);
            TextView tvDeliveryTime = rowView.findViewById(R.id.tvDeliveryTime);
            TextView tvDeliveryStatus = rowView.findViewById(R.id.delivery_status);
            Button deliveryBtn = rowView.findViewById(R.id.mark_as_delivered_button);

                // Stored timestamps are in seconds; the 1000L multiplier turns them into
                // milliseconds in long arithmetic, e.g. 1700000000 becomes 1700000000000.
                tvStartTime.setText(dateFormat.format(new Date(item.getStartTimeStamp() * 1000L)));
            tvEndTime.setText(dateFormat.format(new Date(item.getEndTimeStamp() * 1000L)));
            tvShipper.setText(item.getShipperName());
            tvNumber.setText(item.getShipmentNumber());
            tvCommodity.setText(item.getCommodity());

            String shipmentDeliveryStatus = item.getShipmentDeliveryStatus();
            // A null status is shown as Loading. Matching ignores case, and a value other than the
            // three handled here leaves the status text, colour and button as the recycled view
            // had them.
            if(shipmentDeliveryStatus == null || shipmentDeliveryStatus.equalsIgnoreCase("Loading")) {
                tvDeliveryStatus.setText("Loading");
                tvDeliveryStatus.setTextColor(Color.BLACK);
                deliveryBtn.setEnabled(true);
                deliveryBtn.setVisibility(View.VISIBLE);
            }else if(shipmentDeliveryStatus.equalsIgnoreCase("Delivered")) {
                tvDeliveryStatus.setText("Delivered");
                tvDeliveryStatus.setTextColor(Color.parseColor("#52BA52"));
                deliveryBtn.setEnabled(false);
                deliveryBtn.setVisibility(View.GONE);
            }else if(shipmentDeliveryStatus.equalsIgnoreCase("Position")){
                tvDeliveryStatus.setText("Position");
                tvDeliveryStatus.setTextColor(Color.parseColor("#c4bd03"));
                deliveryBtn.setEnabled(true);
                deliveryBtn.setVisibility(View.VISIBLE);
            }

            // A missing pickup or delivery, or a timestamp of 0 or less, shows an empty field.
            tvPickupTime.setText(item.getPickup() != null && item.getPickup().getTimestamp() > 0 ? dateFormat.format(new Date(item.getPickup().getTimestamp() * 1000L)) : "");
            tvDeliveryTime.setText(item.getDelivery() != null && item.getDelivery().getTimestamp() > 0 ? dateFormat.format(new Date(item.getDelivery().getTimestamp() * 1000L)) : "");

            rowView.setOnClickListener(view -> {
                Intent intent = new Intent(context, ShipmentActivity.class);
                intent.putExtra("shipment", items.get(fp));
                // The shipment travels as an Intent extra. Request code 1 comes back to
                // ShipmentListActivity's onActivityResult.
                context.startActivityForResult(intent, 1);
            });

            deliveryBtn.setOnClickListener(view -> {
                Shipment shipment = items.get(fp);
                // The status and the UPDATE action are set before saving, so the stored copy and
                // the queued copy both carry them. The row is then changed in place instead of
                // through notifyDataSetChanged.
                shipment.setShipmentDeliveryStatus("Delivered");
                shipment.setAction(Core.ShipmentAction.UPDATE.ordinal());
                ShipmentBL.UpdateShipment(shipment);
                ShipmentBL.AddShipmentToTransfer(shipment);
                tvDeliveryStatus.setText("Delivered");
                tvDeliveryStatus.setTextColor(Color.parseColor("#52BA52"));
                deliveryBtn.setEnabled(false);
                deliveryBtn.setVisibility(View.GONE);
            });

        }

        return rowView;
    }
}
