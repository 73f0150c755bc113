/*
 * Describes one waiting area: identifiers, name, email, coordinates, distances, fence settings and
 * four DateInfoBeans times, each paired with a derived time-zone string. Apart from plain
 * accessors, postProcess is the only logic; it fills the four time-zone strings from their
 * DateInfoBeans. Because the class is Serializable, writing it with Java serialization also
 * requires every non-null DateInfoBeans field to be serializable.
 */
package com.solranor.fsfbase.beans;

import java.io.Serializable;

public class WaitingAreaBeans implements Serializable, PostProcessingEnabler.PostProcessable {
    private String id ;
    private String usersID ;
    private String name ;
    private String email ;
    /**
     * Coordinates are kept as strings, so code that needs numbers has to parse them.
     */
    private String latitude ;
    private String longitude ;
    private int distance ;
    /**
     * The times come as M and V start/finish pairs. Each has a matching ...TimeZone string below
     * that postProcess derives from it.
     */
    private DateInfoBeans startTimeM ;
    private DateInfoBeans finishTimeM ;
    private DateInfoBeans startTimeV ;
    private DateInfoBeans finishTimeV ;
    /**
     * These four strings stay null until postProcess or their setters run, and postProcess
     * overwrites any value set earlier.
     */
    private String startTimeMTimeZone;
    private String finishTimeMTimeZone;
    private String startTimeVTimeZone;
    private String finishTimeVTimeZone;
    private int turnOnFence ;
    private int distanceFence ;
    /**
     * Defaults to false; its accessors are named isAdded() and setAdded, following the boolean
     * bean convention.
     */
    private boolean isAdded;
    public String getId() {
        return id;
    }

    public String getUsersID() {
        return usersID;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getDistance() {
        return distance;
    }

    public DateInfoBeans getStartTimeM() {
        return startTimeM;
    }

    public DateInfoBeans getFinishTimeM() {
        return finishTimeM;
    }

    public DateInfoBeans getStartTimeV() {
        return startTimeV;
    }

    public DateInfoBeans getFinishTimeV() {
        return finishTimeV;
    }

    public int getTurnOnFence() {
        return turnOnFence;
    }

    public int getDistanceFence() {
        return distanceFence;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsersID(String usersID) {
        this.usersID = usersID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setStartTimeM(DateInfoBeans startTimeM) {
        this.startTimeM = startTimeM;
    }

    public void setFinishTimeM(DateInfoBeans finishTimeM) {
        this.finishTimeM = finishTimeM;
    }

    public void setStartTimeV(DateInfoBeans startTimeV) {
        this.startTimeV = startTimeV;
    }

    public void setFinishTimeV(DateInfoBeans finishTimeV) {
        this.finishTimeV = finishTimeV;
    }

    public void setTurnOnFence(int turnOnFence) {
        this.turnOnFence = turnOnFence;
    }

    public void setDistanceFence(int distanceFence) {
        this.distanceFence = distanceFence;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public String getStartTimeMTimeZone() {
        return startTimeMTimeZone;
    }

    public void setStartTimeMTimeZone(String startTimeMTimeZone) {
        this.startTimeMTimeZone = startTimeMTimeZone;
    }

    public String getFinishTimeMTimeZone() {
        return finishTimeMTimeZone;
    }

    public void setFinishTimeMTimeZone(String finishTimeMTimeZone) {
        this.finishTimeMTimeZone = finishTimeMTimeZone;
    }

    public String getStartTimeVTimeZone() {
        return startTimeVTimeZone;
    }

    public void setStartTimeVTimeZone(String startTimeVTimeZone) {
        this.startTimeVTimeZone = startTimeVTimeZone;
    }

    public String getFinishTimeVTimeZone() {
        return finishTimeVTimeZone;
    }

    public void setFinishTimeVTimeZone(String finishTimeVTimeZone) {
        this.finishTimeVTimeZone = finishTimeVTimeZone;
    }

    /**
     * Calls convertCallTimeZone on the four times in the order startM, finishM, startV, finishV
     * and stores each result in the matching ...TimeZone field. All four DateInfoBeans must be set
     * first. A null one throws a NullPointerException partway through: if finishTimeM is null,
     * startTimeMTimeZone has already been updated, while both V fields keep their old values.
     */
    @Override
    public void postProcess() {
        setStartTimeMTimeZone(getStartTimeM().convertCallTimeZone());
        setFinishTimeMTimeZone(getFinishTimeM().convertCallTimeZone());
        setStartTimeVTimeZone(getStartTimeV().convertCallTimeZone());
        setFinishTimeVTimeZone(getFinishTimeV().convertCallTimeZone());
    }
}
