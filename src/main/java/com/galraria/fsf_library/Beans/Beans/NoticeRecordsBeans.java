/*
 * Holds a guardian string and a DateInfoBeans; the display text dateTimeZone is derived from the
 * date once, after Gson reads the object through PostProcessingEnabler.
 */
package com.galraria.fsf_library.Beans.Beans;

import com.galraria.fsf_library.Beans.PostProcessingEnabler;

import java.io.Serializable;
import java.util.Locale;

public class NoticeRecordsBeans implements Serializable, PostProcessingEnabler.PostProcessable {

    private DateInfoBeans date;
    private String guardian,dateTimeZone;

    public DateInfoBeans getDate() {
        return date;
    }

    public String getDateTimeZone() {
        return dateTimeZone;
    }

    public String getGuardian() {
        return guardian;
    }

    /**
     * Fills dateTimeZone in the device zone: pt or es language codes get dd/MM/yyyy HH:mm, all
     * others MM/dd/yyyy hh:mm a. date must be non-null here, because the call sits outside any
     * try. A failed conversion inside convertTimeZone stores an empty string instead.
     */
    @Override
    public void postProcess() {
        if(Locale.getDefault().getLanguage().contains("pt") || Locale.getDefault().getLanguage().contains("es") )
            dateTimeZone = date.convertTimeZone("dd/MM/yyyy HH:mm");
        else
            dateTimeZone = date.convertTimeZone("MM/dd/yyyy hh:mm a");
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

}
