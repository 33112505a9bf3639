/*
 * Lists the days to certify as check boxes labelled with the formatted day, and keeps one checked
 * flag per day in an array parallel to items. getView binds each recycled row to its flag.
 * changeAllCheck sets every flag and redraws, while allItemsChecked and getSelectedIds read the
 * flags back.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.R;

/** The days to certify (day starts in seconds), one check box a day. */
public class CertifyRecordListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Long> items;
    private final boolean[] checked;
    /**
     * The day label uses the device locale; its zone is set by the constructor.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());

    public CertifyRecordListAdapter(Context context, List<Long> items, TimeZone timeZone) {
        this.context = context;
        this.items = items;
        this.checked = new boolean[items.size()];
        dateFormat.setTimeZone(timeZone);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Long getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean allItemsChecked() {
        // Returns true for an empty list, since no flag is false.
        for (boolean c : checked) if (!c) return false;
        return true;
    }

    public void changeAllCheck(boolean check) {
        java.util.Arrays.fill(checked, check);
        // Redraws the visible rows so their check boxes pick up the new flags.
        notifyDataSetChanged();
    }

    public List<Long> getSelectedIds() {
        List<Long> selected = new ArrayList<>();
        // Returns the day values themselves, in list order, not their positions.
        for (int i = 0; i < checked.length; i++) if (checked[i]) selected.add(items.get(i));
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_item_certify, parent, false);
        CheckBox cb = row.findViewById(R.id.cbCertifyDay);
        // Day starts are in seconds, so 86400 becomes 86,400,000 milliseconds for Date.
        cb.setText(dateFormat.format(new Date(items.get(position) * 1000L)));
        // Detaching the old listener before setChecked keeps a recycled row from writing into
        // another day's flag.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(checked[position]);
        cb.setOnCheckedChangeListener((b, isChecked) -> checked[position] = isChecked);
        return row;
    }
}
