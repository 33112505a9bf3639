/*
 * Lists carriers as radio buttons and checks the one whose HOS client id matches the id fixed at
 * construction.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import java.util.List;

import apollo.hos.R;
import modelClasses.HosClient;

/** The carriers of a driver to pick from at login; the driver's own carrier starts checked. */
public class HOSClientListAdapter extends ArrayAdapter<HosClient> {
    private final int selectedHosClientId;

    public HOSClientListAdapter(Context context, int selectedHosClientId, List<HosClient> items) {
        // Resource id 0 does no harm here because getView inflates its own layout.
        super(context, 0, items);
        this.selectedHosClientId = selectedHosClientId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_hos_client, parent, false);
        HosClient client = getItem(position);
        RadioButton rbSelected = row.findViewById(R.id.rbSelected);
        // The label reads the carrier name, then the carrier id in parentheses.
        rbSelected.setText(client.getCarrierName() + " (" + client.getCarrierId() + ")");
        // Set on every bind so a recycled row does not keep another carrier's check; this adapter
        // stores no clicks.
        rbSelected.setChecked(client.getHosClientId() == selectedHosClientId);
        return row;
    }
}
