/*
 * Shows the carrier's proposed event edits, one row each, with the original event at the same
 * index beside it and a check box for choosing the row. The choices live in a boolean array sized
 * to the proposed list at construction. getView both reads that array and writes to it through the
 * check-box listener. getSelectedItems turns the array into indexes, and those indexes address the
 * proposed and original lists alike.
 */
package apollo.hos.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.R;
import bussinessLogic.EventBL;
import modelClasses.event.Event;

/**
 * One row per edit the carrier proposes: the proposed event beside the driver's original. The
 * selected rows are reported by their index.
 */
public class CarrierEditListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Event> originals;
    private final List<Event> proposed;
    /**
     * One flag per proposed event, indexed like proposed; every flag starts unchecked.
     */
    private final boolean[] selected;
    /**
     * Fixed US-locale 12-hour pattern; its time zone is set once, in the constructor.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    public CarrierEditListAdapter(Activity context, List<Event> originals, List<Event> proposed, TimeZone timeZone) {
        this.context = context;
        this.originals = originals;
        this.proposed = proposed;
        this.selected = new boolean[proposed.size()];
        dateFormat.setTimeZone(timeZone);
    }

    @Override
    public int getCount() {
        return proposed.size();
    }

    @Override
    public Event getItem(int position) {
        return proposed.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Integer> getSelectedItems() {
        List<Integer> list = new ArrayList<>();
        // Indexes come out in ascending order; the list is empty when nothing is checked.
        for (int i = 0; i < selected.length; i++) if (selected[i]) list.add(i);
        return list;
    }

    private String describe(Event event) {
        // A null event gives an empty string, so a row with no original shows a blank column.
        if (event == null) return "";
        String remark = event.getRemark() != null ? event.getRemark() : "";
        // Duty status, date and remark are joined by two spaces, and a missing remark leaves the
        // tail blank. Timestamps are seconds, and the 1000L factor turns them into milliseconds in
        // long arithmetic.
        return EventBL.GetNewDutyStatus(event) + "  " + dateFormat.format(new Date(event.getTimestamp() * 1000L)) + "  " + remark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : context.getLayoutInflater().inflate(R.layout.list_item_carrier_edit, parent, false);
        CheckBox cb = row.findViewById(R.id.cbCarrierEdit);
        // The old listener is cleared first, so setChecked on a recycled row does not write the
        // previous row's state into selected.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(selected[position]);
        // Each bind installs a fresh listener bound to this row's position.
        cb.setOnCheckedChangeListener((b, isChecked) -> selected[position] = isChecked);
        ((TextView) row.findViewById(R.id.tvCarrierEditProposed)).setText(describe(proposed.get(position)));
        ((TextView) row.findViewById(R.id.tvCarrierEditOriginal)).setText(position < originals.size() ? describe(originals.get(position)) : "");
        return row;
    }
}
