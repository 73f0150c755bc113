/*
 * Mutable per-student record: string identifiers and display fields, a DateInfoBeans for the last
 * report, selection state, several int flags and an in-memory Bitmap. The accessors add no logic.
 * Two pairs use names that differ from their fields: getCallCode and setCallCode read and write
 * code, and getStudentCovidLevel and setStudentCovidLevel read and write covidStatus.
 */
package com.galraria.fsf_library.Beans.Beans;

import android.graphics.Bitmap;

public class StudentBeans {

    private String studentID,name,grade,photo,kinship,code, studentWaitingAreaID,photoFileName,exitHour,gateSelectedName;
    /**
     * Kept as a DateInfoBeans so callers can use its parsing and zone conversions; null until set.
     */
    private DateInfoBeans lastCovidReport;
    private boolean isSelected;
    /**
     * Raw ints with no range checks here; isGoingToSchool is also set to 0 in the constructor, the
     * same as its default.
     */
    private int gateSelectedID,restrictClassToday,isGoingToSchool,covidStatus;
    /**
     * transient leaves the decoded image out of Java serialization and Gson's default field
     * handling, so a deserialized object has no bitmap until one is set.
     */
    private transient Bitmap bitmap;

    /**
     * Starting values are kinship 2, code 0 and exitHour 00:00. An object built through this
     * constructor, as Gson does for a class with a no-args constructor, keeps these values for any
     * field the input doesn't supply.
     */
    public StudentBeans(){
        kinship = "2";
        code = "0";
        exitHour = "00:00";
        isGoingToSchool = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The call code lives in the field code.
     */
    public String getCallCode() {
        return code;
    }

    public String getExitHour() {
        return exitHour;
    }

    public int getGateSelectedID() {
        return gateSelectedID;
    }

    public String getGateSelectedName() {
        return gateSelectedName;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsGoingToSchool() {
        return isGoingToSchool;
    }

    public String getKinship() {
        return kinship;
    }

    public DateInfoBeans getLastCovidReport() {
        return lastCovidReport;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public int getRestrictClassToday() {
        return restrictClassToday;
    }

    /**
     * The level lives in covidStatus.
     */
    public int getStudentCovidLevel() {
        return covidStatus;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getStudentWaitingAreaID() {
        return studentWaitingAreaID;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallCode(String code) {
        this.code = code;
    }

    public void setExitHour(String exitHour) {
        this.exitHour = exitHour;
    }

    public void setGateSelectedID(int gateSelectedID) {
        this.gateSelectedID = gateSelectedID;
    }

    public void setGateSelectedName(String gateSelectedName) {
        this.gateSelectedName = gateSelectedName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setKinship(String kinship) {
        this.kinship = kinship;
    }

    public void setLastCovidReport(DateInfoBeans lastCovidReport) {
        this.lastCovidReport = lastCovidReport;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoFileName(String photoFileName) {
        this.photoFileName = photoFileName;
    }

    public void setRestrictClassToday(int restrictClassToday) {
        this.restrictClassToday = restrictClassToday;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStudentCovidLevel(int covidStatus) {
        this.covidStatus = covidStatus;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public void setStudentWaitingAreaID(String studentWaitingAreaID) {
        this.studentWaitingAreaID = studentWaitingAreaID;
    }

}
