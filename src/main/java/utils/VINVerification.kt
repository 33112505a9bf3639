/*
 * Detects when the vehicle identification number (VIN) reported by the connected engine module
 * differs from the one assigned to the vehicle, and asks the driver to accept the detected VIN.
 * isVINMatches decides whether to prompt, and showVINMismatchDialogue saves the detected VIN,
 * writes it to the vehicle profile and asset tables and shows a non-cancelable dialog. Accepting
 * the detected VIN sets the session VIN and posts a notification to the portal; any failure along
 * that path shows an error popup. The two dialogs are kept in file-level fields so that resetVars
 * can dismiss them.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.view.WindowManager
import apollo.hos.R
import bussinessLogic.AssetBL
import bussinessLogic.EventBL
import com.google.gson.JsonObject
import dataAccess.MySQLClass
import ecm.data.ECMDataManager
import modelClasses.requests.NotificationRequest
import modelClasses.responses.NotificationResponse
import services.ApolloLogger
import services.restNetwork.ApiCallback
import services.restNetwork.ApiController
import services.restNetwork.ApiService

/**
 * Set when a mismatch dialog is about to be shown, and cleared back to 0 when showing it fails or
 * when resetVars runs.
 */
private var lastVINMismatchPopUpTime: Long = 0
/**
 * Holds the mismatch dialog currently on screen, so that a new mismatch or resetVars can dismiss
 * it.
 */
private var vinMismatchAlertDialog: AlertDialog? = null
/**
 * Holds only the most recently created error popup; earlier ones are no longer referenced.
 */
private var vinUpdateFailed: AlertDialog? = null



/**
 * Uses tractor number and plate from the vehicle profile, which are empty when there is no
 * profile, then a blank line, then the vin_assigned string with the assigned VIN and the detected
 * VIN as its arguments.
 */
private fun Activity.buildVinMismatchMessage(
    vinAssigned: String,
    vinDetected: String
): String {
    val vehicleProfile =
        MySingleton.getInstance().vehicleProfile

    return buildString {
        append(
            """
        Tractor Number: ${vehicleProfile?.tractorNumber.orEmpty()}
        Tractor Plate: ${vehicleProfile?.tractorLicensePlate.orEmpty()}
        """.trimIndent()
        )
        append("\n\n")
        append(
            getString(
                R.string.vin_assigned,
                vinAssigned,
                vinDetected
            )
        )
    }
}


fun Activity.isVINMatches(vinConnected: String) {
    val vinDetectedSaved =
        Utils.GetValue("DETECTED_VIN")?.trim()
    val vinMySingleton =
        MySingleton.getInstance().vin?.trim()

    // Nothing to do when the saved detected VIN, the session VIN and the connected VIN, all
    // trimmed, are the same non-empty value.
    if (
        !vinDetectedSaved.isNullOrEmpty() &&
        vinDetectedSaved == vinMySingleton &&
        vinDetectedSaved == vinConnected.trim()
    ) {
        return
    }

    // Makes a previously saved detected VIN win over the session VIN. For example, after a dialog
    // saved "B" while the session held "A", the next call sets the session VIN to "B", so that
    // call finds no mismatch and the dialog is not shown again. This only happens when a vehicle
    // profile exists.
    if (
        MySingleton.getInstance().vehicleProfile != null &&
        !vinDetectedSaved.isNullOrEmpty() &&
        vinDetectedSaved.length > 1
    ) {
        MySingleton.getInstance().vehicleProfile?.tractorVin = vinDetectedSaved
        MySingleton.getInstance().vin = vinDetectedSaved
    }

    if (MySingleton.getInstance().activeDriver == null) {
        return
    }

    val activeDutyStatus =
        EventBL.GetLastActiveDutyStatus(
            MySingleton.getInstance().activeDriver,
            true
        )

    // Counts any reported speed other than exactly 0.0 as moving.
    val isMoving =
        ECMDataManager.getInstance().lastSpeed != 0.0

    val isDutyStatusD =
        activeDutyStatus?.newDriverStatus
            ?.equals("D", true) == true

    // Prompts only when the vehicle is stopped and the driver has a last duty status that is not
    // "D", compared case-insensitively; with no duty status there is no prompt.
    if (!isMoving && activeDutyStatus != null && !isDutyStatusD) {

        val currentTime = System.currentTimeMillis()

        val connectedVinValid =
            vinConnected.isNotEmpty() &&
                    vinConnected != getString(R.string.not_available)

        val assignedVin =
            MySingleton.getInstance().vin

        // A missing or empty session VIN counts as a mismatch whenever the connected VIN is
        // usable.
        if (
            connectedVinValid &&
            (assignedVin.isNullOrEmpty() || assignedVin != vinConnected)
        ) {

            lastVINMismatchPopUpTime = currentTime

            ApolloLogger.getInstance().d(
                getTAG(this),
                "About to show VIN mismatch dialog saved: ${MySingleton.getInstance().vin} connected: $vinConnected"
            )

            showVINMismatchDialogue(vinConnected)
        }
    }
}



