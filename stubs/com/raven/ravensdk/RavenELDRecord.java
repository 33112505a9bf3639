// Stand-in for the Raven ELD SDK's live engine record (com.raven.ravensdk.RavenELDRecord), not served here.
// It holds only the values its creator gives it.
package com.raven.ravensdk;

public class RavenELDRecord {
    private final Double totalEngineRuntime;
    private final Double odometer;
    private final Integer rpm;
    private final Integer vehicleSpeed;

    public RavenELDRecord(Double totalEngineRuntime, Double odometer, Integer rpm, Integer vehicleSpeed) {
        this.totalEngineRuntime = totalEngineRuntime;
        this.odometer = odometer;
        this.rpm = rpm;
        this.vehicleSpeed = vehicleSpeed;
    }

    public Double getTotalEngineRuntime() {
        return totalEngineRuntime;
    }

    public Double getOdometer() {
        return odometer;
    }

    public Integer getRPM() {
        return rpm;
    }

    public Integer getVehicleSpeed() {
        return vehicleSpeed;
    }
}
