package bussinessLogic;

import android.content.Context;

import apollo.hos.R;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Reminders raised when a driver starts to drive.
 */
public class HOSNotificationBL {
    private static final String TAG = "HOSNotificationBL";

    /**
     * On a new driving status: warns when the tractor's DVIR is still open or certified with
     * defects, or when no inspection of the tractor was made in the last 24 hours. The warning
     * goes to the inbox and, as an alert, to the screen.
     */
    public static void ValidateDrivingDVIRNotification(Driver driver, Event event, DriverAcum driverAcum, VehicleProfile vehicleProfile) {
        try {
            if (driver == null || vehicleProfile == null || vehicleProfile.getTractorNumber() == null
                    || vehicleProfile.getTractorNumber().isEmpty()) {
                return;
            }
            long now = event != null ? event.getTimestamp() : System.currentTimeMillis() / 1000;
            Context context = MyApplication.GetAppContext();
            int message;
            ReportService pending = ReportBL.ValidateNotExistPendingInspection();
            if (pending != null) {
                message = R.string.text_dvir_pending_inspection;
            } else if (ReportBL.GetLastDVIRReportsByTractor(vehicleProfile.getTractorNumber(), now - 24 * 3600, now) == null) {
                message = R.string.text_dvir_missing_inspection;
            } else {
                return;
            }
            String subject = context.getString(R.string.text_driver_vehicle_inspection);
            String body = context.getString(message, vehicleProfile.getTractorNumber());
            NotificationBL.AddNotification(new Notification(driver.getHosDriverId(), now, subject, body));
            Utils.ShowSystemAlert(subject, body, 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSNotificationBL.ValidateDrivingDVIRNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
