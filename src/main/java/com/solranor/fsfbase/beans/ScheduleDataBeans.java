/*
 * Holds one day of a schedule: a date string, a compareDate string and a list of ScheduleBeans.
 */
package com.solranor.fsfbase.beans;

import java.util.ArrayList;

public class ScheduleDataBeans {
    private String date;
    /**
     * Kept as a plain string; nothing in this class parses it or compares it with date.
     */
    private String compareDate;
    private ArrayList<ScheduleBeans> schedule;


    public String getCompareDate() {
        return compareDate;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<ScheduleBeans> getSchedule() {
        return schedule;
    }

    public void setCompareDate(String compareDate) {
        this.compareDate = compareDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSchedule(ArrayList<ScheduleBeans> schedule) {
        this.schedule = schedule;
    }
}
