package com.solranor.fsfbase.beans.SchoolBus;

/**
 * A live update the bus-tracking socket pushes for one travel: where the bus is now.
 */
public class SocketUpdateBeans {
    /**
     * The travel this position belongs to. It is filled only by deserialisation, since the class
     * has no setters.
     */
    private int travelID;

    private double latitude;

    private double longitude;

    public int getTravelID() {
        return travelID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
