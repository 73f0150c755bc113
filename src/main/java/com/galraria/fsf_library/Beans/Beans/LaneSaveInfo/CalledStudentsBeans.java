/*
 * Collects called-student records in a list and turns them into comma-separated strings. Each
 * addStudent overload builds a CallStudentBeans and stamps one time field with the device clock,
 * formatted as yyyy-MM-dd HH:mm:ss in the default time zone. It then appends the record.
 * getStudentIDs and getWaitingAreaIDs read the whole list in insertion order.
 */
package com.galraria.fsf_library.Beans.Beans.LaneSaveInfo;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalledStudentsBeans {

    private ArrayList<CallStudentBeans> studentBeans = new ArrayList<>();

    /**
     * Copies the caller's push time and far-fence time as given and sets the near-fence time to
     * now. The gate name is never set here, so it stays null.
     */
    public void addStudent(String studentID, int gateID, String studentWaitingAreaID, String buttonCallPushDate, String entryFarFence){
        CallStudentBeans student = new CallStudentBeans();
        student.setStudentID(studentID);
        student.setGateSelectedID(gateID);
        student.setStudentWaitingAreaID(studentWaitingAreaID);
        student.setButtonCallPushDate(buttonCallPushDate);
        student.setEntryFarFence(entryFarFence);
        student.setEntryNearFence(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        studentBeans.add(student);
    }

    /**
     * Only the push time is set, to now. Both fence times and the gate name stay null.
     */
    public void addStudent(String studentID, int gateID, String studentWaitingAreaID, boolean isEnableCallOnButton){
        CallStudentBeans student = new CallStudentBeans();
        student.setStudentID(studentID);
        student.setGateSelectedID(gateID);
        student.setStudentWaitingAreaID(studentWaitingAreaID);
        student.setButtonCallPushDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        studentBeans.add(student);
    }

    public ArrayList<CallStudentBeans> getStudentBeans() {
        return studentBeans;
    }

    /**
     * Appends a comma after every id, so ids 12 and 40 give "12,40," and an empty list gives "". A
     * null id becomes the text null.
     */
    public String getStudentIDs(){
        String studentIDs = "";
        for(CallStudentBeans student : studentBeans){
            studentIDs += student.getStudentID() + ",";
        }

        return studentIDs;
    }

    /**
     * Drops repeats while keeping first-seen order, so areas A, B, A give "A,B" with no trailing
     * comma. An empty list gives an empty string.
     */
    public String getWaitingAreaIDs(){
        ArrayList<String> waitingAreaIDs = new ArrayList<>();
        for (CallStudentBeans student : studentBeans) {
            if(!waitingAreaIDs.contains(student.getStudentWaitingAreaID())){
                waitingAreaIDs.add(student.getStudentWaitingAreaID());
            }
        }

        return TextUtils.join(",", waitingAreaIDs);
    }

    /**
     * Replaces the list object itself rather than its contents, so later addStudent calls append
     * to the caller's list.
     */
    public void setStudentBeans(ArrayList<CallStudentBeans> studentBeans) {
        this.studentBeans = studentBeans;
    }
}
