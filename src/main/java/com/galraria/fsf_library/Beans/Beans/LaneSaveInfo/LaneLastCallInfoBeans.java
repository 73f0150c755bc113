/*
 * Tracks, for one vehicle, the latest gate each student was called to, plus a driving flag.
 * addNewGateInfo removes the first entry with the same student id before appending the new one.
 * The newest call for a student therefore sits at the end of the list. The gate list has no
 * initializer, so it must be supplied through setGateInfo or another assignment before any entry
 * is added.
 */
package com.galraria.fsf_library.Beans.Beans.LaneSaveInfo;

import java.util.ArrayList;

public class LaneLastCallInfoBeans {

    private int vehicleID;
    private ArrayList<GateInfo> arrayGateInfo;
    private boolean isDriving;

    /**
     * Without a list already assigned, the for-each over arrayGateInfo throws NullPointerException
     * before anything is added.
     */
    public void addNewGateInfo(String studentID, String waitingAreaID, int gateID, String gateName){

        //verifica se o aluno já existe, se sim removo
        for (GateInfo gateInfo : arrayGateInfo) {
            // equals is called on the stored id, so a stored entry whose student id is null throws
            // here.
            if (gateInfo.getStudentID().equals(studentID)) {
                arrayGateInfo.remove(gateInfo);
                // Breaking right after the remove ends the for-each before its iterator advances,
                // which avoids a ConcurrentModificationException. Only the first match is removed.
                break;
            }
        }

        GateInfo gateInfo = new GateInfo();
        gateInfo.setStudentID(studentID);
        gateInfo.setWaitingAreaID(waitingAreaID);
        gateInfo.setGateID(gateID);
        gateInfo.setGateName(gateName);
        arrayGateInfo.add(gateInfo);
    }

    public ArrayList<GateInfo> getGateInfo() {
        return arrayGateInfo;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public boolean isDriving() {
        return isDriving;
    }

    public void setDriving(boolean driving) {
        isDriving = driving;
    }
    public void setGateInfo(ArrayList<GateInfo> gateInfo) {
        this.arrayGateInfo = gateInfo;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    /**
     * GateInfo is a non-static inner class, so each instance is created through an enclosing
     * LaneLastCallInfoBeans, as addNewGateInfo does.
     */
    public class GateInfo {
        private String studentID;
        private String waitingAreaID;
        private int gateID;
        private String gateName;

        public int getGateID() {
            return gateID;
        }

        public String getGateName() {
            return gateName;
        }

        public String getStudentID() {
            return studentID;
        }

        public String getWaitingAreaID() {
            return waitingAreaID;
        }

        public void setGateID(int gateID) {
            this.gateID = gateID;
        }

        public void setGateName(String gateName) {
            this.gateName = gateName;
        }

        public void setStudentID(String studentID) {
            this.studentID = studentID;
        }

        public void setWaitingAreaID(String waitingAreaID) {
            this.waitingAreaID = waitingAreaID;
        }
    }
}
