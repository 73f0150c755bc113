/*
 * Holds one called student's record: the student and waiting-area identifiers, the chosen gate's
 * id and name, and three time strings. Its getters and setters only read and write the private
 * fields, and the gate id stays 0 until it is set.
 */
package com.galraria.fsf_library.Beans.Beans.LaneSaveInfo;

public class CallStudentBeans {

    private String studentID;
    private String studentWaitingAreaID;
    private int gateSelectedID;
    private String gateSelectedName;
    /**
     * These time fields are plain text and are not parsed here. When CalledStudentsBeans fills one
     * from the device clock, it writes it as yyyy-MM-dd HH:mm:ss.
     */
    private String button_call_push_date;
    private String entry_in_far_fence;
    private String entry_in_near_fence;

    public String getButtonCallPushDate() {
        return button_call_push_date;
    }

    public String getEntryFarFence() {
        return entry_in_far_fence;
    }

    public String getEntryNearFence() {
        return entry_in_near_fence;
    }

    public int getGateSelectedID() {
        return gateSelectedID;
    }

    public String getGateSelectedName() {
        return gateSelectedName;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getStudentWaitingAreaID() {
        return studentWaitingAreaID;
    }

    public void setButtonCallPushDate(String button_call_push_date) {
        this.button_call_push_date = button_call_push_date;
    }

    public void setEntryFarFence(String entry_in_far_fence) {
        this.entry_in_far_fence = entry_in_far_fence;
    }

    public void setEntryNearFence(String entry_in_near_fence) {
        this.entry_in_near_fence = entry_in_near_fence;
    }

    public void setGateSelectedID(int gateSelectedID) {
        this.gateSelectedID = gateSelectedID;
    }

    public void setGateSelectedName(String gateSelectedName) {
        this.gateSelectedName = gateSelectedName;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    /**
     * The parameter name differs from the field, but the value lands in studentWaitingAreaID as
     * usual.
     */
    public void setStudentWaitingAreaID(String student_waiting_area_ID) {
        this.studentWaitingAreaID = student_waiting_area_ID;
    }
}
