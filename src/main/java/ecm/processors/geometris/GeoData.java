package ecm.processors.geometris;

/**
 * One Geometris record: speed in km/h, odometer in km. A value the record lacks stays -1, which
 * GeometrisGattBluetooth's range checks do not pass on.
 */
public class GeoData {
    private double engineRPM = -1;
    private double vehicleSpeed = -1;
    private String vin;
    private double odometer = -1;
    private double engTotalHours = -1;

    public double getEngineRPM() {
        return engineRPM;
    }

    public double getVehicleSpeed() {
        return vehicleSpeed;
    }

    public String getVin() {
        return vin;
    }

    public double getOdometer() {
        return odometer;
    }

    public double getEngTotalHours() {
        return engTotalHours;
    }
}
