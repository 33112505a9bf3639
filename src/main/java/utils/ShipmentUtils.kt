/*
 * Keeps the active driver's locally stored shipments in step with the server and posts their
 * location while any of them is in transit. getShipmentTracking fetches the tracking settings,
 * caches them as JSON, and starts a repeating task on the main looper when tracking is enabled or
 * when the fetch fails. On each run the task first marks shipments whose pickup time has passed as
 * "Position", then posts the shipment numbers with the last GPS fix if any shipment is in
 * "Position" and the cached settings enable tracking. getShipments merges server copies into local
 * ones and reschedules each shipment's status alarm. The handler and runnable are shared by the
 * repeating task and stopLocationPoster.
 */
package utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import bussinessLogic.EventBL
import bussinessLogic.ShipmentBL

import com.google.gson.Gson

import modelClasses.Shipment
import modelClasses.ShipmentStatusRequest
import modelClasses.ShipmentStatusResponse
import modelClasses.ShipmentTrackingResponse

import receivers.ShipmentStatusReceiver

import scheduler.ShipmentScheduler

import services.ApolloLogger
import services.GPSService
import services.restNetwork.ApiCallback
import services.restNetwork.ApiController
import services.restNetwork.ApiService

object ShipmentUtils {

    /**
     * Set only by fifteenMinuteLocationPosterForProject44.
     */
    private  lateinit var  handler: Handler
    /**
     * Assigned in the same call as handler, so the initialization check on handler in
     * stopLocationPoster also covers this field.
     */
    private lateinit var runnable: Runnable
    /**
     * Re-reads the singleton on every access, so each method works with whichever driver is active
     * at call time.
     */
    private val activeDriver get() = MySingleton.getInstance().getActiveDriver()

    /**
     * Returns the numbers in the order GetShipments gives for "DESC", or an empty list when the
     * driver has no shipments.
     */
    private fun getShipmentNumbers(): List<String> {
        val tempList = ArrayList<String>()
        val shipments = ShipmentBL.GetShipments(activeDriver.hosDriverId, "DESC")
        shipments.forEach { shipment ->
            tempList.add(shipment.shipmentNumber)
        }
        return tempList
    }

    /**
     * Reads the JSON written by saveShipmentTrackingResponse and returns null when nothing has
     * been stored under the key.
     */
    private fun  getShipmentTrackingResponse(): ShipmentTrackingResponse? {
        val gson = Gson()
        val shipmentTrackingResponseStr = Utils.GetValue("shipmentTrackingResponse")
        var shipmentTrackingResponse: ShipmentTrackingResponse? = null

        if(shipmentTrackingResponseStr.length > 0) {
            shipmentTrackingResponse = gson.fromJson(shipmentTrackingResponseStr, ShipmentTrackingResponse::class.java)
        }
        return shipmentTrackingResponse
    }

    private fun isActiveDriverInMotion(): Boolean {
        val activeDriver = ShipmentUtils.activeDriver
        val currentDutyStatus = EventBL.GetLastActiveDutyStatus(activeDriver, true)

        return Utils.isVehicleInMotion(activeDriver, currentDutyStatus)
    }

    /**
     * Returns false when no response is cached, so tracking stays off until a response is stored.
     */
    internal fun isShipmentTrackingEnabled(): Boolean {
        val shipmentTrackingResponse = getShipmentTrackingResponse()
        return shipmentTrackingResponse?.isShipmentTracking ?: false
    }

    /**
     * Update shipment status if lastModified in HOS is bigger, Retains original HeaderID.
     */
    internal fun updateShipmentStatus(shipment: Shipment) {
        // The local copy is found by originalTimeStamp, first under the driver id and then under
        // the co-driver id.
        var originalShipment = ShipmentBL.GetShipmentById(shipment.hosDriverId, shipment.originalTimeStamp)
        if(originalShipment == null ) {
            originalShipment = ShipmentBL.GetShipmentById(shipment.hosCoDriverId, shipment.originalTimeStamp)
        }
        if(originalShipment != null) {
            // Only a strictly newer server copy replaces the local one. For example, 200 against
            // 150 updates, but 150 against 150 leaves the row unchanged.
            if(shipment.lastModified > originalShipment.lastModified) {
                shipment.hosHeaderId = originalShipment.hosHeaderId
                ShipmentBL.UpdateShipment(shipment)
                // setPackage limits the "updateShipmentView" broadcast to receivers in this app.
                val updateView =  Intent("updateShipmentView")
                updateView.setPackage(MyApplication.GetAppContext().packageName);
                MyApplication.GetAppContext().sendBroadcast(updateView)

            }
        } else {
            ApolloLogger.getInstance().e(TAG, "originalShipment is null")
        }
    }

