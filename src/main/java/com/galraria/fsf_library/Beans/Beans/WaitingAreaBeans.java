/*
 * Describes one waiting area: an id and a usersID, text coordinates, integer distance and fence
 * values, two start/finish pairs of DateInfoBeans each paired with a time-zone string, an email
 * and a list of gates. Instances can be written with Java serialization. They also implement the
 * PostProcessable hook, whose postProcess fills the four time-zone strings from the four
 * DateInfoBeans by calling convertCallTimeZone on each one.
 */
package com.galraria.fsf_library.Beans.Beans;

import com.galraria.fsf_library.Beans.PostProcessingEnabler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes the fields that hold DateInfoBeans and GateBeans along with this
 * object, so those types must also be serializable or writing fails with NotSerializableException.
 */
public class WaitingAreaBeans implements Serializable, PostProcessingEnabler.PostProcessable {
    /**
     * Starts as false. Its accessors are named isAdded and setAdded, following the bean naming
     * style for a boolean.
     */
    private boolean isAdded;
    private String id ;
    private String usersID ;
    private String name ;
    /**
     * The coordinates are kept as text and are never parsed or range-checked in this class.
     */
    private String latitude ;
    private String longitude ;
    private int distance ;
    /**
     * Each DateInfoBeans field is paired with the String field that follows it. postProcess
     * overwrites that string, so a value set through the time-zone setter before postProcess runs
     * is replaced.
     */
    private DateInfoBeans startTimeM ;
    private String startTimeMTimeZone ;
    private DateInfoBeans finishTimeM ;
    private String finishTimeMTimeZone ;
    private DateInfoBeans startTimeV ;
    private String startTimeVTimeZone ;
    private DateInfoBeans finishTimeV ;
    private String finishTimeVTimeZone ;
    private int restringeHorarioChamada ;
    private int distanceFence ;
    private int turnOnFence ;
    private String email ;
    /**
     * The gates list has no setter and no initializer, so getGates returns null unless the field
     * is written through reflection, and it returns the stored list itself rather than a copy.
     */
    private ArrayList<GateBeans> gates;

    public boolean isAdded() {
        return isAdded;
    }

    public String getId() {
        return id;
    }

    public String getUsersID() {
        return usersID;
    }

    public String getName() {
        return name;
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

    public String getStartTimeMTimeZone() {
        return startTimeMTimeZone;
    }

    public DateInfoBeans getStartTimeV() {
        return startTimeV;
    }

    public String getStartTimeVTimeZone() {
        return startTimeVTimeZone;
    }

    public DateInfoBeans getFinishTimeV() {
        return finishTimeV;
    }

    public String getFinishTimeVTimeZone() {
        return finishTimeVTimeZone;
    }

    public String getFinishTimeMTimeZone() {
        return finishTimeMTimeZone;
    }

    public int getDistanceFence() {
        return distanceFence;
    }

    public int getTurnOnFence() {
        return turnOnFence;
    }

    public void setTurnOnFence(int turnOnFence) {
        this.turnOnFence = turnOnFence;
    }

    public int getRestringeHorarioChamada() {
        return restringeHorarioChamada;
    }

    public ArrayList<GateBeans> getGates() {
        return gates;
    }

    public String getEmail() {
        return email;
    }

    public void setAdded(boolean added) {
        isAdded = added;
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

    public void setStartTimeMTimeZone(String startTimeMTimeZone) {
        this.startTimeMTimeZone = startTimeMTimeZone;
    }

    public void setFinishTimeMTimeZone(String finishTimeMTimeZone) {
        this.finishTimeMTimeZone = finishTimeMTimeZone;
    }

    public void setStartTimeV(DateInfoBeans startTimeV) {
        this.startTimeV = startTimeV;
    }

    public void setStartTimeVTimeZone(String startTimeVTimeZone) {
        this.startTimeVTimeZone = startTimeVTimeZone;
    }

    public void setFinishTimeV(DateInfoBeans finishTimeV) {
        this.finishTimeV = finishTimeV;
    }

    public void setFinishTimeVTimeZone(String finishTimeVTimeZone) {
        this.finishTimeVTimeZone = finishTimeVTimeZone;
    }

    public void setDistanceFence(int distanceFence) {
        this.distanceFence = distanceFence;
    }

    public void setRestringeHorarioChamada(int restringeHorarioChamada) {
        this.restringeHorarioChamada = restringeHorarioChamada;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * All four DateInfoBeans must be non-null. The steps run in order, and a null field throws
     * NullPointerException at its own step after the earlier pairs have already been updated. For
     * example, if only finishTimeV is null, the start and finish strings of the M pair and
     * startTimeVTimeZone are set, and finishTimeVTimeZone keeps its old value.
     */
    @Override
    public void postProcess() {
        // The result of each convertCallTimeZone call becomes the time-zone string of the same
        // pair, and the four pairs do not depend on one another.
        setStartTimeMTimeZone(getStartTimeM().convertCallTimeZone());
        setFinishTimeMTimeZone(getFinishTimeM().convertCallTimeZone());
        setStartTimeVTimeZone(getStartTimeV().convertCallTimeZone());
        setFinishTimeVTimeZone(getFinishTimeV().convertCallTimeZone());
    }
}
