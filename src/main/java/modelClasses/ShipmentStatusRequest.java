package modelClasses;

public class ShipmentStatusRequest {
}
