// Stand-in for the SunTech SDK's status report (com.suntechint.library.infrastructure.models.ReportMessage),
// not served here. It holds only the values its creator gives it.
package com.suntechint.library.infrastructure.models;

public class ReportMessage implements IStMessage {
    private final int messageType;
    private final double rpm;
    private final double engineHours;
    private final double speed;
    private final double odometer;
    private final String vin;

    public ReportMessage(int messageType, double rpm, double engineHours, double speed, double odometer, String vin) {
        this.messageType = messageType;
        this.rpm = rpm;
        this.engineHours = engineHours;
        this.speed = speed;
        this.odometer = odometer;
        this.vin = vin;
    }

    public int getMessageType() {
        return messageType;
    }

    public double getRpm() {
        return rpm;
    }

    public double getEngineHours() {
        return engineHours;
    }

    public double getSpeed() {
        return speed;
    }

    public double getOdometer() {
        return odometer;
    }

    public String getVin() {
        return vin;
    }
}
