package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import bussinessLogic.ShipmentBL

import services.ApolloLogger

import utils.Core
import utils.MyApplication
import utils.getTAG

/**
 * Handles only the alarm broadcast set by ShipmentScheduler; any other action is ignored.
 */
class ShipmentStatusReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return

        if (action == "apollo.hos.SHIPMENT_STATUS_UPDATE") {
            // Retrieve hosDriverId and originalTimeStamp from intent extras
            val hosDriverId = intent.getIntExtra("shipmentHosDriverId", 0)
            // Missing extras default to 0, so the lookup below decides; with no matching shipment
            // the receiver stops without changes.
            val originalTimeStamp = intent.getLongExtra("shipmentOriginalTimestamp", 0L)

            // Fetch the Shipment object
            val shipment = ShipmentBL.GetShipmentById(hosDriverId, originalTimeStamp)
                ?: return // Exit if shipment is not found

            // Check if the alarm is triggered before the scheduled time: the pickup, or the start
            // when no pickup is set, as ShipmentScheduler sets it
            val scheduledTime = if (shipment.pickup != null && shipment.pickup.timestamp != 0L) shipment.pickup.timestamp else shipment.startTimeStamp
            if (System.currentTimeMillis() / 1000 < scheduledTime) {
                ApolloLogger.getInstance().e(getTAG(), "Triggered before scheduled time")
                return
            }

            // Update shipment status
            if (!shipment.shipmentDeliveryStatus.equals("Delivered", ignoreCase = true)) {
                // A delivered shipment keeps its status; every other status becomes "Position".
                shipment.shipmentDeliveryStatus = "Position"
            }

            // Mark as updated
            shipment.action = Core.ShipmentAction.UPDATE.ordinal
            // lastModified is stored in seconds.
            shipment.lastModified = System.currentTimeMillis() / 1000

            // Save the shipment
            ShipmentBL.UpdateShipment(shipment)

            // Queue for transfer
            ShipmentBL.AddShipmentToTransfer(shipment)

            // Broadcast UI update
            val syncIntent = Intent("updateShipmentView").apply {
                // setPackage limits delivery to receivers in this app.
                setPackage(MyApplication.GetAppContext().packageName)
            }
            context.sendBroadcast(syncIntent)
        }
    }
}
