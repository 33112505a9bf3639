/*
 * Keeps a static running flag for isRunning and registers a receiver that redraws the view on each
 * update broadcast. When overlay drawing is allowed, it also inflates the floating layout into a
 * window at the top end of the screen. Every refresh reads the WidgetStatus from MySingleton and
 * writes it into three text views. onDestroy undoes the receiver and window steps.
 */
package services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import modelClasses.WidgetStatus;
import utils.MySingleton;
import utils.Utils;

/**
 * A small window over other apps with the driver's user name, the time in the current status and
 * the next violation, refreshed on each "updateServiceView" broadcast. A tap opens the app. Needs
 * the overlay permission; the app's screens stop it when they come to the front.
 */
public class FloatingSmallViewService extends Service {
    private static final String TAG = "FloatingSmallViewService";
    /**
     * Set in onCreate and cleared in onDestroy; it is static, so it reports the service as a whole
     * rather than an instance.
     */
    private static boolean running = false;
    private WindowManager windowManager;
    private View view;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        try {
            IntentFilter filter = new IntentFilter("updateServiceView");
            // From Android 13 (API 33) a receiver registered at runtime must say whether it is
            // exported. RECEIVER_NOT_EXPORTED keeps the update broadcast inside this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateReceiver, filter);
            }
            // Without overlay permission the service stays up with its receiver but has no window.
            // The view stays null, so refresh and onDestroy skip the window work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) return;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            view = LayoutInflater.from(this).inflate(R.layout.floating_small_view, null);
            view.setOnClickListener(v -> {
                Intent open = new Intent(this, LoginActivity.class);
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(open);
            });
            // TYPE_PHONE is the overlay type before Android 8; from API 26, apps may only use
            // TYPE_APPLICATION_OVERLAY.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE leaves key input to whatever is underneath, and TRANSLUCENT lets
            // the layout's transparent parts show through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(view, params);
            // Fills the text at once instead of waiting for the first broadcast.
            refresh();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FloatingSmallViewService.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onCreate", e);
        }
    }

    private void refresh() {
        // A broadcast can arrive when no window was ever added, and this guard covers that case.
        if (view == null) return;
        WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
        ((TextView) view.findViewById(R.id.tvFloatingUserName)).setText(status.getUserName());
        ((TextView) view.findViewById(R.id.tvFloatingTimeStatus)).setText(status.getTimeStatus());
        ((TextView) view.findViewById(R.id.tvFloatingViolation)).setText(status.getNextViolation());
    }

    @Override
    public void onDestroy() {
        running = false;
        try {
            unregisterReceiver(updateReceiver);
            // The window is removed only when it was added, matching the early return in onCreate.
            if (view != null) windowManager.removeView(view);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "onDestroy", e);
        }
        super.onDestroy();
    }
}
