/*
 * Holds a date string and a time-zone ID and turns them into a Date, epoch milliseconds or
 * formatted text. Every method first parses date with yyyy-MM-dd HH:mm:ss, read in timezone. It
 * then returns that instant or formats it in the device zone with a given or locale-chosen
 * pattern. Any exception, including a null field or text that doesn't parse, is caught and mapped
 * to a fallback: an empty string, null or 0.
 */
package com.galraria.fsf_library.Beans.Beans;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.core.AppLogger;
import app.core.LogTags;

public class DateInfoBeans {

    /**
     * timezone goes to TimeZone.getTimeZone, which returns GMT for an ID it doesn't recognise, so
     * a bad ID shifts results instead of failing.
     */
    private String date, timezone, timezone_type;

    /**
     * Returns only hour and minute in the device zone. Example: 2021-05-03 15:30:00 in GMT-03:00,
     * on a device set to UTC, gives 18:30.
     */
    public String convertCallTimeZone() {
        try {
            //Convert to local timezone
            AppLogger.log(LogTags.getTag(), "Date =" + date);
            AppLogger.log(LogTags.getTag(), "TimeZone =" + timezone);

            // Any date containing 00:00: returns 00:00 before parsing, so 2021-05-03 00:00:00 is
            // not shifted into the device zone. A null date throws here and yields an empty
            // string.
            if (date.indexOf("00:00:") != -1)
                return "00:00";
            String dateString = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            Date parsedDate = simpleDateFormat.parse(date);

            AppLogger.log(LogTags.getTag(), "Parsed =" + parsedDate.toString());

            TimeZone defaultTimeZone = Calendar.getInstance().getTimeZone();
            AppLogger.log(LogTags.getTag(), "Device Timezone =" + defaultTimeZone.getID());

            String dateHourString =  "HH:mm";
            // Looks up the device zone again by ID, giving the zone that Calendar.getInstance()
            // reported.
            TimeZone timeZone = TimeZone.getTimeZone(defaultTimeZone.getID());
            SimpleDateFormat formatter = new SimpleDateFormat(dateHourString);
            formatter.setTimeZone(timeZone);

            return formatter.format(parsedDate);

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same conversion with a caller-supplied SimpleDateFormat pattern; an invalid pattern throws,
     * is caught, and gives an empty string.
     */
    public String convertTimeZone(String pattern) {
        try {
            //Convert to local timezone
            AppLogger.log(LogTags.getTag(), "Date =" + date);
            AppLogger.log(LogTags.getTag(), "TimeZone =" + timezone);

            String dateHourString = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateHourString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            Date parsedDate = simpleDateFormat.parse(date);

            // Instants earlier than 2000-01-01 15:00:00 in the source zone give an empty string;
            // for example, 1999-12-31 10:00:00 does.
            if(parsedDate.before(simpleDateFormat.parse("2000-01-01 15:00:00")))
                return  "";

            AppLogger.log(LogTags.getTag(), "Parsed =" + parsedDate.toString());

            TimeZone defaultTimeZone = Calendar.getInstance().getTimeZone();
            AppLogger.log(LogTags.getTag(), "Device Timezone =" + defaultTimeZone.getID());

            TimeZone timeZone = TimeZone.getTimeZone(defaultTimeZone.getID());
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            formatter.setTimeZone(timeZone);

            return formatter.format(parsedDate);

        } catch (Exception e) {
            return "";
        }
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the parsed instant, or null when anything in the parse throws.
     */
    public Date getDateObject() {
        try {
            String dateString = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            return simpleDateFormat.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The output formatter gets no zone, so it uses the JVM default zone. Language codes
     * containing pt or es get day-first 24-hour dd/MM HH:mm; all others get month-first 12-hour
     * MM/dd hh:mm a.
     */
    public String getStringDateHour() {
        try {
            //Convert to local timezone
            String dateHourString = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateHourString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            Date parsedDate = simpleDateFormat.parse(date);

            dateHourString = (Locale.getDefault().getLanguage().contains("pt") || Locale.getDefault().getLanguage().contains("es"))?"dd/MM HH:mm" : "MM/dd hh:mm a";
            SimpleDateFormat formatter = new SimpleDateFormat(dateHourString);
            return formatter.format(parsedDate);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Epoch milliseconds of the parsed instant, or 0 on any failure.
     */
    public long getTimeStamp() {
        try {
            AppLogger.log(LogTags.getTag(), "Date =" + date);
            AppLogger.log(LogTags.getTag(), "TimeZone =" + timezone);

            String dateString = "yyyy-MM-dd HH:mm:ss"; // date time in your provided zone
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            Date parsedDate = simpleDateFormat.parse(date);
            return parsedDate.getTime();
        } catch (Exception e) {
            return 0;
        }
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

}
