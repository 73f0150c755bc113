/*
 * Holds one exit record: a DateInfoBeans, a guardian string and a display string for the date.
 * When Gson reads it with PostProcessingEnabler registered, postProcess runs after the fields are
 * filled and rebuilds dateTimeZone from date.
 */
package com.solranor.fsfbase.beans;

import java.io.Serializable;
import java.util.Locale;

public class ExitRecordBeans implements Serializable, PostProcessingEnabler.PostProcessable {
    private DateInfoBeans date;
    private String dateTimeZone;
    private String guardian;

    public DateInfoBeans getDate() {
        return date;
    }

    public String getDateTimeZone() {
        return dateTimeZone;
    }

    public String getGuardian() {
        return guardian;
    }

    public void setDate(DateInfoBeans date) {
        this.date = date;
    }

    public void setDateTimeZone(String dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
    }

    public void setGuardian(String guardian) {
        this.guardian = guardian;
    }

    @Override
    public void postProcess() {


        // A language containing pt or es gets day-first 24-hour text such as 14:30, and any other
        // language gets month-first 12-hour text such as 02:30 PM. date must be non-null here.
        // convertTimeZone returns an empty string when parsing fails or the instant is before its
        // cutoff.
        if (Locale.getDefault().getLanguage().contains("pt") || Locale.getDefault().getLanguage().contains("es")) {
            dateTimeZone = date.convertTimeZone("dd/MM/yyyy HH:mm");
        } else {
            dateTimeZone = date.convertTimeZone("MM/dd/yyyy hh:mm a");
        }

    }
}
