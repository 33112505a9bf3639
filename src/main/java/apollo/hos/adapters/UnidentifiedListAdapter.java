/*
 * Binds UnidentifiedLog records to rows that pair a driving event with the on-duty event that
 * follows it, and lets the user select rows. Each getView call formats both events' times in the
 * driver's time zone and fills the status, start, end and elapsed fields. It then calls fillMove
 * to attach a nested MoveListAdapter holding the log's movement events to the row's inner list.
 * fillMove works on the lvUnidentifiedLogsMov field, which getView points at the row being bound
 * just before the call. Selection is stored on each UnidentifiedLog through setSelect, so it
 * survives view recycling and can be read back through getItems.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.EventBL;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

public class UnidentifiedListAdapter  extends  BaseAdapter{

    private static final String TAG = "UnidentifiedListAdapter";

    private Driver driver;
    /**
     * The MoveListAdapter most recently built by fillMove; it is replaced on every bind that has
     * movement events.
     */
    private MoveListAdapter adapter;
    private AppCompatActivity context;
    private List<UnidentifiedLog> items;
    /**
     * The inner list of the row bound last. It is null before the first getView, and fillMove then
     * does nothing.
     */
    private ListView lvUnidentifiedLogsMov;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public UnidentifiedListAdapter(AppCompatActivity context, List<UnidentifiedLog> items, Driver driver) {
        this.context = context;
        this.items = items;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.driver = driver;
    }

    @Override
    public UnidentifiedLog getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    public List<UnidentifiedLog> getItems() {
        return items;
    }

    @SuppressLint("ResourceAsColor")
    public void fillMove(List<Event> items, Event onDutyEvent){
        try {
            if (lvUnidentifiedLogsMov != null) {
                this.lvUnidentifiedLogsMov.setDivider(new ColorDrawable(context.getResources().getColor(R.color.listDivider)));
                this.lvUnidentifiedLogsMov.setDividerHeight(1);

                if (items.size() > 0) {
                    adapter = new MoveListAdapter(context, items, this.driver, onDutyEvent);
                    this.lvUnidentifiedLogsMov.setAdapter(adapter);
                } else {
                    this.lvUnidentifiedLogsMov.setAdapter(null);
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListAdapter.fillMove:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "fillMove", ex);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.list_item_unidentified, parent, false);
        } else
            rowView = convertView;

        Drawable background;

        if(position % 2 == 0){
            background = rowView.getResources().getDrawable(R.drawable.ripple);
        }else {
            background = rowView.getResources().getDrawable(R.drawable.ripple_different_color);
        }

        rowView.setBackground(background);

        final int fp = position;
        // A null list or a position past the end leaves the row unfilled, showing only the
        // background and the recycled content.
        if(items != null && fp < items.size()) {
            final UnidentifiedLog item = getItem(fp);
            Event drivingEvent = item.getDrivingEvent();
            Event onDutyEvent = item.getOnDutyEvent();

            // Both events are serialised to JSON at debug level on every bind.
            ApolloLogger.getInstance().d(TAG, "View getView drivingEvent: "+  ((drivingEvent != null) ? new Gson().toJson(drivingEvent): "null")  + " onDutyEvent: " +  ((onDutyEvent != null) ? new Gson().toJson(onDutyEvent): "null"));

            final CheckBox cbRow = rowView.findViewById(R.id.cbRow);
            final TextView tvStatus = rowView.findViewById(R.id.tvStatus);
            final TextView tvStartTime = rowView.findViewById(R.id.tvStartTime);
            final TextView tvEndTime = rowView.findViewById(R.id.tvEndTime);
            final TextView tvTime = rowView.findViewById(R.id.tvTimeElapsed);

            final CheckBox onDutyCbRow = rowView.findViewById(R.id.onDutyCbRow);
            final TextView tvOnDutyStatus = rowView.findViewById(R.id.tvOnDutyStatus);
            final TextView tvOnDutyStartTime = rowView.findViewById(R.id.tvOnDutyStartTime);
            final TextView tvOnDutyEndTime = rowView.findViewById(R.id.tvOnDutyEndTime);
            final TextView tvOnDutyTime = rowView.findViewById(R.id.tvOnDutyTimeElapsed);

            final LinearLayout llBackground = rowView.findViewById(R.id.llBackgroundStatus);
            final LinearLayout llOnDutyBackground = rowView.findViewById(R.id.llOnDutyBackgroundStatus);

            lvUnidentifiedLogsMov = rowView.findViewById(R.id.lvUnidentifiedLogsMov);

            // Both status strips get fixed colours, whatever the event status.
            llBackground.setBackgroundColor(Color.rgb(159, 221, 109));
            llOnDutyBackground.setBackgroundColor(Color.rgb(244, 218, 154));

            String drivingStartTime = dateFormat.format(new Date(drivingEvent.getTimestamp() * 1000L));
            String onDutyStartTime = dateFormat.format(new Date(onDutyEvent.getTimestamp() * 1000L));
            // Driving time runs from the driving event to the on-duty event. It is formatted by
            // Utils.FormatDateToString with "h " and "m" as unit labels, and the on-duty timestamp
            // is passed first.
            String driving_time_elapsed = Utils.FormatDateToString(onDutyEvent.getTimestamp(), drivingEvent.getTimestamp(),"h ", "m");
            String onDuty_time_elapsed = dateFormat.format(new Date(onDutyEvent.getTimestamp() * 1000L));
            String onDuty_time_elapsed_1 = Utils.FormatDateToString(onDutyEvent.getTimestamp(), onDutyEvent.getTimestamp(), "h ", "m");

            // This call must come after lvUnidentifiedLogsMov is pointed at this row, otherwise
            // the movement list would go into the previously bound row.
            fillMove(item.getMovementEvents(), onDutyEvent);

            tvStatus.setText(EventBL.GetNewDutyStatus(drivingEvent));
            tvStartTime.setText(drivingStartTime);
            // The driving segment's end is shown as the on-duty event's start.
            tvEndTime.setText(onDutyStartTime);
            tvTime.setText(driving_time_elapsed);

            tvOnDutyStatus.setText(EventBL.GetNewDutyStatus(onDutyEvent));
            tvOnDutyStartTime.setText(onDuty_time_elapsed);
            tvOnDutyEndTime.setText("Not Available");
            tvOnDutyTime.setText(onDuty_time_elapsed_1);


            // The checkbox is set from the item, so a recycled row shows this log's selection. The
            // on-duty box only mirrors it and is disabled, so only the driving box or a row tap
            // can change the selection.
            cbRow.setChecked(item.isSelect());
            onDutyCbRow.setChecked(cbRow.isChecked());
            onDutyCbRow.setEnabled(false);

            cbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Android toggles a CheckBox before calling onClick, so isChecked is
                        // already the new state when it is stored on the item.
                        item.setSelect(((CheckBox)v).isChecked());
                        onDutyCbRow.setChecked(cbRow.isChecked());
                    }catch (Exception ex){
                        Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListAdapter.getView: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "getView", ex);
                    }
                }
            });

            rowView.setClickable(true);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A row tap flips the stored flag and then pushes it to both boxes,
                        // keeping the item and the view in step.
                        item.setSelect(!item.isSelect());
                        cbRow.setChecked(item.isSelect());
                        onDutyCbRow.setChecked(cbRow.isChecked());
                    }catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListAdapter.getView:", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "getView", ex);
                    }
                }
            });
        }
        return rowView;
    }

    public void setItems(List<UnidentifiedLog> logs) {
        // The list is replaced by reference. BaseAdapter redraws only after notifyDataSetChanged,
        // which this method does not call.
        this.items = logs;
    }
}
