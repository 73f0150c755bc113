/*
 * Groups one month string with its list of days, one ScheduleDataBeans for each day.
 */
package com.solranor.fsfbase.beans;

import java.util.ArrayList;

public class ScheduleDataParentBeans {
    private String month;
    private ArrayList<ScheduleDataBeans> days;

    public ArrayList<ScheduleDataBeans> getDays() {
        return days;
    }

    public String getMonth() {
        return month;
    }

    public void setDays(ArrayList<ScheduleDataBeans> days) {
        this.days = days;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
