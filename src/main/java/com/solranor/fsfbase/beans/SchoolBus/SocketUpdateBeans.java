package com.solranor.fsfbase.beans.SchoolBus;

/**
 * A live update the bus-tracking socket pushes for one travel: where the bus is now and the
 * travel's status (0 waiting boarding, 1 on board, 2 landed, 3 not boarded).
 */
public class SocketUpdateBeans {
    private int travelID;

    private double latitude;

    private double longitude;

    private int travelStatus;

    public int getTravelID() {
        return travelID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getTravelStatus() {
        return travelStatus;
    }
}
