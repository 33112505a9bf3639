/*
 * Draws a home-screen widget through RemoteViews. For each widget id, onUpdate sends a full layout
 * with the tap-to-open intent, then applies partial updates for the labels. When a driver is
 * active it adds the user name, duty-status time, next violation and highlighted status; otherwise
 * it shows the logged-out look. The static update methods take the shared WidgetStatus and read
 * the widget id stored in it. onUpdate sets that id and onDeleted resets it to 0, and apply skips
 * any update while it is 0. Every method catches its own exceptions and reports them to
 * Crashlytics and the app log.
 */
package apollo.hos.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import modelClasses.WidgetStatus;
import services.ApolloLogger;
import utils.MySingleton;
import utils.Utils;

/**
 * Home-screen widget: the driver's user name, the time in the current duty status, the next
 * violation, and the duty statuses with the current one highlighted. A tap opens the app.
 */
public class AppWidget extends AppWidgetProvider {
    private static final String TAG = "AppWidget";
    /**
     * Order must match the boolean array built in updateButtonsBackground (OFF, SB, D, ON, PU, YM,
     * PS); entry i of that array colors view i of this one.
     */
    private static final int[] STATUS_VIEWS = {R.id.tvWidgetOFF, R.id.tvWidgetSB, R.id.tvWidgetD, R.id.tvWidgetON,
            R.id.tvWidgetPU, R.id.tvWidgetYM, R.id.tvWidgetPS};
    /**
     * Background of the current status cell; every other status cell gets Color.TRANSPARENT.
     */
    private static final int ACTIVE_COLOR = Color.rgb(27, 119, 193);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            for (int id : appWidgetIds) {
                // Stores the id in the shared status so the update methods below, which receive
                // only the WidgetStatus, target this widget; with several widgets, the last id in
                // the array is the one left stored.
                widgetStatus.setmAppWidgetId(id);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
                Intent open = new Intent(context, LoginActivity.class);
                // Request code 0 with FLAG_IMMUTABLE gives every widget the same login intent,
                // which the receiving launcher cannot modify.
                views.setOnClickPendingIntent(R.id.llWidget, PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
                // The full update must come first, because AppWidgetManager ignores
                // partiallyUpdateAppWidget for a widget that has never received a full update.
                appWidgetManager.updateAppWidget(id, views);
                updateAllTextByLocale(context, appWidgetManager, id);
                // Driver presence is checked again for each widget, so a login or logout during
                // the loop changes the look of the remaining ids.
                if (MySingleton.getInstance().getActiveDriver() != null) {
                    updateButtonsBackground(context, appWidgetManager, widgetStatus);
                    updateTextUserName(context, appWidgetManager, widgetStatus);
                    updateTextTimeStatus(context, appWidgetManager, widgetStatus);
                    updateTextViolation(context, appWidgetManager, widgetStatus);
                } else {
                    updateButtonsLogout(context, appWidgetManager, id);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AppWidget.onUpdate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onUpdate", e);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Resetting the stored id to 0 turns every later static update into a no-op through apply.
        MySingleton.getInstance().getWidgetStatus().setmAppWidgetId(0);
    }

    private static void apply(Context context, AppWidgetManager manager, int id, RemoteViews views) {
        // Id 0 means no placed widget. A partial update merges only the values set on this
        // RemoteViews into what the widget already shows.
        if (id != 0) manager.partiallyUpdateAppWidget(id, views);
    }

    public static void updateButtonsBackground(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        try {
            boolean[] active = {widgetStatus.isOFF(), widgetStatus.isSB(), widgetStatus.isD(), widgetStatus.isON(),
                    widgetStatus.isPU(), widgetStatus.isYM(), widgetStatus.isPS()};
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            for (int i = 0; i < STATUS_VIEWS.length; i++) {
                // E.g. when only isD() is true, index 2 (tvWidgetD) gets the blue and the other
                // six views are cleared to transparent.
                views.setInt(STATUS_VIEWS[i], "setBackgroundColor", active[i] ? ACTIVE_COLOR : Color.TRANSPARENT);
            }
            apply(context, appWidgetManager, widgetStatus.getmAppWidgetId(), views);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AppWidget.updateButtonsBackground: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateButtonsBackground", e);
        }
    }

    private static void setText(Context context, AppWidgetManager manager, int id, int viewId, String text) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            // Null text becomes an empty string, so the view is cleared instead of keeping its
            // previous text.
            views.setTextViewText(viewId, text == null ? "" : text);
            apply(context, manager, id, views);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AppWidget.setText: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "setText", e);
        }
    }

    public static void updateTextTimeStatus(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        setText(context, appWidgetManager, widgetStatus.getmAppWidgetId(), R.id.tvWidgetTimeStatus, widgetStatus.getTimeStatus());
    }

    public static void updateTextViolation(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        setText(context, appWidgetManager, widgetStatus.getmAppWidgetId(), R.id.tvWidgetViolation, widgetStatus.getNextViolation());
    }

    public static void updateTextUserName(Context context, AppWidgetManager appWidgetManager, WidgetStatus widgetStatus) {
        setText(context, appWidgetManager, widgetStatus.getmAppWidgetId(), R.id.tvWidgetUserName, widgetStatus.getUserName());
    }

    /** The widget as shown with nobody logged in. */
    public static void updateButtonsLogout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setTextViewText(R.id.tvWidgetUserName, context.getString(R.string.app_widget_logged_out));
            // Time, violation and all seven highlights are cleared in the same partial update, so
            // nothing of the previous driver stays visible.
            views.setTextViewText(R.id.tvWidgetTimeStatus, "");
            views.setTextViewText(R.id.tvWidgetViolation, "");
            for (int viewId : STATUS_VIEWS) views.setInt(viewId, "setBackgroundColor", Color.TRANSPARENT);
            apply(context, appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AppWidget.updateButtonsLogout: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateButtonsLogout", e);
        }
    }

    /** Writes the widget's own labels again in the current language. */
    public static void updateAllTextByLocale(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setTextViewText(R.id.tvWidgetTitle, context.getString(R.string.app_name));
            // The user name is a localized label only when nobody is logged in; with a driver it
            // holds the name set by updateTextUserName and is left alone here.
            if (MySingleton.getInstance().getActiveDriver() == null) {
                views.setTextViewText(R.id.tvWidgetUserName, context.getString(R.string.app_widget_logged_out));
            }
            apply(context, appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AppWidget.updateAllTextByLocale: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateAllTextByLocale", e);
        }
    }
}
