/*
 * Helpers for unidentified driving logs, log tags, disconnection logging and LogEntry JSON. Both
 * unidentified-log helpers compare event timestamps, which are in seconds, against
 * getCutoffCalendar. That cutoff is today's local midnight minus 7 days when the jurisdiction code
 * equals the USA code, and minus 14 days otherwise.
 */
package utils

import apollo.hos.fragments.NewDVIRDialogFragment
import apollo.hos.jurisdiction.JurisdictionDataManager
import apollo.hos.malfunctions.LogEntry

import com.google.gson.Gson

import java.util.Calendar

import modelClasses.UnidentifiedLog

import services.ApolloLogger

val gson = Gson()

/**
 * Keeps events at or after the cutoff and preserves their order. An empty list gives an empty
 * list.
 */
fun List<UnidentifiedLog>.filterListWithOnlyLegallyRequiredData(): List<UnidentifiedLog> {
    val today = getCutoffCalendar()

    val list = mutableListOf<UnidentifiedLog>()

    for (event in this) {
        // Event timestamp is in seconds
        val eventInMillis = event.drivingEvent.timestamp
        if (eventInMillis >= today.timeInMillis/1000) {
            list.add(event)
        }
    }
    return list
}

fun getCutoffCalendar(): Calendar {
    // Set the cutoff time for filtering (7 days ago for USA, otherwise 14, from today midnight)
    val cutoffCalendar = Calendar.getInstance()
    cutoffCalendar.set(Calendar.HOUR_OF_DAY, 0)
    cutoffCalendar.set(Calendar.MINUTE, 0)
    cutoffCalendar.set(Calendar.SECOND, 0)
    cutoffCalendar.set(Calendar.MILLISECOND, 0)
    val activeDriver = MySingleton.getInstance().activeDriver
    // Uses the active driver's code first, then the last known jurisdiction, then 1 when neither
    // exists.
    val jurisdictionCode: Int = if(activeDriver == null) {
        val jurisdiction = JurisdictionDataManager.getInstance().lastJurisdiction
        jurisdiction?.code ?: 1
    } else {
        activeDriver.jurisdictionCode
    }

    val days = if (jurisdictionCode == Core.JurisdictionCode.USA.code) {
        7
    } else {
        14
    }
    cutoffCalendar.add(Calendar.DAY_OF_MONTH, -(days))
    return cutoffCalendar
}

/**
 * Keeps at most the first 23 characters of the simple class name, so a 30-character name is cut to
 * 23.
 */
fun Any.getTAG(obj: Any = this): String {
    val className = obj.javaClass.simpleName
    return if (className.length > 23) className.substring(0, 23) else className
}

/**
 * Returns true at the first event on or after the cutoff. An empty list gives false.
 */
fun hasLegallyRequiredUnidentifiedDrivingEvents(list: List<UnidentifiedLog>): Boolean {
    val today = getCutoffCalendar()


    for (event in list) {
        // Event timestamp is in seconds
        val eventInMillis = event.drivingEvent.timestamp
        if (eventInMillis >= today.timeInMillis / 1000) {
            return true
        }
    }
    return false
}

/**
 * Formats seconds as text, e.g. 3725 becomes "1 hrs, 2 min, 5 sec", 3600 becomes "1 hrs", 125
 * becomes "2 min 5 sec" and 120 becomes "2 min".
 */
fun logDisconnectionDurationInLast24Hrs(
    totalSeconds: Long,
    label: String
) {
    val durationInLast24Hrs = when {
        totalSeconds < 60 -> {
            "$totalSeconds sec"
        }

        totalSeconds >= 3600 -> {
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = (totalSeconds % 3600) % 60

            val parts = mutableListOf<String>()
            parts.add("$hours hrs")
            if (minutes > 0) parts.add("$minutes min")
            if (seconds > 0) parts.add("$seconds sec")

            parts.joinToString(", ")
        }

        else -> {
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60

            if (seconds == 0L) {
                "$minutes min"
            } else {
                "$minutes min $seconds sec"
            }
        }
    }

    ApolloLogger.getInstance()
        .i(NewDVIRDialogFragment.TAG, "Disconnection duration in last 24 hrs is $durationInLast24Hrs for $label")
}

fun LogEntry.toJson(): String {
    return gson.toJson(this)
}
