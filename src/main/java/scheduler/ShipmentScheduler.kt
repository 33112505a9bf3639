/*
 * Sets an exact wake-up alarm that sends the shipment status update action to
 * ShipmentStatusReceiver at the shipment's pickup time, or at its start time when there is no
 * pickup time. The intent carries only the driver id and original timestamp, so the receiver
 * reloads the shipment itself. The request code is built from the header id plus the original
 * timestamp, so scheduling the same shipment again overwrites the earlier pending intent through
 * FLAG_UPDATE_CURRENT. Shipment times are in seconds and are turned into milliseconds here.
 */
package scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.Date

import modelClasses.Shipment

import receivers.ShipmentStatusReceiver

import services.ApolloLogger

import utils.getTAG

object ShipmentScheduler {
    @JvmStatic
    fun scheduleShipment(context: Context, shipment: Shipment) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        var requestCode:Int
        var seconds: Long

        val intent = Intent(context, ShipmentStatusReceiver::class.java).apply {
            action = "apollo.hos.SHIPMENT_STATUS_UPDATE"
            // Include identifiers to fetch shipment from database
            putExtra("shipmentHosDriverId", shipment.hosDriverId)
            putExtra("shipmentOriginalTimestamp", shipment.originalTimeStamp)
        }
        // All three branches build the same request code and differ only in where the seconds come
        // from. A pickup with timestamp 0, or no pickup at all, falls back to startTimeStamp.
        // toInt keeps only the low 32 bits of the Long sum.
        if (shipment.pickup != null) {
            if (shipment.pickup.timestamp != 0L) {
                // Same request code as the other branches, so ShipmentUtils.cancelShipmentAlarm matches it
                requestCode = (shipment.hosHeaderId + shipment.originalTimeStamp).toInt()
                seconds = shipment.pickup.timestamp
            } else {
                requestCode = (shipment.hosHeaderId + shipment.originalTimeStamp).toInt()
                seconds = shipment.startTimeStamp
            }
        } else {
            requestCode = (shipment.hosHeaderId + shipment.originalTimeStamp).toInt()
            seconds = shipment.startTimeStamp
        }

        // Seconds become epoch milliseconds for AlarmManager, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000.
        val millis = seconds * 1000
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Calculate time difference
        val currentTime = System.currentTimeMillis() // current time in milliseconds
        val pickupTime = millis // pick-up time in milliseconds

        ApolloLogger.getInstance().d(getTAG(), "pick-up time $pickupTime")
        ApolloLogger.getInstance().d(getTAG(), "currentTime $currentTime")

        // The breakdown is only logged. For example, 3,725,500 ms gives 3725 s, 62 min and 1 hr,
        // and is logged as 1 hours, 2 minutes, 5 seconds, 500 milliseconds. A past time gives
        // negative parts.
        val timeDifference = pickupTime - currentTime
        // Integer division truncates toward zero, so a pickup less than 1000 ms ahead gives 0 and
        // the alarm is set for the current time.
        val timeDifferenceInSeconds = timeDifference / 1000
        val timeDifferenceInMinutes = timeDifferenceInSeconds / 60
        val timeDifferenceInHours = timeDifferenceInMinutes / 60

        val remainingSeconds = timeDifferenceInSeconds % 60
        val remainingMinutes = timeDifferenceInMinutes % 60
        val remainingMillis = timeDifference % 1000  // Remaining milliseconds

        ApolloLogger.getInstance().d(getTAG(), "pick-up time $pickupTime")
        ApolloLogger.getInstance().d(getTAG(), "currentTime $currentTime")
        ApolloLogger.getInstance().d(getTAG(), "Time difference: $timeDifferenceInHours hours, $remainingMinutes minutes, $remainingSeconds seconds, $remainingMillis milliseconds")

        val currentTimeMillis: Long = System.currentTimeMillis() + 1 * 60 * 1000
        ApolloLogger.getInstance().d("Alarm Scheduled Time", "Alarm set for: ${Date(currentTimeMillis)}")

        // If the pick-up time is already past
        if (timeDifferenceInSeconds <= 0) {
            // Trigger the alarm immediately
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent)

        } else {
            // The pick-up time is in the future, schedule the alarm accordingly
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        }
    }
}
