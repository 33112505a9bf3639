/*
 * Serves as a base activity that applies the saved locale and theme, tells MySingleton which
 * activity is in front, and gives subclasses toolbar, refresh-spinner and logout helpers.
 * onCreate, onResume and onPause set the start flag and record this activity as current, and only
 * onDestroy clears the flag. A receiver is registered in onStart and removed in onStop, so those
 * two calls must stay paired.
 */
package utils;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverCMVBL;
import bussinessLogic.ECMLinkUpgradeBL;
import modelClasses.WidgetStatus;

import services.ApolloLogger;
import services.FloatingSmallViewService;

public class MyActivity extends AppCompatActivity{
    private static final String TAG = "MyActivity";

    /**
     * Reads the label resource id declared for this activity in the manifest. A value of 0 means
     * none was set, so the current title is kept, and a lookup failure is ignored the same way.
     */
    private void resetTitle() {

        try {
            int label = getPackageManager().getActivityInfo(getComponentName(),      PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                setTitle (label);

            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wrapping the base context here lets every resource this activity loads resolve in the
        // locale LocaleManager chooses.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Sets the new custom theme
            Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);
            super.onCreate(savedInstanceState);
            ApolloLogger.getInstance().e(TAG,"onCreate");
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            // The exact class name is compared, so only PrincipalActivity itself skips the action
            // bar icon and manifest title; any other subclass gets both.
            if (!PrincipalActivity.class.getName().equals(getClass().getName())) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null ) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setIcon(R.drawable.action_bar_icon);
                }
                resetTitle();
            }
            // Only the exact, case-sensitive string ON keeps the screen awake; any other value
            // clears the flag on this window.
            if (MySingleton.getInstance().getScreenConfig().equals("ON")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MyActivity.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception", e);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }
    @Override
    public void  onResume(){
        try {
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            // Each return to the foreground restarts the alarm service and stops the floating
            // small view service.
            Utils.StartAlarmService();
            this.stopService(new Intent(this, FloatingSmallViewService.class));
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MyActivity.onResume: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception", e);
        }
    }


    private BroadcastReceiver refreshViewECMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("refreshViewECM".equals(intent.getAction())) {
                    int hosDriverId = intent.getIntExtra("hosDriverId", 0);
                    String status = intent.getStringExtra("status");
                }
            }
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // The overload that takes flags exists only from API 26, so older devices use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(refreshViewECMReceiver, new IntentFilter("refreshViewECM"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(refreshViewECMReceiver, new IntentFilter("refreshViewECM"));
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Unregistering here matches the registration in onStart; calling unregisterReceiver for a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(refreshViewECMReceiver);
    }

    public void setupToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void startRefreshingIndicator(final SwipeRefreshLayout swipeRefreshLayout) {
        // Disabling the layout blocks a second pull while a refresh runs. setRefreshing is posted
        // so that it runs after the view's pending layout work.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Reverses startRefreshingIndicator: the pull gesture is allowed again and the spinner is
     * hidden at once.
     */
    public void stopRefreshingIndicator(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void updateWidgetLogout(){
        // A widget id of 0 matches AppWidgetManager.INVALID_APPWIDGET_ID, meaning no widget is
        // placed, so nothing is redrawn.
        if(MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            widgetStatus.resetAll();
            MySingleton.getInstance().setWidgetStatus(widgetStatus);
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            AppWidget.updateTextTimeStatus(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            AppWidget.updateTextViolation(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            AppWidget.updateButtonsLogout(MyApplication.GetAppContext(), appWidgetManager, widgetStatus.getmAppWidgetId());
        }
    }

    /**
     * After a logout: local ECM link and driver-CMV data are cleared, the widget is reset,
     * LAST_S3_SAVED goes back to "0", and login opens on a cleared task.
     */
    public void finishLogout() {
        ECMLinkUpgradeBL.DeleteAll();
        DriverCMVBL.DeleteAllDriverCMV();
        updateWidgetLogout();
        MySingleton.getInstance().setLoggedIn(false);
        Utils.toUpdateAssets(false);
        Utils.SaveKey("LAST_S3_SAVED", "0");
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK; the pair
        // removes every activity in the task, and finish ends this one at once.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

}
