/*
 * Holds a shipment message, source and timestamp, each nullable and defaulting to null.
 */
package utils

data class ShipmentModel(
    val message: String? = null,
    val source: Int? = null,
    val timestamp: Long? = null
)