    /**
     * Updates the shipment statuses based on the current time and their pickup times.
     *
     * This method iterates through the list of shipments and updates their delivery status
     * to "Position" if their pickup time has passed and their current delivery status is not
     * "Delivered".
     *
     * If a shipment has no pickup time set (pickup.timestamp == 0), it is skipped and its
     * delivery status is not updated.
     */
    internal fun updateShipmentStatuses() {

        val shipments = ShipmentBL.GetShipments(activeDriver.hosDriverId, "DESC")
        // Pickup timestamps are in seconds, so the current time is divided by 1000. For example, a
        // pickup of 1000 with a current time of 1,000,500 ms gives 1000 >= 1000, and the status is
        // set.
        shipments.forEach { shipment ->
            // If there is no pickup, skip and do not update delivery status
            if(shipment.pickup.timestamp != 0L && System.currentTimeMillis() / 1000 >= shipment.pickup.timestamp && !shipment.shipmentDeliveryStatus.equals("Delivered", ignoreCase = true)) {              shipment.shipmentDeliveryStatus = "Position"
                // Only shipments whose status changed are written back; all others are left
                // untouched.
                ShipmentBL.UpdateShipment(shipment)
            }
        }
    }

    /**
     * Cancels the alarm for the specified [shipmentIdInt] that triggers [ShipmentStatusReceiver].
     */
    fun cancelShipmentAlarm(context: Context, shipmentIdInt: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // To match the scheduled alarm, this needs the same receiver component, action and request code.
        // Extras are ignored when PendingIntents are compared. Android 12 and later require a
        // mutability flag.
        val pendingIntent: PendingIntent = Intent(context, ShipmentStatusReceiver::class.java).setAction("apollo.hos.SHIPMENT_STATUS_UPDATE").let { intent ->
            PendingIntent.getBroadcast(context, shipmentIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        // If no alarm matches this PendingIntent, cancel does nothing.
        alarmManager.cancel(pendingIntent)
    }


    /**
     * Starts a periodic task that runs every 15 minutes to post shipment location for project44.
     */
    fun fifteenMinuteLocationPosterForProject44() {
        // Binding to the main looper makes every run, including database access and the network
        // calls it starts, execute on the main thread.
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                ApolloLogger.getInstance().d("TimerHandler", "Task triggered")
                // Statuses are updated before the in-transit check, so a pickup that became due in
                // this run already counts.
                updateShipmentStatuses()
                val isAnyDeliveryStatusSetToInTransit = isAnyShipmentInTransit()

                // Every branch reposts the task after 900000 ms (15 minutes), so it keeps
                // repeating until stopLocationPoster removes it. Posting happens only when a
                // shipment is in "Position" and tracking is enabled.
                if(!isAnyDeliveryStatusSetToInTransit) {
                    handler.postDelayed(this, 900000L)
                } else {
                    if(!isShipmentTrackingEnabled()) {
                        handler.postDelayed(this, 900000L)
                    } else {
                        postShipments()
                        handler.postDelayed(this, 900000L)
                    }
                }
            }
        }
        // The first run happens as soon as the main looper reaches it, not after a 15-minute
        // delay.
        handler.post(runnable)
    }

    fun getShipmentTracking() {
        //Get Shipment Tracking value
        val apiController = ApiController.getInstance()
        val apiService = apiController.createService(ApiService::class.java)
        val hosAppClient = MySingleton.getInstance().getHosAppClient()
        val clientId = hosAppClient.hosClientId
        val call = apiService.getShipmentTracking(Utils.GetValue("X-Device-Token"), clientId)

        apiController.sendRequest(call, object : ApiCallback<ShipmentTrackingResponse> {
            override fun onSuccess(data: ShipmentTrackingResponse?) {
                if(data != null) {
                    ApolloLogger.getInstance().d(TAG, "getShipmentTracking:: successfully fetched shipments ${data.getShipmentPartner()}")
                    // The response is cached before the task starts, so the task's first
                    // isShipmentTracking check reads this response.
                    saveShipmentTrackingResponse(data)

                    // When tracking is disabled, the task is not started from here.
                    if(data.isShipmentTracking){
                        fifteenMinuteLocationPosterForProject44()
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG,"getShipmentTracking:: successfully fetched shipments, but response is null")
                }
            }

            override fun onError(error: Exception) {
                ApolloLogger.getInstance().e(TAG,"getShipmentTracking:: error getting shipments", error)
                // On failure the task starts anyway. Its posts then depend on whatever response
                // was cached earlier, and without one, isShipmentTracking stays false.
                fifteenMinuteLocationPosterForProject44()
            }
        })

    }

