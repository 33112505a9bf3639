package utils

/** Log tag shared by the Kotlin helpers that have no tag of their own. */
const val TAG = "HOS"
