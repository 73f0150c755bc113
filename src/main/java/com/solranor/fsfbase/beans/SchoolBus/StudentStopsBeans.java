/*
 * Holds one student's bus assignment: the boarding and landing bus lines, the going and return
 * stops, the assigned driver's details, the student's name and picture, and two ids. The class has
 * only getters, so every field keeps its default, null or zero, unless it is filled by means
 * outside these methods.
 */
package com.solranor.fsfbase.beans.SchoolBus;

public class StudentStopsBeans {
    /**
     * Each boarding line has an int id, a name and a separate string nameID; the land fields below
     * follow the same three-part pattern.
     */
    private int boardBuslineID;

    private String boardBuslineName;

    private String boardBuslineNameID;

    private BusStop stopGoing;

    private BusStop stopReturn;

    private int driverID;

    private String driverMail;

    private String driverName;

    private String driverPhone;

    private int driverStatus;

    /**
     * idFSF and idSB are two separate int ids; no link between them is shown here.
     */
    private int idFSF;

    private int idSB;

    private int landBuslineID;

    private String landBuslineName;

    private String landBuslineNameID;

    private String name;

    private String picture;

    public int getBoardBuslineID() {
        return boardBuslineID;
    }

    public String getBoardBuslineName() {
        return boardBuslineName;
    }

    public String getBoardBuslineNameID() {
        return boardBuslineNameID;
    }

    public BusStop getStopGoing() {
        return stopGoing;
    }

    public BusStop getStopReturn() {
        return stopReturn;
    }

    public int getDriverID() {
        return driverID;
    }

    public String getDriverMail() {
        return driverMail;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public int getDriverStatus() {
        return driverStatus;
    }

    public int getIdFSF() {
        return idFSF;
    }

    public int getIdSB() {
        return idSB;
    }

    public int getLandBuslineID() {
        return landBuslineID;
    }

    public String getLandBuslineName() {
        return landBuslineName;
    }

    public String getLandBuslineNameID() {
        return landBuslineNameID;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
