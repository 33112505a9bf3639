/*
 * Routes notification storage, counting and deletion to the local database through MySQLClass, and
 * queues device-token updates as outbound transfers. Every method catches its own exceptions and
 * reports them instead of throwing. Read methods fall back to an empty list or 0 on failure.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Notification;
import modelClasses.Transfer;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class NotificationBL {

    /**
     * Persists through the shared database instance. A failure is reported and logged, and the
     * notification is lost without the caller being told.
     */
    public static void AddNotification(Notification notification)
    {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.AddNotification(notification);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.AddNotification: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Deletes every row of the notification table, for all drivers, not only the active one.
     */
    public static void DeleteAll()
    {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteTable("notification");
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.DeleteAll: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void DeleteNotificationsByDriverId(int driverId)
    {
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            db.DeleteNotificationsByDiverId(driverId);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.DeleteNotificationsByDriverId: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Starts from an empty list, so a database failure returns an empty list rather than null.
     */
    public static List<Notification> GetNotifications(int hosDriverId){

        List<Notification> notifications = new ArrayList<>();
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            notifications = db.GetNotifications(hosDriverId);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.GetNotifications: " , e.getMessage());
        }
        return notifications;
    }

    /**
     * Returns 0 on failure, so callers cannot tell an error apart from having no matching
     * notifications.
     */
    public static int GetNotificationsCount(int hosDriverId, String data){

        List<Notification> notifications = new ArrayList<>();
        try {
            MySQLClass db = MySQLClass.getInstance(MyApplication.GetAppContext());
            return db.GetNotificationsCount(hosDriverId,data);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.GetNotificationsCount: " , e.getMessage());
        }
        return 0;
    }

    /**
     * Does not contact the server directly. It builds a JSON payload with the device token and a
     * sender id and queues it through TransferBL for later upload.
     */
    public static void UpdateToken(String token)
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("deviceToken",token);
            obj.put("firebaseSenderId","YOUR_FIREBASE_SENDER_ID");

            Transfer transfer = new Transfer();
            transfer.setData(obj.toString());
            // Driver id 0 is used because the token belongs to the device rather than to any one
            // driver.
            transfer.setHosDriverId(0);
            transfer.setMotive(Core.TransferMotive.UPDATE_TOKEN.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.UpdateToken: " , e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


}
