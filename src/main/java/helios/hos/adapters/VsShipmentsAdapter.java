/*
 * Shows each Shipment as a row with start and end times, shipper, number, commodity and delivery
 * status. A row that is not delivered shows a button that sets its status to Delivered, saves it
 * through ShipmentBL, queues it for transfer and redraws that row. The list passed in is kept by
 * reference, so later changes to it appear only once the adapter is notified.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.R;
import bussinessLogic.ShipmentBL;
import modelClasses.Driver;
import modelClasses.Shipment;
import utils.Core;
import utils.MySingleton;

/** The driver's shipments; a shipment still loading can be marked as delivered. */
public class VsShipmentsAdapter extends RecyclerView.Adapter<VsShipmentsAdapter.Holder> {
    /**
     * Read again on every getItemCount and onBindViewHolder call.
     */
    private final List<Shipment> items;
    private final Context context;
    /**
     * One formatter shared by all rows, with a 12-hour clock and AM/PM in US month-first order; a
     * time of 14:05 shows as 02:05 PM.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    public VsShipmentsAdapter(List<Shipment> items, Context context) {
        this.items = items;
        this.context = context;
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // With no active driver, the formatter keeps the device's default time zone, so rows show
        // device-local times.
        if (driver != null) dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    /**
     * Keeps no view references, so onBindViewHolder looks every view up again on each bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.list_item_shipment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        View row = holder.itemView;
        // Start and end stamps are seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic, so 1,700,000,000 s becomes 1,700,000,000,000 ms.
        Shipment item = items.get(position);
        ((TextView) row.findViewById(R.id.tvStartTime)).setText(dateFormat.format(new Date(item.getStartTimeStamp() * 1000L)));
        ((TextView) row.findViewById(R.id.tvEndTime)).setText(dateFormat.format(new Date(item.getEndTimeStamp() * 1000L)));
        ((TextView) row.findViewById(R.id.tvShipper)).setText(item.getShipperName());
        ((TextView) row.findViewById(R.id.tvNumber)).setText(item.getShipmentNumber());
        ((TextView) row.findViewById(R.id.tvComodity)).setText(item.getCommodity());
        TextView status = row.findViewById(R.id.delivery_status);
        Button delivered = row.findViewById(R.id.mark_as_delivered_button);
        // The comparison ignores case, so "delivered" also hides the button; a null status counts
        // as not delivered.
        boolean isDelivered = "Delivered".equalsIgnoreCase(item.getShipmentDeliveryStatus());
        // A null status shows as Loading; any other value shows as it stands.
        status.setText(item.getShipmentDeliveryStatus() == null ? "Loading" : item.getShipmentDeliveryStatus());
        delivered.setVisibility(isDelivered ? View.GONE : View.VISIBLE);
        // The listener captures this row's shipment, and a rebind replaces it. Status and action
        // are set first, so both ShipmentBL calls receive the updated shipment.
        delivered.setOnClickListener(v -> {
            item.setShipmentDeliveryStatus("Delivered");
            item.setAction(Core.ShipmentAction.UPDATE.ordinal());
            ShipmentBL.UpdateShipment(item);
            ShipmentBL.AddShipmentToTransfer(item);
            // Uses the holder's current adapter position rather than the bound one, because rows
            // can shift after binding.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
