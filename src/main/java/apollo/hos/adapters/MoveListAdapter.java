/*
 * Lists movement events as time ranges, each with its location and mileage, formatted in the
 * driver's time zone. Each row runs from its own event's timestamp to the next event's timestamp.
 * The last row ends at the on-duty event instead.
 */
package apollo.hos.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.R;
import modelClasses.Driver;
import modelClasses.event.Event;

/** The movement records of an unidentified driving period, up to its on-duty event. */
public class MoveListAdapter extends BaseAdapter {
    private final AppCompatActivity context;
    private final List<Event> items;
    private final Event onDutyEvent;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);

    public MoveListAdapter(AppCompatActivity context, List<Event> items, Driver driver, Event onDutyEvent) {
        this.context = context;
        this.items = items;
        this.onDutyEvent = onDutyEvent;
        // TimeZone.getTimeZone falls back to GMT for an id it does not know.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : context.getLayoutInflater().inflate(R.layout.list_item_move, parent, false);
        Event event = items.get(position);
        // Example: events at 1000 and 1600 with on-duty at 2000 give rows 1000–1600 and 1600–2000.
        // With no on-duty event, the last row ends at its own start.
        long end = position + 1 < items.size() ? items.get(position + 1).getTimestamp()
                : (onDutyEvent != null ? onDutyEvent.getTimestamp() : event.getTimestamp());
        ((TextView) row.findViewById(R.id.tvMoveTime)).setText(dateFormat.format(new Date(event.getTimestamp() * 1000L))
                + " - " + dateFormat.format(new Date(end * 1000L)));
        // A null location shows as blank; miles are rounded to a whole number, so 12.5 shows as
        // 13.
        String location = event.getLocation() != null ? event.getLocation() : "";
        ((TextView) row.findViewById(R.id.tvMoveLocation)).setText(location + "  " + Math.round(event.getVehicleMiles()));
        return row;
    }
}
