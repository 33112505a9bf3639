package modelClasses;

public class ShipmentTrackingResponse {
}
