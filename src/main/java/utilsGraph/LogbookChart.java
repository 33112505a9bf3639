/*
 * Draws one driver's duty statuses for one day as a step line on a four-row grid and sums the
 * miles driven in that day's driving events. The constructor fixes the day window in epoch
 * seconds. getGraph turns the status in force before the window and each event inside it into
 * {dayFraction, row} steps, and hands them to DutyStatusChart, which draws them. getDrivenMiles
 * and the DataManager text are filled only by getGraph, so read them after calling it.
 */
package utilsGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import bussinessLogic.EventBL;
import modelClasses.Driver;
import modelClasses.event.Event;
import services.ApolloLogger;
import utils.MyApplication;
import utils.Utils;

/**
 * The daily log graph of a driver for the export: one row each for OFF, SB, D and ON across the
 * 24 hours of the day in the driver's time zone, the duty status drawn as a line. Also sums the
 * miles driven that day.
 */
public class LogbookChart {
    private static final String TAG = "LogbookChart";
    private static final int WIDTH = 1200;
    private static final int HEIGHT = 240;
    private final LineChart chart;
    private final Driver driver;
    private final long dayStart;
    private final long dayEnd;
    private final DataManager dataManager = new DataManager();
    private double drivenMiles;

    /** Texts of the day read while building the graph. */
    public static class DataManager {
        private String textReasonExemption = "";

        public String getTextReasonExemption() {
            return textReasonExemption;
        }
    }

    public LogbookChart(LineChart chart, Driver driver, Date date) {
        this.chart = chart;
        this.driver = driver;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        calendar.setTime(date);
        // The given instant is used as is, not moved to midnight. dayEnd is one calendar day later
        // in the driver's zone, so a day with a clock change spans 23 or 25 hours.
        dayStart = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DATE, 1);
        dayEnd = calendar.getTimeInMillis() / 1000;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    /** The grid row of a duty status, from the top: OFF (and PU), SB, D, ON (and the rest). */
    public static int row(String status) {
        // A null status shares the top row with OFF.
        if (status == null) return 0;
        switch (status) {
            case "OFF":
            case "PU":
                return 0;
            case "SB":
                return 1;
            case "D":
                return 2;
            default:
                return 3;
        }
    }

    /** Builds the graph of the day; the chart given to the constructor is used only when none can be built. */
    public LineChart getGraph() {
        try {
            List<float[]> steps = new ArrayList<>();
            Event before = EventBL.GetBefore(driver.getHosDriverId(), dayStart);
            // The last event before the window gives the row the line starts on at x = 0; with no
            // such event it starts on OFF.
            int current = before != null ? row(EventBL.GetNewDutyStatus(before)) : 0;
            steps.add(new float[]{0, current});
            // Reset so that calling getGraph again does not add the same miles twice.
            drivenMiles = 0;
            for (Event event : EventBL.GetEventsByTimestamps(driver.getHosDriverId(), dayStart, dayEnd)) {
                String status = EventBL.GetNewDutyStatus(event);
                if ("D".equals(status)) drivenMiles += event.getDrivenMiles();
                // The x position is the event's share of the day. An event 6 h into a 24 h day
                // gives 21600 / 86400 = 0.25.
                steps.add(new float[]{(event.getTimestamp() - dayStart) / (float) (dayEnd - dayStart), row(status)});
            }
            // Without an exemption and a reason, the text keeps its earlier value.
            if (driver.getExemption() > 0 && driver.getReasonExemption() != null) {
                dataManager.textReasonExemption = driver.getReasonExemption();
            }
            long now = System.currentTimeMillis() / 1000;
            // The line stops at now for the current day. For example, 12 h into it gives 0.5. A
            // past day runs to 1, and a day not yet begun clamps to 0.
            float end = now < dayEnd ? Math.max(0, (now - dayStart) / (float) (dayEnd - dayStart)) : 1f;
            DutyStatusChart graph = new DutyStatusChart(MyApplication.GetAppContext(), steps, end);
            // Sizes the view off-screen so that onDraw sees a 1200 x 240 area even though it is
            // never attached to a window.
            graph.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            graph.layout(0, 0, WIDTH, HEIGHT);
            return graph;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookChart.getGraph: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "getGraph", e);
            // On any failure the caller gets back the chart it passed in.
            return chart;
        }
    }

    /** Draws the grid (4 rows, 24 hours) and the duty-status steps, each step {dayFraction, row}. */
    static class DutyStatusChart extends LineChart {
        private final List<float[]> steps;
        private final float end;
        private final Paint grid = new Paint();
        private final Paint line = new Paint();

        DutyStatusChart(Context context, List<float[]> steps, float end) {
            super(context);
            this.steps = steps;
            this.end = end;
            grid.setColor(Color.GRAY);
            grid.setStrokeWidth(1);
            grid.setTextSize(18);
            line.setColor(Color.rgb(27, 119, 193));
            line.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            String[] labels = {"OFF", "SB", "D", "ON"};
            float left = 50;
            // At 1200 px wide: 1200 - 50 - 10 = 1140 px for 24 hours, the 50 px on the left
            // holding the row labels.
            float width = getWidth() - left - 10;
            // Keeps 10 px above and 20 px below for the hour labels: (240 - 30) / 4 = 52.5 px per
            // row.
            float rowHeight = (getHeight() - 30) / 4f;
            for (int r = 0; r <= 4; r++) canvas.drawLine(left, 10 + r * rowHeight, left + width, 10 + r * rowHeight, grid);
            for (int r = 0; r < 4; r++) canvas.drawText(labels[r], 5, 10 + r * rowHeight + rowHeight / 2 + 6, grid);
            for (int h = 0; h <= 24; h++) {
                float x = left + width * h / 24f;
                canvas.drawLine(x, 10, x, 10 + 4 * rowHeight, grid);
                // Only even hours are labelled, which keeps the numbers from crowding.
                if (h % 2 == 0) canvas.drawText(String.valueOf(h), x - 8, getHeight() - 4, grid);
            }
            for (int i = 0; i < steps.size(); i++) {
                float from = Math.max(0, steps.get(i)[0]);
                // Each step runs to the next step's x, and the last one runs to end.
                float to = i + 1 < steps.size() ? steps.get(i + 1)[0] : end;
                float y = 10 + steps.get(i)[1] * rowHeight + rowHeight / 2;
                // Math.max keeps the segment from being drawn leftward when the next x lies before
                // this one.
                canvas.drawLine(left + width * from, y, left + width * Math.max(from, to), y, line);
                if (i + 1 < steps.size()) {
                    float y2 = 10 + steps.get(i + 1)[1] * rowHeight + rowHeight / 2;
                    // A vertical joint at the change time links this row to the next step's row.
                    canvas.drawLine(left + width * to, y, left + width * to, y2, line);
                }
            }
        }
    }
}
