package utils

import java.util.Locale

object StorageSetting {



    private fun getStorageSelection(): Int? {
        val selection = Utils.GetValue("storageSelectionInGB")
        // An empty or non-numeric value gives null.
        return selection.toIntOrNull()
    }

    private fun getStorageUnit(): String {
        // Locale.ROOT keeps the case mapping the same on every device locale, so "MB" always
        // matches "mb".
        return Utils.GetValue("storageSelectionInUnits").lowercase(Locale.ROOT)
    }

    private fun getTimeSelectionUnit(): String {
        return Utils.GetValue("timeSelectionInUnits").lowercase(Locale.ROOT)
    }
    fun  getStorageMalFunctionCheckTime(): Long {
        // The result is in seconds, e.g. 2 with unit "h" gives 7200. A non-numeric timer counts as
        // 0. An unknown unit gives 60 whatever the timer says.
        val checkTime = Utils.GetValue("storageCheckTimer").toLongOrNull() ?: 0
        return when (getTimeSelectionUnit()) {
            "h" -> checkTime * 60 * 60L
            "mm" -> checkTime * 60L
            "ss" -> checkTime * 1L
            else -> 60L
        }
    }

    /**
     * Converts the storage limit
     * into a long. If the selected unit is "MB", the value is multiplied
     * by 1024. If the selected unit is "GB", the value is multiplied
     * by 1024^2. If no limit is set or the unit is not recognized, the method
     * returns 1.
     **/
    fun getStorageValue(): Long {

        val limit = getStorageSelection() ?: return 1
        // The result counts 1024 per MB, e.g. 5 MB gives 5120 and 2 GB gives 2097152.
        return when (getStorageUnit()) {
            "mb" -> limit * 1024L
            "gb" -> (limit * 1024) * 1024L
            else -> 1
        }
    }
}
