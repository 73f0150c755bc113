package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallRules {

    /**
     * Returns true when reportTime falls on a different calendar day, in the default time zone,
     * than the current clock. A threshold of 1 always returns false.
     */
    public static boolean shouldReset(int threshold, long reportTime) {
        String format = "yyyy-MM-dd";
        Date reportDate = new Date(reportTime);
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String stringNowDate = sdf.format(nowDate);
        String stringReportDate = sdf.format(reportDate);

        if (threshold == 1) {
            return false;
        }

        return !stringReportDate.equals(stringNowDate);
    }
}
