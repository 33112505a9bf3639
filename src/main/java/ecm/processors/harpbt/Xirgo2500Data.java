package ecm.processors.harpbt;

/**
 * The Xirgo 2500 record as Gson reads it from the text of the unit's MessagePack map. The map keys
 * are taken to be these field names (the app shows no other): speed in km/h, odometerData[1] in
 * metres, engineHour2[0] in hours.
 */
public class Xirgo2500Data {
    private Number speed;
    private Number[] odometerData;
    private Integer rpm;
    private Number[] engineHour2;
    private String vin;
    private String firmware;

    public Number getSpeed() {
        return speed;
    }

    public Number[] getOdometerData() {
        return odometerData;
    }

    public Integer getRpm() {
        return rpm;
    }

    public Number[] getEngineHour2() {
        return engineHour2;
    }

    public String getVin() {
        return vin;
    }

    public String getFirmware() {
        return firmware;
    }
}