private fun Activity.postVinUpdateNotification(
    vinDetected: String,
    vinAssigned: String,
    withDetected: Boolean
) {
    try {

        var token = Utils.GetValue("X-Device-Token")
        val mobile = MySingleton.getInstance().mobileId

        // The token comes back asynchronously; the notification is posted once it is saved.
        if (token.isNullOrEmpty()) {
            Utils.getDeviceAuthenticationToken { postVinUpdateNotification(vinDetected, vinAssigned, withDetected) }
            return
        }

        // Also stops when the device has no mobile ID.
        if (token.isEmpty() || mobile.isEmpty()) return

        // Asset ID 0 is sent when there is no vehicle profile.
        val hosAssetId =
            MySingleton.getInstance().vehicleProfile?.hosAssetId ?: 0

        val api = ApiController.getInstance()
        val apiService = api.createService(ApiService::class.java)

        // Uses ECM_Detected_VIN when the driver accepted the detected VIN, and ECM_Ignored_VIN
        // otherwise.
        val jsonData = JsonObject().apply {
            addProperty(
                if (withDetected) "ECM_Detected_VIN" else "ECM_Ignored_VIN",
                vinDetected
            )
            addProperty("Asset_VIN", vinAssigned)
            addProperty(
                "Plate",
                MySingleton.getInstance().vehicleProfile?.tractorLicensePlate.orEmpty()
            )
            addProperty(
                "Number",
                MySingleton.getInstance().vehicleProfile?.tractorNumber.orEmpty()
            )
        }

        val timestamp = Utils.convertMillisToDateString(
            System.currentTimeMillis()
        )

        val call =
            apiService.postNotificationToPortal(
                token,
                "application/json",
                NotificationRequest(
                    2,
                    timestamp,
                    MySingleton.getInstance().activeDriver.hosClientId,
                    MySingleton.getInstance().driverID.toInt(),
                    hosAssetId,
                    mobile,
                    jsonData.toString()
                )
            )

        // Both a transport error and an exception while reading the success response show the
        // error popup.
        api.sendRequest(call,
            object : ApiCallback<NotificationResponse> {

                override fun onSuccess(response: NotificationResponse) {
                    try {
                        if (response.message.length > 0) {
                            ApolloLogger.getInstance().d(
                                getTAG(this),
                                "postVinUpdateNotificationSuccess(): ${response.message}"
                            )
                        }
                    } catch (e: Exception) {
                        ApolloLogger.getInstance().e(
                            getTAG(this),
                            "postVinUpdateNotificationSuccess(): Exception - ",
                            e
                        )
                        showErrorPopup()
                    }
                }

                override fun onError(e: Exception) {
                    ApolloLogger.getInstance().e(
                        getTAG(this),
                        "postVinUpdateNotificationError(): Error - ",
                        e
                    )
                    showErrorPopup()
                }
            })

    } catch (ex: Exception) {
        ApolloLogger.getInstance().e(
            getTAG(this),
            "postVinUpdateNotificationError(): Error - ",
            ex
        )
        showErrorPopup()
    }
}



fun resetVars() {
    lastVINMismatchPopUpTime = 0
    // A dialog is dismissed only if it is still showing; the references are then cleared either
    // way.
    vinMismatchAlertDialog
        ?.takeIf { it.isShowing }
        ?.dismiss()
    vinMismatchAlertDialog = null

    vinUpdateFailed
        ?.takeIf { it.isShowing }
        ?.dismiss()
    vinUpdateFailed = null
}


