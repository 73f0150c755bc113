/*
 * Maps a schedule response with three levels of nesting: info lists ScheduleDataParentBeans per
 * month, each of those lists ScheduleDataBeans per day, and each day lists ScheduleBeans.
 */
package com.solranor.fsfbase.beans;

import java.util.ArrayList;

public class GetScheduleJson {
    private InfoReturn infoReturn;
    private Info info;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {

    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    /**
     * An inner class, so code outside needs an enclosing GetScheduleJson instance to create one
     * with new.
     */
    public class InfoReturn {
        private int returnID;
        private String returnDescr;

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }
    }

    public class Info {


        /**
         * The setter keeps the caller's list and the getter returns that same instance, not a
         * copy.
         */
        private ArrayList<ScheduleDataParentBeans> monthSchedule;

        public ArrayList<ScheduleDataParentBeans> getMonthSchedule() {
            return monthSchedule;
        }



        public void setMonthSchedule(ArrayList<ScheduleDataParentBeans> monthSchedule) {
            this.monthSchedule = monthSchedule;
        }
    }
}
