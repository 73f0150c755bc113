package com.solranor.fsfbase.beans;

import java.util.Locale;

/**
 * One bulletin (newsletter) item. Gson fills the fields, then PostProcessingEnabler calls
 * postProcess to fill dateTimeZone, as in ExitRecordBeans.
 */
public class BulletinBeans implements PostProcessingEnabler.PostProcessable {
    private String title;
    private String text;
    private DateInfoBeans date;
    private String dateTimeZone;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDateTimeZone() {
        return dateTimeZone;
    }

    @Override
    public void postProcess() {
        // Without a date, dateTimeZone stays null and the detail shows no date.
        if (date == null) return;
        // Portuguese and Spanish get a day-first 24-hour format; other languages get month-first
        // 12-hour with AM/PM.
        if (Locale.getDefault().getLanguage().contains("pt") || Locale.getDefault().getLanguage().contains("es")) {
            dateTimeZone = date.convertTimeZone("dd/MM/yyyy HH:mm");
        } else {
            dateTimeZone = date.convertTimeZone("MM/dd/yyyy hh:mm a");
        }
    }
}
