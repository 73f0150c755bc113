/*
 * Holds one stop of a bus line: its address, name, pickup time, and the ids of the stop and of the
 * line.
 */
package com.solranor.fsfbase.beans.SchoolBus;

public class BuslineStops {

    private String address;

    public String getAddress() {
        // Only this getter turns null into an empty string; every other getter returns its field
        // as stored, null included.
        if (address == null) {
            return "";
        }
        return address;
    }

    public String getBuslineID() {
        return buslineID;
    }

    public String getBuslineName() {
        return buslineName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public int getStopID() {
        return stopID;
    }

    /**
     * These fields have getters but no setters, so only id and name can be changed through this
     * class.
     */
    private String buslineID;
    private String buslineName;
    private int id;
    private String name;
    private String pickupTime;
    private int stopID;


    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }


}
