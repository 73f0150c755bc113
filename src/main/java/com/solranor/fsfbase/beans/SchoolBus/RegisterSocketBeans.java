/*
 * Holds four strings, an action, a token, a school name and a travel id, each with a getter and a
 * setter.
 */
package com.solranor.fsfbase.beans.SchoolBus;

public class RegisterSocketBeans {

    private String action;

    /**
     * schoolName and travelID are public, so code can also change them directly and skip the
     * setters.
     */
    public String schoolName;

    private String token;

    public String travelID;

    public String getAction() {
        return action;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getToken() {
        return token;
    }

    public String getTravelID() {
        return travelID;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTravelID(String travelID) {
        this.travelID = travelID;
    }
}