/**
 * The session VIN, trimmed, takes precedence. Otherwise the profile's tractor VIN is used without
 * the text up to its first "-" when it starts with one, e.g. "-ABC" becomes "ABC". Returns an
 * empty string when neither exists.
 */
private fun resolveAssignedVin(): String {

    val vinFromSingleton =
        MySingleton.getInstance().vin?.trim()

    if (!vinFromSingleton.isNullOrEmpty()) {
        return vinFromSingleton
    }

    val vinFromProfile =
        MySingleton.getInstance().vehicleProfile
            ?.tractorVin
            ?.trim()
            ?.let { rawVin ->
                if (rawVin.startsWith("-")) {
                    rawVin.substringAfter("-")
                } else {
                    rawVin
                }
            }

    return vinFromProfile ?: ""
}

fun Activity.showErrorPopup() {

    // Every call builds a new dialog with a single button that dismisses it, and it also closes on
    // a touch outside.
    val builder = AlertDialog.Builder(this)
    builder.setMessage(getString(R.string.vin_update_failure))
    builder.setPositiveButton(getString(R.string.next)) { dialog, _ ->
        dialog.dismiss()
    }

    vinUpdateFailed = builder.create()

    vinUpdateFailed?.setCanceledOnTouchOutside(true)

    if (vinUpdateFailed?.isShowing == false) {
        vinUpdateFailed?.show()
    }
}


private fun Activity.showVINMismatchDialogue(
    vinDetected: String
) {
    // If the window token is invalid or anything else throws, the error is logged and the popup
    // time is reset to 0.
    try {
        // Always persist the detected VIN (even if dialog doesn't show)
        Utils.SaveKey("DETECTED_VIN", vinDetected)

        // Dismiss any previous dialog
        vinMismatchAlertDialog?.dismiss()
        vinMismatchAlertDialog = null

        // Resolve assigned VIN from singleton / vehicle profile
        val vinAssigned = resolveAssignedVin()

        // The profile and asset tables get the detected VIN as soon as the dialog is built, before
        // the driver presses any button.
        updateVehicleVinInDatabase(vinDetected)

        val message =
            buildVinMismatchMessage(vinAssigned, vinDetected)

        // Not cancelable and has only one button, so choosing the detected VIN is the only way to
        // close it.
        val vinMismatchDialog =
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.vin_mismatch))
                .setMessage(message)
                .setCancelable(false)

                .setPositiveButton(
                    getString(R.string.choose_detected_vin)
                ) { dialog, _ ->
                    Utils.SaveKey("DETECTED_VIN", vinDetected)
                    // Setting the session VIN makes the next isVINMatches call see no mismatch for
                    // this connected VIN.
                    MySingleton.getInstance().vin = vinDetected
                    postVinUpdateNotification(
                        vinDetected,
                        vinAssigned,
                        true
                    )
                    dialog.dismiss()
                }

                .create()

        vinMismatchAlertDialog = vinMismatchDialog
        vinMismatchAlertDialog?.show()

    } catch (e: WindowManager.BadTokenException) {
        ApolloLogger.getInstance().e(
            getTAG(this),
            "Window token issue",
            e
        )
        lastVINMismatchPopUpTime = 0L

    } catch (e: Exception) {
        ApolloLogger.getInstance().e(
            getTAG(this),
            "Unexpected error in showVINMismatchDialogue",
            e
        )
        lastVINMismatchPopUpTime = 0L
    }
}




/**
 * Without a vehicle profile, neither table is written. The asset is looked up by the profile's
 * hosAssetId and gets the same VIN as the profile.
 */
private fun Activity.updateVehicleVinInDatabase(vin: String) {
    val profile = MySingleton.getInstance().vehicleProfile ?: return

    profile.tractorVin = vin
    MySQLClass.getInstance(this).UpdateVehicleProfile(profile)

    val asset = AssetBL.GetAssetsById(profile.hosAssetId)
    asset.vin = vin
    MySQLClass.getInstance(this).UpdateAsset(asset)
}
