/*
 * Holds one student for display and selection: name, photo and grade strings, an optional Bitmap,
 * a selection flag, ids, and three strings with preset defaults. Every accessor is a plain read or
 * write.
 */
package com.solranor.fsfbase.beans;

import android.graphics.Bitmap;

public class StudentBeans {
    private String name;
    private String photo;
    private String grade;
    private String photoFileName;
    private Bitmap bitmap;
    private boolean isSelected;
    /**
     * The defaults here are set by field initializers, so they hold for any instance made with the
     * no-argument constructor. This includes Gson, which keeps them when the JSON has no matching
     * key.
     */
    private String kinship = "2";
    /**
     * The field is named code, but Java code reaches it through getCallCode and setCallCode.
     * Gson's default mapping still uses the key code.
     */
    private String code = "0";
    private String studentID;
    private String studentWaitingAreaID;
    /**
     * Same text that convertCallTimeZone returns when the date holds 00:00:, so both cases look
     * alike to a reader of this value.
     */
    private String exitHour = "00:00";


    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCallCode() {
        return code;
    }

    public String getExitHour() {
        return exitHour;
    }

    public String getGrade() {
        return grade;
    }

    public String getKinship() {
        return kinship;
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

    public String getStudentID() {
        return studentID;
    }

    public String getStudentWaitingAreaID() {
        return studentWaitingAreaID;
    }

    /**
     * Backed by the field isSelected; it is false until setSelected is called.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Set on its own; nothing in this class loads it from photo or photoFileName.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallCode(String code) {
        this.code = code;
    }

    public void setExitHour(String exitHour) {
        this.exitHour = exitHour;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setKinship(String kinship) {
        this.kinship = kinship;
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

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public void setStudentWaitingAreaID(String studentWaitingAreaID) {
        this.studentWaitingAreaID = studentWaitingAreaID;
    }
}