    fun getShipments() {
        val apiController = ApiController.getInstance()
        val apiService = apiController.createService(ApiService::class.java)

        val driverIdString = activeDriver.hosDriverId.toString()
        val call = apiService.getShipmentsByDriver(Utils.GetValue("X-Device-Token"), driverIdString)

        apiController.sendRequest(call, object : ApiCallback<List<Shipment>> {
            override fun onSuccess(data: List<Shipment>?) {
                ApolloLogger.getInstance().d(TAG, "postShipments:: posted shipments successfully")
                // A null list processes nothing. For each shipment, the statuses are merged first,
                // then the old alarm is cancelled and a new one is scheduled.
                data?.forEach { shipment ->
                    updateShipmentStatus(shipment)
                    // The request code is the sum after updateShipmentStatus, which may have
                    // replaced hosHeaderId with the local value. For example, header 12 and
                    // timestamp 1000 give 1012. The cancel matches only an alarm registered with
                    // that code.
                    cancelShipmentAlarm(MyApplication.GetAppContext(), (shipment.hosHeaderId + shipment.originalTimeStamp).toInt())
                    ShipmentScheduler.scheduleShipment(MyApplication.GetAppContext(), shipment)
                }
            }

            override fun onError(error: Exception) {
                ApolloLogger.getInstance().e(TAG, "postShipments:: error posting shipments", error)
            }
        })
    }

    fun isAnyShipmentInTransit(): Boolean {
        val shipments = ShipmentBL.GetShipments(activeDriver.hosDriverId, "DESC")
        // The comparison is exact and case-sensitive, unlike the case-insensitive "Delivered"
        // check in updateShipmentStatuses.
        return shipments.any { it.shipmentDeliveryStatus == "Position" }
    }

    fun postShipments() {
        val apiController = ApiController.getInstance()
        val apiService = apiController.createService(ApiService::class.java)
        val hosAppClient = MySingleton.getInstance().getHosAppClient()
        val clientId = hosAppClient.hosClientId
        val driverId = activeDriver.hosDriverId
        val assetId = MySingleton.getInstance().vehicleProfile.hosAssetId
        val token = Utils.GetValue("X-Device-Token")
        val shipmentStatusRequest: ShipmentStatusRequest = ShipmentStatusRequest()
        shipmentStatusRequest.setHosClientId(clientId)
        // Without a last GPS fix, latitude and longitude keep the request's default values and the
        // request is still sent.
        val location = GPSService.getLastGPSLocation()
        if(location != null) {
            shipmentStatusRequest.latitude = location.latitude
            shipmentStatusRequest.longitude = location.longitude
        } else {
            ApolloLogger.getInstance().e(TAG,"Location object is null")
        }
        // All of the driver's shipment numbers are sent, not only the ones in "Position".
        shipmentStatusRequest.shipmentIds = getShipmentNumbers()
        shipmentStatusRequest.driverId = driverId
        shipmentStatusRequest.assetId = assetId.toString()
        val shipmentTrackingResponse =  getShipmentTrackingResponse()
        // The partner is null when no tracking response has been cached.
        shipmentStatusRequest.shipmentPartner = shipmentTrackingResponse?.getShipmentPartner()
        val call = apiService.updateShipmentStatus(token, shipmentStatusRequest)

        apiController.sendRequest(call, object : ApiCallback<ShipmentStatusResponse> {
            override fun onSuccess(data: ShipmentStatusResponse?) {
                ApolloLogger.getInstance().d(TAG, "postShipments:: posted shipments successfully")
            }

            override fun onError(error: Exception) {
                ApolloLogger.getInstance().e(TAG, "postShipments:: error posting shipments", error)
            }
        })

    }

    fun saveShipmentTrackingResponse( response: ShipmentTrackingResponse?) {
        // Overwrites any earlier cached response. getShipmentTrackingResponse and
        // isShipmentTracking read this value.
        Utils.SaveKey("shipmentTrackingResponse", Gson().toJson(response))
    }

    fun stopLocationPoster() {
        // The check avoids the exception that reading a lateinit property throws before
        // fifteenMinuteLocationPosterForProject44 has run. Only pending posts of the current
        // runnable are removed.
        if (::handler.isInitialized) handler.removeCallbacks(runnable)
    }
}
