package com.solranor.fsfbase.beans;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import util.AppUtils;

/**
 * Holds a date string with its timezone ID and turns it into the device's local time for display.
 */
public class DateInfoBeans implements Serializable {
    private String date;
    private String timezone_type;
    private String timezone;

    public String getDate() {
        return date;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTimezone_type() {
        return timezone_type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimezone_type(String timezone_type) {
        this.timezone_type = timezone_type;
    }

    /**
     * Returns an empty string for any parse failure, unknown input or date before the cutoff, so
     * callers get "" and never an exception.
     */
    public String convertTimeZone(String pattern) {


        try {


            //Log the input date
            Log.d(AppUtils.getTag(), "Date =" + date);
            Log.d(AppUtils.getTag(), "TimeZone =" + this.timezone);

            // The input must match "yyyy-MM-dd HH:mm:ss", for example "2020-03-05 14:30:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //get the source TimeZone object
            TimeZone tzInAndroid = TimeZone.getTimeZone(this.timezone);

            //set the parser timezone to the source timezone
            sdf.setTimeZone(tzInAndroid);

            //Get the Date object
            Date date = sdf.parse(this.date);

            // The cutoff is parsed in the same source zone as the input, so both sides are
            // compared on one clock.
            if (date.before(sdf.parse("2000-01-01 15:00:00"))) {
                return "";
            }


            Log.d(AppUtils.getTag(), "Parsed =" + date.toString());

            //Get the current TimeZone
            TimeZone tzCurrent = Calendar.getInstance().getTimeZone();

            Log.d(AppUtils.getTag(), "Device Timezone =" + tzCurrent.getID());


            //Set the display timezone
            TimeZone tzDisplay = TimeZone.getTimeZone(tzCurrent.getID());

            //set that timezone in the output format
            DateFormat dateFormatWithZone = new SimpleDateFormat(pattern);
            dateFormatWithZone.setTimeZone(tzDisplay);

            return dateFormatWithZone.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same conversion as convertTimeZone but always formats as "HH:mm".
     */
    public String convertCallTimeZone() {


        try {


            //Log the input date
            Log.d(AppUtils.getTag(), "Date =" + date);
            Log.d(AppUtils.getTag(), "TimeZone =" + this.timezone);

            // Any date holding "00:00:" anywhere returns "00:00" without conversion, which also
            // matches times such as "10:00:00" where minutes are zero and the hour is ten.
            if (this.date.indexOf("00:00:") != -1) {
                return "00:00";
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //get the source TimeZone object
            TimeZone tzInAndroid = TimeZone.getTimeZone(this.timezone);

            //set the parser timezone to the source timezone
            sdf.setTimeZone(tzInAndroid);

            //Get the Date object
            Date date = sdf.parse(this.date);


            Log.d(AppUtils.getTag(), "Parsed =" + date.toString());

            //Get the current TimeZone
            TimeZone tzCurrent = Calendar.getInstance().getTimeZone();

            Log.d(AppUtils.getTag(), "Device Timezone =" + tzCurrent.getID());


            //Set the display timezone
            TimeZone tzDisplay = TimeZone.getTimeZone(tzCurrent.getID());

            //set that timezone in the output format
            DateFormat dateFormatWithZone = new SimpleDateFormat("HH:mm");
            dateFormatWithZone.setTimeZone(tzDisplay);

            return dateFormatWithZone.format(date);
        } catch (Exception e) {
            return "";
        }
    }

}
