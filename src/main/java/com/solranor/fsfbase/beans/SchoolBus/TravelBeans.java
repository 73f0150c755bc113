/*
 * Describes one bus travel for a student: the boarding and landing places with their coordinates
 * and times, the bus's last reported position and update time, the line, car and driver details,
 * and status codes. Dates arrive as DateInfoBeans. postProcess turns each of the three dates into
 * a display string stored in the matching TimeZone field, choosing a 24-hour or 12-hour pattern
 * from the device's default language. GetTravelsJson.postProcess calls it for each travel in a
 * reply, so the string fields are only meaningful after that call.
 */
package com.solranor.fsfbase.beans.SchoolBus;

import com.solranor.fsfbase.beans.DateInfoBeans;
import com.solranor.fsfbase.beans.PostProcessingEnabler;

import java.io.Serializable;
import java.util.Locale;

public class TravelBeans implements Serializable, PostProcessingEnabler.PostProcessable {

    /**
     * The coordinates, including the bus's last position below, have getters but no setters, so
     * they change only through means outside these methods.
     */
    private double boardLatitude;

    private double boardLongitude;

    private String boardName;

    /**
     * As a field of a Serializable class, this is written by Java serialization too. That works
     * only if DateInfoBeans is Serializable whenever the field is non-null.
     */
    private DateInfoBeans boardTime;

    /**
     * postProcess fills this from boardTime, and each postProcess call overwrites anything set
     * through setBoardTimeTimeZone.
     */
    private String boardTimeTimeZone;

    private boolean isBoardTimeEstimated;

    private String busLineName;

    private String busLineNameID;

    private int buslineType;

    private String carColor;

    private String carModel;

    private String driverName;

    private String driverPhone;

    private double landLatitude;

    private double landLongitude;

    private String landName;

    private DateInfoBeans landTime;

    private String landTimeTimeZone;

    private boolean isLandTimeEstimated;

    private double lastLatitudeBus;

    private double lastLongitudeBus;

    private DateInfoBeans lastUpdate;

    private String lastUpdateTimeZone;

    private String name;

    private String picture;

    private String plate;

    private int studentID;

    private int travelID;

    private int travelStatus;

    public double getBoardLatitude() {
        return boardLatitude;
    }

    public double getBoardLongitude() {
        return boardLongitude;
    }

    public String getBoardName() {
        return boardName;
    }

    public DateInfoBeans getBoardTime() {
        return boardTime;
    }

    public String getBoardTimeTimeZone() {
        return boardTimeTimeZone;
    }

    public boolean isBoardTimeEstimated() {
        return isBoardTimeEstimated;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getBusLineNameID() {
        return busLineNameID;
    }

    public int getBuslineType() {
        return buslineType;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public double getLandLatitude() {
        return landLatitude;
    }

    public double getLandLongitude() {
        return landLongitude;
    }

    public String getLandName() {
        return landName;
    }

    public DateInfoBeans getLandTime() {
        return landTime;
    }

    public String getLandTimeTimeZone() {
        return landTimeTimeZone;
    }

    public boolean isLandTimeEstimated() {
        return isLandTimeEstimated;
    }

    public double getLastLatitudeBus() {
        return lastLatitudeBus;
    }

    public double getLastLongitudeBus() {
        return lastLongitudeBus;
    }

    public DateInfoBeans getLastUpdate() {
        return lastUpdate;
    }

    public String getLastUpdateTimeZone() {
        return lastUpdateTimeZone;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getPlate() {
        return plate;
    }

    public int getStudentID() {
        return studentID;
    }

    public int getTravelID() {
        return travelID;
    }

    public int getTravelStatus() {
        return travelStatus;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setBoardTime(DateInfoBeans boardTime) {
        this.boardTime = boardTime;
    }

    public void setBoardTimeEstimated(boolean boardTimeEstimated) {
        isBoardTimeEstimated = boardTimeEstimated;
    }

    public void setBoardTimeTimeZone(String boardTimeTimeZone) {
        this.boardTimeTimeZone = boardTimeTimeZone;
    }

    public void setBusLineName(String busLineName) {
        this.busLineName = busLineName;
    }

    public void setBusLineNameID(String busLineNameID) {
        this.busLineNameID = busLineNameID;
    }

    public void setBuslineType(int buslineType) {
        this.buslineType = buslineType;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setLandName(String landName) {
        this.landName = landName;
    }

    public void setLandTime(DateInfoBeans landTime) {
        this.landTime = landTime;
    }

    public void setLandTimeEstimated(boolean landTimeEstimated) {
        isLandTimeEstimated = landTimeEstimated;
    }

    public void setLandTimeTimeZone(String landTimeTimeZone) {
        this.landTimeTimeZone = landTimeTimeZone;
    }

    public void setLastUpdate(DateInfoBeans lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLastUpdateTimeZone(String lastUpdateTimeZone) {
        this.lastUpdateTimeZone = lastUpdateTimeZone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setTravelID(int travelID) {
        this.travelID = travelID;
    }

    public void setTravelStatus(int travelStatus) {
        this.travelStatus = travelStatus;
    }

    /**
     * Applies one rule to lastUpdate, boardTime and landTime in turn: a null date gives an empty
     * string, and any other date goes to convertTimeZone with the pattern for the current
     * language. The language is read on every call. A locale change after this runs therefore
     * leaves the old strings in place until postProcess is called again.
     */
    @Override
    public void postProcess() {
        // The patterns use the usual Java date letters: HH is a 0–23 hour, while hh with a is a
        // 1–12 hour plus an AM/PM marker. If convertTimeZone formats with these letters, 14:05
        // shows as 14:05 here and as 02:05 PM in the other branch.
        if (isLocalePortugueseOrSpanish()) {
            if (lastUpdate != null) {
                lastUpdateTimeZone = lastUpdate.convertTimeZone("HH:mm");
            } else {
                // Empty rather than null, so readers of getLastUpdateTimeZone never get null after
                // postProcess.
                lastUpdateTimeZone = "";
            }
            if (boardTime != null) {
                boardTimeTimeZone = boardTime.convertTimeZone("HH:mm");
            } else {
                boardTimeTimeZone = "";
            }
            if (landTime != null) {
                landTimeTimeZone = landTime.convertTimeZone("HH:mm");
            } else {
                landTimeTimeZone = "";
            }
        } else {
            if (lastUpdate != null) {
                lastUpdateTimeZone = lastUpdate.convertTimeZone("hh:mm a");
            } else {
                lastUpdateTimeZone = "";
            }
            if (boardTime != null) {
                boardTimeTimeZone = boardTime.convertTimeZone("hh:mm a");
            } else {
                boardTimeTimeZone = "";
            }
            if (landTime != null) {
                landTimeTimeZone = landTime.convertTimeZone("hh:mm a");
            } else {
                landTimeTimeZone = "";
            }
        }


    }

    // True for Portuguese or Spanish, which use the 24-hour format
    private boolean isLocalePortugueseOrSpanish() {
        // getLanguage gives only the language code, such as "pt" for a Portuguese locale or "en"
        // for US English, so the country part does not affect the choice. "pt" gives true and the
        // 24-hour branch; "en" gives false.
        String locale = Locale.getDefault().getLanguage();
        if (locale.contains("pt") || locale.contains("es"))
            return true;
        else
            return false;
    }
}
