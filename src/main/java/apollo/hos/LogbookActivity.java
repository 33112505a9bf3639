/*
 * Shows the driver's daily logs in two modes of one activity, chosen by whether a startTimeStamp
 * extra is present. Days and event times are epoch seconds and are formatted in the driver's time
 * zone (driver.TimeZone()), not the phone's. In day mode showDay loads the day's events once into
 * both the DayGrid and the entry list, and loads them again after a saved edit. The grid places
 * its points only once it has a width, so loading and layout may happen in either order.
 */
package apollo.hos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bussinessLogic.EventBL;
import modelClasses.Driver;
import modelClasses.ListEventInDay;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import services.ApolloLogger;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The driver's daily logs. Without extras: the days of the logs (EventBL.getDatesForLogs), newest
 * first; a day opens this screen again with its "startTimeStamp" and "endTimeStamp" (seconds).
 * With them: the day's duty-status grid and entries (EventBL.GetEventsInDay). An entry opens
 * EditLogActivity to edit it, "Add log entry" adds one in the day, and a saved edit (RESULT_OK)
 * reads the day again.
 */
public class LogbookActivity extends MyActivity {
    private static final String TAG = "LogbookActivity";
    private static final int EDIT_LOG_REQUEST = 1;
    private static final String DAY_FORMAT = "EEE, MMM dd yyyy";
    private Driver driver;
    /**
     * Epoch seconds of the shown day; a dayStart of 0 (no extra) selects the list of days.
     */
    private long dayStart;
    private long dayEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logbook);
        driver = MySingleton.getInstance().getActiveDriver();
        if (driver == null) {
            // With no active driver there is nothing to show, and dateFormat needs the driver for
            // its zone.
            finish();
            return;
        }
        dayStart = getIntent().getLongExtra("startTimeStamp", 0);
        dayEnd = getIntent().getLongExtra("endTimeStamp", 0);
        if (dayStart == 0) {
            showDays();
            return;
        }
        setTitle(dateFormat(DAY_FORMAT).format(new Date(dayStart * 1000)));
        findViewById(R.id.btnLogbookAddLog).setOnClickListener(v -> startActivityForResult(new Intent(this, EditLogActivity.class)
                .putExtra("startTimeStamp", dayStart).putExtra("endTimeStamp", dayEnd), EDIT_LOG_REQUEST));
        showDay();
    }

    /**
     * A new SimpleDateFormat on each call, set to the driver's zone so day boundaries fall at the
     * driver's midnight.
     */
    private SimpleDateFormat dateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        return format;
    }

    private void showDays() {
        try {
            setTitle(R.string.principal_logbook);
            List<Long> days = EventBL.getDatesForLogs(driver);
            // The list is reversed in place, so the last date getDatesForLogs returns comes first;
            // the click handler indexes the same reversed list, keeping rows and days aligned.
            Collections.reverse(days);
            SimpleDateFormat format = dateFormat(DAY_FORMAT);
            List<String> rows = new ArrayList<>();
            for (Long day : days) rows.add(format.format(new Date(day * 1000)));
            ListView list = findViewById(R.id.lvLogbookDays);
            list.setVisibility(View.VISIBLE);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener((parent, view, position, id) -> {
                // The day ends one second before the next midnight in the driver's zone.
                Calendar next = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
                // Adding one calendar day, not 86400 seconds, keeps the boundary at midnight on
                // days 23 or 25 hours long. E.g. a day starting at 1,000,000 s whose next midnight
                // is 1,086,400 s gets endTimeStamp 1,086,399.
                next.setTimeInMillis(days.get(position) * 1000);
                next.add(Calendar.DATE, 1);
                startActivity(new Intent(this, LogbookActivity.class).putExtra("startTimeStamp", days.get(position))
                        .putExtra("endTimeStamp", next.getTimeInMillis() / 1000 - 1));
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.showDays: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "showDays", e);
        }
    }

    private void showDay() {
        try {
            ListEventInDay day = EventBL.GetEventsInDay(driver.getHosDriverId(), dayStart, dayEnd);
            // A null event list is treated as an empty day: the empty label shows, and the grid
            // still gets the event before the day.
            List<Event> events = day.getEventList() != null ? day.getEventList() : new ArrayList<>();
            DayGrid grid = findViewById(R.id.vLogbookGrid);
            grid.setVisibility(View.VISIBLE);
            // The event before the day gives the grid the status already in force when the day
            // begins.
            grid.setDay(driver, day.getBeforeDay(), events, dayStart, dayEnd);
            findViewById(R.id.btnLogbookAddLog).setVisibility(View.VISIBLE);
            SimpleDateFormat time = dateFormat("HH:mm");
            List<Map<String, String>> rows = new ArrayList<>();
            // Each row's four keys map to the four TextViews of list_item_logbook_event through
            // the parallel arrays below; a null location or remark shows as empty text in
            // SimpleAdapter.
            for (Event event : events) {
                Map<String, String> row = new HashMap<>();
                row.put("time", time.format(new Date(event.getTimestamp() * 1000)));
                row.put("status", EventBL.GetNewDutyStatus(event));
                row.put("location", event.getLocation());
                row.put("remark", event.getRemark());
                rows.add(row);
            }
            ListView list = findViewById(R.id.lvLogbookEvents);
            list.setVisibility(View.VISIBLE);
            list.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item_logbook_event,
                    new String[]{"time", "status", "location", "remark"},
                    new int[]{R.id.tvLogbookEventTime, R.id.tvLogbookEventStatus, R.id.tvLogbookEventLocation, R.id.tvLogbookEventRemark}));
            // The tapped Event travels as an Intent extra along with the day bounds, so
            // EditLogActivity can edit it within the same day.
            list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(new Intent(this, EditLogActivity.class)
                    .putExtra("event", events.get(position)).putExtra("startTimeStamp", dayStart).putExtra("endTimeStamp", dayEnd), EDIT_LOG_REQUEST));
            findViewById(R.id.tvLogbookEmpty).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.showDay: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "showDay", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved edit reloads the day; a cancel leaves it as it was. showDay rebuilds the
        // grid points and the adapter from storage.
        if (requestCode == EDIT_LOG_REQUEST && resultCode == RESULT_OK) showDay();
    }

    /**
     * The day's 24-hour duty-status grid: the rows OFF, SB, D and ON, and the line through the
     * points that EventBL.CreatePointLogbookFromEvent places for the event before the day and
     * each event of the day; the last status runs to the end of the day, or to now.
     */
    public static class DayGrid extends View {
        private static final String[] ROWS = {"OFF", "SB", "D", "ON"};
        /** The row height at which PointLogbook places the rows (20dp). */
        private final float rowHeight;
        private final float left;
        private final float right;
        private final float top;
        private final Paint gridPaint = new Paint();
        private final Paint linePaint = new Paint();
        /**
         * drawn holds the before-day event, if any, then the day's events in order; once placed,
         * points holds one PointLogbook per entry of drawn, at the same index.
         */
        private final List<Event> drawn = new ArrayList<>();
        private final List<PointLogbook> points = new ArrayList<>();
        private Driver driver;
        private long start;
        private long end;

        public DayGrid(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            rowHeight = 20 * density;
            left = 28 * density;
            right = 8 * density;
            top = 4 * density;
            gridPaint.setColor(Color.GRAY);
            gridPaint.setAntiAlias(true);
            gridPaint.setTextSize(10 * density);
            linePaint.setColor(Color.rgb(27, 119, 193));
            linePaint.setStrokeWidth(2 * density);
        }

        /**
         * Replaces the whole day. If the view has no width yet, placePoints leaves points empty
         * and onSizeChanged fills them after layout.
         */
        public void setDay(Driver driver, Event before, List<Event> events, long start, long end) {
            this.driver = driver;
            this.start = start;
            this.end = end;
            drawn.clear();
            if (before != null) drawn.add(before);
            drawn.addAll(events);
            placePoints();
            invalidate();
        }

        public List<PointLogbook> getPoints() {
            return points;
        }

        private float gridWidth() {
            return getWidth() - left - right;
        }

        /**
         * Points depend on the grid width, so they are placed again whenever the data or the size
         * changes; the y passed is the centre of the first row, OFF.
         */
        private void placePoints() {
            points.clear();
            if (driver == null || getWidth() == 0) return;
            for (Event event : drawn) {
                points.add(EventBL.CreatePointLogbookFromEvent(event, driver, getContext(), start, end, gridWidth(), top + rowHeight / 2));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is whatever the parent offers. The height is the top margin, four rows,
            // and 1.5 text heights for the hour labels: at density 2 that is 8 + 160 + 30 = 198
            // px.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (top + 4 * rowHeight + gridPaint.getTextSize() * 1.5f));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            placePoints();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = gridWidth();
            for (int r = 0; r <= 4; r++) canvas.drawLine(left, top + r * rowHeight, left + width, top + r * rowHeight, gridPaint);
            for (int r = 0; r < 4; r++) canvas.drawText(ROWS[r], 0, top + r * rowHeight + rowHeight / 2 + gridPaint.getTextSize() / 3, gridPaint);
            for (int h = 0; h <= 24; h++) {
                float x = left + width * h / 24f;
                canvas.drawLine(x, top, x, top + 4 * rowHeight, gridPaint);
                if (h % 6 == 0) canvas.drawText(String.valueOf(h), x - gridPaint.getTextSize() / 3, top + 4 * rowHeight + gridPaint.getTextSize() * 1.2f, gridPaint);
            }
            // The last status runs to now while the day is still going, else to end. endX is in
            // view coordinates, like x below, because the points' x values are measured from the
            // grid's left edge.
            float endX = left + EventBL.GetXFromTimestamp(Math.min(System.currentTimeMillis() / 1000, end), start, width);
            for (int i = 0; i < points.size(); i++) {
                float x = left + points.get(i).getCoordinates().getX();
                float y = points.get(i).getCoordinates().getY();
                float nextX = i + 1 < points.size() ? left + points.get(i + 1).getCoordinates().getX() : endX;
                // Each point draws a horizontal run to the next point's x, then a vertical step to
                // the next point's row; Math.max keeps the run from being drawn leftwards when the
                // next x lies before this one.
                canvas.drawLine(x, y, Math.max(x, nextX), y, linePaint);
                if (i + 1 < points.size()) canvas.drawLine(nextX, y, nextX, points.get(i + 1).getCoordinates().getY(), linePaint);
            }
        }
    }
}
