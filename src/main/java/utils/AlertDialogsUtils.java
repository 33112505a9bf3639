/*
 * Keeps one loading dialog and one progress dialog per activity in two weak maps. Show and hide
 * calls post their work with runOnUiThread, so any thread may call them. A show reuses the
 * activity's dialog and only updates its text and settings. A hide removes the map entry and
 * dismisses the dialog. A lifecycle callback, registered on the first show, drops the entries of
 * destroyed activities.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import java.util.Map;
import java.util.WeakHashMap;

import services.ApolloLogger;

/**
 * One loading dialog and one progress dialog per activity, shown and hidden on the main thread.
 */
public class AlertDialogsUtils {
    private static final String TAG = "AlertDialogsUtils";
    /**
     * With weak keys, an entry does not keep its activity from being collected.
     */
    private static final Map<Activity, ProgressDialog> loadingDialogs = new WeakHashMap<>();
    private static final Map<Activity, ProgressDialog> progressDialogs = new WeakHashMap<>();
    /**
     * This is only read and set inside runOnUiThread blocks, so one callback is registered on the
     * application and serves every activity.
     */
    private static boolean cleanupRegistered;

    private static void registerCleanup(Activity activity) {
        if (cleanupRegistered) return;
        cleanupRegistered = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            // The dialogs are removed from the maps here but not dismissed.
            @Override public void onActivityDestroyed(Activity a) {
                loadingDialogs.remove(a);
                progressDialogs.remove(a);
            }
        });
    }

    public static void ShowLoadingDialog(Activity activity, String message, boolean cancelable) {
        activity.runOnUiThread(() -> {
            try {
                // Nothing is shown for a finishing activity.
                if (activity.isFinishing()) return;
                ProgressDialog dialog = loadingDialogs.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setIndeterminate(true);
                    registerCleanup(activity);
                    loadingDialogs.put(activity, dialog);
                }
                dialog.setMessage(message);
                dialog.setCancelable(cancelable);
                // Calling again while the dialog is showing only updates its message and
                // cancelable flag.
                if (!dialog.isShowing()) dialog.show();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("AlertDialogsUtils.ShowLoadingDialog: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "ShowLoadingDialog", e);
            }
        });
    }

    public static void HideLoadingDialog(Activity activity) {
        hide(activity, loadingDialogs);
    }

    /**
     * Shows how many of total tasks are done. Cancelling the dialog stops the runnable that polls
     * the remaining tasks.
     */
    public static void ShowProgressLoadingDialog(Activity activity, String message, boolean cancelable, int total,
                                                 int remaining, Handler handler, Runnable runnable) {
        activity.runOnUiThread(() -> {
            try {
                if (activity.isFinishing()) return;
                ProgressDialog dialog = progressDialogs.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    registerCleanup(activity);
                    progressDialogs.put(activity, dialog);
                }
                dialog.setMessage(message);
                dialog.setCancelable(cancelable);
                // The listener is replaced on each call, so cancelling removes only the latest
                // handler and runnable pair.
                dialog.setOnCancelListener((DialogInterface d) -> {
                    if (handler != null && runnable != null) handler.removeCallbacks(runnable);
                });
                // Both values are clamped at 0. For example, total 10 with remaining 4 shows 6 of
                // 10, and remaining 12 shows 0 of 10.
                dialog.setMax(Math.max(total, 0));
                dialog.setProgress(Math.max(total - remaining, 0));
                if (!dialog.isShowing()) dialog.show();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("AlertDialogsUtils.ShowProgressLoadingDialog: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "ShowProgressLoadingDialog", e);
            }
        });
    }

    public static void HideProgressLoadingDialog(Activity activity) {
        hide(activity, progressDialogs);
    }

    private static void hide(Activity activity, Map<Activity, ProgressDialog> dialogs) {
        activity.runOnUiThread(() -> {
            try {
                // The dialog is removed before it is dismissed, so the next show builds a new one;
                // hiding with no dialog does nothing.
                ProgressDialog dialog = dialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("AlertDialogsUtils.hide: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "hide", e);
            }
        });
    }
}
